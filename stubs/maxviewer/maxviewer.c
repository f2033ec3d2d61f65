/* Stand-in of the native streaming engine libmaxviewer (a renderer and remote-desktop client, not rebuilt).
 * It decodes and sends nothing: ClientConnect plays the engine's callbacks and blocks until a disconnect
 * (or returns the result named by the system property maxviewer.connect.result at once, as for a refused session),
 * input natives append one line per call to the file named by the system property maxviewer.input.log,
 * the QR natives wrap text as "MVQR" + hex, and USB redirection finds no device. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond = PTHREAD_COND_INITIALIZER;
static unsigned long disconnects;   /* ClientConnect returns once this moves */

static const char QR_PREFIX[] = "MVQR";

/* One line to the file named by the system property maxviewer.input.log; nothing when it is unset. */
static void input_log(JNIEnv *env, const char *fmt, ...)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "maxviewer.input.log"));
	if (path == NULL || (*env)->ExceptionCheck(env))
		return;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	pthread_mutex_lock(&lock);
	FILE *f = fopen(p, "a");
	if (f != NULL) {
		va_list ap;
		va_start(ap, fmt);
		vfprintf(f, fmt, ap);
		va_end(ap);
		fputc('\n', f);
		fclose(f);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

static void input_log_str(JNIEnv *env, const char *name, jstring s)
{
	const char *c = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	input_log(env, "%s %s", name, c != NULL ? c : "null");
	if (c != NULL)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

/* The number in the system property maxviewer.connect.result, 0 when it is unset. */
static int connect_result(JNIEnv *env)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "maxviewer.connect.result"));
	if (value == NULL || (*env)->ExceptionCheck(env))
		return 0;
	const char *c = (*env)->GetStringUTFChars(env, value, NULL);
	int result = atoi(c);
	(*env)->ReleaseStringUTFChars(env, value, c);
	return result;
}

#define NAT(ret, name) JNIEXPORT ret JNICALL Java_com_pelviza_maxviewer_MaxviewerCommunicator_##name

/* Desktop (types 0 and 2): DecoderInit with the asked size, a few access-unit delimiters through the
 * decoder's input buffers, then wait for a disconnect and DecoderUninit. Input (type 1): InputConnect,
 * then wait. Returns 0, the engine's "ended normally"; a nonzero maxviewer.connect.result is returned at once. */
NAT(jint, ClientConnect)(JNIEnv *env, jobject thiz, jstring ip, jstring port, jstring username, jstring password,
	jstring domain, jstring caCertPath, jstring reserved, jboolean sound, jstring usbRules, jint width, jint height,
	jint refreshRate, jboolean flag, jint imageQuality, jboolean forward, jstring forwardVmIp, jint hwDecoder,
	jint qos, jint vmClass, jstring vmUuid, jint connectType, jstring token)
{
	static const jbyte aud_avc[] = { 0, 0, 0, 1, 0x09, (jbyte)0xf0 };
	static const jbyte aud_hevc[] = { 0, 0, 0, 1, 0x46, 0x01, 0x50 };
	jclass cls = (*env)->GetObjectClass(env, thiz);
	int desktop = connectType != 1;
	int refused = connect_result(env);

	if (refused != 0)
		return refused;
	pthread_mutex_lock(&lock);
	unsigned long seen = disconnects;
	pthread_mutex_unlock(&lock);

	if (desktop) {
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "DecoderInit", "(IIIII)V"),
			width, height, 0, hwDecoder, 0);
		if ((*env)->ExceptionCheck(env))
			return 1;
		const jbyte *aud = hwDecoder == 0 ? aud_avc : aud_hevc;
		jsize len = hwDecoder == 0 ? sizeof aud_avc : sizeof aud_hevc;
		jbyteArray bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, aud);
		jmethodID get = (*env)->GetStaticMethodID(env, cls, "DecoderGetInputBuffer", "(I)Ljava/nio/ByteBuffer;");
		jmethodID queue = (*env)->GetStaticMethodID(env, cls, "DecoderQueueInputBuffer", "(I)V");
		for (int i = 0; i < 3; i++) {
			jobject buf = (*env)->CallStaticObjectMethod(env, cls, get, len);
			if ((*env)->ExceptionCheck(env))
				return 1;
			if (buf == NULL)
				break;
			jclass bc = (*env)->GetObjectClass(env, buf);
			(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bc, "put", "([B)Ljava/nio/ByteBuffer;"), bytes);
			if (!(*env)->ExceptionCheck(env))
				(*env)->CallStaticVoidMethod(env, cls, queue, len);
			if ((*env)->ExceptionCheck(env))
				return 1;
			(*env)->DeleteLocalRef(env, bc);
			(*env)->DeleteLocalRef(env, buf);
		}
	} else {
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "InputConnect", "()V"));
		if ((*env)->ExceptionCheck(env))
			return 1;
	}

	pthread_mutex_lock(&lock);
	while (disconnects == seen)
		pthread_cond_wait(&cond, &lock);
	pthread_mutex_unlock(&lock);

	if (desktop)
		(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "DecoderUninit", "()V"));
	return 0;
}

