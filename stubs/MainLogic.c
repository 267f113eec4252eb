/*
 * MainLogic的替身(stand-in): 游戏的C引擎(逻辑与绘图)不在本仓库中, 也不在此重写.
 * 只提供GameSurfaceView的7个native函数: 每个在stderr上打印函数名和参数, 此外什么都不做;
 * 每帧调用的JNIMainProc和JNIUpdateProc只计数, JNIRelease打印帧数.
 * (stdout会混入surefire的通道, 所以用stderr)
 */
#include <jni.h>
#include <stdio.h>

static long g_lFrames = 0;
static long g_lUpdates = 0;

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIInit(JNIEnv *env, jobject obj,
		jboolean s, jint w, jint h)
{
	fprintf(stderr, "JNIInit %d %d %d\n", s, w, h);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIUpdateProc(JNIEnv *env, jobject obj)
{
	g_lUpdates++;
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIResetSize(JNIEnv *env, jobject obj,
		jint w, jint h)
{
	fprintf(stderr, "JNIResetSize %d %d\n", w, h);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIReloadSurface(JNIEnv *env, jobject obj)
{
	fprintf(stderr, "JNIReloadSurface\n");
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIMainProc(JNIEnv *env, jobject obj)
{
	g_lFrames++;
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIRelease(JNIEnv *env, jobject obj)
{
	fprintf(stderr, "JNIRelease frames %ld updates %ld\n", g_lFrames, g_lUpdates);
}

JNIEXPORT void JNICALL Java_common_GameSurfaceView_JNIInputProc(JNIEnv *env, jobject obj,
		jint key, jfloat x, jfloat y)
{
	fprintf(stderr, "JNIInputProc %d %.1f %.1f\n", key, x, y);
}
