/* Stand-in for the offer wall's libOnlineOfferWall.so (comm/NativeProvider): its key and its signatures. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* 24 bytes: the 3DES key of the stored prefs and the requests (its first 8 bytes are the DES key of the URL table) */
static const char KEY[] = "OnlineOfferWall.StandIn1";

/* lowercase hex md5 of a followed by b, through the JDK's MessageDigest */
static jstring md5(JNIEnv *env, const char *a, const char *b) {
    jsize la = strlen(a), lb = strlen(b);
    jbyteArray in = (*env)->NewByteArray(env, la + lb);
    (*env)->SetByteArrayRegion(env, in, 0, la, (const jbyte *) a);
    (*env)->SetByteArrayRegion(env, in, la, lb, (const jbyte *) b);
    jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, "MD5"));
    jbyteArray out = (*env)->CallObjectMethod(env, md, (*env)->GetMethodID(env, cls, "digest", "([B)[B"), in);
    jbyte d[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, out, 0, 16, d);
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) d[i]);
    return (*env)->NewStringUTF(env, hex);
}

static jstring sign(JNIEnv *env, jstring input, int keyFirst) {
    const char *s = (*env)->GetStringUTFChars(env, input, NULL);
    jstring r = keyFirst ? md5(env, KEY, s) : md5(env, s, KEY);
    (*env)->ReleaseStringUTFChars(env, input, s);
    return r;
}

JNIEXPORT void JNICALL Java_tw_drateria_adwall_comm_NativeProvider_init(JNIEnv *env, jclass c) {
}

/* signature of a POST: md5(values in key order + key) */
JNIEXPORT jstring JNICALL Java_tw_drateria_adwall_comm_NativeProvider_invoke(JNIEnv *env, jclass c, jstring input) {
    return sign(env, input, 0);
}

/* signature of a signed URL: md5(key + serial + time) */
JNIEXPORT jstring JNICALL Java_tw_drateria_adwall_comm_NativeProvider_invoke2(JNIEnv *env, jclass c, jstring input) {
    return sign(env, input, 1);
}

JNIEXPORT jstring JNICALL Java_tw_drateria_adwall_comm_NativeProvider_invoke3(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, KEY);
}
