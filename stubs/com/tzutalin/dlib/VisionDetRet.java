/*
 * Stand-in for dlib's detection result (see FaceDet): a face's box and its landmarks.
 */
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.ArrayList;

public class VisionDetRet {

    private final int left, top, right, bottom;
    private final ArrayList<Point> landmarks = new ArrayList<>();

    /**
     * Takes only the box, while dlib's own result also carries a label and a confidence, which
     * this stub lacks.
     */
    VisionDetRet(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() { return left; }

    public int getTop() { return top; }

    public int getRight() { return right; }

    public int getBottom() { return bottom; }

    public ArrayList<Point> getFaceLandmarks() { return landmarks; }
}