NAT(void, ClientDisconnect)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	disconnects++;
	pthread_cond_broadcast(&cond);
	pthread_mutex_unlock(&lock);
}

NAT(void, ClientDisconnectRequest)(JNIEnv *env, jobject thiz)
{
	Java_com_pelviza_maxviewer_MaxviewerCommunicator_ClientDisconnect(env, thiz);
}

/* QR payload: the prefix followed by the text's (modified UTF-8) bytes in lower-case hex. */
NAT(jstring, QRcodeEncrypt)(JNIEnv *env, jclass cls, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(s);
	char *out = malloc(sizeof QR_PREFIX + 2 * n);
	strcpy(out, QR_PREFIX);
	for (size_t i = 0; i < n; i++)
		sprintf(out + sizeof QR_PREFIX - 1 + 2 * i, "%02x", (unsigned char)s[i]);
	(*env)->ReleaseStringUTFChars(env, text, s);
	jstring r = (*env)->NewStringUTF(env, out);
	free(out);
	return r;
}

static int hex(char c)
{
	if (c >= '0' && c <= '9')
		return c - '0';
	if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	return -1;
}

/* The text QRcodeEncrypt was given, or "" when the input is not such a payload. */
NAT(jstring, QRcodeDecrypt)(JNIEnv *env, jclass cls, jstring text)
{
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	size_t n = strlen(s), p = sizeof QR_PREFIX - 1;
	char *out = calloc(n / 2 + 1, 1);
	int ok = n >= p && (n - p) % 2 == 0 && strncmp(s, QR_PREFIX, p) == 0;
	for (size_t i = 0; ok && p + 2 * i < n; i++) {
		int hi = hex(s[p + 2 * i]), lo = hex(s[p + 2 * i + 1]);
		ok = hi >= 0 && lo >= 0 && (hi | lo) != 0;
		out[i] = (char)(hi << 4 | lo);
	}
	(*env)->ReleaseStringUTFChars(env, text, s);
	jstring r = (*env)->NewStringUTF(env, ok ? out : "");
	free(out);
	return r;
}

/* No remote desktop session shows a QR code in this stand-in. */
NAT(jstring, RemoteDesktopQRcodeGet)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}

/* Auth state after a session: no result, no error. */
NAT(jint, CldAuthErrorCodeGet)(JNIEnv *env, jobject thiz) { return 0; }
NAT(jint, CldAuthErrorTypeGet)(JNIEnv *env, jobject thiz) { return 0; }
NAT(jint, CldAuthResultGet)(JNIEnv *env, jobject thiz) { return 0; }
NAT(jint, CldAuthSessionStateGet)(JNIEnv *env, jobject thiz) { return 0; }

/* Nonzero: no cursor capture driver, so the Java side lets the streamer capture the cursor. */
NAT(jint, DriverCursorCpatureCheck)(JNIEnv *env, jobject thiz) { return -1; }
NAT(void, DriverCursorCpatureInit)(JNIEnv *env, jobject thiz) {}
NAT(void, DriverCursorCpatureStart)(JNIEnv *env, jobject thiz) {}
NAT(void, DriverCursorCpatureStop)(JNIEnv *env, jobject thiz) {}
NAT(void, DriverCursorCpatureUninit)(JNIEnv *env, jobject thiz) {}

/* Measured latency in ms: nothing is sent, so none. */
NAT(jint, LatencyTestGet)(JNIEnv *env, jobject thiz) { return 0; }
NAT(void, LatencyTestStart)(JNIEnv *env, jobject thiz) {}
NAT(void, LatencyTestStop)(JNIEnv *env, jobject thiz) {}

