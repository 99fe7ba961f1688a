/*
 * Shows a photo, scaled to the screen width and copied into a temporary folder, and hands that
 * copy's path to separate eye, lip, blush and foundation editors. On start, a background task runs
 * the FaceDet landmark detector on the bitmap and fills static landmark and rectangle fields while
 * a non-cancelable progress dialog is shown. Each editor's result comes back through
 * onActivityResult, which replaces the shown bitmap and the working path. The done button copies
 * the current working file to a randomly named JPEG and opens the preview. Back instead clears the
 * static landmarks and deletes the temp folder along with its gallery entries.
 */
package com.galtarex.indianselfiecamera.Activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galtarex.indianselfiecamera.R;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Landmark;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_ResizeImage;
import com.tzutalin.dlib.FaceDet;
import com.tzutalin.dlib.VisionDetRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Handles taps on its four tool layouts and the popup button through onClick; the done button has
 * its own listener.
 */
public class COM_TECHTOD_FaceEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The bitmap on screen; it is replaced after each editor returns and recycled before
     * replacement or on back, so it can be null after back.
     */
    public Bitmap originalBmp;
    public Context context;
    /**
     * Static, so the detection task can fill these and they outlive this instance; onCreate resets
     * all three, so reopening the editor drops earlier detection results.
     */
    public static List<COM_TECHTOD_Landmark> faceCOMTECHTODLandmarks;
    public static Rect rect;
    public static int[] faceRects;
    public String imagePath;
    String datFilePath;
    private ImageView editorImageview;
    private LinearLayout editor_done;

    private ImageView imgEye, imgLips, imgBlush, imgFoundation;

    private LinearLayout layoutLips, layoutEyes, layoutBlush, layoutFoundation;
    /**
     * Sent as the isBlushChecked extra; an enum is Serializable, so putExtra stores it that way,
     * and one lip editor serves all three looks.
     */
    public enum Options {
        LIPCOLOR, BLUSH, FOUNDATION
    }
    public int currentapiVersion;
    /**
     * Editors are only started with EYE and LIPS as request codes, but onActivityResult compares
     * the child's resultCode against all five values.
     */
    private int BLEMISH_RESULT_CODE = 300, BLUR_RESULT_CODE = 400, EYE_RESULT_CODE = 100, LIPS_RESULT_CODE = 200, WHITTEN_RESULT_CODE = 500;
    private LinearLayout requestPopup;
    private ImageView popUpImageView;
    private String savePath;
    Animation animation;
    /**
     * Counts tool taps; onClick takes its else branch on every third one.
     */
    int coutAdFlag = 0;
    int flagForOpenNext = 0;
     public Uri imageuri=null;

    /**
     * Creates the creation folder, the camera folder and its temp subfolder under external storage
     * when absent. The temp folder is only attempted if the camera folder exists, because mkdirs
     * can fail.
     */
    public void CreateFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), "IndianSelfieCreation");
        if (!file.exists()) {
            file.mkdirs();
        }

        File cameraFolder = new File(Environment.getExternalStorageDirectory(), "IndianSelfieCamera");
        if (!cameraFolder.exists()) {
            cameraFolder.mkdirs();
        }

        if (cameraFolder.exists()) {
            File tempFolder = new File(Environment.getExternalStorageDirectory(),
                    "IndianSelfieCamera/temp");
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_techtod_activity_edit);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.context = this;

        CreateFolder();


        // Reset before the detection task starts, so landmarks from a previous run are not mixed
        // in.
        faceCOMTECHTODLandmarks = new ArrayList<>();
        faceRects = new int[4];
        rect = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        currentapiVersion = android.os.Build.VERSION.SDK_INT;


        COM_TECHTOD_ResizeImage resizeImage = new COM_TECHTOD_ResizeImage();
        imagePath = getIntent().getStringExtra("imagePath");
        // Scales the picked photo to the screen width and then saves the scaled copy to the temp
        // folder. imagePath now points at that copy, so the editors and the final save work on it
        // rather than on the source file.
        originalBmp = resizeImage.getScaledBitamp(imagePath, metrics.widthPixels);
        imagePath = resizeImage.saveBitmap(context, COM_TECHTOD_Constant.TEMP_FOLDER_NAME, originalBmp);
        
        editorImageview = findViewById(R.id.editor_image_view);
        editor_done = findViewById(R.id.facetuneditor_done_btn);

        editorImageview.setImageBitmap(originalBmp);
        this.init();
        admobNativeAdinit();
        
        layoutLips = findViewById(R.id.layoutLips);
        layoutEyes = findViewById(R.id.layoutEyes);
        layoutBlush = findViewById(R.id.layoutBlush);
        layoutFoundation = findViewById(R.id.layoutFoundation);
        
        layoutLips.setOnClickListener(this);
        layoutEyes.setOnClickListener(this);
        layoutBlush.setOnClickListener(this);
        layoutFoundation.setOnClickListener(this);


        // Started only after originalBmp is set, because the task runs detection on that bitmap.
        new FaceDetectTask().execute();

        editor_done.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stays null until the loop builds a name.
                File mediaFile = null;
                try
                {
                    Random r = new Random();
                    do {
                    int i1 = r.nextInt(10000);
                    String fName = "Edit_IM_"+i1+".jpg";
                    // The name carries a random number from 0 to 9999. A number already saved is
                    // drawn again, so no earlier file is overwritten.
                    mediaFile = new File( COM_TECHTOD_Constant.FOLDER_NAME , fName);
                    } while (mediaFile.exists());
                    saveImage(new File(imagePath),mediaFile);

                }
                catch(IOException e){
                    e.printStackTrace();
                    mediaFile.delete();
                }

                // A failed copy, or a missing source, leaves no file: stay here instead of
                // opening the preview.
                if (!mediaFile.exists()) {
                    Toast.makeText(context, "Could not save image", Toast.LENGTH_SHORT).show();
                    return;
                }
                flagForOpenNext = 0;

                Intent mainIntent = new Intent(COM_TECHTOD_FaceEditorActivity.this, COM_TECHTOD_PreviewActivity.class);
                mainIntent.putExtra("imagePath",mediaFile.getAbsolutePath());
                startActivity(mainIntent);
                COM_TECHTOD_Constant.previewSource = 0;
                // Finishing here keeps back from returning to this editor; this path does not run
                // the temp folder cleanup in onBackPressed.
                COM_TECHTOD_FaceEditorActivity.this.finish();
            }
        });
       
    }
    
    
    /**
     * Copies src to dst byte for byte through file channels, starting at position 0 and covering
     * the source's full size. A missing src returns without creating dst.
     */
    private void saveImage(File src, File dst) throws IOException {

        if(!src.exists()){
            return;
        }
        // Opened before the try, so if the FileOutputStream constructor throws, the finally block
        // still closes this channel.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
        outChannel = new FileOutputStream(dst).getChannel();
        if (outChannel != null && inChannel != null){
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
        } finally {
        if (inChannel != null)
            inChannel.close();
        if (outChannel != null)
            outChannel.close();
        }

    }

    
    /**
     * Starts an endless scale animation on the popup button; any click that reaches onClick stops
     * it and hides the button.
     */
    private void admobNativeAdinit(){
       
        
        requestPopup         =   findViewById(R.id.popupButton);
        animation            =   AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);   
        popUpImageView       =   findViewById(R.id.popUpImageView);
        
        requestPopup.setOnClickListener(this);
        
        animation.setRepeatCount(Animation.INFINITE);
        requestPopup.startAnimation(animation);
        
    }
  

    /**
     * Looks up the four tool icons and passes each of them, plus the bottom bar, with fixed size
     * numbers to the main activity's SetUILinear helper.
     */
    private void init() {
        this.imgEye = findViewById(R.id.img_eyes);
        this.imgLips = findViewById(R.id.img_lips);
        this.imgBlush = findViewById(R.id.img_blush);
        this.imgFoundation = findViewById(R.id.img_foundation);


        COM_TECHTOD_MainActivity.SetUILinear(context, this.imgBlush, 113, 161, 0); //Blush
        COM_TECHTOD_MainActivity.SetUILinear(context, this.imgEye, 113, 161, 0); //eyes
        COM_TECHTOD_MainActivity.SetUILinear(context, this.imgFoundation, 113, 161, 0); //foundation
        COM_TECHTOD_MainActivity.SetUILinear(context, this.imgLips, 113, 161, 0); //lipcolor


        COM_TECHTOD_MainActivity.SetUILinear(context, this.findViewById(R.id.bottum_baar), 1080, 219, 0); //bottom bar


    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on the editor's result code, not the request code, so an editor's image is only
        // taken when it finishes with one of these five values.
        if (resultCode == this.BLEMISH_RESULT_CODE || resultCode == this.BLUR_RESULT_CODE || resultCode == this.LIPS_RESULT_CODE || resultCode == this.EYE_RESULT_CODE || resultCode == this.WHITTEN_RESULT_CODE) {
            // The old bitmap is recycled first, so its pixels are freed before a new full image is
            // decoded.
            if(originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }

            originalBmp = GetImageImageRemaker(data, resultCode, requestCode);
            editorImageview.setImageBitmap(originalBmp);
        }

        // 0 is RESULT_CANCELED: the current bitmap is set again and the working path stays as it
        // was.
        if (resultCode == 0) {
            editorImageview.setImageBitmap(originalBmp);
        }

    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; the cleanup below still runs in this call,
        // and any exception it throws is swallowed.
        super.onBackPressed();
        try {
            faceCOMTECHTODLandmarks.clear();
            editorImageview.setImageDrawable(null);
            if(originalBmp != null && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
            // Deleting the whole temp folder removes the resized working copy and any editor
            // output stored there.
            File file = new File(COM_TECHTOD_Constant.TEMP_FOLDER_NAME);
            if (file.exists()) {
                DeleteRecursive(file);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Works depth first, because File.delete fails on a non-empty directory. For example,
     * temp/a.png is deleted and its gallery row removed, and only then is temp itself deleted.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
                deleteFromGallery(child.getPath());
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Looks up a MediaStore image row whose _data column equals the path; if one is found, that
     * row is deleted by id, otherwise the file is deleted directly. When called from
     * DeleteRecursive the file is already gone, so only the gallery row is left to remove.
     */
    private void deleteFromGallery(String filePath) {
        final ContentResolver contentResolver = this.getContentResolver();
        final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?", new String[] { filePath }, null);
        if (cursor.moveToFirst()) {
            contentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), null, null);
        }
        else {
            new File(filePath).delete();
        }
        cursor.close();
    }

    /**
     * Prefers the Uri in the result: it decodes it through the content resolver and makes its path
     * the new working path. Any exception falls back to decoding the file named by the path extra
     * plus temp.png. A result with no Uri returns null, which clears the shown image.
     */
    private Bitmap GetImageImageRemaker(Intent data, int resultCode, int requestCode) {
        Bitmap bmpPhoto = null;
        try {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                bmpPhoto = MediaStore.Images.Media.getBitmap(
                        getContentResolver(), selectedImage);
                imageuri=selectedImage;
                this.imagePath = selectedImage.getPath();
            }

        } catch (Exception e) {
            imagePath = data.getStringExtra("path") + "temp.png";
            File file = new File(imagePath);
            bmpPhoto = BitmapFactory.decodeFile(file.getAbsolutePath(),
                    new BitmapFactory.Options());
        }
        return bmpPhoto;
    }

    @Override
    public void onClick(View v) {

         // Each tool tap bumps coutAdFlag and starts its editor with the current working path.
         // Eyes use EYE_RESULT_CODE; the other three share the lip editor under LIPS_RESULT_CODE
         // and differ only in the Options extra. For example, the third tap overall gives
         // coutAdFlag 3, and 3 % 3 == 0 takes the else branch.
         switch (v.getId()){
            case R.id.popupButton:
                break;

            case R.id.layoutEyes:
                flagForOpenNext = 4;
                coutAdFlag++;
                if (coutAdFlag % 3 != 0) {
                    Intent i = new Intent(COM_TECHTOD_FaceEditorActivity.this, COM_TECHTOD_EyeActivity.class);
                    i.putExtra("imagePath", imagePath);

                    startActivityForResult(i, EYE_RESULT_CODE);
                    break;
                } else {
                    Intent i = new Intent(COM_TECHTOD_FaceEditorActivity.this, COM_TECHTOD_EyeActivity.class);
                    i.putExtra("imagePath", imagePath);

                    startActivityForResult(i, EYE_RESULT_CODE);
                }

                break;
            case R.id.layoutLips:
                flagForOpenNext = 6;
                coutAdFlag++;
                if(coutAdFlag % 3 != 0) {
                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.LIPCOLOR);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                    break;
                }else{
                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.LIPCOLOR);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                }
                break;

            case R.id.layoutBlush:
                flagForOpenNext = 3;
                coutAdFlag++;
                if(coutAdFlag % 3 != 0) {

                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.BLUSH);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                    break;
                }else{
                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.BLUSH);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                }

                break;
            case R.id.layoutFoundation:
                flagForOpenNext = 5;
                coutAdFlag++;
                if(coutAdFlag % 3 != 0) {

                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.FOUNDATION);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                    break;
                }else{
                    Intent i = new Intent(this, COM_TECHTOD_LipActivity.class);
                    i.putExtra("imagePath", imagePath);
                    i.putExtra("isBlushChecked", Options.FOUNDATION);
                    startActivityForResult(i, LIPS_RESULT_CODE);
                }

                break;
            default:
                break;
        }

        // Runs for every click handled here, including the popup button itself, so the pulsing
        // popup is stopped, hidden and disabled after the first tap.
        requestPopup.clearAnimation();
        animation.cancel();
        animation.reset();
        requestPopup.setVisibility(View.INVISIBLE);
        requestPopup.setEnabled(false);
    }


    /**
     * Loads the landmark model, runs detection on originalBmp off the UI thread and stores the
     * results in the static fields.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed in onCreate, on the UI thread, and bound to this
         * activity.
         */
        public ProgressDialog dialog = new ProgressDialog(COM_TECHTOD_FaceEditorActivity.this);

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.show();
            dialog.setCancelable(false);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                String path = getFilesDir().getAbsolutePath();
                // The model lives in internal files storage and is copied from the raw resource
                // only when that file is absent.
                datFilePath = new File(path + "/shape_detector.dat").toString();
                File datFile = new File(datFilePath);
                if (!datFile.exists()) {
                    copyDatToSdcard(datFilePath);
                }
                FaceDet faceDet = new FaceDet(datFilePath);
                List<VisionDetRet> faceList = faceDet.detect(originalBmp);
                // Each face overwrites faceRects and rect, so with several faces they end up
                // holding the last one. Landmarks from all faces collect in one list, with indices
                // restarting at 0 for each face. With no faces, rect stays empty and the list
                // stays empty.
                for (VisionDetRet face : faceList) {
                    faceRects[0] = face.getLeft();
                    faceRects[1] = face.getTop();
                    faceRects[2] = face.getRight();
                    faceRects[3] = face.getBottom();
                    rect.left = faceRects[0];
                    rect.top = faceRects[1];
                    rect.right = faceRects[2];
                    rect.bottom = faceRects[3];
                    ArrayList<Point> landmarkList = face.getFaceLandmarks();
                    for (int i = 0; i != landmarkList.size(); ++i) {
                        PointF pt = new PointF();
                        pt.set(landmarkList.get(i).x, landmarkList.get(i).y);
                        faceCOMTECHTODLandmarks.add(new COM_TECHTOD_Landmark(pt, i));
                    }
                }
            } catch (Exception e) {
                // On failure the dialog is dismissed from the UI thread and a toast is shown;
                // onPostExecute still runs afterwards and dismisses it again.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Could not find face...", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
            } catch (Throwable t) {
                // Errors, which the Exception catch does not cover, are only logged with no toast;
                // onPostExecute then closes the dialog.
                t.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            dialog.dismiss();
        }
    }

    /**
     * Streams the raw landmark model into the given path in 1024-byte chunks until read returns no
     * more data.
     */
    public void copyDatToSdcard(String datFilePath) {
        InputStream is = context.getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(datFilePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed, so the next run copies the model again.
            new File(datFilePath).delete();
        } finally {
            // Both streams are closed here whether or not the copy succeeded; an IOException on
            // close is only logged.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
