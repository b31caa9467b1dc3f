/*
 * Exercises MainActivity's styling controls through Robolectric: per-item edits, design-wide
 * style, fonts from bundled assets and user files, a gallery background, and the ornament sheet's
 * colour. The tests drive the UI with EditorTest's static helpers (start, config, row, run, view,
 * sheet, pickColor, item, tint). Each result is checked both in the InputDataConfig model and in
 * the rendered views returned by run. Every test first calls TestSupport.reset and stores an ads
 * server URL, and the Media provider answers gallery queries so that a picked image resolves to a
 * file path.
 */
package com.jaltelor.leddisplay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaltelor.adserver.AdsServerStandIn;
import com.jaltelor.leddisplay.bottomsheet.FontPickerSheet;
import com.jaltelor.leddisplay.bottomsheet.OrnamentPickerSheet;
import com.jaltelor.leddisplay.entities.InputData;
import com.jaltelor.leddisplay.entities.InputDataConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.jaltelor.leddisplay.EditorTest.config;
import static com.jaltelor.leddisplay.EditorTest.item;
import static com.jaltelor.leddisplay.EditorTest.pickColor;
import static com.jaltelor.leddisplay.EditorTest.row;
import static com.jaltelor.leddisplay.EditorTest.run;
import static com.jaltelor.leddisplay.EditorTest.sheet;
import static com.jaltelor.leddisplay.EditorTest.start;
import static com.jaltelor.leddisplay.EditorTest.tint;
import static com.jaltelor.leddisplay.EditorTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's styling: item edit, design style, fonts, background image; and the ornament sheet's colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStyleTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; the font test writes its
     * font and text files there.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private AdsServerStandIn server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new AdsServerStandIn(24, 3, false);
        // Stored before start() so that the editor's ads fetch has a server to reach.
        PrefsManager.getInstance().putString("ADS_SERVER_URL", server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Answers MediaStore's DATA column for any picked image. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/Pictures/bg.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Repeats a click on a view of the editor; the size tests use the repeat counts to reach given
     * values.
     */
    private static void click(MainActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            view(activity, id).performClick();
        }
    }

    /**
     * Taps the editor's font label and returns the FontPickerSheet's dialog, so callers can find
     * views inside the sheet.
     */
    private static Dialog fonts(MainActivity activity) {
        view(activity, R.id.tvPickFont).performClick();
        return sheet(activity, FontPickerSheet.class).getDialog();
    }

    /** The font sheet's "pick a file", then the named file in the chooser opened at folder. */
    private static void pickFontFile(MainActivity activity, File folder, String name) {
        // Setting LastUrlFont first makes the file chooser open on the given folder. The chooser
        // row is then found by matching the file name against its items.
        PrefsManager.getInstance().putString("LastUrlFont", folder.getPath());
        fonts(activity).findViewById(R.id.tvPickFont).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(name));
        TestSupport.settle(300);
    }

    @Test
    public void itemKeepsOwnStyleColourAndTextAndAsksBeforeDelete() {
        PrefsManager.getInstance().putString("Current_Config", TestSupport.design("ABC"));
        MainActivity activity = start();
        InputData item = config(activity).getInputDataList().get(0);
        View row = row(activity, 0);
        // Checking cbOnly puts the item into edit mode and shows its own style row. Bold set there
        // shows on the item's view, the first child of run.
        row.findViewById(R.id.cbOnly).performClick();
        assertTrue(item.isEdit());
        assertEquals(View.VISIBLE, row.findViewById(R.id.llEditOnly).getVisibility());
        row.findViewById(R.id.imgBold).performClick();
        assertTrue(((TextView) run(activity).getChildAt(0)).getTypeface().isBold());
        row.findViewById(R.id.vTextColor).performClick();
        // pickColor with true confirms the picker and returns the colour that was set.
        int picked = pickColor(Color.BLUE, true);
        assertEquals(picked, item.getTextColor());
        assertEquals(picked, ((TextView) run(activity).getChildAt(0)).getCurrentTextColor());

        // A new text entered in the input dialog and confirmed with Done replaces the content. The
        // bold and colour set before stay on both the model and the rendered view.
        row.findViewById(R.id.tvEdit).performClick();
        row.findViewById(R.id.etEditText).performClick();
        MaterialDialog input = TestSupport.latestDialog();
        input.getInputEditText().setText("XYZ");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        row.findViewById(R.id.tvDone).performClick();
        assertEquals("XYZ", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        TextView shown = (TextView) run(activity).getChildAt(0);
        assertEquals("XYZ", shown.getText().toString());
        assertTrue(item.isBold() && shown.getTypeface().isBold());
        assertEquals(picked, shown.getCurrentTextColor());

        // Delete only asks first: the row count stays at 1 until the dialog's positive button is
        // pressed. After that the row, the model entry and the rendered view are all gone.
        row.findViewById(R.id.ivDelete).performClick();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llInput)).getChildCount());
        ((MaterialDialog) TestSupport.latestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.llInput)).getChildCount());
        assertTrue(config(activity).getInputDataList().isEmpty());
        assertEquals(0, run(activity).getChildCount());

        EditorTest.addText(activity, "THREE");
        // The image-delete button also asks with confirm_delete, and the row stays until that is
        // confirmed.
        row(activity, 0).findViewById(R.id.ivDeleteImage).performClick();
        assertEquals(activity.getString(R.string.confirm_delete),
                ((MaterialDialog) TestSupport.latestDialog()).getContentView().getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llInput)).getChildCount());
    }

    @Test
    public void designStyleControlsChangeTheDesign() {
        MainActivity activity = start();
        InputDataConfig design = config(activity);
        view(activity, R.id.vBackgroundColor).performClick();
        int background = pickColor(Color.BLUE, true);
        assertEquals(background, design.getBackgroundColor());
        // The background colour lands both in the model and on the background of run's parent
        // view.
        assertEquals(background, ((ColorDrawable) ((View) run(activity).getParent()).getBackground()).getColor());
        int text = design.getTextColor();
        view(activity, R.id.vTextColor).performClick();
        // Cancelling the picker (false) leaves the design's text colour unchanged.
        pickColor(Color.GREEN, false);
        assertEquals(text, design.getTextColor());
        view(activity, R.id.vTextColor).performClick();
        // tvPick sets GRAY in the model, while the vTextColor swatch keeps showing the old colour.
        TestSupport.latestDialog().findViewById(R.id.tvPick).performClick();
        assertEquals(Color.GRAY, design.getTextColor());
        assertEquals(text, ((ColorDrawable) view(activity, R.id.vTextColor).getBackground()).getColor());

        // One click on each control. The assertions map them to blink 2, direction 1, border style
        // 2 for tvStyle3, and both switches on. With the border on, llOptionBorder is shown and
        // ivRepeat is hidden.
        click(activity, R.id.tvBlink2, 1);
        click(activity, R.id.tvRight, 1);
        click(activity, R.id.swtBorder, 1);
        click(activity, R.id.tvStyle3, 1);
        click(activity, R.id.swtHideFrame, 1);
        click(activity, R.id.imgBold, 1);
        assertEquals(2, design.getBlink());
        assertEquals(1, design.getDirection());
        assertTrue(design.isDisplayBorder() && design.isHideFrame() && design.isBold());
        assertEquals(2, design.getBorderStyle());
        assertEquals(View.VISIBLE, view(activity, R.id.llOptionBorder).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivRepeat).getVisibility());

        // Seven down presses leave both sizes at -60 and eleven speech presses leave speech at
        // -20. Seven up presses then bring both sizes back to 0.
        click(activity, R.id.tvDownSize, 7);
        click(activity, R.id.tvDownSizeImg, 7);
        click(activity, R.id.tvDownSpeech, 11);
        assertEquals(-60, design.getTextSize());
        assertEquals(-60, design.getImageSize());
        assertEquals(-20, design.getSpeech());
        click(activity, R.id.tvUpSize, 7);
        click(activity, R.id.tvUpSizeImg, 7);
        assertEquals(0, design.getTextSize());
        assertEquals(0, design.getImageSize());

        ((Spinner) view(activity, R.id.spnDelay)).setSelection(4);
        // The settle lets the spinner's selection callback run, and the stored value equals the
        // chosen position, 4.
        TestSupport.settle(300);
        assertEquals(4, design.getTimeUpdateFrame());
    }

    @Test
    public void fontSheetListsPicksAndRemovesFonts() throws Exception {
        File folder = temp.newFolder("fonts");
        File font = new File(folder, "mine.ttf");
        // A bundled font is copied in so the test has a real font file to pick.
        Files.copy(new File("src/main/assets/fonts/vi/12 Cornish.ttf").toPath(), font.toPath());
        PrefsManager.getInstance().putString("Current_Config", TestSupport.design("ABC"));
        MainActivity activity = start();
        TextView current = (TextView) view(activity, R.id.tvCurrentFont);
        Files.write(new File(folder, "notes.txt").toPath(), "not a font".getBytes());
        // A text file in the chooser is rejected with the file_not_format toast and the config is
        // left unchanged.
        pickFontFile(activity, folder, "notes.txt");
        assertEquals(activity.getString(R.string.file_not_format), ShadowToast.getTextOfLatestToast());
        // A valid font stores its absolute path as the design font, shows the file name and
        // changes the rendered typeface.
        pickFontFile(activity, folder, "mine.ttf");
        assertEquals(font.getAbsolutePath(), config(activity).getFont());
        assertEquals("mine.ttf", current.getText().toString());
        assertNotEquals(Typeface.DEFAULT, ((TextView) run(activity).getChildAt(0)).getTypeface());
        // A copy under an upper-case name changes the label, but ListFontUser still lists only the
        // first path, so it is not recorded as a second user font.
        Files.copy(font.toPath(), new File(folder, "MINE.TTF").toPath());
        pickFontFile(activity, folder, "MINE.TTF");
        assertEquals("MINE.TTF", current.getText().toString());
        assertEquals("[\"" + font.getAbsolutePath() + "\"]", PrefsManager.getInstance().getString("ListFontUser"));

        // The sheet lists user fonts first, each with a delete icon, then the bundled fonts in
        // sorted name order with ivIcon. Choosing row 1 therefore stores "fonts/vi/" plus the
        // first sorted bundled name.
        String[] bundled = new File("src/main/assets/fonts/vi").list();
        Arrays.sort(bundled);
        RecyclerView list = fonts(activity).findViewById(R.id.rcvFont);
        assertEquals(1 + bundled.length, list.getAdapter().getItemCount());
        assertEquals("mine.ttf", ((TextView) item(list, 0).findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.ivDelete).getVisibility());
        for (int i = 1; i <= bundled.length; i++) {
            assertEquals(View.VISIBLE, item(list, i).findViewById(R.id.ivIcon).getVisibility());
        }
        item(list, 1).performClick();
        assertEquals("fonts/vi/" + bundled[0], config(activity).getFont());
        assertEquals(bundled[0], current.getText().toString());

        // The default option clears the font to null and puts the font_default label back.
        fonts(activity).findViewById(R.id.tvDefault).performClick();
        assertNull(config(activity).getFont());
        assertEquals(activity.getString(R.string.font_default), current.getText().toString());

        // Two user fonts removed one after the other, the second from its row as first shown.
        Files.copy(font.toPath(), new File(folder, "other.ttf").toPath());
        // Picking other.ttf makes two user fonts. The row view at index 1 is kept before the first
        // delete; the 1000 ms settle lets that removal finish before the kept row's delete is
        // clicked.
        pickFontFile(activity, folder, "other.ttf");
        list = fonts(activity).findViewById(R.id.rcvFont);
        View other = item(list, 1);
        item(list, 0).findViewById(R.id.ivDelete).performClick();
        TestSupport.settle(1000);
        other.findViewById(R.id.ivDelete).performClick();
        // With both removed, the stored list is empty JSON and the first row is the first bundled
        // font.
        assertEquals("[]", PrefsManager.getInstance().getString("ListFontUser"));
        assertEquals(bundled[0], ((TextView) item(list, 0).findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void backgroundImageFromGalleryAndRemoved() {
        Robolectric.setupContentProvider(Media.class, "media");
        // The provider and the storage permissions must be in place before start(), so that the
        // pick and the path lookup can go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        TextView label = activity.findViewById(R.id.tvBackground);
        label.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, so any bits the framework sets above them in the
        // request code do not matter.
        assertEquals(10121, pick.requestCode & 0xffff);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Returning the content URI makes the editor look up the DATA column. It stores that path
        // as a file URI and shows only the file name.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("file:///sdcard/Pictures/bg.jpg", config(activity).getBackgroundImage());
        assertEquals("bg.jpg", label.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBackground).getVisibility());
        // Removing the background clears it from the config, restores the pick_background label
        // and hides both the preview and the remove button.
        activity.findViewById(R.id.tvNoBackground).performClick();
        assertNull(config(activity).getBackgroundImage());
        assertEquals(activity.getString(R.string.pick_background), label.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ivBackground).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoBackground).getVisibility());
    }

    @Test
    public void ornamentSheetColourPickRetintsAndCancelKeepsOpeningColour() {
        MainActivity activity = start();
        EditorTest.newItem(activity, 1);
        Dialog sheet = sheet(activity, OrnamentPickerSheet.class).getDialog();
        RecyclerView grid = sheet.findViewById(R.id.rcvBackground);
        // A confirmed colour retints the grid's first ornament with the tint of the picked colour.
        // A cancelled pick leaves that tint as it was.
        sheet.findViewById(R.id.llPickColor).performClick();
        int picked = pickColor(Color.BLUE, true);
        assertEquals(tint(picked), ((ImageView) item(grid, 0).findViewById(R.id.ivImageView)).getColorFilter());
        sheet.findViewById(R.id.llPickColor).performClick();
        pickColor(Color.GREEN, false);
        assertEquals(tint(picked), ((ImageView) item(grid, 0).findViewById(R.id.ivImageView)).getColorFilter());
        // Choosing the tinted ornament gives the design's first item the picked colour as its text
        // colour.
        item(grid, 0).performClick();
        assertEquals(picked, config(activity).getInputDataList().get(0).getTextColor());
    }
}
