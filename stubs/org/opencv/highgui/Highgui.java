// Stand-in for OpenCV 2.4's org.opencv.highgui.Highgui, which Debian's OpenCV 4.6 no longer has:
// the image file calls that the app makes, handed on to org.opencv.imgcodecs.Imgcodecs.
package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class Highgui {

    public static Mat imread(String filename) {
        return Imgcodecs.imread(filename);
    }

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }
}
