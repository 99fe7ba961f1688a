package com.galtarex.indianselfiecamera.helper;

import android.os.Environment;

public class COM_TECHTOD_Constant {

    /** Where the preview was opened from: 0 the face editor, 1 the saved-creations grid. */
    public static int previewSource = 0;

    public static String FOLDER_NAME = Environment.getExternalStorageDirectory() + "/IndianSelfieCreation";
    public static String TEMP_FOLDER_NAME = Environment.getExternalStorageDirectory() + "/IndianSelfieCamera/temp/";
}
