/* libvideooffice pixel part: YUV/RGB conversion with nearest-neighbour scaling, the crop/letterbox
 * converter, NV21 rotation, Qualcomm 64x32 tiled NV12 unpacking and the deliberate crash. */
#include <stdlib.h>
#include <string.h>
#include <signal.h>
#include "vo.h"

static inline int clamp8(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

long frame_bytes(int fmt, int w, int h)
{
	return fmt == F_RGBA ? 4L * w * h : fmt == F_RGB565 ? 2L * w * h : (long)w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
}

/* Points p at the planes of a YUV frame in buf; returns the bytes it needs or -1 (too short / not YUV).
 * YV12 uses Android's 16-aligned strides when the buffer is big enough for them. */
long yuv_layout(Yuv *p, uint8_t *buf, long len, int fmt, int w, int h)
{
	int cw = (w + 1) / 2, ch = (h + 1) / 2;
	long n = (long)w * h, need = n + 2L * cw * ch;

	p->y = buf; p->ys = w; p->cs = cw; p->cp = 1;
	switch (fmt) {
	case F_I420:
		p->u = buf + n; p->v = p->u + (long)cw * ch;
		break;
	case F_YV12: {
		int ys = (w + 15) & ~15, cs = (ys / 2 + 15) & ~15;
		long al = (long)ys * h + 2L * cs * ch;
		if (len >= al) { p->ys = ys; p->cs = cs; n = (long)ys * h; need = al; }
		p->v = buf + n; p->u = p->v + (long)p->cs * ch;
		break; }
	case F_NV12: case F_NV21:
		p->cs = cw * 2; p->cp = 2;
		p->u = buf + n + (fmt == F_NV21); p->v = buf + n + (fmt == F_NV12);
		break;
	default:
		return -1;
	}
	return len >= need ? need : -1;
}

/* map[i] = source sample for output i: the source (sn) is scaled to cn, then either a window of it
 * starting at off is taken (cn >= dn) or it is placed at off inside the output; -1 = outside. */
static void crop_map(int *map, int dn, int sn, int cn, int off)
{
	for (int i = 0; i < dn; i++) {
		int s = cn >= dn ? i + off : i - off;
		map[i] = s >= 0 && s < cn ? (int)((2L * s + 1) * sn / (2L * cn)) : -1;
	}
}

int *scale_maps(int dw, int sw, int dh, int sh)
{
	int *m = malloc(sizeof(int) * (dw + dh));
	if (m) { crop_map(m, dw, sw, dw, 0); crop_map(m + dw, dh, sh, dh, 0); }
	return m;
}

/* BT.601 video-range YUV to RGB565 (little endian) or RGBA; unmapped pixels are black. */
void yuv_to_rgb(const Yuv *s, const int *xm, const int *ym, int dw, int dh, uint8_t *dst, int rgb565)
{
	for (int y = 0; y < dh; y++) {
		uint8_t *o = dst + (long)y * dw * (rgb565 ? 2 : 4);
		int sy = ym[y];
		for (int x = 0; x < dw; x++) {
			int sx = xm[x], r = 0, g = 0, b = 0;
			if (sx >= 0 && sy >= 0) {
				int Y = (s->y[(long)sy * s->ys + sx] - 16) * 298;
				long c = (long)(sy >> 1) * s->cs + (long)(sx >> 1) * s->cp;
				int U = s->u[c] - 128, V = s->v[c] - 128;
				r = clamp8((Y + 409 * V + 128) >> 8);
				g = clamp8((Y - 100 * U - 208 * V + 128) >> 8);
				b = clamp8((Y + 516 * U + 128) >> 8);
			}
			if (rgb565) {
				int v = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
				*o++ = v; *o++ = v >> 8;
			} else {
				*o++ = r; *o++ = g; *o++ = b; *o++ = 255;
			}
		}
	}
}

/* RGBA to YUV (BT.601 video range), chroma from the 2x2 average. */
static void rgba_to_yuv(const uint8_t *s, int sw, int sh, const Yuv *d, int dw, int dh, const int *xm, const int *ym)
{
	for (int y = 0; y < dh; y++)
		for (int x = 0; x < dw; x++) {
			const uint8_t *p = s + ((long)ym[y] * sw + xm[x]) * 4;
			d->y[(long)y * d->ys + x] = ((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16;
		}
	for (int cy = 0; cy < (dh + 1) / 2; cy++)
		for (int cx = 0; cx < (dw + 1) / 2; cx++) {
			int r = 0, g = 0, b = 0;
			for (int k = 0; k < 4; k++) {
				int x = 2 * cx + (k & 1), y = 2 * cy + (k >> 1);
				const uint8_t *p = s + ((long)ym[y < dh ? y : dh - 1] * sw + xm[x < dw ? x : dw - 1]) * 4;
				r += p[0]; g += p[1]; b += p[2];
			}
			long c = (long)cy * d->cs + (long)cx * d->cp;
			d->u[c] = ((-38 * r - 74 * g + 112 * b + 512) >> 10) + 128;
			d->v[c] = ((112 * r - 94 * g - 18 * b + 512) >> 10) + 128;
		}
}

static void yuv_scale(const Yuv *s, const Yuv *d, int dw, int dh, const int *xm, const int *ym)
{
	for (int y = 0; y < dh; y++)
		for (int x = 0; x < dw; x++)
			d->y[(long)y * d->ys + x] = s->y[(long)ym[y] * s->ys + xm[x]];
	for (int cy = 0; cy < (dh + 1) / 2; cy++)
		for (int cx = 0; cx < (dw + 1) / 2; cx++) {
			long sc = (long)(ym[2 * cy] >> 1) * s->cs + (long)(xm[2 * cx] >> 1) * s->cp;
			long dc = (long)cy * d->cs + (long)cx * d->cp;
			d->u[dc] = s->u[sc]; d->v[dc] = s->v[sc];
		}
}

/* Any supported source format at sw x sh to any destination format at dw x dh; returns bytes written or -1. */
long convert_buf(uint8_t *s, long sl, int sw, int sh, int sf, uint8_t *d, long dl, int dw, int dh, int df)
{
	Yuv si, di;
	long need = frame_bytes(df, dw, dh);
	int *m;

	if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || dl < need || sl < frame_bytes(sf, sw, sh))
		return -1;
	if (sf != F_RGBA && yuv_layout(&si, s, sl, sf, sw, sh) < 0)
		return -1;
	if (df != F_RGBA && df != F_RGB565 && yuv_layout(&di, d, dl, df, dw, dh) < 0)
		return -1;
	if ((df == F_RGBA || df == F_RGB565) && sf == F_RGBA)
		return -1;
	if (!(m = scale_maps(dw, sw, dh, sh)))
		return -1;
	if (df == F_RGBA || df == F_RGB565)
		yuv_to_rgb(&si, m, m + dw, dw, dh, d, df == F_RGB565);
	else if (sf == F_RGBA)
		rgba_to_yuv(s, sw, sh, &di, dw, dh, m, m + dw);
	else
		yuv_scale(&si, &di, dw, dh, m, m + dw);
	free(m);
	return need;
}

static jint convert(JNIEnv *env, jbyteArray src, int sw, int sh, int sf, jbyteArray dst, int dw, int dh, int df)
{
	long sl = ALEN(src), dl = ALEN(dst), r = -1;
	uint8_t *s = CRIT(src), *d = CRIT(dst);

	if (s && d)
		r = convert_buf(s, sl, sw, sh, sf, d, dl, dw, dh, df);
	UNCRIT(dst, d);
	UNCRIT(src, s);
	return (jint)r;
}

#define CONV(name, sf, df) \
	JN(jint, name)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jshort dw, jshort dh, jbyteArray dst) \
	{ return convert(env, src, w, h, sf, dst, dw, dh, df); }

CONV(YUV420toRGBNeon, F_I420, F_RGB565)
CONV(NV12toRGB, F_NV12, F_RGB565)
CONV(RGB32toNV12, F_RGBA, F_NV12)
CONV(RGB32toYUV420, F_RGBA, F_I420)
CONV(YUV420toNV12, F_I420, F_NV12)
CONV(YUV420toYUV420, F_I420, F_I420)
CONV(NV21toNV12, F_NV21, F_NV12)
CONV(NV21toYUV420, F_NV21, F_I420)
CONV(NV21toNV21, F_NV21, F_NV21)

/* Called as (src, w, h, srcBytes, srcFormat, cropLeft, cropTop, cropW, cropH, scratch, dstW, dstH, dst):
 * the source scaled to cropW x cropH, windowed or letterboxed at (cropLeft, cropTop), as RGBA dstW x dstH. */
JN(jint, ConvertToRGB32Crop2)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jint bytes, jint fmt,
	jshort cl, jshort ct, jshort cw, jshort ch, jbyteArray tmp, jshort dw, jshort dh, jbyteArray dst)
{
	long sl = ALEN(src), dl = ALEN(dst), need = 4L * dw * dh;
	jint r = -1;
	int *m;
	Yuv y;

	if (bytes > 0 && bytes < sl)
		sl = bytes;
	if (w <= 0 || h <= 0 || cw <= 0 || ch <= 0 || dw <= 0 || dh <= 0 || dl < need || !(m = malloc(sizeof(int) * (dw + dh))))
		return -1;
	crop_map(m, dw, w, cw, cl);
	crop_map(m + dw, dh, h, ch, ct);
	uint8_t *s = CRIT(src), *d = CRIT(dst);
	if (s && d && yuv_layout(&y, s, sl, fmt, w, h) >= 0) {
		yuv_to_rgb(&y, m, m + dw, dw, dh, d, 0);
		r = (jint)need;
	}
	UNCRIT(dst, d);
	UNCRIT(src, s);
	free(m);
	return r;
}

