/* libvideooffice audio part: mic ("audio") and media-file ("sound") encoders and the per-view decoders
 * (index 0-255) for Speex NB/WB/UWB (codec 2-4), Opus 8/16/24/48 kHz (5-8) and AMR-WB (9), one 20 ms
 * frame of 16-bit little-endian mono PCM per call; the mic gain and PCM resampling. */
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <speex/speex.h>
#include <opus/opus.h>
#include <vo-amrwbenc/enc_if.h>
#include <opencore-amrwb/dec_if.h>
#include "vo.h"

#define FRAME_MAX 960		/* 20 ms at 48 kHz */
#define OPUS_MAX 5760		/* 120 ms at 48 kHz, the longest Opus packet */

typedef struct {
	pthread_mutex_t lock;
	int codec, rate, vbr, maxbr, amrmode;
	void *spx, *amr;
	OpusEncoder *opus;
	SpeexBits bits;
} AEnc;

typedef struct {
	pthread_mutex_t lock;
	int codec, rate, outrate;	/* codec of the built state, its PCM rate, the mixer rate (0 = closed) */
	void *spx, *amr;
	OpusDecoder *opus;
	SpeexBits bits;
} ADec;

static AEnc g_aenc = { .lock = PTHREAD_MUTEX_INITIALIZER }, g_senc = { .lock = PTHREAD_MUTEX_INITIALIZER };
static ADec g_adec[256] = { [0 ... 255] = { .lock = PTHREAD_MUTEX_INITIALIZER } };
static int g_micvol = 50;	/* SettingsDialog's 0-100 seek bar; 50 = unity gain, 100 = x2 */

static int codec_rate(int c)
{
	switch (c) {
	case 2: case 5: return 8000;
	case 4: return 32000;
	case 7: return 24000;
	case 8: return 48000;
	case 3: case 6: case 9: return 16000;
	}
	return 0;
}

static void le2s(const uint8_t *b, short *s, int n)
{
	for (int i = 0; i < n; i++)
		s[i] = (short)(b[2 * i] | b[2 * i + 1] << 8);
}

static void s2le(const short *s, uint8_t *b, long bytes)
{
	for (long i = 0; i < bytes; i++)
		b[i] = (uint8_t)(s[i / 2] >> (i & 1 ? 8 : 0));
}

/* n samples to m samples: span average when shrinking, linear interpolation when growing. */
static void resample(const short *s, int n, short *d, int m)
{
	for (int i = 0; i < m; i++) {
		if (n > m) {
			long a = (long)i * n / m, b = (long)(i + 1) * n / m, sum = 0;
			for (long k = a; k < b; k++)
				sum += s[k];
			d[i] = (short)(sum / (b - a));
		} else {
			long p = ((long)i * n << 16) / m;
			int k = (int)(p >> 16), s1 = k + 1 < n ? s[k + 1] : s[k];
			d[i] = (short)(s[k] + (((long)(s1 - s[k]) * (p & 0xffff)) >> 16));
		}
	}
}

static void aenc_stop(AEnc *e)
{
	if (e->spx) {
		speex_encoder_destroy(e->spx);
		speex_bits_destroy(&e->bits);
		e->spx = NULL;
	}
	if (e->opus)
		opus_encoder_destroy(e->opus);
	if (e->amr)
		E_IF_exit(e->amr);
	e->opus = NULL;
	e->amr = NULL;
	e->rate = 0;
}

