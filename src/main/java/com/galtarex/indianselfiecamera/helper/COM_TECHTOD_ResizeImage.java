package com.galtarex.indianselfiecamera.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class COM_TECHTOD_ResizeImage {

    /** Decodes the file and scales it to the given width, keeping its aspect. */
    public Bitmap getScaledBitamp(String path, int width) {
        Bitmap bmp = BitmapFactory.decodeFile(path);
        return Bitmap.createScaledBitmap(bmp, width, bmp.getHeight() * width / bmp.getWidth(), true);
    }

    /** Writes the bitmap as a PNG into the folder and returns the file's absolute path. */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
}
