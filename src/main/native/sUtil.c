/*
 * libsUtil: the licensing library's native half. Each DRM's check reports its answer here; the
 * verdict is "licensed" only when one of these checks passes (or a grace run granted by AG is
 * taken with DA), and TAA hands the verdict to the DRMLicensing activity through NT_DTA.
 */
#include <jni.h>

#define LIC(type, name) JNIEXPORT type JNICALL Java_com_pelvelio_LicensingLibrary_DRMLicensing_##name

/* Codes that NT_DTA receives: 0 starts the game, anything else goes to handleNoLicense. */
#define VERDICT_LICENSED 0
#define VERDICT_NOT_LICENSED 1

static jboolean licensed;
static jboolean grace_granted;
static jint stored_value;

static jboolean pass(jboolean passed)
{
	if (passed)
		licensed = JNI_TRUE;
	return passed;
}

LIC(void, I)(JNIEnv *env, jobject act)
{
	licensed = JNI_FALSE;
	grace_granted = JNI_FALSE;
	stored_value = 0;
}

/* A new check: no verdict and no grace run yet. */
LIC(void, AIA)(JNIEnv *env, jclass cls)
{
	licensed = JNI_FALSE;
	grace_granted = JNI_FALSE;
}

/* Google: the reason must be one that sendAllow accepts as allowed and match the client's record. */
LIC(jboolean, GA)(JNIEnv *env, jclass cls, jint reason, jint res)
{
	return pass((reason == 0 || reason == 1) && reason == res);
}

/* T-Mobile and Mobiroo: HTTP 200 with an answer starting '1'. */
LIC(jboolean, TA)(JNIEnv *env, jclass cls, jint status, jchar c)
{
	return pass(status == 200 && c == '1');
}

LIC(jboolean, MRA)(JNIEnv *env, jclass cls, jint status, jchar c)
{
	return pass(status == 200 && c == '1');
}

/* Verizon: LICENSE_OK (0) or LICENSE_TRIAL_OK (1). */
LIC(jboolean, VA)(JNIEnv *env, jclass cls, jint result)
{
	return pass(result == 0 || result == 1);
}

/* Nook: the authorization answer is 1. */
LIC(jboolean, NA)(JNIEnv *env, jclass cls, jint e)
{
	return pass(e == 1);
}

/* A grace run is granted while the runs used stay below the maximum. */
LIC(void, AG)(JNIEnv *env, jclass cls, jint used, jint max)
{
	if (used < max)
		grace_granted = JNI_TRUE;
}

/* This start is a grace run: licensed only if AG granted one in this check. */
LIC(void, DA)(JNIEnv *env, jobject act)
{
	licensed = grace_granted;
}

/* Nothing reads the first-launch flag. */
LIC(void, STFA)(JNIEnv *env, jobject act, jboolean first)
{
}

LIC(void, STAA)(JNIEnv *env, jclass cls, jint value)
{
	stored_value = value;
}

LIC(jint, GBHV)(JNIEnv *env, jclass cls)
{
	return stored_value;
}

/* Delivers the verdict to the activity. */
LIC(void, TAA)(JNIEnv *env, jobject act)
{
	jmethodID deliver = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, act), "NT_DTA", "(I)V");
	(*env)->CallVoidMethod(env, act, deliver, licensed ? VERDICT_LICENSED : VERDICT_NOT_LICENSED);
}

/* The key and value of the extra that DTATask puts on the game's intent are kept out of the Java
 * code; nothing reads that extra, so both are neutral (empty). The verdict stays with TAA. */
LIC(jstring, DGIK)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

LIC(jstring, DGIV)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
