/*
 * Stand-in for the native game engine prjOGE, which this project does not hold. It has one
 * function for each native method of GameWrapper; each reports its call and its arguments
 * through android.util.Log under the tag "prjOGE". It draws nothing and plays no game: render
 * only waits about one frame, as a real renderer's buffer swap does.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

#define FUNC(name) Java_com_prinolor_gamedev_glview_GameWrapper_##name

static void report(JNIEnv *env, const char *format, ...)
{
	char message[128];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof message, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "prjOGE"),
			(*env)->NewStringUTF(env, message));
}

JNIEXPORT jboolean JNICALL FUNC(startEngine)(JNIEnv *env, jobject self) { report(env, "startEngine"); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL FUNC(pauseEngine)(JNIEnv *env, jobject self) { report(env, "pauseEngine"); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL FUNC(stopEngine)(JNIEnv *env, jobject self) { report(env, "stopEngine"); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL FUNC(destroyEngine)(JNIEnv *env, jobject self) { report(env, "destroyEngine"); return JNI_TRUE; }
JNIEXPORT void JNICALL FUNC(init)(JNIEnv *env, jobject self) { report(env, "init"); }
JNIEXPORT void JNICALL FUNC(setupGL)(JNIEnv *env, jobject self) { report(env, "setupGL"); }

JNIEXPORT void JNICALL FUNC(resize)(JNIEnv *env, jobject self, jint w, jint h)
{
	report(env, "resize %d %d", w, h);
}

JNIEXPORT void JNICALL FUNC(render)(JNIEnv *env, jobject self)
{
	report(env, "render");
	usleep(16000);
}

JNIEXPORT void JNICALL FUNC(onTouchDown)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	report(env, "onTouchDown %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL FUNC(onTouchUp)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	report(env, "onTouchUp %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL FUNC(onTouchMove)(JNIEnv *env, jobject self, jint id, jint x, jint y)
{
	report(env, "onTouchMove %d %d %d", id, x, y);
}

JNIEXPORT void JNICALL FUNC(onTouchScroll)(JNIEnv *env, jobject self, jint id, jint down, jint x, jint y,
		jfloat dx, jfloat dy)
{
	report(env, "onTouchScroll %d %d %d %d %.1f %.1f", id, down, x, y, dx, dy);
}
