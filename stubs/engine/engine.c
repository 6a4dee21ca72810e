/*
 * Stand-in for the game's native engine (libTOMBlitz2.so): it is not part of this project and is
 * not rebuilt. It only gives the JNI symbols of every native method of com.welberex.GameView and
 * com.welberex.JNICallback, each doing nothing and returning 0, false or an empty string, so that
 * the Java side of the game can run.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeClearTouchTracks(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeInitGL(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnStart(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnStop(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnPause(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnResume(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnDestroy(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnFocusChanged(JNIEnv *env, jobject self, jboolean hasFocus)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeContextLost(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeStandBy(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeUpdate(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeInit(JNIEnv *env, jobject self, jstring pLanguage, jstring pDataDir, jstring pUserDataDir, jint pSoc, jint pTexType, jstring pGLExtensions, jstring pUniqueId, jobjectArray pSupportedFeatures)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeSetResolutionAndPPI(JNIEnv *env, jobject self, jint width, jint height, jint dpi)
{
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeResize(JNIEnv *env, jobject self, jint w, jint h, jint resW, jint resH)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnTouchEvent(JNIEnv *env, jobject self, jint pEventType, jfloat pX, jfloat pY, jint pFinger)
{
}

JNIEXPORT jstring JNICALL Java_com_welberex_GameView_nativeGetProfileName(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnTextEdited(JNIEnv *env, jobject self, jstring pText)
{
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnRetrieveScore(JNIEnv *env, jobject self, jdoubleArray pParams)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnRated(JNIEnv *env, jobject self, jint pParam)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnSubmitAchievement(JNIEnv *env, jobject self, jstring pId, jboolean pSuccess)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnSubmitHighscore(JNIEnv *env, jobject self, jint pBoardId, jstring pScore, jboolean pSuccess)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnKeyEvent(JNIEnv *env, jobject self, jint pAction, jint pKeyCode, jint pUnicodeChar)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnAdColonyV4VCReward(JNIEnv *env, jobject self, jint rewardId)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnReward(JNIEnv *env, jobject self, jlong pParams)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnRewardComplete(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnPauseMusic(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnResumeMusic(JNIEnv *env, jobject self)
{
}

JNIEXPORT jint JNICALL Java_com_welberex_GameView_nativeOnGlobalTimestamp(JNIEnv *env, jobject self, jlong timestamp)
{
	return 0;
}

JNIEXPORT void JNICALL Java_com_welberex_GameView_nativeOnMoreGamesDataReceived(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_welberex_JNICallback_nativeInvoke(JNIEnv *env, jobject self, jlong handle, jobject bundle)
{
}