/* Rendering is done by the Java decoder path; the engine's own renderer has nothing to draw. */
NAT(void, RenderStream)(JNIEnv *env, jclass cls) {}
NAT(void, RenderStreamInit)(JNIEnv *env, jclass cls) {}
NAT(void, RenderStreamUninit)(JNIEnv *env, jclass cls) {}
NAT(void, UpdateCursorBitmap)(JNIEnv *env, jobject thiz, jobject bitmap, jint hotSpotX, jint hotSpotY, jint width, jint height) {}

/* What reaches the remote side goes to the input log. */
NAT(void, AppRun)(JNIEnv *env, jobject thiz, jstring appName) { input_log_str(env, "AppRun", appName); }
NAT(void, AppSwitch)(JNIEnv *env, jobject thiz) { input_log(env, "AppSwitch"); }

NAT(void, GamepadAdd)(JNIEnv *env, jobject thiz, jint n, jint vendorId, jint productId)
{
	input_log(env, "GamepadAdd %d %d %d", n, vendorId, productId);
}

NAT(void, GamepadDS4)(JNIEnv *env, jobject thiz, jint n, jint buttons, jint lt, jint rt, jint lx, jint ly, jint rx, jint ry, jint extra)
{
	input_log(env, "GamepadDS4 %d %d %d %d %d %d %d %d %d", n, buttons, lt, rt, lx, ly, rx, ry, extra);
}

NAT(void, GamepadRemove)(JNIEnv *env, jobject thiz, jint n) { input_log(env, "GamepadRemove %d", n); }

NAT(void, GamepadXbox360)(JNIEnv *env, jobject thiz, jint n, jint buttons, jint lt, jint rt, jint lx, jint ly, jint rx, jint ry)
{
	input_log(env, "GamepadXbox360 %d %d %d %d %d %d %d %d", n, buttons, lt, rt, lx, ly, rx, ry);
}

NAT(void, KeyEvent)(JNIEnv *env, jobject thiz, jboolean down, jint keyCode, jboolean shift, jboolean ctrl, jboolean alt)
{
	input_log(env, "KeyEvent %d %d %d %d %d", down, keyCode, shift, ctrl, alt);
}

NAT(void, MonitorConfigUpdate)(JNIEnv *env, jobject thiz, jint width, jint height)
{
	input_log(env, "MonitorConfigUpdate %d %d", width, height);
}

NAT(jint, MouseAbsoluteEvent)(JNIEnv *env, jobject thiz, jint x, jint y, jint buttons)
{
	input_log(env, "MouseAbsoluteEvent %d %d %d", x, y, buttons);
	return 0;
}

NAT(jint, MouseRelativeEvent)(JNIEnv *env, jobject thiz, jint dx, jint dy, jint buttons)
{
	input_log(env, "MouseRelativeEvent %d %d %d", dx, dy, buttons);
	return 0;
}

NAT(void, StreamerCursorCapture)(JNIEnv *env, jobject thiz, jint enable) { input_log(env, "StreamerCursorCapture %d", enable); }
NAT(void, StreamerRestart)(JNIEnv *env, jobject thiz, jint mode) { input_log(env, "StreamerRestart %d", mode); }
NAT(void, StreamerSetDisplayClientUuid)(JNIEnv *env, jobject thiz, jstring uuid) { input_log_str(env, "StreamerSetDisplayClientUuid", uuid); }
NAT(void, StreamerSetUserUuid)(JNIEnv *env, jobject thiz, jstring uuid) { input_log_str(env, "StreamerSetUserUuid", uuid); }
NAT(void, StreamerShowQRcode)(JNIEnv *env, jobject thiz) { input_log(env, "StreamerShowQRcode"); }
NAT(void, StreamerShowUI)(JNIEnv *env, jobject thiz) { input_log(env, "StreamerShowUI"); }

/* USB redirection: no device can be opened, so setup fails and Redirect never has a session. */
JNIEXPORT jint JNICALL Java_com_pelviza_maxviewer_MaxviewerUsb_RedirectInit(JNIEnv *env, jobject thiz, jobject redirectData,
	jobject usbManager, jobject usbDevice, jstring host, jstring port, jstring vmIP, jstring vmUuid)
{
	return -1;
}

JNIEXPORT void JNICALL Java_com_pelviza_maxviewer_MaxviewerUsb_Redirect(JNIEnv *env, jobject thiz, jlong redirectData) {}
JNIEXPORT void JNICALL Java_com_pelviza_maxviewer_MaxviewerUsb_RedirectStop(JNIEnv *env, jobject thiz, jlong redirectData) {}
