/*
 * Entry screen: every resume refills the grid with the files in the creations folder. The pick
 * button opens the gallery. The picked image's file path is then resolved, from a file: Uri
 * directly or otherwise through MediaStore's DATA column, and handed to the face editor as
 * "imagePath". SetUILinear is a static helper that scales a view's LinearLayout size and margins
 * from a 1080 x 1920 design to the current screen.
 */
package com.galtarex.indianselfiecamera.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galtarex.indianselfiecamera.Adapter.COM_TECHTOD_GridAdapter;
import com.galtarex.indianselfiecamera.R;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;

import java.io.File;
import java.util.ArrayList;

public class COM_TECHTOD_MainActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_techtod_activity_main);
        gridView = findViewById(R.id.grid_view);
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_IMAGE);
            }
        });
    }

    /**
     * Rebuilding on each resume makes pictures saved by the editor appear when the user returns. A
     * missing folder gives null from listFiles and so an empty grid.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> imageList = new ArrayList<>();
        File[] files = new File(COM_TECHTOD_Constant.FOLDER_NAME).listFiles();
        if (files != null) {
            for (File file : files) {
                imageList.add(file.getAbsolutePath());
            }
        }
        gridView.setAdapter(new COM_TECHTOD_GridAdapter(this, R.layout.com_techtod_layout_grid, imageList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty results start nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        String path = uri.getPath();
        // A file: Uri already carries the path, while any other scheme is looked up by querying
        // the DATA column and reading the first row.
        if (!"file".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            cursor.moveToFirst();
            path = cursor.getString(0);
            cursor.close();
        }
        Intent i = new Intent(this, COM_TECHTOD_FaceEditorActivity.class);
        i.putExtra("imagePath", path);
        startActivity(i);
    }

    /** Sizes a view inside a LinearLayout from a 1080 x 1920 design to this screen. */
    public static void SetUILinear(Context context, View view, int width, int height, int margin) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = metrics.widthPixels, h = metrics.heightPixels;
        // Integer scaling with truncation: on a 720 x 1280 screen, width 540 becomes 540 * 720 /
        // 1080 = 360 and height 300 becomes 300 * 1280 / 1920 = 200.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * w / 1080, height * h / 1920);
        params.setMargins(margin * w / 1080, margin * h / 1920, margin * w / 1080, margin * h / 1920);
        view.setLayoutParams(params);
    }
}
