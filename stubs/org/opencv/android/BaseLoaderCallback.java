// Stand-in for OpenCV's Android BaseLoaderCallback (not in Debian's OpenCV 4.6 jar): a status
// other than SUCCESS is logged and ends the activity that asked for OpenCV.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "OpenCVLoader";

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status == SUCCESS)
            return;
        Log.e(TAG, "OpenCV failed to load, status " + status);
        if (mAppContext instanceof Activity)
            ((Activity) mAppContext).finish();
    }
}
