// Native side of com.obvavik.sln_core.process.FaceRecognizerPP: an eigenfaces recognizer over
// OpenCV's face module, read from the model file that SLNRatingModel joins from its chunks.
#include <jni.h>

#include <algorithm>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/face.hpp>

typedef cv::Ptr<cv::face::EigenFaceRecognizer> RecognizerPtr;

extern "C" {

JNIEXPORT jlong JNICALL
Java_com_obvavik_sln_1core_process_FaceRecognizerPP__1createFaceRecognizer(JNIEnv *env, jobject, jstring srcFile)
{
    if (srcFile == NULL)
        return 0;
    const char *path = env->GetStringUTFChars(srcFile, NULL);
    RecognizerPtr *recognizer = new RecognizerPtr(cv::face::EigenFaceRecognizer::create());
    bool loaded = false;
    try
    {
        (*recognizer)->read(cv::String(path));
        loaded = !(*recognizer)->empty();
    }
    catch (const cv::Exception &)
    {
        loaded = false;
    }
    env->ReleaseStringUTFChars(srcFile, path);
    if (!loaded)
    {
        delete recognizer;
        return 0;
    }
    return (jlong) recognizer;
}

JNIEXPORT jlongArray JNICALL
Java_com_obvavik_sln_1core_process_FaceRecognizerPP__1doFaceRecognition(JNIEnv *env, jobject, jlong objPtr, jlong img, jint depth)
{
    std::vector<jlong> labels;
    if (objPtr != 0 && img != 0 && depth > 0)
    {
        RecognizerPtr &recognizer = *(RecognizerPtr *) objPtr;
        cv::Mat &face = *(cv::Mat *) img;
        try
        {
            // one result per training sample, nearest first
            cv::Ptr<cv::face::StandardCollector> collector = cv::face::StandardCollector::create();
            recognizer->predict(face, collector);
            std::vector<std::pair<int, double> > results = collector->getResults(true);
            size_t count = std::min(results.size(), (size_t) depth);
            for (size_t i = 0; i < count; i++)
                labels.push_back(results[i].first);
        }
        catch (const cv::Exception &)
        {
            labels.clear();
        }
    }
    jlongArray ret = env->NewLongArray((jsize) labels.size());
    if (ret != NULL && !labels.empty())
        env->SetLongArrayRegion(ret, 0, (jsize) labels.size(), labels.data());
    return ret;
}

JNIEXPORT jboolean JNICALL
Java_com_obvavik_sln_1core_process_FaceRecognizerPP__1destroyClassifier(JNIEnv *, jobject, jlong objPtr)
{
    delete (RecognizerPtr *) objPtr;
    return JNI_TRUE;
}

}
