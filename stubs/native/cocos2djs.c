/*
 * Stand-in for the engine's native library (libcocos2djs): the one native method the Java side
 * declares, AviaPaymentProtocolJSB.callBack, hands its string to the engine, which evaluates it.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_org_cocos2dx_javascript_AviaPaymentProtocolJSB_callBack(JNIEnv *env, jobject self, jstring response) {
    jclass bridge = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxJavascriptJavaBridge");
    if (bridge == NULL) return;
    jmethodID eval = (*env)->GetStaticMethodID(env, bridge, "evalString", "(Ljava/lang/String;)I");
    if (eval == NULL) return;
    (*env)->CallStaticIntMethod(env, bridge, eval, response);
}
