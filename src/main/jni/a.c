/*
 * The native library "a": the four labels of app.account.AccountActivity. The label texts stay
 * hidden; each function returns an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_app_account_AccountActivity_yhxx(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_app_account_AccountActivity_id(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_app_account_AccountActivity_yx(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_app_account_AccountActivity_bblx(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}