/* maxbr (StartupParam.m_nSpeexMaxVBR, bit/s) caps Speex VBR, sets the Opus bitrate and picks the AMR-WB mode. */
static int aenc_start(AEnc *e)
{
	static const int amr[9] = { 6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850 };
	int err, on = 1, q = 8, cx = 3;
	float vq = 8;

	if (e->codec >= 2 && e->codec <= 4) {
		if (!(e->spx = speex_encoder_init(speex_lib_get_mode(e->codec - 2))))
			return -1;
		speex_bits_init(&e->bits);
		speex_encoder_ctl(e->spx, SPEEX_SET_COMPLEXITY, &cx);
		if (e->vbr) {
			speex_encoder_ctl(e->spx, SPEEX_SET_VBR, &on);
			speex_encoder_ctl(e->spx, SPEEX_SET_VBR_QUALITY, &vq);
			if (e->maxbr > 0)
				speex_encoder_ctl(e->spx, SPEEX_SET_VBR_MAX_BITRATE, &e->maxbr);
		} else
			speex_encoder_ctl(e->spx, SPEEX_SET_QUALITY, &q);
	} else if (e->codec >= 5 && e->codec <= 8) {
		int br = e->maxbr > 0 ? e->maxbr : 24000;
		if (!(e->opus = opus_encoder_create(codec_rate(e->codec), 1, OPUS_APPLICATION_VOIP, &err)))
			return -1;
		opus_encoder_ctl(e->opus, OPUS_SET_VBR(e->vbr ? 1 : 0));
		opus_encoder_ctl(e->opus, OPUS_SET_BITRATE(br < 6000 ? 6000 : br > 96000 ? 96000 : br));
	} else if (e->codec == 9) {
		for (e->amrmode = 8; e->maxbr > 0 && e->amrmode > 0 && amr[e->amrmode] > e->maxbr; e->amrmode--)
			;
		if (!(e->amr = E_IF_init()))
			return -1;
	} else
		return -1;
	e->rate = codec_rate(e->codec);
	return 0;
}

static jint aenc_init(AEnc *e, int codec, int vbr, int maxbr)
{
	jint r;

	pthread_mutex_lock(&e->lock);
	aenc_stop(e);
	e->codec = codec; e->vbr = vbr; e->maxbr = maxbr;
	if ((r = aenc_start(e)) < 0)
		aenc_stop(e);
	pthread_mutex_unlock(&e->lock);
	return r;
}

static void aenc_close(AEnc *e)
{
	pthread_mutex_lock(&e->lock);
	aenc_stop(e);
	pthread_mutex_unlock(&e->lock);
}

/* One 20 ms frame after the gain (50 = unity); returns the codec frame's bytes (< 256; the caller adds
 * the length byte) or 0, and the 0-100 peak level of the frame in vol[0]. */
static jint aenc_encode(JNIEnv *env, AEnc *e, jbyteArray in, int size, jbyteArray out, jshortArray vol, int gain)
{
	uint8_t b[FRAME_MAX * 2], pkt[256];
	short pcm[FRAME_MAX], lvl;
	long ol = ALEN(out);
	int n, peak = 0, r = 0, cap = ol < 255 ? (int)ol : 255;

	if (size < 0 || size > ALEN(in))
		size = 0;
	n = (size > FRAME_MAX * 2 ? FRAME_MAX * 2 : size) / 2;
	(*env)->GetByteArrayRegion(env, in, 0, n * 2, (jbyte *)b);
	le2s(b, pcm, n);
	for (int i = 0; i < n; i++) {
		int v = pcm[i] * gain / 50;
		pcm[i] = (short)(v > 32767 ? 32767 : v < -32768 ? -32768 : v);
		if (abs(pcm[i]) > peak)
			peak = abs(pcm[i]);
	}
	lvl = (short)(peak > 32767 ? 100 : peak * 100 / 32767);
	if (vol && ALEN(vol) > 0)
		(*env)->SetShortArrayRegion(env, vol, 0, 1, &lvl);
	pthread_mutex_lock(&e->lock);
	if (e->rate && size == e->rate / 50 * 2) {
		if (e->spx) {
			speex_bits_reset(&e->bits);
			speex_encode_int(e->spx, pcm, &e->bits);
			r = speex_bits_nbytes(&e->bits) <= cap ? speex_bits_write(&e->bits, (char *)pkt, cap) : 0;
		} else if (e->opus)
			r = opus_encode(e->opus, pcm, n, pkt, cap);
		else if (e->amr)
			r = E_IF_encode(e->amr, e->amrmode, pcm, pkt, 0);
	}
	pthread_mutex_unlock(&e->lock);
	if (r <= 0 || r > cap)
		return 0;
	(*env)->SetByteArrayRegion(env, out, 0, r, (jbyte *)pkt);
	return r;
}

