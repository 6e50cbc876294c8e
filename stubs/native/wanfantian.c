/*
 * Stand-in for the app's key library libwanfantian (the real one can't be had): AESCrypt.getKey() returns a
 * fixed 16-character test key. The stand-in server (stubs/server/StubServer.java, KEY) uses the same key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_mivara_wanfantian_untils_AESCrypt_getKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "wft-test-key-016");
}
