/*
 * Stand-in for the app's native library libzqb (not in the repo), which EncryptHelpr loads with
 * System.loadLibrary("zqb") for its key. This getEncryptKey gives no key (null), so EncryptHelpr's
 * own fallback key applies. Built by the pom with gcc for the machine's arch.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_cn_eltelio_app_tools_EncryptHelpr_getEncryptKey(JNIEnv *env, jclass clazz, jobject context)
{
	(void) env;
	(void) clazz;
	(void) context;
	return NULL;
}
