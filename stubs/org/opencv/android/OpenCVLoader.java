// Stand-in for OpenCV's Android OpenCVLoader (not in Debian's OpenCV 4.6 jar): loads the
// machine's OpenCV native library and reports the outcome to the callback.
package org.opencv.android;

import android.content.Context;

import org.opencv.core.Core;

public class OpenCVLoader {

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        int status;
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            status = LoaderCallbackInterface.SUCCESS;
        } catch (UnsatisfiedLinkError e) {
            status = LoaderCallbackInterface.INIT_FAILED;
        }
        callback.onManagerConnected(status);
        return status == LoaderCallbackInterface.SUCCESS;
    }
}
