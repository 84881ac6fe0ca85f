/* libvideooffice video part: H.264 Annex B through openh264 for the camera ("video") and media-share
 * ("media") encoders, and the per-view decoders (index 0-255) writing RGB565 or RGBA. */
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <pthread.h>
#include <wels/codec_api.h>
#include "vo.h"

typedef struct {
	pthread_mutex_t lock;
	ISVCEncoder *enc;
	int sw, sh, w, h, q, fps, fmt, idr;
	long long n;
	uint8_t *pic;
} VEnc;

typedef struct {
	pthread_mutex_t lock;
	ISVCDecoder *dec;
	int fmt;
} VDec;

static VEnc g_venc = { .lock = PTHREAD_MUTEX_INITIALIZER }, g_menc = { .lock = PTHREAD_MUTEX_INITIALIZER };
static VDec g_vdec[256] = { [0 ... 255] = { .lock = PTHREAD_MUTEX_INITIALIZER } };

static void venc_stop(VEnc *e)
{
	if (e->enc) {
		(*e->enc)->Uninitialize(e->enc);
		WelsDestroySVCEncoder(e->enc);
		e->enc = NULL;
	}
}

/* quality <= 51 is a fixed QP, above that a target bitrate in kbit/s (CameraCapture passes 300 with ABR). */
static int venc_start(VEnc *e)
{
	SEncParamExt p;
	SSpatialLayerConfig *l = &p.sSpatialLayers[0];
	int vf = videoFormatI420;

	if (WelsCreateSVCEncoder(&e->enc) || !e->enc)
		return -1;
	(*e->enc)->GetDefaultParams(e->enc, &p);
	p.iUsageType = CAMERA_VIDEO_REAL_TIME;
	p.iPicWidth = l->iVideoWidth = e->w;
	p.iPicHeight = l->iVideoHeight = e->h;
	p.fMaxFrameRate = l->fFrameRate = e->fps;
	p.iSpatialLayerNum = p.iTemporalLayerNum = 1;
	p.uiIntraPeriod = e->fps * 5;	/* an IDR every 5 s, like HWVideoEncoder */
	p.eSpsPpsIdStrategy = CONSTANT_ID;
	p.iMultipleThreadIdc = 1;
	l->uiProfileIdc = PRO_BASELINE;
	l->sSliceArgument.uiSliceMode = SM_SINGLE_SLICE;
	if (e->q > 51) {
		p.iRCMode = RC_BITRATE_MODE;
		p.iTargetBitrate = l->iSpatialBitrate = e->q * 1000;
		p.bEnableFrameSkip = true;
	} else {
		p.iRCMode = RC_OFF_MODE;
		p.iTargetBitrate = l->iSpatialBitrate = 4000000;
		p.iMinQp = p.iMaxQp = l->iDLayerQp = e->q < 1 ? 1 : e->q;
		p.bEnableFrameSkip = false;
	}
	if ((*e->enc)->InitializeExt(e->enc, &p)) {
		WelsDestroySVCEncoder(e->enc);
		e->enc = NULL;
		return -1;
	}
	(*e->enc)->SetOption(e->enc, ENCODER_OPTION_DATAFORMAT, &vf);
	return 0;
}

static jint venc_init(VEnc *e, int sw, int sh, int w, int h, int q, int fps, int fmt, int type)
{
	jint r = -1;

	pthread_mutex_lock(&e->lock);
	venc_stop(e);
	free(e->pic);
	e->pic = NULL;
	e->sw = sw; e->sh = sh; e->w = w; e->h = h; e->q = q; e->fmt = fmt;
	e->fps = fps < 1 ? 1 : fps > 30 ? 30 : fps;
	e->n = 0; e->idr = 0;
	if (type == 0 && sw > 0 && sh > 0 && w > 0 && h > 0 && !((w | h) & 1) &&
		(e->pic = malloc(frame_bytes(F_I420, w, h))) && !venc_start(e))
		r = 0;
	pthread_mutex_unlock(&e->lock);
	return r;
}

static void venc_close(VEnc *e)
{
	pthread_mutex_lock(&e->lock);
	venc_stop(e);
	free(e->pic);
	e->pic = NULL;
	pthread_mutex_unlock(&e->lock);
}

/* Source size from the byte count: the init size, or a same-aspect size (e.g. the placeholder picture
 * at capture size). */
static int input_dims(int fmt, long size, int ew, int eh, int *w, int *h)
{
	long px = fmt == F_RGBA ? size / 4 : size * 2 / 3;
	int gw = px == (long)ew * eh ? ew : (int)(sqrt((double)px * ew / eh) + 0.5);

	if (gw <= 0 || px % gw)
		return -1;
	*w = gw;
	*h = (int)(px / gw);
	return frame_bytes(fmt, *w, *h) == size ? 0 : -1;
}

