/*
 * Checks FaceRecognizerPP's rating rules. Two tests build a model by hand and call
 * getAggregateRating directly. A third loads the OpenCV native library and the bundled model to
 * rate faces in a blank image. The last blocks the model file's path to check that a failed write
 * is not treated as done. The last two set the static ACTIVE_RESOURCE_BUNDLE before they build
 * their models.
 */
package com.obvavik.sln_core.process;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvavik.sln_core.ResourceIDBundle;
import com.obvavik.sln_core.user.SLNUser;
import com.obvavik.sln_m.ResourceIDBundle_M;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the ratings rest on: label weighting, and the -1 of a face without a rating. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognizerPPTest {

    /**
     * Label i gets labelRatings[i]; the model has no chunk ids and resource 0, and these tests
     * touch only its ratings map.
     */
    private static FaceRecognizerPP recognizer(float... labelRatings) {
        SLNRatingModel model = new SLNRatingModel(new int[0], 0, "unused.xml");
        for (int label = 0; label < labelRatings.length; label++)
            model.getRatings().put(label, labelRatings[label]);
        return new FaceRecognizerPP(model);
    }

    @Test
    public void earlierLabelsWeighMore() {
        FaceRecognizerPP fr = recognizer(2f, 8f);
        // The expected values fit weights that fall by one per position: for {0, 1}, (2*2 + 1*8) /
        // 3 = 4, and for {0, 0, 1}, (3*2 + 2*2 + 1*8) / 6 = 3.
        assertEquals(4f, fr.getAggregateRating(new long[] {0, 1}), 1e-6);
        assertEquals(6f, fr.getAggregateRating(new long[] {1, 0}), 1e-6);
        assertEquals(3f, fr.getAggregateRating(new long[] {0, 0, 1}), 1e-6);
    }

    @Test
    public void labelsWithoutAValidRatingAreDroppedOrGiveMinusOne() {
        FaceRecognizerPP fr = recognizer(2f, 8f, -1f);
        // Empty input, labels absent from the model and a label rated -1 all give -1; in {2, 0},
        // label 2 is dropped and label 0 alone gives 2.
        assertEquals(-1f, fr.getAggregateRating(new long[0]), 0f);
        assertEquals(-1f, fr.getAggregateRating(new long[] {7, 9}), 0f);
        assertEquals(-1f, fr.getAggregateRating(new long[] {2}), 0f);
        assertEquals(2f, fr.getAggregateRating(new long[] {2, 0}), 1e-6);
    }

    @Test
    public void faceWhoseLabelsHaveNoRatingIsRatedMinusOne() {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE = new ResourceIDBundle_M();
        ResourceIDBundle bundle = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE;
        SLNRatingModel model = new SLNRatingModel(bundle.rating_classifier_chunks(), bundle.sln_classifier_ratings(), "m.xml");
        FaceRecognizerPP fr = new FaceRecognizerPP(model);
        fr.initRecognizer(RuntimeEnvironment.getApplication(), SLNUser.createUser());
        assertTrue(fr.ready());

        // Both rectangles lie inside the 60x60 image, and the second ends at exactly 60 on each
        // side.
        Mat gray = Mat.zeros(60, 60, org.opencv.core.CvType.CV_8UC1);
        Rect[] faces = {new Rect(0, 0, 30, 30), new Rect(20, 20, 40, 40)};
        float[] rated = fr.createRatings(faces, gray);
        assertTrue(rated[0] >= 0f && rated[1] >= 0f);
        // With the ratings map emptied, the same faces each come back as -1.
        model.getRatings().clear();
        assertArrayEquals(new float[] {-1f, -1f}, fr.createRatings(faces, gray), 0f);
        fr.release();
    }

    @Test
    public void failedModelWriteIsNotRecordedAsDone() {
        ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE = new ResourceIDBundle_M();
        ResourceIDBundle bundle = ResourceIDBundle.ACTIVE_RESOURCE_BUNDLE;
        Context context = RuntimeEnvironment.getApplication();
        // A directory at the model's file path makes writing the file fail.
        new File(context.getDir("cascade", Context.MODE_PRIVATE), "m.xml").mkdir();
        SLNUser user = SLNUser.createUser();
        SLNRatingModel model = new SLNRatingModel(bundle.rating_classifier_chunks(), bundle.sln_classifier_ratings(), "m.xml");
        model.prepareModel(context, user);
        assertFalse(model.isClassifierFileReady());

        // A fresh model on the same path must try again and fail too, rather than find the file
        // recorded as ready.
        SLNRatingModel retry = new SLNRatingModel(bundle.rating_classifier_chunks(), bundle.sln_classifier_ratings(), "m.xml");
        retry.prepareModel(context, user);
        assertFalse(retry.isClassifierFileReady());
    }
}
