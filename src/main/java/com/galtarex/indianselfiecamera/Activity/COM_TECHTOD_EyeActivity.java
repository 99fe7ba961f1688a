package com.galtarex.indianselfiecamera.Activity;

import com.galtarex.indianselfiecamera.helper.COM_TECHTOD_Landmark;

import java.util.List;

/** Eye shadow: paints each eyelid, between the brow and the upper lid. */
public class COM_TECHTOD_EyeActivity extends COM_TECHTOD_LipActivity {

    public COM_TECHTOD_EyeActivity() {
        resultCode = 100;
    }

    @Override
    protected void buildRegion(List<COM_TECHTOD_Landmark> p) {
        polygon(p, 17, 21, 39, 36);
        polygon(p, 22, 26, 45, 42);
    }
}