/* Rotates a w x h plane of b-byte samples clockwise by deg (90, 180, 270). */
static void rotate(const uint8_t *s, int w, int h, int b, uint8_t *d, int deg)
{
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			long o = deg == 90 ? (long)x * h + (h - 1 - y) : deg == 180 ? (long)(h - 1 - y) * w + (w - 1 - x)
				: (long)(w - 1 - x) * h + y;
			memcpy(d + o * b, s + ((long)y * w + x) * b, b);
		}
}

static jint rotate_nv21(JNIEnv *env, jbyteArray src, int w, int h, jbyteArray dst, int deg)
{
	long n = (long)w * h, need = n * 3 / 2;
	jint r = -1;

	if (w <= 0 || h <= 0 || (w | h) & 1 || ALEN(src) < need || ALEN(dst) < need)
		return -1;
	uint8_t *s = CRIT(src), *d = CRIT(dst);
	if (s && d) {
		rotate(s, w, h, 1, d, deg);
		rotate(s + n, w / 2, h / 2, 2, d + n, deg);
		r = (jint)need;
	}
	UNCRIT(dst, d);
	UNCRIT(src, s);
	return r;
}

JN(jint, RotateNV21Degree90)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jbyteArray dst)
{
	return rotate_nv21(env, src, w, h, dst, 90);
}

