/* libvideooffice: declarations shared by the pixel, video and audio parts of the JNI library. */
#ifndef VO_H
#define VO_H

#include <jni.h>
#include <stdint.h>

#define JN(type, name) JNIEXPORT type JNICALL Java_com_selvevo_VideoOffice_Native_##name
#define CRIT(a) ((a) ? (uint8_t *)(*env)->GetPrimitiveArrayCritical(env, (a), NULL) : NULL)
#define UNCRIT(a, p) do { if (p) (*env)->ReleasePrimitiveArrayCritical(env, (a), (p), 0); } while (0)
#define ALEN(a) ((a) ? (long)(*env)->GetArrayLength(env, (a)) : 0L)

/* Pixel format codes as the callers pass them (Android ImageFormat / MediaCodec values);
 * F_RGB565 is initVideoDecoder's "4", F_RGBA (bytes R,G,B,A) its "6" and the encoder input "6". */
enum { F_RGB565 = 4, F_RGBA = 6, F_NV21 = 17, F_I420 = 19, F_NV12 = 21, F_YV12 = 842094169 };

/* A YUV 4:2:0 picture: plane pointers, strides and the chroma sample step (1 planar, 2 semi-planar). */
typedef struct { uint8_t *y, *u, *v; int ys, cs, cp; } Yuv;

long frame_bytes(int fmt, int w, int h);
long yuv_layout(Yuv *p, uint8_t *buf, long len, int fmt, int w, int h);
int *scale_maps(int dw, int sw, int dh, int sh);
void yuv_to_rgb(const Yuv *s, const int *xm, const int *ym, int dw, int dh, uint8_t *dst, int rgb565);
long convert_buf(uint8_t *s, long sl, int sw, int sh, int sf, uint8_t *d, long dl, int dw, int dh, int df);

#endif
