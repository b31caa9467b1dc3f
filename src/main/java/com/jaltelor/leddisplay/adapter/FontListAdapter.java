/*
 * Shows font choices as list rows, lets the user pick one, and lets user-added fonts be deleted
 * from the list and from stored preferences. The list owner passes in the items and sets the
 * listener. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * inflateViewHolder and bindItem. Binding sets the row's icons by item type and draws the name in
 * its own font through applyTypeface. If that font can't be loaded, removeUserFont deletes it from
 * the stored JSON list and FontPickerSheet.userFonts is set to null.
 */
package com.jaltelor.leddisplay.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelor.leddisplay.App;
import com.jaltelor.leddisplay.PrefsManager;
import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.bottomsheet.FontPickerSheet;
import com.jaltelor.leddisplay.entities.FontCache;
import com.jaltelor.leddisplay.entities.OptionMenu;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {

    /**
     * Holds the list object the caller passed in, not a copy, and deleting a row removes from it,
     * so the caller's list shrinks too.
     */
    private List<OptionMenu> items;
    /**
     * Stays null until setListener is called, and row clicks do nothing until then.
     */
    private OnFontSelectListener listener;

    public interface OnFontSelectListener {
        void onItemClick(OptionMenu item);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setListener(OnFontSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's child views once per inflated row. item is replaced on every bind, so click
     * handlers read holder.item when clicked rather than capturing one item.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        private final TextView nameView;
        private final TextView numberView;
        public OptionMenu item;
        private final ImageView newIcon;
        private final ImageView deleteIcon;
        private final ImageView folderIcon;

        public FontViewHolder(View view) {
            super(view);
            root = view;
            nameView = root.findViewById(R.id.tvText);
            numberView = root.findViewById(R.id.tvNo);
            newIcon = root.findViewById(R.id.ivIcon);
            deleteIcon = root.findViewById(R.id.ivDelete);
            folderIcon = root.findViewById(R.id.ivIconFolder);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public FontListAdapter(List<OptionMenu> items) {
        this.items = items;
    }

    public FontViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_font, parent, false);
        return new FontViewHolder(view);
    }

    /**
     * Holders are recycled, so each view's visibility is first reset to a default before the
     * switch on type changes it. Otherwise a reused row would keep icons left over from its
     * previous item.
     */
    public void bindItem(final FontViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.item);
                }
            }
        });
        // Replacing the delete handler with an empty one stops a recycled row from running an old
        // type-3 delete handler.
        holder.deleteIcon.setVisibility(View.GONE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.numberView.setVisibility(View.VISIBLE);
        holder.folderIcon.setVisibility(View.GONE);
        // Type 3 hides the number and shows the folder and delete icons. Type 1 shows the new
        // badge. Every other type shows only the name and the number.
        switch (holder.item.getType()) {
            // user-added font: deletable
            case 3:
                holder.numberView.setVisibility(View.GONE);
                holder.folderIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The font is removed from stored preferences before the in-memory list,
                        // so the stored list is updated even if the view update fails afterwards.
                        removeUserFont(holder.item.getSource());
                        items.remove(holder.item);
                        // getAdapterPosition is read at click time because earlier deletions move
                        // rows, so the bound position could be stale by then.
                        notifyItemRemoved(holder.getAdapterPosition());
                    }
                });
                holder.newIcon.setVisibility(View.GONE);
                break;
            case 1:
                holder.newIcon.setVisibility(View.VISIBLE);
                holder.newIcon.setImageResource(R.drawable.new_icon);
                holder.deleteIcon.setVisibility(View.GONE);
                break;
            default:
                holder.deleteIcon.setVisibility(View.GONE);
                holder.newIcon.setVisibility(View.GONE);
                break;
        }
        holder.nameView.setText(holder.item.getText());
        // The number shown is 1-based, so the item at position 0 is numbered "1".
        holder.numberView.setText(String.valueOf(position + 1));
        applyTypeface(holder.item.getSource(), holder.nameView);
    }

    /**
     * Reads the "ListFontUser" preference as a JSON array of strings, removes fontName, and writes
     * the array back. Nothing is written when the preference is missing or when no entry matches.
     * Any parse or storage error is printed and swallowed.
     */
    public void removeUserFont(String fontName) {
        try {
            Gson gson = new Gson();
            String userFontsJson = PrefsManager.getInstance().getString("ListFontUser");
            if (userFontsJson != null) {
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                List<String> userFonts = gson.fromJson(userFontsJson, type);
                boolean isExist = false;
                // The match check ignores case, while List.remove below removes only an entry
                // equal to fontName exactly.
                for (String saved : userFonts) {
                    if (saved.equalsIgnoreCase(fontName)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    userFonts.remove(fontName);
                    PrefsManager.getInstance().putString("ListFontUser", gson.toJson(userFonts));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the typeface in two steps: first through FontCache, then, if that gives null, by
     * treating fontName as a file path. If the file load or setTypeface throws, the font is
     * dropped from the user list, and FontPickerSheet.userFonts is set to null.
     */
    public void applyTypeface(String fontName, TextView nameView) {
        Typeface face = null;
        try {
            face = FontCache.getTypeface(fontName, App.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result from the cache, or an exception in it, both lead to the file-path attempt.
        if (face == null) {
            try {
                face = Typeface.createFromFile(fontName);
            } catch (Exception e) {
                e.printStackTrace();
                removeUserFont(fontName);
                FontPickerSheet.userFonts = null;
            }
        }
        // With a null fontName the text view keeps its current typeface. With a non-null name but
        // a null face, setTypeface(null) is applied.
        if (fontName != null) {
            try {
                nameView.setTypeface(face);
            } catch (Exception e1) {
                e1.printStackTrace();
                removeUserFont(fontName);
                FontPickerSheet.userFonts = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so removals in the delete handler are reflected here.
        return items.size();
    }
}
