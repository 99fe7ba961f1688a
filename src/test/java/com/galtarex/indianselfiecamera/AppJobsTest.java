/*
 * Robolectric tests that walk the app's flows from the main screen. They cover picking a photo,
 * the face editor's detection and saving, the eye, lip, blush and foundation editors, the
 * creations grid and the preview. The helpers chain together: picture writes a test image,
 * openEditor picks it and builds the face editor, makeUp runs a make-up screen and feeds its
 * result back, and save presses Done and decodes the saved file. Landmarks and the face rectangle
 * are read from the face editor's static fields after each openEditor.
 */
package com.galtarex.indianselfiecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_EyeActivity;
import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_FaceEditorActivity;
import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_LipActivity;
import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_MainActivity;
import com.galtarex.indianselfiecamera.Activity.COM_TECHTOD_PreviewActivity;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private COM_TECHTOD_MainActivity main;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so detection finishes before openEditor
        // returns, and one test swaps in a no-op executor to keep the task pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Robolectric gives each test a new external storage folder; the app's folders follow it.
        File storage = Environment.getExternalStorageDirectory();
        COM_TECHTOD_Constant.FOLDER_NAME = storage + "/IndianSelfieCreation";
        COM_TECHTOD_Constant.TEMP_FOLDER_NAME = storage + "/IndianSelfieCamera/temp/";
        main = Robolectric.buildActivity(COM_TECHTOD_MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as work posted when a task or dialog
        // button completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 200 x 260 picture on a blue-grey ground, with a skin-toned oval if it shows a face. */
    private File picture(boolean face) throws Exception {
        // The ground colour has green above red, so only the oval's pixels count as skin for the
        // detector.
        Bitmap bmp = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(60, 90, 140));
        if (face) {
            Paint paint = new Paint();
            paint.setColor(Color.rgb(224, 172, 138));
            canvas.drawOval(40, 30, 160, 230, paint);
        }
        // Every call writes the same picked.png, replacing the previous picture.
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks a picture on the main screen and opens the face editor that it starts. */
    private COM_TECHTOD_FaceEditorActivity openEditor(boolean face) throws Exception {
        File picked = picture(face);
        main.findViewById(R.id.pick_photo).performClick();
        // The pick intent is captured so the test can answer it as the gallery would.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A file: Uri makes the main screen take uri.getPath() directly, with no MediaStore
        // lookup.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(picked.getPath(), edit.getStringExtra("imagePath"));
        COM_TECHTOD_FaceEditorActivity editor =
                Robolectric.buildActivity(COM_TECHTOD_FaceEditorActivity.class, edit).setup().get();
        // Lets results posted by the finished detection reach the editor's views.
        idle();
        return editor;
    }

    /** Clicks the face editor's Done and reads the picture it saved, checking the preview it opens. */
    private Bitmap save(COM_TECHTOD_FaceEditorActivity editor) {
        // A successful save is expected to open the preview on a new Edit_IM_<digits>.jpg in the
        // creations folder and finish the editor.
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(COM_TECHTOD_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        String saved = preview.getStringExtra("imagePath");
        assertTrue(new File(saved).getName().matches("Edit_IM_\\d+\\.jpg"));
        assertEquals(COM_TECHTOD_Constant.FOLDER_NAME, new File(saved).getParent());
        assertTrue(editor.isFinishing());
        return BitmapFactory.decodeFile(saved);
    }

    @Test
    public void launcherPicksPhotoByContentOrFileUriAndCancelChangesNothing() throws Exception {
        // The manifest's launcher intent must resolve to the main screen.
        Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        assertEquals(COM_TECHTOD_MainActivity.class.getName(), launch.getComponent().getClassName());
        main.findViewById(R.id.pick_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick passes null data, and the check below shows no editor was started.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The latest activity started is still the pick: no face editor.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());

        // A content: Uri is looked up in MediaStore's _data column.
        ContentValues row = new ContentValues();
        // Only the display name is given, and the regex accepts any _data path under Pictures that
        // starts with 7 and ends in .jpg.
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
        Uri content = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        String path = shadowOf(main).getNextStartedActivity().getStringExtra("imagePath");
        assertTrue(path, path.matches(".*/Pictures/7.*\\.jpg"));
        // A file: pick still reaches the editor after the content: one.
        openEditor(true);
    }

    @Test
    public void faceEditorScalesSavesScratchCopyAndFindsFace() throws Exception {
        COM_TECHTOD_FaceEditorActivity editor = openEditor(true);
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        // The picture is scaled to screen width keeping its aspect: at width 320, height is 260 *
        // 320 / 200 = 416.
        assertEquals(width, editor.originalBmp.getWidth());
        assertEquals(260 * width / 200, editor.originalBmp.getHeight());
        // The scaled copy is kept in the temp folder and must decode to the same pixels as
        // originalBmp.
        assertEquals(COM_TECHTOD_Constant.TEMP_FOLDER_NAME, new File(editor.imagePath).getParent() + "/");
        assertTrue(editor.originalBmp.sameAs(BitmapFactory.decodeFile(editor.imagePath)));
        ImageView shown = editor.findViewById(R.id.editor_image_view);
        assertEquals(editor.originalBmp, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // Detection yields 68 landmarks, and the rectangle matches the oval within 3 pixels after
        // scaling.
        assertEquals(68, COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks.size());
        // The oval spans x 40-160, y 30-230 of 200 x 260, scaled by width / 200.
        assertEquals(40 * width / 200, COM_TECHTOD_FaceEditorActivity.rect.left, 3);
        assertEquals(230 * width / 200, COM_TECHTOD_FaceEditorActivity.rect.bottom, 3);
        assertTrue(new File(COM_TECHTOD_Constant.FOLDER_NAME).isDirectory());
        // The please-wait dialog is dismissed once detection completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void faceEditorShowsPleaseWaitThenNoFaceOrFailure() throws Exception {
        // A no-op executor never runs the task, so the dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        openEditor(false);
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals("Please wait...", shadowOf(wait).getMessage());

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openEditor(false);
        // A picture with no skin gives empty landmarks and an empty rectangle, and shows no toast.
        assertTrue(COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks.isEmpty());
        assertTrue(COM_TECHTOD_FaceEditorActivity.rect.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A model file that can't be read makes the detector fail.
        File model = new File(main.getFilesDir(), "shape_detector.dat");
        model.delete();
        model.mkdirs();
        openEditor(true);
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertTrue(COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks.isEmpty());
    }

    @Test
    public void doneSavesCurrentPictureOrStaysAndBackDeletesScratchFolder() throws Exception {
        COM_TECHTOD_FaceEditorActivity editor = openEditor(true);
        // Without the scratch file Done shows a toast, keeps the editor open and writes nothing to
        // the creations folder.
        new File(editor.imagePath).delete();
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        assertEquals("Could not save image", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(0, new File(COM_TECHTOD_Constant.FOLDER_NAME).list().length);

        editor = openEditor(true);
        // A normal save writes the scratch picture's pixels unchanged.
        assertSamePicture(editor.imagePath, save(editor));

        editor = openEditor(true);
        // Back must finish the editor, clear the image view and delete the temp folder.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // The view lets go of the bitmap before it is recycled.
        assertNull(((ImageView) editor.findViewById(R.id.editor_image_view)).getDrawable());
        assertFalse(new File(COM_TECHTOD_Constant.TEMP_FOLDER_NAME).exists());
    }

    private static void assertSamePicture(String scratch, Bitmap saved) {
        assertTrue(BitmapFactory.decodeFile(scratch).sameAs(saved));
    }

    @Test
    public void popupPulsesUntilAnyEditorButtonOrItselfIsClicked() throws Exception {
        // The popup itself and an editor button (blush) are each checked on a fresh editor.
        for (int button : new int[]{R.id.popupButton, R.id.layoutBlush}) {
            COM_TECHTOD_FaceEditorActivity editor = openEditor(true);
            View popup = editor.findViewById(R.id.popupButton);
            assertEquals(View.VISIBLE, popup.getVisibility());
            assertTrue(popup.getAnimation() != null);
            editor.findViewById(button).performClick();
            assertEquals(View.INVISIBLE, popup.getVisibility());
            // A hidden, disabled popup with no animation means the pulse has stopped.
            assertFalse(popup.isEnabled());
            assertNull(popup.getAnimation());
        }
    }

    // The make-up editors: each opens from its button, paints its region and comes back.

    private PointF mid(int a, int b) {
        // The midpoint of two landmarks gives a sample pixel inside or between features.
        PointF p = COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks.get(a).point;
        PointF q = COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks.get(b).point;
        return new PointF((p.x + q.x) / 2, (p.y + q.y) / 2);
    }

    private static boolean same(Bitmap a, Bitmap b, PointF p) {
        // Coordinates are truncated to whole pixels before sampling both bitmaps.
        return a.getPixel((int) p.x, (int) p.y) == b.getPixel((int) p.x, (int) p.y);
    }

    /** Opens the editor behind the button, clicks a swatch (or backs out) and saves the face editor's picture. */
    private Bitmap makeUp(COM_TECHTOD_FaceEditorActivity editor, int button, Class<?> expected, int code, boolean done) {
        editor.findViewById(button).performClick();
        Intent open = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), open.getComponent().getClassName());
        // The make-up screen is built from the intent the editor started, so it gets the same
        // extras the editor sends.
        Activity makeup = Robolectric.buildActivity((Class<? extends Activity>) expected, open).setup().get();
        ((ViewGroup) makeup.findViewById(R.id.swatches)).getChildAt(0).performClick();
        if (done) {
            makeup.findViewById(R.id.makeup_done).performClick();
        } else {
            makeup.onBackPressed();
        }
        assertTrue(makeup.isFinishing());
        // Done returns the screen's own code (100 for eyes, 200 otherwise), while back returns
        // RESULT_CANCELED.
        assertEquals(code, shadowOf(makeup).getResultCode());
        // The result is passed back to the editor as if the make-up screen had returned normally.
        shadowOf(editor).receiveResult(open, code, shadowOf(makeup).getResultIntent());
        return save(editor);
    }

    /**
     * Checks that the midpoint of the inside pair changes colour while the outside pair's midpoint
     * keeps it, and that the editor switches to temp.png.
     */
    private void assertPainted(int button, Class<?> expected, int code, int[] inside, int[] outside) throws Exception {
        COM_TECHTOD_FaceEditorActivity editor = openEditor(true);
        Bitmap before = BitmapFactory.decodeFile(editor.imagePath);
        Bitmap after = makeUp(editor, button, expected, code, true);
        assertFalse(same(before, after, mid(inside[0], inside[1])));
        assertTrue(same(before, after, mid(outside[0], outside[1])));
        assertEquals(COM_TECHTOD_Constant.TEMP_FOLDER_NAME + "temp.png", editor.imagePath);
    }

    @Test
    public void eyesPaintEyelids() throws Exception {
        // Between brow point 19 and lid point 37 is painted, while nose point 30 is not.
        assertPainted(R.id.layoutEyes, COM_TECHTOD_EyeActivity.class, 100, new int[]{19, 37}, new int[]{30, 30});
    }

    @Test
    public void lipsPaintLipsButNotMouthOpening() throws Exception {
        // Mid-lip between 51 and 62 is painted, but the opening between 62 and 66 stays bare
        // through even-odd filling.
        assertPainted(R.id.layoutLips, COM_TECHTOD_LipActivity.class, 200, new int[]{51, 62}, new int[]{62, 66});
    }

    @Test
    public void blushPaintsCheeks() throws Exception {
        // The midpoint of 2 and 31 is the blush circle's centre, while nose point 30 lies outside
        // both circles.
        assertPainted(R.id.layoutBlush, COM_TECHTOD_LipActivity.class, 200, new int[]{2, 31}, new int[]{30, 30});
    }

    @Test
    public void foundationPaintsFaceBelowBrows() throws Exception {
        // Nose tip 30 lies inside the face outline, while the point between the brows at 19 and 24
        // lies above it.
        assertPainted(R.id.layoutFoundation, COM_TECHTOD_LipActivity.class, 200, new int[]{30, 30}, new int[]{19, 24});
    }

    @Test
    public void cancelledEditorOrNoFaceLeavesPicture() throws Exception {
        COM_TECHTOD_FaceEditorActivity editor = openEditor(true);
        String scratch = editor.imagePath;
        // A cancelled eye editor leaves the scratch picture as it was.
        assertSamePicture(scratch, makeUp(editor, R.id.layoutEyes, COM_TECHTOD_EyeActivity.class, Activity.RESULT_CANCELED, false));

        editor = openEditor(false);
        scratch = editor.imagePath;
        // With no face the lip editor has no region, so even a Done with code 200 saves the
        // picture unchanged.
        assertSamePicture(scratch, makeUp(editor, R.id.layoutLips, COM_TECHTOD_LipActivity.class, 200, true));
    }

    // The saved-creations grid and the preview.

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Flushes work posted by the dialog button, such as the grid refresh.
        idle();
    }

    private File sharedFile(View cell) {
        // The shared file is read back from the EXTRA_STREAM Uri of the share intent.
        cell.findViewById(R.id.share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void gridSharesDeletesAndPreviewsSavedPictures() throws Exception {
        File folder = new File(COM_TECHTOD_Constant.FOLDER_NAME);
        folder.mkdirs();
        Files.copy(picture(true).toPath(), new File(folder, "Edit_IM_1.jpg").toPath());
        Files.copy(picture(false).toPath(), new File(folder, "Edit_IM_2.jpg").toPath());
        main = Robolectric.buildActivity(COM_TECHTOD_MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.grid_view);
        BaseAdapter adapter = (BaseAdapter) grid.getAdapter();
        // The grid lists both files copied into the creations folder.
        assertEquals(2, adapter.getCount());

        View cell = adapter.getView(0, null, grid);
        File file = sharedFile(cell);
        assertTrue(file.exists());
        cell.findViewById(R.id.delete).performClick();
        // Cancelling the delete dialog keeps both the file and the grid count.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals(2, adapter.getCount());
        cell.findViewById(R.id.delete).performClick();
        // Confirming removes the file and drops the count to 1.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(1, adapter.getCount());

        cell = adapter.getView(0, null, grid);
        File gone = sharedFile(cell);
        // The file is removed behind the grid's back, so confirming only toasts and the count
        // stays at 1.
        assertTrue(gone.delete());
        cell.findViewById(R.id.delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sorry,Video not Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapter.getCount());

        // View opens the preview for that file, marks the grid as its source and finishes the main
        // screen.
        cell.findViewById(R.id.view).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(gone.getPath(), preview.getStringExtra("imagePath"));
        assertEquals(1, COM_TECHTOD_Constant.previewSource);
        assertTrue(main.isFinishing());
    }

    @Test
    public void previewShowsFileAndBackReopensMainOnlyAfterGrid() throws Exception {
        Intent intent = new Intent(main, COM_TECHTOD_PreviewActivity.class)
                .putExtra("imagePath", picture(true).getPath());
        // Source 0 is the face editor and 1 is the grid, and only 1 should restart the main screen
        // on back.
        for (int from = 0; from < 2; from++) {
            COM_TECHTOD_Constant.previewSource = from;
            COM_TECHTOD_PreviewActivity preview =
                    Robolectric.buildActivity(COM_TECHTOD_PreviewActivity.class, intent).setup().get();
            ImageView image = preview.findViewById(R.id.preview_image);
            // The preview shows the 200-pixel-wide file unscaled.
            assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            preview.onBackPressed();
            assertTrue(preview.isFinishing());
            Intent next = shadowOf(preview).getNextStartedActivity();
            assertEquals(from == 1 ? COM_TECHTOD_MainActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }
}
