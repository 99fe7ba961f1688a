/*
 * Tints one face region of the picture at the "imagePath" extra. If the editor's shared landmark
 * list holds at least 68 points, onCreate builds one even-odd Path through buildRegion, which
 * subclasses override to choose other landmarks. Each swatch click repaints a fresh copy of the
 * original through that path. Done writes the latest copy to temp.png and returns it to the caller
 * under resultCode.
 */
package com.galtarex.indianselfiecamera.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.galtarex.indianselfiecamera.R;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Constant;
import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Landmark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Paints a translucent colour over one region of the face: the lips, the cheeks (blush) or the
 * whole face (foundation), as the "isBlushChecked" extra says.
 */
public class COM_TECHTOD_LipActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Result code sent by done: 200 here, while subclasses such as the eye editor set their own in
     * the constructor.
     */
    protected int resultCode = 200;
    private Bitmap originalBmp, editedBmp;
    private ImageView imageView;
    private Path region;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_techtod_activity_makeup);
        originalBmp = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        // Until a swatch is clicked, the edited picture is the original itself, so Done then saves
        // it unchanged.
        editedBmp = originalBmp;
        imageView = findViewById(R.id.makeup_image);
        imageView.setImageBitmap(originalBmp);
        List<COM_TECHTOD_Landmark> landmarks = COM_TECHTOD_FaceEditorActivity.faceCOMTECHTODLandmarks;
        // With no list or fewer than 68 points, region stays null, and swatches then show the
        // plain copy with nothing painted.
        if (landmarks != null && landmarks.size() >= 68) {
            region = new Path();
            // Even-odd filling leaves overlaps unpainted, so the inner lip outline 60-67 cuts the
            // mouth opening out of the outer outline 48-59.
            region.setFillType(Path.FillType.EVEN_ODD);
            buildRegion(landmarks);
        }
        ViewGroup swatches = findViewById(R.id.swatches);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            swatches.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.makeup_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    protected void buildRegion(List<COM_TECHTOD_Landmark> p) {
        // LIPCOLOR, BLUSH and FOUNDATION each add their own outlines, and any other Options value
        // adds none.
        switch ((COM_TECHTOD_FaceEditorActivity.Options) getIntent().getSerializableExtra("isBlushChecked")) {
            case LIPCOLOR:
                polygon(p, 48, 59);
                polygon(p, 60, 67);
                break;
            case BLUSH:
                cheek(p.get(2).point, p.get(31).point);
                cheek(p.get(14).point, p.get(35).point);
                break;
            case FOUNDATION:
                polygon(p, 0, 16, 26, 17);
                break;
        }
    }

    /** Adds one closed outline through the points of each from..to range in turn. */
    protected void polygon(List<COM_TECHTOD_Landmark> p, int... ranges) {
        // Only the first point of a call moves the pen, so later ranges join the same outline with
        // lines until close() ends it.
        boolean first = true;
        for (int r = 0; r < ranges.length; r += 2) {
            // A descending pair walks backwards: for 26, 17 the step is -1, and the loop visits 26
            // down to 17, stopping when i reaches 16.
            int step = ranges[r] <= ranges[r + 1] ? 1 : -1;
            for (int i = ranges[r]; i != ranges[r + 1] + step; i += step) {
                PointF pt = p.get(i).point;
                if (first) {
                    region.moveTo(pt.x, pt.y);
                    first = false;
                } else {
                    region.lineTo(pt.x, pt.y);
                }
            }
        }
        region.close();
    }

    private void cheek(PointF jaw, PointF nose) {
        // Radius is a quarter of the jaw-nose distance, centred midway: jaw (100,200) and nose
        // (160,280) are 100 apart, giving radius 25 at (130,240).
        float radius = (float) Math.hypot(jaw.x - nose.x, jaw.y - nose.y) / 4;
        region.addCircle((jaw.x + nose.x) / 2, (jaw.y + nose.y) / 2, radius, Path.Direction.CW);
    }

    /** A swatch: paints its colour on a fresh copy of the picture. */
    @Override
    public void onClick(View v) {
        // Copying from the original on each click means a new swatch replaces the last colour
        // rather than stacking on it.
        editedBmp = originalBmp.copy(Bitmap.Config.ARGB_8888, true);
        if (region != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Swatch backgrounds must be ColorDrawables, and alpha 100 of 255 keeps the skin
            // visible underneath.
            paint.setColor(((ColorDrawable) v.getBackground()).getColor());
            paint.setAlpha(100);
            new Canvas(editedBmp).drawPath(region, paint);
        }
        imageView.setImageBitmap(editedBmp);
    }

    private void done() {
        File file = new File(COM_TECHTOD_Constant.TEMP_FOLDER_NAME + "temp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An IOException is only printed, and the result is still returned with the file's
            // Uri.
            editedBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        data.putExtra("path", COM_TECHTOD_Constant.TEMP_FOLDER_NAME);
        setResult(resultCode, data);
        finish();
    }
}