/* One frame: > 0 bytes, -size for an IDR (with SPS/PPS), -1 not ready/failed, -2 bad size, -3 skipped. */
static int venc_frame(VEnc *e, uint8_t *s, long sl, int sw, int sh, int fmt, uint8_t *o, long ol)
{
	SSourcePicture pic;
	SFrameBSInfo bs;
	long n = 0, ysz = (long)e->w * e->h;

	if (convert_buf(s, sl, sw, sh, fmt, e->pic, frame_bytes(F_I420, e->w, e->h), e->w, e->h, F_I420) < 0)
		return -2;
	memset(&pic, 0, sizeof pic);
	memset(&bs, 0, sizeof bs);
	pic.iColorFormat = videoFormatI420;
	pic.iPicWidth = e->w;
	pic.iPicHeight = e->h;
	pic.iStride[0] = e->w;
	pic.iStride[1] = pic.iStride[2] = e->w / 2;
	pic.pData[0] = e->pic;
	pic.pData[1] = e->pic + ysz;
	pic.pData[2] = e->pic + ysz + ysz / 4;
	pic.uiTimeStamp = e->n++ * 1000 / e->fps;
	if (e->idr) {
		(*e->enc)->ForceIntraFrame(e->enc, true);
		e->idr = 0;
	}
	if ((*e->enc)->EncodeFrame(e->enc, &pic, &bs) != cmResultSuccess || bs.eFrameType == videoFrameTypeInvalid)
		return -1;
	if (bs.eFrameType == videoFrameTypeSkip)
		return -3;
	for (int i = 0; i < bs.iLayerNum; i++) {
		SLayerBSInfo *l = &bs.sLayerInfo[i];
		long len = 0;
		for (int j = 0; j < l->iNalCount; j++)
			len += l->pNalLengthInByte[j];
		if (n + len > ol)
			return -2;
		memcpy(o + n, l->pBsBuf, len);
		n += len;
	}
	if (n == 0)
		return -3;
	return bs.eFrameType == videoFrameTypeIDR ? -(int)n : (int)n;
}

static jint venc_encode(JNIEnv *env, VEnc *e, jbyteArray in, jint size, jbyteArray out, int fmt)
{
	long il = ALEN(in), ol = ALEN(out);
	int sw, sh;
	jint r = -2;

	pthread_mutex_lock(&e->lock);
	if (!e->enc)
		r = -1;
	else if (size > 0 && size <= il && !input_dims(fmt, size, e->sw, e->sh, &sw, &sh)) {
		uint8_t *s = CRIT(in), *o = CRIT(out);
		r = s && o ? venc_frame(e, s, size, sw, sh, fmt, o, ol) : -1;
		UNCRIT(out, o);
		UNCRIT(in, s);
	}
	pthread_mutex_unlock(&e->lock);
	return r;
}

/* Called as (bUseABR, srcW, srcH, encW, encH, quality, fps, inputFormat, encoderType 0 = H.264). */
JN(jint, initVideoEncoder)(JNIEnv *env, jclass c, jboolean abr, jshort sw, jshort sh, jshort w, jshort h,
	jshort q, jshort fps, jint fmt, jint type)
{
	return venc_init(&g_venc, sw, sh, w, h, q, fps, fmt, type);
}

JN(jint, initMediaEncoder)(JNIEnv *env, jclass c, jboolean abr, jshort sw, jshort sh, jshort w, jshort h,
	jshort q, jshort fps, jint fmt, jint type)
{
	return venc_init(&g_menc, sw, sh, w, h, q, fps, fmt, type);
}

JN(void, closeVideoEncoder)(JNIEnv *env, jclass c) { venc_close(&g_venc); }
JN(void, closeMediaEncoder)(JNIEnv *env, jclass c) { venc_close(&g_menc); }

JN(jint, encodeVideoData)(JNIEnv *env, jclass c, jbyteArray in, jint size, jbyteArray out)
{
	return venc_encode(env, &g_venc, in, size, out, g_venc.fmt);
}

/* The 4th argument is the input's pixel format (6 RGBA, 17 NV21, ...). */
JN(jint, encodeVideoData2)(JNIEnv *env, jclass c, jbyteArray in, jint size, jbyteArray out, jint fmt)
{
	return venc_encode(env, &g_venc, in, size, out, fmt);
}

JN(jint, encodeMediaData)(JNIEnv *env, jclass c, jbyteArray in, jint size, jbyteArray out)
{
	return venc_encode(env, &g_menc, in, size, out, g_menc.fmt);
}

JN(void, makeKeyFrame)(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&g_venc.lock);
	g_venc.idr = 1;
	pthread_mutex_unlock(&g_venc.lock);
}