/* Called as (codec, bVBR, maxVBR bit/s). */
JN(jint, initAudioEncoder)(JNIEnv *env, jclass c, jshort codec, jboolean vbr, jint maxbr)
{
	return aenc_init(&g_aenc, codec, vbr, maxbr);
}

JN(jint, initSoundEncoder)(JNIEnv *env, jclass c, jshort codec, jboolean vbr, jint maxbr)
{
	return aenc_init(&g_senc, codec, vbr, maxbr);
}

JN(void, closeAudioEncoder)(JNIEnv *env, jclass c) { aenc_close(&g_aenc); }
JN(void, closeSoundEncoder)(JNIEnv *env, jclass c) { aenc_close(&g_senc); }

JN(jint, encodeAudioData)(JNIEnv *env, jclass c, jbyteArray in, jshort size, jbyteArray out, jshortArray vol)
{
	return aenc_encode(env, &g_aenc, in, size, out, vol, g_micvol);
}

JN(jint, encodeSoundData)(JNIEnv *env, jclass c, jbyteArray in, jshort size, jbyteArray out, jshortArray vol)
{
	return aenc_encode(env, &g_senc, in, size, out, vol, 50);
}

/* Switches the running mic encoder to another codec (DebugDialog: 3, 6, 9), keeping its VBR settings. */
JN(jint, setAudioCodec)(JNIEnv *env, jclass c, jshort codec)
{
	jint r = 0;

	pthread_mutex_lock(&g_aenc.lock);
	if (g_aenc.rate) {
		aenc_stop(&g_aenc);
		g_aenc.codec = codec;
		if ((r = aenc_start(&g_aenc)) < 0)
			aenc_stop(&g_aenc);
	}
	g_aenc.codec = codec;
	pthread_mutex_unlock(&g_aenc.lock);
	return r;
}

JN(void, setEncodeVolume)(JNIEnv *env, jclass c, jint v)
{
	g_micvol = v < 0 ? 0 : v > 100 ? 100 : v;
}

JN(jint, getEncodeVolume)(JNIEnv *env, jclass c)
{
	return g_micvol;
}

static void adec_stop(ADec *a)
{
	if (a->spx) {
		speex_decoder_destroy(a->spx);
		speex_bits_destroy(&a->bits);
		a->spx = NULL;
	}
	if (a->opus)
		opus_decoder_destroy(a->opus);
	if (a->amr)
		D_IF_exit(a->amr);
	a->opus = NULL;
	a->amr = NULL;
	a->codec = 0;
}

/* State for the codec a packet carries; Opus decodes straight at the mixer rate (48 kHz for 32 kHz). */
static void adec_build(ADec *a, int codec)
{
	int err, on = 1;

	adec_stop(a);
	a->codec = codec;
	a->rate = codec_rate(codec);
	if (codec >= 2 && codec <= 4) {
		if ((a->spx = speex_decoder_init(speex_lib_get_mode(codec - 2)))) {
			speex_bits_init(&a->bits);
			speex_decoder_ctl(a->spx, SPEEX_SET_ENH, &on);
		}
	} else if (codec >= 5 && codec <= 8) {
		a->rate = a->outrate == 32000 ? 48000 : a->outrate;
		a->opus = opus_decoder_create(a->rate, 1, &err);
	} else if (codec == 9)
		a->amr = D_IF_init();
}

