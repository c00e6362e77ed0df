/*
 * Converts between Android bitmaps and OpenCV Mats and rotates images by quarter turns in memory,
 * in files or as bitmaps. It also turns RGBA frames into resized, equalized grayscale. File and
 * bitmap rotation both go through rotateImage, which returns a new Mat that the caller must
 * release.
 */
package com.obvavik.sln_core.conv;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class OpenCVHelpers
{
    public static final Size STANDARD_FACE_SIZE = new Size(50, 50);

    static public Bitmap matToBitmap(Mat src)
    {
        if(src == null)
            return null;

        int type = src.type();
        // Only 8-bit 1-, 3- or 4-channel Mats are accepted. The output bitmap is always ARGB_8888
        // at the Mat's cols by rows.
        if(type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4)
        {
            throw new IllegalArgumentException("Mat must be of type 'CV_8UC1', 'CV_8UC3' or 'CV_8UC4");
        }

        Bitmap dst = Bitmap.createBitmap(src.cols(), src.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(src, dst);

        return dst;
    }

    static public Mat bitmapToMat(Bitmap bm)
    {
        if(bm == null)
            return null;

        Bitmap.Config config = bm.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565)
        {
            throw new IllegalArgumentException("Bitmap must be of type 'ARGB_8888' or 'RGB_565");
        }

        Mat dst = new Mat();
        Utils.bitmapToMat(bm, dst);

        return dst;
    }

    static public void prepareForProcessing(Mat matRGBA, Mat grayMat, Size size)
    {
        if(matRGBA.type() != CvType.CV_8UC4)
        {
            throw new IllegalArgumentException("Mat must be of type 'CV_8UC4");
        }

        // Resizing happens first, so the color conversion and equalizeHist work on the smaller
        // image. grayMat is used as both input and output for those later steps.
        Imgproc.resize(matRGBA, grayMat, size);

        Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_RGBA2GRAY);

        // equalizeHist needs single-channel 8-bit input, which is why the gray conversion must
        // come before it.
        Imgproc.equalizeHist( grayMat, grayMat );
    }

    static public Mat rotateImage(Mat src, int angle)
    {
        Size src_sz = src.size();
        Size dst_sz = new Size();
        // 90 and 270 swap the dimensions, so 640x480 becomes 480x640.
        if(angle == 0 || angle == 180)
        {
            dst_sz.width = src_sz.width;
            dst_sz.height = src_sz.height;
        }
        else
        {
            dst_sz.width = src_sz.height;
            dst_sz.height = src_sz.width;
        }

        Mat dst = new Mat(dst_sz, src.type());

        if(angle == 90)
        {
            // Flip code 1 mirrors around the y axis, so transpose followed by it turns the image
            // 90 degrees clockwise. Code 0 mirrors around the x axis, so at 270 the same transpose
            // turns it counterclockwise. Flipping both axes at 180 gives a half turn.
            Core.transpose(src, dst);
            Core.flip(dst, dst, 1);
        }
        else if(angle == 180)
        {
            Core.flip(src, dst, 0);
            Core.flip(dst, dst, 1);
        }
        else  if(angle == 270)
        {
            Core.transpose(src, dst);
            Core.flip(dst, dst, 0);
        }
        else
        {
            // Angle 0 still copies, so the caller always gets its own Mat to release.
            src.copyTo(dst);
        }

        return dst;
    }

    /**
     * Overwrites the file at src_path. Angle 0, or a file that can't be decoded, leaves the file
     * untouched.
     */
    static public void rotateImageInFile(String src_path, int angle)
    {
        if(angle != 0)
        {
            // imread returns an empty Mat on failure, which is checked next. imwrite picks the
            // output encoding from the file extension.
            Mat bsrc = Highgui.imread(src_path);
            if(bsrc.empty())
                return;
            Mat bdst = OpenCVHelpers.rotateImage(bsrc, angle);
            bsrc.release();

            Highgui.imwrite(src_path, bdst);
            bdst.release();
        }
    }

    static public Bitmap createRotatedBitmap(Bitmap src, int angle)
    {
        Bitmap ret = src;
        if(angle != 0)
        {
            // Once converted, the caller's bitmap is recycled. For any nonzero angle, only the
            // returned bitmap is usable afterwards.
            Mat msrc = OpenCVHelpers.bitmapToMat(src);
            if(msrc != null)
                src.recycle();

            Mat mdst = OpenCVHelpers.rotateImage(msrc, angle);
            ret = OpenCVHelpers.matToBitmap(mdst);

            mdst.release();
            msrc.release();
        }

        return ret;
    }
}
