// Stand-in for OpenCV's Android Utils (not in Debian's OpenCV 4.6 jar): pixel copies between
// Android bitmaps and RGBA / RGB / gray 8-bit Mats.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills dst with the bitmap's pixels as an RGBA CV_8UC4 Mat. */
    public static void bitmapToMat(Bitmap bmp, Mat dst) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        dst.create(h, w, CvType.CV_8UC4);
        dst.put(0, 0, rgba);
    }

    /** Writes a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into a bitmap of its size. */
    public static void matToBitmap(Mat src, Bitmap bmp) {
        int w = src.cols(), h = src.rows();
        int channels = src.channels();
        if (bmp.getWidth() != w || bmp.getHeight() != h || src.depth() != CvType.CV_8U
                || (channels != 1 && channels != 3 && channels != 4))
            throw new IllegalArgumentException("Mat and Bitmap must match: same size, 8-bit 1, 3 or 4 channels");
        byte[] data = new byte[w * h * channels];
        src.get(0, 0, data);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xff, g = r, b = r, a = 0xff;
            if (channels >= 3) {
                g = data[o + 1] & 0xff;
                b = data[o + 2] & 0xff;
            }
            if (channels == 4)
                a = data[o + 3] & 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
