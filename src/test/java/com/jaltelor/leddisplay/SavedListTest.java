/*
 * Covers the saved-designs screen, MainListActivity, in its manage mode (TYPE 0) and pick mode
 * (TYPE 1), together with RunActivity and the SavedListRepository it reads and writes. Designs are
 * saved through the repository, the list is opened with an intent, and its rows are checked
 * through their LedViewOption views and the TextView texts below them. One test also runs the
 * editor activity, so an edit from the list and a design handed back as a list result can be seen
 * arriving in the editor's rows and preview. Repository ordering, case-insensitive ids and an
 * unreadable stored list are checked at the end.
 */
package com.jaltelor.leddisplay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelor.adserver.AdsServerStandIn;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaltelor.leddisplay.entities.GsonHelper;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;
import com.jaltelor.leddisplay.util.AppUtils;
import com.jaltelor.leddisplay.util.SavedListRepository;
import com.jaltelor.leddisplay.view.LedViewOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Native graphics: the LED sizes its text by measuring it, which the legacy mode cannot.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedListTest {

    /**
     * Set only by the test that needs the editor; tearDown uses it as the sign that there is
     * something to tear down.
     */
    private ActivityController<MainActivity> editor;
    private AdsServerStandIn adsServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // The editor's fragment stays on the shared EventBus until its view is destroyed.
        if (editor != null) {
            // adsServer is set in the same test as editor, so the null check on editor covers
            // both.
            editor.pause().stop().destroy();
            adsServer.stop();
        }
    }

    private static InputDataConfig design(String id, String text) {
        InputDataConfig config = new InputDataConfig();
        config.setId(id);
        InputData data = new InputData();
        // Each item gets a random id, so two designs never share item ids.
        data.setId(UUID.randomUUID().toString());
        data.setContent(text);
        config.getInputDataList().add(data);
        return config;
    }

    private static Activity openList(int type) {
        // TYPE 0 shows the list with its options, TYPE 1 is pick mode, which shows llPick and
        // hides llOption.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainListActivity.class).putExtra("TYPE", type);
        Activity list = Robolectric.buildActivity(MainListActivity.class, intent).setup().get();
        // The 2000 ms settle gives the list time to load and draw its rows before callers count
        // them.
        TestSupport.settle(2000);
        return list;
    }

    /**
     * Collects texts depth-first in child order; an EditText is a TextView, so typed text is
     * included too.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    /**
     * Asserts the intent targets RunActivity, decodes the "OBJ" JSON and gives the first item's
     * text; it throws if the design has no items.
     */
    private static String playedText(Intent intent) {
        assertEquals(RunActivity.class.getName(), intent.getComponent().getClassName());
        InputDataConfig played = GsonHelper.getInstance().fromJson(intent.getStringExtra("OBJ"), InputDataConfig.class);
        return played.getInputDataList().get(0).getContent();
    }

    @Test
    public void listRowsPlayShareDeleteAndEdit() throws Exception {
        // "a" is saved before "b", and the list shows the newest first, so row 0 is SECOND and row
        // 1 is FIRST.
        SavedListRepository.getInstance().save(design("a", "FIRST"));
        InputDataConfig withOrnament = design("b", "SECOND");
        withOrnament.getInputDataList().add(TestSupport.untintedOrnament());
        SavedListRepository.getInstance().save(withOrnament);
        adsServer = new AdsServerStandIn(24, 3, false);
        PrefsManager.getInstance().putString("ADS_SERVER_URL", adsServer.start());
        // The editor is built before the list opens, because the edit step below checks that this
        // running editor picks up the design.
        editor = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(2000);
        Activity list = openList(0);
        ViewGroup rows = list.findViewById(R.id.llList);
        assertEquals(2, rows.getChildCount());
        LedViewOption second = (LedViewOption) rows.getChildAt(0);
        LedViewOption first = (LedViewOption) rows.getChildAt(1);
        assertTrue(texts(second.findViewById(R.id.layoutRun)).contains("SECOND"));
        // Child 1 of the preview is the ornament added without tint, and it must have no colour
        // filter.
        assertNull(((ImageView) ((ViewGroup) second.findViewById(R.id.layoutRun)).getChildAt(1)).getColorFilter());

        first.findViewById(R.id.llPlay).performClick();
        assertEquals("FIRST", playedText(shadowOf(list).getNextStartedActivity()));

        first.findViewById(R.id.llShare).performClick();
        TestSupport.settle(500);
        TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.tvCode);
        String json = AppUtils.decompressFromBase64(code.getText().toString());
        assertEquals("FIRST", GsonHelper.getInstance().fromJson(json, InputDataConfig.class).getInputDataList().get(0).getContent());
        // Dismissing the share dialog makes the delete confirmation the latest dialog below.
        ShadowDialog.getLatestDialog().dismiss();

        first.findViewById(R.id.llDelete).performClick();
        MaterialDialog confirm = TestSupport.latestDialog();
        // Delete waits for the confirmation: both rows are still there until its positive button
        // is pressed.
        assertEquals(2, rows.getChildCount());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals(1, SavedListRepository.getInstance().loadList().size());
        // Only "b" remains in the repository after "a" is deleted.
        assertEquals("b", SavedListRepository.getInstance().loadList().get(0).getId());

        // The SECOND row's view is still attached, since only the FIRST row was removed.
        second.findViewById(R.id.llEdit).performClick();
        // Edit finishes the list at once; the design shows up in the editor after the settle.
        assertTrue(list.isFinishing());
        TestSupport.settle(1000);
        Activity main = editor.get();
        assertTrue(texts(main.findViewById(R.id.llInput)).contains("SECOND"));
        assertTrue(texts(main.findViewById(R.id.layoutRun)).contains("SECOND"));

        // A design handed back as the list's result replaces the rows and the preview too.
        main.findViewById(R.id.tvChoiseTemplate).performClick();
        TestSupport.settle(500);
        // tvChoiseTemplate opens the list for a result; receiveResult then hands back design "c"
        // as JSON under "OBJ", as the list would.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MainListActivity.class.getName(), opened.getComponent().getClassName());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("OBJ", GsonHelper.getInstance().toJson(design("c", "THIRD"))));
        TestSupport.settle(1000);
        List<String> rowTexts = texts(main.findViewById(R.id.llInput));
        // The handed-back design replaces the rows, so SECOND is gone and only THIRD is shown.
        assertTrue(rowTexts.contains("THIRD") && !rowTexts.contains("SECOND"));
        assertTrue(texts(main.findViewById(R.id.layoutRun)).contains("THIRD"));
    }

    @Test
    public void importCodeSavesOrShowsItsError() throws Exception {
        Activity list = openList(0);
        EditText input = list.findViewById(R.id.etCode);
        View done = list.findViewById(R.id.tvDone);
        // With an empty field only the "not null" error is shown.
        done.performClick();
        assertEquals(list.getString(R.string.error_when_import_code_not_null), ShadowToast.getTextOfLatestToast());
        // A code that decodes to a design with no items is refused the same way as text that is no
        // code at all.
        String noItems = AppUtils.compressToBase64(GsonHelper.getInstance().toJson(new InputDataConfig()));
        for (String bad : new String[]{"not a code", noItems}) {
            // Clearing the toasts makes each assertion see the toast from its own click and not
            // one left from before.
            ShadowToast.reset();
            input.setText(bad);
            done.performClick();
            assertEquals(list.getString(R.string.error_when_import_code), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused code saved anything.
        assertTrue(SavedListRepository.getInstance().loadList().isEmpty());

        input.setText(AppUtils.compressToBase64(GsonHelper.getInstance().toJson(design("imp", "IMPORTED"))));
        done.performClick();
        TestSupport.settle(2000);
        InputDataConfig saved = SavedListRepository.getInstance().loadList().get(0);
        assertEquals("imp", saved.getId());
        // An imported design is stored with its download flag set, and its row shows ivDownload.
        assertTrue(saved.isDownload());
        ViewGroup rows = list.findViewById(R.id.llList);
        assertEquals(1, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ivDownload).getVisibility());
        assertTrue(texts(rows.getChildAt(0).findViewById(R.id.layoutRun)).contains("IMPORTED"));
    }

    @Test
    public void pickModeStoresTheDesignAndAnswersOk() {
        SavedListRepository.getInstance().save(design("p", "PICKED"));
        Activity list = openList(1);
        View row = ((ViewGroup) list.findViewById(R.id.llList)).getChildAt(0);
        View pick = row.findViewById(R.id.llPick);
        assertEquals(View.VISIBLE, pick.getVisibility());
        // Pick mode hides the row's options, so llOption must not be VISIBLE.
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.llOption).getVisibility());
        pick.performClick();
        // Pick stores the design under LED_SHOW_ON, answers RESULT_OK and finishes the list.
        InputDataConfig stored = GsonHelper.getInstance().fromJson(
                PrefsManager.getInstance().getString("LED_SHOW_ON"), InputDataConfig.class);
        assertEquals("p", stored.getId());
        assertEquals("PICKED", stored.getInputDataList().get(0).getContent());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void runActivityPlaysTheDesignWithScreenKeptOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunActivity.class)
                .putExtra("OBJ", GsonHelper.getInstance().toJson(design("r", "PLAYING")));
        Activity run = Robolectric.buildActivity(RunActivity.class, intent).setup().get();
        TestSupport.settle(2000);
        // RunActivity sets both window flags, keeping the screen on and going full screen while it
        // plays.
        assertTrue((run.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((run.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View layoutRun = run.findViewById(R.id.layoutRun);
        assertTrue(texts(layoutRun).contains("PLAYING"));
        // A change of the strip's left margin after 500 ms shows the design is scrolling and not
        // only drawn.
        int before = ((FrameLayout.LayoutParams) layoutRun.getLayoutParams()).leftMargin;
        TestSupport.settle(500);
        assertNotEquals(before, ((FrameLayout.LayoutParams) layoutRun.getLayoutParams()).leftMargin);
    }

    @Test
    public void repositoryPutsResavedFirstAndRemovesByIdIgnoringCase() {
        SavedListRepository repo = SavedListRepository.getInstance();
        repo.save(design("one", "OLD"));
        repo.save(design("two", "TWO"));
        // "ONE" matches "one" ignoring case, so it replaces the old entry instead of adding a
        // third, and the resaved design moves to the front: NEW, then two.
        repo.save(design("ONE", "NEW"));
        List<InputDataConfig> saved = repo.loadList();
        assertEquals(2, saved.size());
        assertEquals("NEW", saved.get(0).getInputDataList().get(0).getContent());
        assertEquals("two", saved.get(1).getId());
        // Remove matches by id ignoring case, so "One" removes the entry saved as "ONE".
        repo.remove(design("One", ""));
        saved = repo.loadList();
        assertEquals(1, saved.size());
        assertEquals("two", saved.get(0).getId());

        // A stored list that can't be read is left as it is.
        PrefsManager.getInstance().putString("STORE_LIST_SAVED", "[{not a list");
        // With an unreadable stored value, save and remove both return false and the stored string
        // is left exactly as it was.
        assertFalse(repo.save(design("three", "THREE")));
        assertFalse(repo.remove(design("two", "")));
        assertEquals("[{not a list", PrefsManager.getInstance().getString("STORE_LIST_SAVED"));
    }
}
