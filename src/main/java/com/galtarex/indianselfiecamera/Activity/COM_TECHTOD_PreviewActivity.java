/*
 * Shows the picture at the "imagePath" extra unscaled. On back, it first reopens the main screen
 * when previewSource is 1.
 */
package com.galtarex.indianselfiecamera.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galtarex.indianselfiecamera.R;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;

public class COM_TECHTOD_PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_techtod_activity_preview);
        ImageView imageView = findViewById(R.id.preview_image);
        // The file is decoded at full size, so a 200-pixel-wide picture shows as a 200-pixel-wide
        // bitmap.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath")));
    }

    @Override
    public void onBackPressed() {
        // The grid's screen finished itself when it opened this one, so it is opened again.
        if (COM_TECHTOD_Constant.previewSource == 1) {
            startActivity(new Intent(this, COM_TECHTOD_MainActivity.class));
        }
        super.onBackPressed();
    }
}
