/*
 * Stand-in for Win32Native.dll, the Windows JNI library that
 * oracle.oats.utilities.InternetExplorerProxyAccessor loads to get and set
 * Internet Explorer's global proxy settings. Linux has no IE, so the six
 * settings are kept in this process's memory.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static char *s_proxy, *s_autoConfigureURL, *s_proxyBypass;
static jboolean s_proxyEnabled, s_automaticDetectEnabled, s_autoConfigureEnabled;

static jstring getString(JNIEnv *env, char **value)
{
	pthread_mutex_lock(&s_lock);
	jstring result = *value ? (*env)->NewStringUTF(env, *value) : NULL;
	pthread_mutex_unlock(&s_lock);
	return result;
}

static jboolean setString(JNIEnv *env, char **value, jstring str)
{
	char *copy = NULL;
	if (str) {
		const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
		if (!chars)
			return JNI_FALSE;
		copy = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, str, chars);
		if (!copy)
			return JNI_FALSE;
	}
	pthread_mutex_lock(&s_lock);
	free(*value);
	*value = copy;
	pthread_mutex_unlock(&s_lock);
	return JNI_TRUE;
}

#define STRING_SETTING(NAME, FIELD) \
	JNIEXPORT jstring JNICALL Java_oracle_oats_utilities_InternetExplorerProxyAccessor_get##NAME##Native(JNIEnv *env, jclass cls) \
	{ return getString(env, &FIELD); } \
	JNIEXPORT jboolean JNICALL Java_oracle_oats_utilities_InternetExplorerProxyAccessor_set##NAME##Native(JNIEnv *env, jclass cls, jstring value) \
	{ return setString(env, &FIELD, value); }

#define BOOLEAN_SETTING(NAME, FIELD) \
	JNIEXPORT jboolean JNICALL Java_oracle_oats_utilities_InternetExplorerProxyAccessor_get##NAME##Native(JNIEnv *env, jclass cls) \
	{ return FIELD; } \
	JNIEXPORT jboolean JNICALL Java_oracle_oats_utilities_InternetExplorerProxyAccessor_set##NAME##Native(JNIEnv *env, jclass cls, jboolean value) \
	{ FIELD = value ? JNI_TRUE : JNI_FALSE; return JNI_TRUE; }

STRING_SETTING(GlobalInternetExplorerProxy, s_proxy)
STRING_SETTING(GlobalInternetExplorerAutoConfigureURL, s_autoConfigureURL)
STRING_SETTING(GlobalInternetExplorerProxyBypass, s_proxyBypass)
BOOLEAN_SETTING(GlobalInternetExplorerProxyEnabled, s_proxyEnabled)
BOOLEAN_SETTING(GlobalInternetExplorerAutomaticDetectEnabled, s_automaticDetectEnabled)
BOOLEAN_SETTING(GlobalInternetExplorerAutoConfigureEnabled, s_autoConfigureEnabled)
