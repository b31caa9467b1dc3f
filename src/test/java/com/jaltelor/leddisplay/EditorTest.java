/*
 * Drives the editor activity through Robolectric the way a user would, and checks the design it
 * builds in three places: the rows under llInput, the live preview under layoutRun, and what
 * PrefsManager and SavedListRepository store. Each test starts from TestSupport.reset and a
 * freshly started ads server whose URL is written under ADS_SERVER_URL before any activity is
 * built. The static helpers find views, answer the new-item and colour dialogs, fetch bottom
 * sheets and force layout of sheet lists. Several of them let queued work run through
 * TestSupport.settle, so later assertions see the state after the activity's posted work.
 */
package com.jaltelor.leddisplay;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaltelor.adserver.AdsServerStandIn;
import com.jaltelor.leddisplay.bottomsheet.OrnamentPickerSheet;
import com.jaltelor.leddisplay.bottomsheet.ShareSheet;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.AppUtils;
import com.jaltelor.leddisplay.util.SavedListRepository;
import com.jaltelor.leddisplay.view.ColorPickerCustom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor (MainActivity + MainActivityFragment) driven the way a user does: restore, text and
 * image items, save, share, new design, play.
 * The static helpers are shared with EditorStyleTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server instance.
     */
    private AdsServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The reset comes first and the URL is written after it, so each test begins from the
        // reset state plus this one key.
        TestSupport.reset();
        server = new AdsServerStandIn(24, 3, false);
        PrefsManager.getInstance().putString("ADS_SERVER_URL", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() carries the activity through create, start, resume and visible; the 1000 ms settle
     * then lets its posted work run, such as restoring Current_Config and starting the preview,
     * before the caller asserts anything.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle(1000);
        return activity;
    }

    static ViewGroup run(MainActivity activity) {
        return activity.findViewById(R.id.layoutRun);
    }

    /** The design the live preview plays. */
    static InputDataConfig config(MainActivity activity) {
        // layoutRun sits two levels below the LedDisplayView, so this cast depends on that exact
        // nesting in the layout; one extra wrapper would make it throw ClassCastException.
        return ((LedDisplayView) run(activity).getParent().getParent()).getInputDataConfig();
    }

    /** An editor view by id, outside the item rows and the preview (which reuse some ids). */
    static View view(View root, int id) {
        // Pruning whole subtrees here is what keeps ids reused inside rows and the preview from
        // matching first.
        if (root.getId() == R.id.llInput || root instanceof LedDisplayView) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        // A view that is not a ViewGroup gives zero iterations; the search is depth-first, so the
        // first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = view(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View view(MainActivity activity, int id) {
        return view(activity.getWindow().getDecorView(), id);
    }

    /**
     * Index counts rows under llInput in display order; ViewGroup.getChildAt gives null for an
     * index past the last row.
     */
    static View row(MainActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.llInput)).getChildAt(index);
    }

    /** llNew, then the kind at position (0 text, 1 image). */
    static void newItem(MainActivity activity, int position) {
        // Two dialogs are involved: llNew opens the chooser, and pressing its positive button with
        // the chosen index opens the dialog for that kind of item.
        activity.findViewById(R.id.llNew).performClick();
        MaterialDialog choose = TestSupport.latestDialog();
        choose.setSelectedIndex(position);
        choose.getActionButton(DialogAction.POSITIVE).performClick();
    }

    static void addText(MainActivity activity, String text) {
        newItem(activity, 0);
        // For a text item this is the second dialog, the one with the input field, so it must be
        // fetched after newItem has returned.
        MaterialDialog input = TestSupport.latestDialog();
        input.getInputEditText().setText(text);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The 300 ms settle lets the new row and the preview child appear before callers read
        // them.
        TestSupport.settle(300);
    }

    static <T extends Fragment> T sheet(MainActivity activity, Class<T> type) {
        // The settle comes first so that a sheet shown by the preceding click has actually been
        // added to the fragment manager.
        TestSupport.settle(300);
        // Sheets are children of the editor fragment, so they are looked up in its child fragment
        // manager and not in the activity's.
        MainActivityFragment editor = (MainActivityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The newest one is on top, where the user taps.
        T shown = null;
        for (Fragment fragment : editor.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                shown = type.cast(fragment);
            }
        }
        // Failing with the sheet's class name makes a missing sheet readable in the test output
        // instead of surfacing later as a NullPointerException.
        if (shown == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return shown;
    }

    /** The laid-out row of a sheet's list at position. */
    static View item(RecyclerView list, int position) {
        TestSupport.settle(100);
        // A RecyclerView inside a dialog may never have been laid out under Robolectric; measuring
        // it at exactly 480 by 2000 px and laying it out creates the view holders for the rows
        // that fit.
        if (list.isLayoutRequested() || list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
        }
        // The position must fall inside the 2000 px laid out above, otherwise there is no holder
        // and this line throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Turns the shown ColorPickerDialog's wheel to color, then presses Pick or Close; gives the wheel's colour. */
    static int pickColor(int color, boolean pick) {
        Dialog dialog = TestSupport.latestDialog();
        ColorPickerCustom wheel = dialog.findViewById(R.id.colorPicker);
        wheel.setColor(color);
        // The colour is read back from the wheel before either button is pressed, and that read
        // value is what callers compare against, not the requested one.
        int chosen = wheel.getColor();
        dialog.findViewById(pick ? R.id.tvPick : R.id.tvClose).performClick();
        return chosen;
    }

    static PorterDuffColorFilter tint(int color) {
        // Asserting against a view's filter relies on PorterDuffColorFilter comparing by colour
        // and mode, so a fresh instance equals the one the view holds.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void restoresCurrentConfigOrStartsEmpty() {
        // With nothing stored under Current_Config the editor starts with no rows and an empty
        // design in the preview.
        MainActivity empty = start();
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.llInput)).getChildCount());
        assertTrue(config(empty).getInputDataList().isEmpty());

        String saved = TestSupport.design("SAVED");
        // A stored design is written before start(), because the editor reads Current_Config only
        // while it is being created.
        PrefsManager.getInstance().putString("Current_Config", saved);
        MainActivity activity = start();
        assertEquals(GsonHelper.getInstance().fromJson(saved, InputDataConfig.class).getId(), config(activity).getId());
        assertEquals("SAVED", ((TextView) row(activity, 0).findViewById(R.id.tvContent)).getText().toString());
        assertEquals("SAVED", ((TextView) run(activity).getChildAt(0)).getText().toString());
    }

    @Test
    public void textItemShowsAndScrollsInPreview() {
        MainActivity activity = start();
        addText(activity, "HELLO");
        TextView shown = (TextView) run(activity).getChildAt(0);
        assertEquals("HELLO", shown.getText().toString());
        // The strip's left margin is the scroll position; after 1000 ms of frames it must have
        // moved away from its first value.
        int before = ((FrameLayout.LayoutParams) run(activity).getLayoutParams()).leftMargin;
        TestSupport.settle(1000);
        assertNotEquals(before, ((FrameLayout.LayoutParams) run(activity).getLayoutParams()).leftMargin);
    }

    @Test
    public void imageItemListsOrnamentsPicksOneAndAsksStoragePermission() throws Exception {
        MainActivity activity = start();
        newItem(activity, 1);
        Dialog sheet = sheet(activity, OrnamentPickerSheet.class).getDialog();
        RecyclerView grid = sheet.findViewById(R.id.rcvBackground);
        // The path is relative to the working directory, so the test must run from the module
        // root; sorting gives the order the grid is expected to use, which lets index 0 be
        // compared with the picked item below.
        String[] ornaments = new File("src/main/assets/ornament").list();
        Arrays.sort(ornaments);
        assertEquals(ornaments.length, grid.getAdapter().getItemCount());
        ImageView first = item(grid, 0).findViewById(R.id.ivImageView);
        // Ornament thumbnails are tinted with the design's text colour using a MULTIPLY filter.
        assertEquals(tint(config(activity).getTextColor()), first.getColorFilter());

        // The local-image button only asks for storage permission here; the sheet stays open, so
        // the grid can still be clicked afterwards.
        sheet.findViewById(R.id.tvBackgroundLocal).performClick();
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_EXTERNAL_STORAGE));

        item(grid, 0).performClick();
        TestSupport.settle(300);
        // Picking an ornament adds it as the first item, with the file name as its content, the
        // ornament flag set and an ImageView in the preview.
        InputData image = config(activity).getInputDataList().get(0);
        assertEquals(ornaments[0], image.getContent());
        assertTrue(image.isOrnament());
        assertTrue(run(activity).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void saveStoresDesignOrRefusesAnEmptyOne() {
        MainActivity activity = start();
        // With no items, save only shows an error toast and stores nothing.
        activity.findViewById(R.id.llSave).performClick();
        assertEquals(activity.getString(R.string.error_save_design), ShadowToast.getTextOfLatestToast());
        assertTrue(SavedListRepository.getInstance().loadList().isEmpty());

        addText(activity, "SAVE ME");
        activity.findViewById(R.id.llSave).performClick();
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        List<InputDataConfig> saved = SavedListRepository.getInstance().loadList();
        assertEquals(1, saved.size());
        // A saved design keeps the editor's design id, and saving also rewrites Current_Config, as
        // the next check shows.
        assertEquals(config(activity).getId(), saved.get(0).getId());
        assertEquals("SAVE ME", saved.get(0).getInputDataList().get(0).getContent());
        InputDataConfig current = GsonHelper.getInstance().fromJson(
                PrefsManager.getInstance().getString("Current_Config"), InputDataConfig.class);
        assertEquals("SAVE ME", current.getInputDataList().get(0).getContent());
    }

    @Test
    public void shareShowsTheDesignCodeOrRefusesAnEmptyOne() throws Exception {
        MainActivity activity = start();
        // llShare is looked up with view(), which skips rows and the preview, so the toolbar
        // button is the one clicked.
        view(activity, R.id.llShare).performClick();
        assertEquals(activity.getString(R.string.error_share_design), ShadowToast.getTextOfLatestToast());

        addText(activity, "SHARE");
        view(activity, R.id.llShare).performClick();
        Dialog sheet = sheet(activity, ShareSheet.class).getDialog();
        String code = ((TextView) sheet.findViewById(R.id.tvCode)).getText().toString();
        // The share code is the design's JSON compressed to Base64; decoding it must give back
        // exactly the JSON of the design in the preview.
        assertEquals(GsonHelper.getInstance().toJson(config(activity)), AppUtils.decompressFromBase64(code));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Showing the sheet also copies the code to the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.findViewById(R.id.tvShare).performClick();
        // tvShare starts a chooser; the send intent with the code as EXTRA_TEXT travels inside it
        // under EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(code, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newDesignAsksToSaveTheCurrentOneFirst() {
        MainActivity activity = start();
        addText(activity, "OLD");
        String oldId = config(activity).getId();
        // With a non-empty design, tvCreate first asks whether to save it; the positive answer
        // saves and then clears.
        activity.findViewById(R.id.tvCreate).performClick();
        MaterialDialog ask = TestSupport.latestDialog();
        assertEquals(activity.getString(R.string.confirm_save_before_new), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        // After the answer the old design, with its id and text, is at the top of the saved list,
        // Current_Config is removed, and the editor holds a new empty design with a different id,
        // no rows and nothing in the preview.
        List<InputDataConfig> saved = SavedListRepository.getInstance().loadList();
        assertEquals(oldId, saved.get(0).getId());
        assertEquals("OLD", saved.get(0).getInputDataList().get(0).getContent());
        assertNull(PrefsManager.getInstance().getString("Current_Config"));
        assertNotEquals(oldId, config(activity).getId());
        assertTrue(config(activity).getInputDataList().isEmpty());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.llInput)).getChildCount());
        assertEquals(0, run(activity).getChildCount());
    }

    @Test
    public void playStartsRunActivityWithTheDesign() {
        PrefsManager.getInstance().putString("Current_Config", TestSupport.design("PLAY"));
        MainActivity activity = start();
        // The play item starts RunActivity with the current design as JSON in the "OBJ" extra.
        shadowOf(activity).clickMenuItem(R.id.action_play);
        Intent run = shadowOf(activity).getNextStartedActivity();
        assertEquals(RunActivity.class.getName(), run.getComponent().getClassName());
        InputDataConfig played = GsonHelper.getInstance().fromJson(run.getStringExtra("OBJ"), InputDataConfig.class);
        assertEquals(config(activity).getId(), played.getId());
        assertEquals("PLAY", played.getInputDataList().get(0).getContent());
    }

    @Test
    public void newItemTakesTheDesignStyleButKeepsItsOwnId() {
        // The stored design carries colour, size, bold and font; a new item must copy these while
        // getting an id of its own.
        InputDataConfig styled = new InputDataConfig();
        styled.setId("design-id");
        styled.setTextColor(Color.YELLOW);
        styled.setTextSize(-20);
        styled.setBold(true);
        styled.setFont("fonts/vi/12 Cornish.ttf");
        PrefsManager.getInstance().putString("Current_Config", GsonHelper.getInstance().toJson(styled));
        MainActivity activity = start();
        addText(activity, "NEW");

        InputData item = config(activity).getInputDataList().get(0);
        String id = item.getId();
        assertNotEquals("design-id", id);
        assertEquals(Color.YELLOW, item.getTextColor());
        assertEquals(-20, item.getTextSize());
        assertTrue(item.isBold());
        assertEquals("fonts/vi/12 Cornish.ttf", item.getFont());
        // Pressing tvDone on the row commits it; the item's id must stay the same and the preview
        // must show the text.
        row(activity, 0).findViewById(R.id.tvDone).performClick();
        assertEquals(id, item.getId());
        assertEquals("NEW", ((TextView) run(activity).getChildAt(0)).getText().toString());
    }
}