JN(jint, RotateNV21Degree180)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jbyteArray dst)
{
	return rotate_nv21(env, src, w, h, dst, 180);
}

/* As called by CameraCapture: the 4th array is scratch (90 degrees), the result (h x w) lands in the 5th. */
JN(jint, RotateNV21Degree270)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jbyteArray tmp, jbyteArray dst)
{
	if (rotate_nv21(env, src, w, h, tmp, 90) < 0)
		return -1;
	return rotate_nv21(env, tmp, h, w, dst, 180);
}

/* Index of tile (x, y) in Qualcomm's 64x32 "Z-flip" tile order; w (even) and h are in tiles. */
static long tile_pos(int x, int y, int w, int h)
{
	long p = x + (long)(y & ~1) * w;
	if (y & 1)
		p += (x & ~3) + 2;
	else if ((h & 1) == 0 || y != h - 1)
		p += (x + 2) & ~3;
	return p;
}

/* QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka to I420 (w x h). */
JN(jint, NV12TtoYUV420)(JNIEnv *env, jclass c, jbyteArray src, jshort w, jshort h, jbyteArray dst)
{
	int tw = ((w + 127) / 128) * 2, th = (h + 31) / 32, tch = (h / 2 + 31) / 32, cw = w / 2;
	long sl = ALEN(src), n = (long)w * h, luma = ((long)tw * th * 2048 + 8191) & ~8191L;

	if (w <= 0 || h <= 0 || (w | h) & 1 || ALEN(dst) < n * 3 / 2)
		return -1;
	uint8_t *s = CRIT(src), *d = CRIT(dst);
	if (s && d) {
		for (int ty = 0; ty < th; ty++)
			for (int tx = 0; tx * 64 < w; tx++) {
				long base = tile_pos(tx, ty, tw, th) * 2048;
				int cols = w - tx * 64 < 64 ? w - tx * 64 : 64;
				for (int r = 0; r < 32 && ty * 32 + r < h && base + r * 64 + cols <= sl; r++)
					memcpy(d + (long)(ty * 32 + r) * w + tx * 64, s + base + r * 64, cols);
			}
		for (int ty = 0; ty < tch; ty++)
			for (int tx = 0; tx * 64 < w; tx++) {
				long base = luma + tile_pos(tx, ty, tw, tch) * 2048;
				int cols = w - tx * 64 < 64 ? w - tx * 64 : 64;
				for (int r = 0; r < 32 && ty * 32 + r < h / 2 && base + r * 64 + cols <= sl; r++) {
					const uint8_t *p = s + base + r * 64;
					long o = (long)(ty * 32 + r) * cw + tx * 32;
					for (int i = 0; i < cols / 2; i++) {
						d[n + o + i] = p[2 * i];
						d[n + n / 4 + o + i] = p[2 * i + 1];
					}
				}
			}
	}
	UNCRIT(dst, d);
	UNCRIT(src, s);
	return s && d ? (jint)(n * 3 / 2) : -1;
}

/* DebugDialog's crash button: crash the process on purpose (native SIGSEGV). */
JN(void, CrashTest)(JNIEnv *env, jclass c)
{
	volatile int *p = NULL;
	*p = 1;
	raise(SIGSEGV);
}
