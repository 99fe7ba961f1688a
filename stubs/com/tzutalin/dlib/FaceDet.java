/*
 * Stand-in for the native dlib face detector, which no registry here serves. It is no real
 * detector: the face is the bounding box of the picture's skin-toned pixels, and the 68 landmarks
 * lie at fixed fractions of that box in dlib's order (0-16 jaw, 17-26 brows, 27-35 nose,
 * 36-47 eyes, 48-67 mouth).
 */
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FaceDet {

    public FaceDet(String landmarkModelPath) {
        if (!new File(landmarkModelPath).isFile()) {
            throw new IllegalArgumentException("No landmark model at " + landmarkModelPath);
        }
    }

    public List<VisionDetRet> detect(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            if (isSkin(pixels[i])) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = Math.max(bottom, i / w);
            }
        }
        List<VisionDetRet> faces = new ArrayList<>();
        if (right >= 0) {
            VisionDetRet face = new VisionDetRet(left, top, right, bottom);
            float[] box = {left, top, right - left, bottom - top};
            arc(face, box, .5, .25, .5, .75, 180, 360, 17);   // jaw
            arc(face, box, .3, .32, .15, .05, 180, 0, 5);     // brows
            arc(face, box, .7, .32, .15, .05, 180, 0, 5);
            arc(face, box, .5, .49, 0, .11, 90, 270, 4);      // nose bridge
            arc(face, box, .5, .62, .1, .03, 180, 360, 5);    // nostrils
            arc(face, box, .3, .42, .1, .04, 180, -120, 6);   // eyes
            arc(face, box, .7, .42, .1, .04, 180, -120, 6);
            arc(face, box, .5, .8, .18, .07, 180, -150, 12);  // lips
            arc(face, box, .5, .8, .1, .025, 180, -135, 8);   // mouth opening
            faces.add(face);
        }
        return faces;
    }

    /** A common RGB skin-tone rule. */
    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && r - g > 15;
    }

    /** Adds n points on an elliptic arc (fractions of the box, angles in degrees, y upward). */
    private static void arc(VisionDetRet face, float[] box, double cx, double cy, double rx, double ry,
                            double from, double to, int n) {
        for (int k = 0; k < n; k++) {
            double a = Math.toRadians(from + (to - from) * k / (n - 1));
            face.getFaceLandmarks().add(new Point(
                    (int) Math.round(box[0] + box[2] * (cx + rx * Math.cos(a))),
                    (int) Math.round(box[1] + box[3] * (cy - ry * Math.sin(a)))));
        }
    }
}