/* Called as (codec, index); the output rate is the one the local codec implies (Global.g_nDecSAMPLERATE). */
JN(void, initAudioDecoder)(JNIEnv *env, jclass c, jshort codec, jshort idx)
{
	if (idx < 0 || idx > 255)
		return;
	pthread_mutex_lock(&g_adec[idx].lock);
	g_adec[idx].outrate = codec_rate(codec) ? codec_rate(codec) : 16000;
	adec_build(&g_adec[idx], codec);
	pthread_mutex_unlock(&g_adec[idx].lock);
}

JN(void, closeAudioDecoder)(JNIEnv *env, jclass c, jshort idx)
{
	if (idx < 0 || idx > 255)
		return;
	pthread_mutex_lock(&g_adec[idx].lock);
	adec_stop(&g_adec[idx]);
	g_adec[idx].outrate = 0;
	pthread_mutex_unlock(&g_adec[idx].lock);
}

/* Called as (index, packet codec, frame, len, dst): one 20 ms frame at the mixer rate
 * (g_nMixerBUFSIZE bytes), resampled when the sender's rate differs; 0 when nothing decodes. */
JN(jint, decodeAudioData)(JNIEnv *env, jclass c, jshort idx, jshort codec, jbyteArray src, jshort len, jbyteArray dst)
{
	uint8_t b[FRAME_MAX * 2];
	short pcm[OPUS_MAX], o[FRAME_MAX];
	int n = 0, m = 0;
	ADec *a;

	if (idx < 0 || idx > 255 || len <= 0 || len > (int)sizeof b || len > ALEN(src))
		return -1;
	memset(b, 0, 64);
	(*env)->GetByteArrayRegion(env, src, 0, len, (jbyte *)b);
	a = &g_adec[idx];
	pthread_mutex_lock(&a->lock);
	if (a->outrate) {
		if (codec != a->codec)
			adec_build(a, codec);
		m = a->outrate / 50;
		if (a->spx) {
			speex_bits_read_from(&a->bits, (char *)b, len);
			n = speex_decode_int(a->spx, &a->bits, pcm) == 0 ? a->rate / 50 : 0;
		} else if (a->opus)
			n = opus_decode(a->opus, b, len, pcm, OPUS_MAX, 0);
		else if (a->amr) {
			D_IF_decode(a->amr, b, pcm, _good_frame);
			n = 320;
		}
		if (n <= 0 || (long)n * a->outrate != (long)m * a->rate || ALEN(dst) < 2L * m)
			m = 0;
		else
			resample(pcm, n, o, m);
	}
	pthread_mutex_unlock(&a->lock);
	if (m > 0) {
		s2le(o, b, 2L * m);
		(*env)->SetByteArrayRegion(env, dst, 0, 2 * m, (jbyte *)b);
	}
	return 2 * m;
}

/* PCM16 mono from srcRate to dstRate; returns len * dstRate / srcRate bytes or -1 if it does not fit. */
JN(jint, resampleAudio)(JNIEnv *env, jclass c, jbyteArray src, jint len, jint srate, jbyteArray dst, jint cap, jint drate)
{
	long out, n, m;
	uint8_t *b;
	short *s;

	if (len <= 1 || srate <= 0 || drate <= 0 || len > ALEN(src))
		return -1;
	out = (long)len * drate / srate;
	n = len / 2;
	m = (out + 1) / 2;
	if (out <= 0 || out > cap || out > ALEN(dst) || !(b = malloc(len > 2 * m ? len : 2 * m)))
		return -1;
	if (!(s = malloc(sizeof(short) * (n + m)))) {
		free(b);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, src, 0, (jsize)(2 * n), (jbyte *)b);
	le2s(b, s, (int)n);
	resample(s, (int)n, s + n, (int)m);
	s2le(s + n, b, out);
	(*env)->SetByteArrayRegion(env, dst, 0, (jsize)out, (jbyte *)b);
	free(s);
	free(b);
	return (jint)out;
}
