/* libvideooffice: declarations shared by the pixel, video and audio parts of the JNI library. */
#ifndef VO_H
#define VO_H

#include <jni.h>
#include <stdint.h>

#define JN(name) Java_com_selvevo_VideoOffice_Native_##name
#define CRIT(a) ((a) ? (uint8_t *)(*env)->GetPrimitiveArrayCritical(env, (a), NULL) : NULL)
#define UNCRIT(a, p) do { if (p) (*env)->ReleasePrimitiveArrayCritical(env, (a), (p), 0); } while (0)
#define ALEN(a) ((a) ? (long)(*env)->GetArrayLength(env, (a)) : 0L)

/* Android pixel format codes used by the callers. */
enum { F_RGBA = 6, F_NV21 = 17, F_I420 = 19, F_NV12 = 21, F_YV12 = 842094169 };

/* A YUV 4:2:0 picture: plane pointers, strides and the chroma sample step (1 planar, 2 semi-planar). */
typedef struct { uint8_t *y, *u, *v; int ys, cs, cp; } Yuv;

long yuv_layout(Yuv *p, uint8_t *buf, long len, int fmt, int w, int h);
long frame_bytes(int fmt, int w, int h);
void crop_map(int *map, int dn, int sn, int cn, int off);
void yuv_to_rgb(const Yuv *s, const int *xm, const int *ym, int dw, int dh, uint8_t *dst, int rgb565);
void rgba_to_yuv(const uint8_t *s, int sw, int sh, const Yuv *d, int dw, int dh);
void yuv_scale(const Yuv *s, int sw, int sh, const Yuv *d, int dw, int dh);

#endif
