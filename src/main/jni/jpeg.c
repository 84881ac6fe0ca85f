/* libvideooffice JPEG part: jpegCompress, RGB32 (bytes R,G,B,A) to a baseline JFIF through libjpeg with
 * its defaults (standard Huffman tables, 4:2:0), so the header is the 623 bytes the desktop-share
 * viewers keep for each quality (DesktopShare/JpegHeader_*) and the sharer can leave it out. */
#include <stdio.h>
#include <stdlib.h>
#include <jpeglib.h>
#include "vo.h"

#define JPEG_QUALITY 50	/* the quality MyDesktopSharing announces in its tile headers */

/* Returns the JPEG size written to dst, or -1 (bad size, src too short, dst too small). */
JN(jint, jpegCompress)(JNIEnv *env, jclass c, jbyteArray src, jint w, jint h, jbyteArray dst)
{
	struct jpeg_compress_struct ci;
	struct jpeg_error_mgr err;
	unsigned char *out = NULL;
	unsigned long size = 0;
	jint n = -1;

	if (w <= 0 || h <= 0 || w > 65500 || h > 65500 || ALEN(src) < 4L * w * h)
		return -1;
	ci.err = jpeg_std_error(&err);
	jpeg_create_compress(&ci);
	jpeg_mem_dest(&ci, &out, &size);
	ci.image_width = w;
	ci.image_height = h;
	ci.input_components = 4;
	ci.in_color_space = JCS_EXT_RGBX;
	jpeg_set_defaults(&ci);
	jpeg_set_quality(&ci, JPEG_QUALITY, TRUE);
	jpeg_start_compress(&ci, TRUE);
	uint8_t *s = CRIT(src);
	while (ci.next_scanline < ci.image_height) {
		JSAMPROW row = s + 4L * w * ci.next_scanline;
		jpeg_write_scanlines(&ci, &row, 1);
	}
	UNCRIT(src, s);
	jpeg_finish_compress(&ci);
	jpeg_destroy_compress(&ci);
	if ((long)size <= ALEN(dst)) {
		n = (jint)size;
		(*env)->SetByteArrayRegion(env, dst, 0, n, (const jbyte *)out);
	}
	free(out);
	return n;
}
