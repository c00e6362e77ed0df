// Stand-in for OpenCV's Android loader callback interface (not in Debian's OpenCV 4.6 jar):
// the status codes and the one call the app makes.
package org.opencv.android;

public interface LoaderCallbackInterface {
    /** OpenCV's native library is loaded and ready. */
    int SUCCESS = 0;
    /** OpenCV's native library could not be loaded. */
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