JN(jshort, setFramerate)(JNIEnv *env, jclass c, jshort fps)
{
	pthread_mutex_lock(&g_venc.lock);
	g_venc.fps = fps < 1 ? 1 : fps > 30 ? 30 : fps;
	if (g_venc.enc) {
		float f = g_venc.fps;
		(*g_venc.enc)->SetOption(g_venc.enc, ENCODER_OPTION_FRAME_RATE, &f);
	}
	fps = g_venc.fps;
	pthread_mutex_unlock(&g_venc.lock);
	return fps;
}

/* New QP (or kbit/s above 51); a running encoder restarts with it, its next frame being an IDR. */
JN(jshort, setQuality)(JNIEnv *env, jclass c, jshort q)
{
	pthread_mutex_lock(&g_venc.lock);
	g_venc.q = q;
	if (g_venc.enc) {
		venc_stop(&g_venc);
		venc_start(&g_venc);
	}
	pthread_mutex_unlock(&g_venc.lock);
	return q;
}

static void vdec_stop(VDec *v)
{
	if (v->dec) {
		(*v->dec)->Uninitialize(v->dec);
		WelsDestroyDecoder(v->dec);
		v->dec = NULL;
	}
}

/* Decoder for view index; format 6 gives RGBA (Bitmap ARGB_8888), anything else RGB565. */
JN(jint, initVideoDecoder)(JNIEnv *env, jclass c, jshort idx, jint fmt)
{
	SDecodingParam p;
	VDec *v;
	jint r = -1;

	if (idx < 0 || idx > 255)
		return -1;
	v = &g_vdec[idx];
	pthread_mutex_lock(&v->lock);
	vdec_stop(v);
	v->fmt = fmt == F_RGBA ? F_RGBA : F_RGB565;
	memset(&p, 0, sizeof p);
	p.eEcActiveIdc = ERROR_CON_DISABLE;
	p.sVideoProperty.size = sizeof p.sVideoProperty;
	p.sVideoProperty.eVideoBsType = VIDEO_BITSTREAM_AVC;
	if (!WelsCreateDecoder(&v->dec) && v->dec) {
		if ((*v->dec)->Initialize(v->dec, &p) == 0)
			r = 0;
		else
			vdec_stop(v);
	}
	pthread_mutex_unlock(&v->lock);
	return r;
}

JN(void, closeVideoDecoder)(JNIEnv *env, jclass c, jshort idx)
{
	if (idx < 0 || idx > 255)
		return;
	pthread_mutex_lock(&g_vdec[idx].lock);
	vdec_stop(&g_vdec[idx]);
	pthread_mutex_unlock(&g_vdec[idx].lock);
}

/* Called as (index, src, len, w, h, w, h, dst, dstCapacity, bKeyFrame): the picture scaled to w x h in
 * the decoder's format; returns bytes written, 0 when no picture is out yet, < 0 on errors. */
JN(jint, decodeVideoData)(JNIEnv *env, jclass c, jshort idx, jbyteArray src, jint len, jshort w, jshort h,
	jshort w2, jshort h2, jbyteArray dst, jint cap, jboolean key)
{
	long sl = ALEN(src), dl = ALEN(dst);
	unsigned char *pl[3] = { NULL, NULL, NULL };
	SBufferInfo bi;
	DECODING_STATE st;
	VDec *v;
	jint r;

	if (idx < 0 || idx > 255)
		return -1;
	v = &g_vdec[idx];
	pthread_mutex_lock(&v->lock);
	if (!v->dec || len <= 0 || len > sl) {
		pthread_mutex_unlock(&v->lock);
		return v->dec ? -2 : -1;
	}
	memset(&bi, 0, sizeof bi);
	uint8_t *s = CRIT(src);
	st = s ? (*v->dec)->DecodeFrameNoDelay(v->dec, s, len, pl, &bi) : dsBitstreamError;
	UNCRIT(src, s);
	r = (st & ~dsFramePending) ? -(jint)st : 0;
	if (bi.iBufferStatus == 1 && pl[0]) {
		int fw = bi.UsrData.sSystemBuffer.iWidth, fh = bi.UsrData.sSystemBuffer.iHeight;
		int ow = w > 0 ? w : fw, oh = h > 0 ? h : fh;
		long need = frame_bytes(v->fmt, ow, oh);
		Yuv y = { pl[0], pl[1], pl[2], bi.UsrData.sSystemBuffer.iStride[0], bi.UsrData.sSystemBuffer.iStride[1], 1 };
		int *m = need <= cap && need <= dl ? scale_maps(ow, fw, oh, fh) : NULL;
		uint8_t *d = m ? CRIT(dst) : NULL;
		r = -2;
		if (d) {
			yuv_to_rgb(&y, m, m + ow, ow, oh, d, v->fmt == F_RGB565);
			r = (jint)need;
		}
		UNCRIT(dst, d);
		free(m);
	}
	pthread_mutex_unlock(&v->lock);
	return r;
}
