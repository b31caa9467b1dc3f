/*
 * Shows ornament images in a list from each item's source, using the shared ImageLoader instance.
 * An adapter-wide tint can be applied to all of them, and a tap on a row is passed to the
 * listener. The tint and listener setters should be called before rows bind, because only newly
 * bound rows use the current values.
 */
package com.jaltelor.leddisplay.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltelor.leddisplay.R;
import com.jaltelor.leddisplay.entities.OptionMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TempOrnamentAdapter extends RecyclerView.Adapter<TempOrnamentAdapter.OrnamentViewHolder> {

    /**
     * Holds the caller's list object directly; the adapter never changes it.
     */
    private List<OptionMenu> items;
    private OnOrnamentSelectListener listener;
    private int width;
    // -121412221 marks "no tint set"
    private int tintColor = -121412221;

    public interface OnOrnamentSelectListener {
        void onItemClick(OptionMenu item);
    }

    @Override
    public void onBindViewHolder(OrnamentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public OrnamentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class OrnamentViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        private final ImageView imageView;

        public OptionMenu item;

        public OrnamentViewHolder(View view) {
            super(view);
            root = view;
            imageView = root.findViewById(R.id.ivImageView);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Resets tintColor to the sentinel, so a new adapter draws images untinted until setTintColor
     * is called.
     */
    public TempOrnamentAdapter(List<OptionMenu> items) {
        this.items = items;
        tintColor = -121412221;
    }

    /**
     * Any int is accepted, but passing the sentinel value turns tinting back off for rows bound
     * after this call.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setListener(OnOrnamentSelectListener listener) {
        this.listener = listener;
    }

    public OrnamentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_temp_ornament, parent, false);
        return new OrnamentViewHolder(view);
    }

    /**
     * Binds the tapped item and starts loading its image. The tint is applied only when it differs
     * from the sentinel.
     */
    public void bindItem(final OrnamentViewHolder holder, int position) {
        holder.item = items.get(position);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.item);
                }
            }
        });
        // getSource() is passed to the loader as the image address, and the image is loaded
        // asynchronously into the view.
        ImageLoader.getInstance().displayImage(holder.item.getSource(), holder.imageView);
        if (tintColor != -121412221) {
            // MULTIPLY mode scales each pixel's channels by the tint, so white parts take the tint
            // color and black parts stay black.
            holder.imageView.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
