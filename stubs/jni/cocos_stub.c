/*
 * Stand-in for the cocos2d-x engine's native side (libcocos2djs.so), holding only the natives the
 * app's own classes declare: org.cocos2dx.javascript.CocosAndroidHelper.setPath / finishCocos /
 * callStop and org.cocos2dx.javascript.VideoView.videoFinishCallback. There is no game engine:
 * setPath keeps the game folder and saved progress (here and, through
 * Cocos2dxActivity.onNativeSetPath, on the Java side); finishCocos and callStop end the game
 * screen through Cocos2dxActivity.onNativeFinish; videoFinishCallback only logs.
 * Loaded by org.cocos2dx.lib.Cocos2dxActivity with System.loadLibrary("cocos2djs").
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define ACTIVITY_CLASS "org/cocos2dx/lib/Cocos2dxActivity"

static char game_path[4096];
static char game_progress[1024];

/* Copies a Java string into buf; null becomes "". */
static void copy_string(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = '\0';
    if (s == NULL)
        return;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return;
    strncpy(buf, chars, size - 1);
    buf[size - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Calls a static void method of Cocos2dxActivity with no arguments (with_args 0), the two strings
 * a, b (1) or the one string a (2); a missing class or method stays as the pending Java exception. */
static void call_activity(JNIEnv *env, const char *name, const char *sig, int with_args, jstring a, jstring b)
{
    jclass cls = (*env)->FindClass(env, ACTIVITY_CLASS);
    if (cls == NULL)
        return;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid != NULL) {
        if (with_args == 2)
            (*env)->CallStaticVoidMethod(env, cls, mid, a);
        else if (with_args)
            (*env)->CallStaticVoidMethod(env, cls, mid, a, b);
        else
            (*env)->CallStaticVoidMethod(env, cls, mid);
    }
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_javascript_CocosAndroidHelper_setPath(JNIEnv *env, jobject thiz, jstring path, jstring progress)
{
    copy_string(env, path, game_path, sizeof(game_path));
    copy_string(env, progress, game_progress, sizeof(game_progress));
    fprintf(stderr, "cocos2djs: setPath path=%s progress=%s\n", game_path, game_progress);
    fflush(stderr);
    call_activity(env, "onNativeSetPath", "(Ljava/lang/String;Ljava/lang/String;)V", 1, path, progress);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_javascript_CocosAndroidHelper_finishCocos(JNIEnv *env, jobject thiz)
{
    fprintf(stderr, "cocos2djs: finishCocos (game %s)\n", game_path);
    fflush(stderr);
    call_activity(env, "onNativeFinish", "()V", 0, NULL, NULL);
}

/* The return button: the game stops and its screen ends. */
JNIEXPORT void JNICALL
Java_org_cocos2dx_javascript_CocosAndroidHelper_callStop(JNIEnv *env, jobject thiz)
{
    fprintf(stderr, "cocos2djs: callStop (game %s)\n", game_path);
    fflush(stderr);
    call_activity(env, "onNativeFinish", "()V", 0, NULL, NULL);
}

JNIEXPORT void JNICALL
Java_org_cocos2dx_javascript_VideoView_videoFinishCallback(JNIEnv *env, jobject thiz, jstring arg)
{
    char callback[1024];
    copy_string(env, arg, callback, sizeof(callback));
    fprintf(stderr, "cocos2djs: videoFinishCallback %s\n", callback);
    fflush(stderr);
    call_activity(env, "onNativeVideoFinished", "(Ljava/lang/String;)V", 2, arg, NULL);
}
