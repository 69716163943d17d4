/*
 * Stand-in for libpacman, the game's native engine and renderer, which are not rebuilt here.
 * It lets the Java shell run and shows what reaches the engine: every call it receives is
 * reported as one line "[engine] ..." through Java's System.out. PMRender drains the input queue
 * the way the engine's frame does, through the renderer's NT_getEventsList(). It keeps only the
 * states the Java side asks for: it never enters a game (PMInGame stays false) and PMExit marks it
 * exited. Its product list is one product, the full game, at index 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jboolean in_game = JNI_FALSE;
static jboolean exited = JNI_FALSE;

static void report(JNIEnv *env, const char *fmt, ...)
{
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);

	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jclass streamClass = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
	(*env)->DeleteLocalRef(env, text);
}

/* A Java string as UTF-8, or "null"; release it with release_text. */
static const char *text_of(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release_text(JNIEnv *env, jstring s, const char *chars)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, chars);
}

#define RENDERER(name) JNIEXPORT void JNICALL Java_com_PelvoDor_international_PacMan_PMRenderer_##name
#define IAP(type, name) JNIEXPORT type JNICALL Java_com_zenlelor_iap_IAPManager_##name

/* The calls that carry nothing but themselves. */
#define PLAIN(name) RENDERER(name)(JNIEnv *env, jobject self) { report(env, "[engine] " #name); }
PLAIN(PMSetPortrait)
PLAIN(PMSetLandscape)
PLAIN(PMRebuildOptions)
PLAIN(PMSetTrackBall)
PLAIN(PMSetDPad)
PLAIN(PMSetTouch)
PLAIN(PMForceSave)
PLAIN(PMNookInterrupt)
PLAIN(PMReloadPrep)
PLAIN(PMReloadFinish)
PLAIN(reInitJavaMethods)

RENDERER(PMInit)(JNIEnv *env, jobject self, jstring apk, jstring files, jstring language, jint demo, jstring version)
{
	const char *a = text_of(env, apk), *f = text_of(env, files), *l = text_of(env, language), *v = text_of(env, version);
	in_game = JNI_FALSE;
	exited = JNI_FALSE;
	report(env, "[engine] PMInit apk=%s files=%s language=%s demo=%d version=%s", a, f, l, demo, v);
	release_text(env, apk, a);
	release_text(env, files, f);
	release_text(env, language, l);
	release_text(env, version, v);
}

RENDERER(PMChangeSize)(JNIEnv *env, jobject self, jint width, jint height)
{
	report(env, "[engine] PMChangeSize %dx%d", width, height);
}

RENDERER(PMNetworkConnectionChange)(JNIEnv *env, jobject self, jboolean connected)
{
	report(env, "[engine] PMNetworkConnectionChange connected=%s", connected ? "true" : "false");
}

RENDERER(PMSetPackageName)(JNIEnv *env, jobject self, jstring name)
{
	const char *n = text_of(env, name);
	report(env, "[engine] PMSetPackageName %s", n);
	release_text(env, name, n);
}

RENDERER(PMSetUID)(JNIEnv *env, jobject self, jstring uid)
{
	const char *u = text_of(env, uid);
	report(env, "[engine] PMSetUID %s", u);
	release_text(env, uid, u);
}

JNIEXPORT jboolean JNICALL Java_com_PelvoDor_international_PacMan_PMRenderer_PMInGame(JNIEnv *env, jobject self)
{
	return in_game;
}

/* The engine's frame: drains the input queue, five floats an event, then renders; an exited
 * engine draws nothing. */
RENDERER(PMRender)(JNIEnv *env, jobject self, jint frameTime)
{
	if (exited)
		return;
	jclass rendererClass = (*env)->GetObjectClass(env, self);
	jmethodID getEvents = (*env)->GetMethodID(env, rendererClass, "NT_getEventsList", "()[F");
	jfloatArray list = (jfloatArray)(*env)->CallObjectMethod(env, self, getEvents);
	jsize count = list ? (*env)->GetArrayLength(env, list) / 5 : 0;
	report(env, "[engine] PMRender frameTime=%d events=%d", frameTime, count);
	if (count == 0)
		return;
	jfloat *e = (*env)->GetFloatArrayElements(env, list, NULL);
	for (jsize i = 0; i < count; i++, e += 5)
		report(env, "[engine] event type=%d args=%g,%g,%g,%g", (int)e[0], e[1], e[2], e[3], e[4]);
	(*env)->ReleaseFloatArrayElements(env, list, e - 5 * count, JNI_ABORT);
}

RENDERER(PMExit)(JNIEnv *env, jobject self)
{
	exited = JNI_TRUE;
	report(env, "[engine] PMExit");
}

IAP(jobjectArray, getIAPList)(JNIEnv *env, jclass cls)
{
	jobjectArray list = (*env)->NewObjectArray(env, 1, (*env)->FindClass(env, "java/lang/String"), NULL);
	(*env)->SetObjectArrayElement(env, list, 0, (*env)->NewStringUTF(env, "pacman_full_game"));
	return list;
}

IAP(jint, getMRCIAPIndex)(JNIEnv *env, jclass cls)
{
	return 0;
}

IAP(void, PurchaseResponse)(JNIEnv *env, jclass cls, jstring productId, jint code)
{
	const char *p = text_of(env, productId);
	report(env, "[engine] PurchaseResponse product=%s code=%d", p, code);
	release_text(env, productId, p);
}

IAP(void, setIAPPricesAndApplicationDesc)(JNIEnv *env, jclass cls, jobjectArray prices, jstring desc)
{
	char line[512] = "";
	int used = 0;
	jsize n = prices ? (*env)->GetArrayLength(env, prices) : 0;
	for (jsize i = 0; i < n && used < (int)sizeof line; i++) {
		jstring price = (jstring)(*env)->GetObjectArrayElement(env, prices, i);
		const char *p = text_of(env, price);
		used += snprintf(line + used, sizeof line - used, "%s%s", i ? "," : "", p);
		release_text(env, price, p);
	}
	const char *d = text_of(env, desc);
	report(env, "[engine] setIAPPricesAndApplicationDesc prices=[%s] desc=%s", line, d);
	release_text(env, desc, d);
}
