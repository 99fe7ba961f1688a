/*
 * Holds a landmark point with its index, both public and mutable.
 */
package com.galtarex.indianselfiecamera.helper;

import android.graphics.PointF;

public class COM_TECHTOD_Landmark {

    public PointF point;
    public int index;

    public COM_TECHTOD_Landmark(PointF point, int index) {
        this.point = point;
        this.index = index;
    }
}
