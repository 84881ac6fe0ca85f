/*
 * Gives the device files with media tracks, a media store, codecs, a muxer and a recorded screen.
 * file() copies a file to external storage, registers the Store provider with the first file, and
 * reads the file's QuickTime boxes into Robolectric extractor tracks, each raw track with a Raw
 * decoder. s_Files is shared: a file's store id is its index plus one, used by picked() and
 * Store.query. encoders() registers pass-through encoders; screen(), called on every host round,
 * feeds the drawn screen into the recorder's video encoder. DeviceMuxer writes the encoded samples
 * back into a QuickTime file built with box(), and boxes() reads such files.
 */
package com.selvevo.VideoOffice.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.ScreenRecorder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's media for the host: files on its storage with their media tracks (told to Robolectric's
 * MediaExtractor; DeviceExtractor gives the samples' times and seeks) and its media store (what the video picker gives
 * back, Hand.pick), its media codecs (told to Robolectric's MediaCodec), and the screen a screen recording
 * mirrors into its encoder.
 * The device decodes QuickTime/MP4 files of raw video (yuyv 'yuvs') and PCM audio ('sowt'); its encoders
 * pass their input through (their output format says so), and its muxer writes such files: the screen's pixels
 * as the host's Bitmap holds them ('BGRA') and PCM audio.
 */
public final class Media {
	/**
	 * The files put on the device; the position in this list plus one is the store id.
	 */
	private static final List<File> s_Files = new ArrayList<>();
	/**
	 * Real time before which screen() sends no further frame.
	 */
	private static long s_nNextFrame = 0;
	/**
	 * Pixel hash of the last frame sent to the encoder.
	 */
	private static int s_nScreenHash = 0;
	private static Object s_App;	// the test's application: the framework's state (store, tracks, codecs) lasts as long as it

	private Media() { }

	/** Puts a file on the device's storage and in its media store, its tracks known to the extractor; returns the copy. */
	public static File file(String path) throws Exception {
		File src = new File(path), f = new File(Environment.getExternalStorageDirectory(), src.getName());
		// A new application object starts over: the list is cleared, so ids start at 1 again and
		// the provider is registered anew.
		if (s_App != RuntimeEnvironment.getApplication()) { s_Files.clear(); s_App = RuntimeEnvironment.getApplication(); }
		// A file with the same name is copied only once: the copy already there is returned, and
		// its tracks are not read again.
		if (s_Files.contains(f)) return f;
		Files.copy(src.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The provider is registered only with the first file.
		if (s_Files.isEmpty()) Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
		s_Files.add(f);
		tracks(f);
		return f;
	}

	/** What the video picker gives back for a file: its entry in the media store. */
	public static Intent picked(String path) throws Exception {
		File f = file(path);
		// For example, the first file put becomes id 1 under the external video URI.
		return new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, s_Files.indexOf(f) + 1));
	}

	/** Once the screen capture is allowed (ScreenCapture), the device's encoders record the screen (at its own size) and the sound. */
	static void encoders(View root) {
		int w = root.getWidth(), h = root.getHeight();
		// Buffers hold one ARGB_8888 screen (4 bytes a pixel); for example, 720x1280 gives
		// 3,686,400 bytes. The output format says raw video at the screen's size.
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new CodecConfig(w * h * 4, w * h * 4, new Through(MediaFormat.MIMETYPE_VIDEO_RAW, w, h)));
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new CodecConfig(16384, 16384, new Through(MediaFormat.MIMETYPE_AUDIO_RAW, 0, 0)));
	}

	/** While the app records the screen, its encoder gets the screen whenever it changes (at most 15 a second, at least one). */
	public static void screen(View root) throws Exception {
		ScreenRecorder r = Global.g_pScreenRecorder;
		long now = System.currentTimeMillis();
		// Nothing is sent unless a recording runs, the frame time has come and the root has a
		// width.
		if (r == null || !r.IsRecording() || now < s_nNextFrame || root.getWidth() <= 0) return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		int[] px = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		int hash = Arrays.hashCode(px);
		// An unchanged screen is still sent once 1000 ms have passed beyond the earliest frame
		// time, so about every 1066 ms at most.
		if (hash == s_nScreenHash && now < s_nNextFrame + 1000) return;
		// Robolectric's MediaCodec has no input surface: the mirrored screen goes in as the encoder's input.
		Field f = ScreenRecorder.class.getDeclaredField("m_VideoEncoder");
		f.setAccessible(true);
		MediaCodec enc = (MediaCodec) f.get(r);
		// Waits for no input buffer; if none is free the frame is dropped, and since the timing is
		// not updated, the next round tries again.
		int i = enc == null ? -1 : enc.dequeueInputBuffer(0);
		if (i < 0) return;
		ByteBuffer in = enc.getInputBuffer(i);
		in.clear();
		// Copying advances the position by the pixel bytes, which then gives the queued size.
		bmp.copyPixelsToBuffer(in);
		// The time is in microseconds, and every frame is marked a key frame.
		enc.queueInputBuffer(i, 0, in.position(), System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
		s_nScreenHash = hash;
		// 1000 / 15 is 66 ms in integer division.
		s_nNextFrame = now + 1000 / 15;
	}

	/** Reads the tracks of a QuickTime/MP4 file (one that starts with its ftyp box) and tells the extractor of them, with a decoder for each. */
	private static void tracks(File f) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
		// The first box's type is read at bytes 4 to 7; a file that is shorter or of another type
		// gets no tracks.
		if (b.limit() < 8 || !text(b, 4).equals("ftyp")) return;	// a plain file: no tracks
		for (int[] trak : boxes(b, 0, b.limit(), "moov", "trak")) {
			int[] stbl = boxes(b, trak[0], trak[1], "mdia", "minf", "stbl").get(0);
			// boxes gives content starts, and .get(0) throws if a track lacks one of these boxes.
			int mdhd = boxes(b, trak[0], trak[1], "mdia", "mdhd").get(0)[0], hdlr = boxes(b, trak[0], trak[1], "mdia", "hdlr").get(0)[0];
			int stsd = boxes(b, stbl[0], stbl[1], "stsd").get(0)[0], stsz = boxes(b, stbl[0], stbl[1], "stsz").get(0)[0];
			int stsc = boxes(b, stbl[0], stbl[1], "stsc").get(0)[0], stco = boxes(b, stbl[0], stbl[1], "stco").get(0)[0];
			// In ISO base media boxes, hdlr's handler type follows 4 bytes of version/flags and 4
			// pre-defined bytes. stsd's first entry has its format four bytes into the entry,
			// after the 8-byte header and the entry's size.
			String type = text(b, hdlr + 8), fourcc = text(b, stsd + 12);
			MediaFormat fmt;
			if (type.equals("vide")) {
				// In the visual sample entry, width and height sit 32 and 34 bytes past the
				// entry's start (stsd + 8).
				int w = b.getShort(stsd + 40), h = b.getShort(stsd + 42);
				fmt = MediaFormat.createVideoFormat(fourcc.equals("yuvs") ? MediaFormat.MIMETYPE_VIDEO_RAW : "video/x-" + fourcc, w, h);
			} else if (type.equals("soun")) {
				// In the sound sample entry, the channel count is at stsd + 32 and the 16.16
				// sample rate at stsd + 40; >>> 16 keeps its integer part.
				fmt = MediaFormat.createAudioFormat(fourcc.equals("sowt") ? MediaFormat.MIMETYPE_AUDIO_RAW : "audio/x-" + fourcc, b.getInt(stsd + 40) >>> 16, b.getShort(stsd + 32));
			} else continue;
			// mdhd version 0 has the timescale at +12 and an unsigned duration at +16. For
			// example, timescale 600 and duration 3000 give 5,000,000 us.
			fmt.setLong(MediaFormat.KEY_DURATION, (b.getInt(mdhd + 16) & 0xFFFFFFFFL) * 1000000 / b.getInt(mdhd + 12));
			// The samples, chunk by chunk: stsc gives the samples of each chunk, stsz their sizes, stco where the chunk is.
			java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
			// stsz has a common sample size at +4 (0 means a table from +12); stsc and stco have
			// their entry counts at +4.
			int size = b.getInt(stsz + 4), entries = b.getInt(stsc + 4), n = 0;
			for (int c = 0, e = 0; c < b.getInt(stco + 4); c++) {
				// Moves to the next stsc entry once the 1-based chunk number reaches its first
				// chunk. For example, entries {1, 10} and {3, 5} give 10 samples for chunks 1 and
				// 2 and 5 samples from chunk 3 on.
				if (e + 1 < entries && b.getInt(stsc + 8 + 12 * (e + 1)) <= c + 1) e++;
				for (int k = 0, o = b.getInt(stco + 8 + 4 * c); k < b.getInt(stsc + 12 + 12 * e); k++, n++) {
					// A non-zero common size means every sample has that size.
					int len = size != 0 ? size : b.getInt(stsz + 12 + 4 * n);
					data.write(b.array(), o, len);
					o += len;
				}
			}
			// A track's samples go to the extractor as one array, in file order.
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getAbsolutePath()), fmt, data.toByteArray());
			// Only raw tracks get a decoder from the device.
			if (!fmt.getString(MediaFormat.KEY_MIME).endsWith("/raw")) continue;
			// The decoder's pace is the track's bytes per second of its duration; for example,
			// 2,000,000 bytes over 2,000,000 us give 1,000,000 bytes a second.
			int w = type.equals("vide") ? fmt.getInteger(MediaFormat.KEY_WIDTH) : 0, h = w > 0 ? fmt.getInteger(MediaFormat.KEY_HEIGHT) : 0;
			// Robolectric's extractor reads an input buffer full: a raw video decoder's holds one frame of the file.
			ShadowMediaCodec.addDecoder(fmt.getString(MediaFormat.KEY_MIME), new CodecConfig(w > 0 ? w * h * 2 : 4096, w > 0 ? w * h * 3 / 2 : 4096,
					new Raw(w, h, data.size() * 1000000L / fmt.getLong(MediaFormat.KEY_DURATION))));
		}
	}

	/** The contents {start, end} of the boxes on the path inside [s, e). */
	private static List<int[]> boxes(ByteBuffer b, int s, int e, String... path) {
		List<int[]> r = new ArrayList<>();
		for (int o = s, end; o + 8 <= e; o = end) {
			// Size at o, type at o + 4, content from o + 8; a size of 0 makes the box run to the
			// end of the range.
			end = b.getInt(o) == 0 ? e : o + b.getInt(o);
			// A box of another type is stepped over whole.
			if (!text(b, o + 4).equals(path[0])) continue;
			// At the path's last type the content range is kept; otherwise the search goes into
			// the box.
			if (path.length == 1) r.add(new int[] { o + 8, end });
			else r.addAll(boxes(b, o + 8, end, Arrays.copyOfRange(path, 1, path.length)));
		}
		return r;
	}

	private static String text(ByteBuffer b, int o) {
		// ISO-8859-1 maps each byte to one character, so any four bytes compare as a four-letter
		// type.
		return new String(b.array(), o, 4, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The raw decoders: yuyv frames in, semi-planar YUV 4:2:0 (NV12) out (w > 0), or PCM through. Robolectric's
	 * codecs take no time, so the decoder keeps the file's pace: a frame comes out when its time has come, a piece
	 * of sound once it has played, as a sound card takes it, so the sample time the app reads next (the clock its
	 * video waits for) is never ahead (in real time: Robolectric's SystemClock.sleep only moves its clock).
	 */
	private static final class Raw implements CodecConfig.Codec {
		private final int w, h;
		private final long m_nBytesPerSec;
		/**
		 * m_nStart is the real time of the first piece; m_nBytes counts the input bytes taken
		 * since configure.
		 */
		private long m_nStart, m_nBytes;

		Raw(int w, int h, long nBytesPerSec) { this.w = w; this.h = h; m_nBytesPerSec = nBytesPerSec; }

		@Override
		public void process(ByteBuffer in, ByteBuffer out) {
			int n = in.remaining();
			// Audio goes through unchanged.
			if (w == 0) out.put(in);
			else if (n >= w * h * 2) {
				int s = in.position(), ys = w * h;
				for (int y = 0; y < h; y++)
					for (int x = 0; x < w; x += 2) {
						// Each 4 input bytes, Y0 U Y1 V, cover two pixels. Both Y values go to the
						// Y plane, and even rows also write U and V into the interleaved plane
						// after it. For example, with w = h = 4 (ys = 16), row 2 at x = 2 puts its
						// chroma at 22 and 23.
						int p = s + (y * w + x) * 2, c = ys + (y / 2) * w + x;
						out.put(y * w + x, in.get(p)).put(y * w + x + 1, in.get(p + 2));
						if (y % 2 == 0) out.put(c, in.get(p + 1)).put(c + 1, in.get(p + 3));
					}
				// Absolute puts do not move the position, so it is set to the frame's length,
				// w*h*3/2.
				out.position(ys * 3 / 2);
			}
			if (m_nBytes == 0) m_nStart = System.currentTimeMillis();	// the file's pace from its first piece on
			// A video frame waits until the time of the bytes before it; audio waits until its own
			// piece has played. For example, at 1,000,000 bytes a second, the first 4096 audio
			// bytes return about 4 ms after the start.
			long wait = m_nStart + (m_nBytes + (w == 0 ? n : 0)) * 1000 / m_nBytesPerSec - System.currentTimeMillis();
			m_nBytes += n;
			try {
				// The sleep is real, on the thread that calls the codec.
				if (wait > 0) Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
			// The app reads the output as YUV 4:2:0 semi-planar; resetting m_nBytes restarts the
			// pace at each configure.
			if (w > 0) format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			m_nBytes = 0;
		}
	}

	/** The device's extractor: a sample's time is where it lies in its track (the file's samples keep an even pace). */
	@Implements(MediaExtractor.class)
	public static class DeviceExtractor extends ShadowMediaExtractor {
		@Implementation
		protected long getSampleTime() throws Exception {
			// selectedTrackIndex, trackSampleReadPositions, tracks and sampleData are fields of
			// Robolectric's extractor shadow, read by reflection under these names.
			int t = (int) field(this, "selectedTrackIndex");
			if (t < 0) return -1;
			int pos = ((int[]) field(this, "trackSampleReadPositions"))[t], len = length(t);
			// The time is the byte position times the duration over the track's length. For
			// example, 500,000 of 1,000,000 bytes over 10 s give 5,000,000 us; at the end it is
			// -1.
			return pos < len ? pos * getTrackFormat(t).getLong(MediaFormat.KEY_DURATION) / len : -1;
		}

		/** Moves the selected track to the whole sample (raw video: frame) at the time; every one is a sync sample. */
		@Implementation
		protected void seekTo(long timeUs, int mode) throws Exception {
			int t = (int) field(this, "selectedTrackIndex");
			if (t < 0) return;
			MediaFormat f = getTrackFormat(t);
			int len = length(t);
			// A unit is one frame (w*h*2 bytes) for video or one sample of 16-bit channels for
			// audio; the position is rounded down to a whole unit and kept within the track.
			long unit = f.containsKey(MediaFormat.KEY_WIDTH) ? f.getInteger(MediaFormat.KEY_WIDTH) * f.getInteger(MediaFormat.KEY_HEIGHT) * 2 : f.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
			((int[]) field(this, "trackSampleReadPositions"))[t] = (int) Math.min(len, timeUs * len / f.getLong(MediaFormat.KEY_DURATION) / unit * unit);
		}

		/** The bytes of the track's samples. */
		private int length(int t) throws Exception {
			return ((byte[]) field(((List<?>) field(this, "tracks")).get(t), "sampleData")).length;
		}

		private static Object field(Object o, String name) throws Exception {
			// The shadow's own fields are declared on ShadowMediaExtractor, not on this subclass.
			Field f = (o instanceof ShadowMediaExtractor ? ShadowMediaExtractor.class : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		}
	}

	/** A pass-through encoder: its output format tells what comes out, raw (for video, the screen's size). */
	private static final class Through implements CodecConfig.Codec {
		private final String m_strMime;
		private final int w, h;

		Through(String mime, int w, int h) { m_strMime = mime; this.w = w; this.h = h; }

		@Override
		public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }

		@Override
		public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
			// The output format's mime says raw; only video gets the screen's width and height.
			format.setString(MediaFormat.KEY_MIME, m_strMime);
			if (w > 0) { format.setInteger(MediaFormat.KEY_WIDTH, w); format.setInteger(MediaFormat.KEY_HEIGHT, h); }
		}
	}

	/** The device's muxer: the samples go into the file as they come, its index (moov) is written on stop. */
	@Implements(MediaMuxer.class)
	public static class DeviceMuxer {
		private RandomAccessFile m_File;
		/**
		 * File offset of the mdat header, whose size stop() writes in.
		 */
		private long m_nMdat;
		private final List<MediaFormat> m_Formats = new ArrayList<>();
		private final List<List<long[]>> m_Samples = new ArrayList<>();	// {offset, size, time us} of each track's samples

		@Implementation
		protected void __constructor__(String path, int format) throws IOException {
			m_File = new RandomAccessFile(path, "rw");
			// Empties a file that already exists.
			m_File.setLength(0);
			m_File.write(box("ftyp", "qt  ", 0x200, "qt  "));
			m_nMdat = m_File.getFilePointer();
			// An mdat header with size 8 for now; the samples follow it directly.
			m_File.write(box("mdat"));
		}

		@Implementation
		protected synchronized int addTrack(MediaFormat format) {
			m_Formats.add(format);
			m_Samples.add(new ArrayList<>());
			// A track's index is its position in the order of addTrack calls.
			return m_Formats.size() - 1;
		}

		@Implementation
		protected void start() { }

		@Implementation
		protected synchronized void writeSampleData(int track, ByteBuffer buf, MediaCodec.BufferInfo info) throws IOException {
			byte[] b = new byte[info.size];
			// A duplicate, so the caller's buffer keeps its position; info.size bytes are read
			// from info.offset.
			buf.duplicate().position(info.offset).get(b);
			// The sample's file offset is taken before it is written.
			m_Samples.get(track).add(new long[] { m_File.getFilePointer(), b.length, info.presentationTimeUs });
			m_File.write(b);
		}

		@Implementation
		protected synchronized void stop() throws IOException {
			// The end of the samples is the end of mdat; moov goes after it.
			long end = m_File.getFilePointer();
			ByteArrayOutputStream traks = new ByteArrayOutputStream();
			int ms = 0;
			for (int i = 0; i < m_Formats.size(); i++) {
				MediaFormat f = m_Formats.get(i);
				List<long[]> l = m_Samples.get(i);
				boolean video = f.getString(MediaFormat.KEY_MIME).startsWith("video/");
				// The video timescale is in microseconds; the audio timescale is the sample rate.
				int rate = video ? 1000000 : f.getInteger(MediaFormat.KEY_SAMPLE_RATE), ch = video ? 0 : f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
				ByteArrayOutputStream stts = new ByteArrayOutputStream(), stsc = new ByteArrayOutputStream(), stsz = new ByteArrayOutputStream(), stco = new ByteArrayOutputStream();
				long n = 0;
				for (int k = 0; k < l.size(); k++) {
					long[] s = l.get(k);
					stco.write(box(null, (int) s[0]));
					if (video) {
						// A video sample lasts until the next one's time; the last lasts 66000 us.
						// For example, times 0, 66666 and 133333 give 66666, 66667 and 66000.
						long next = k + 1 < l.size() ? l.get(k + 1)[2] : s[2] + 66000;
						stts.write(box(null, 1, (int) (next - s[2])));
						stsz.write(box(null, (int) s[1]));
						n += next - s[2];
					} else {
						// Each audio write is a chunk of its own, with 16-bit samples: 4096 bytes
						// in stereo make 1024 samples.
						stsc.write(box(null, k + 1, (int) s[1] / 2 / ch, 1));
						n += s[1] / 2 / ch;
					}
				}
				// Audio needs a single stts entry (n samples of duration 1); video needs a single
				// stsc entry (one sample per chunk).
				if (!video) stts.write(box(null, (int) n, 1));
				else stsc.write(box(null, 1, 1, 1));
				// The duration in milliseconds, the movie's timescale; for example, 48000 audio
				// samples at 48000 Hz give 1000.
				int dur = (int) (n * 1000 / rate), w = video ? f.getInteger(MediaFormat.KEY_WIDTH) : 0, h = video ? f.getInteger(MediaFormat.KEY_HEIGHT) : 0;
				ms = Math.max(ms, dur);
				byte[] entry = video ? box("BGRA", new byte[6], (short) 1, new byte[16], (short) w, (short) h, 0x480000, 0x480000, 0, (short) 1, new byte[32], (short) 32, (short) -1)
						: box("sowt", new byte[6], (short) 1, new byte[8], (short) ch, (short) 16, 0, rate << 16);
				// Video sizes come from the table (common size 0); audio has a common size of 2*ch
				// bytes over n samples.
				byte[] stbl = box("stbl", box("stsd", 0, 1, entry), box("stts", 0, video ? l.size() : 1, stts.toByteArray()),
						box("stsc", 0, video ? 1 : l.size(), stsc.toByteArray()), box("stsz", 0, video ? 0 : 2 * ch, video ? l.size() : (int) n, stsz.toByteArray()),
						box("stco", 0, l.size(), stco.toByteArray()));
				byte[] minf = box("minf", video ? box("vmhd", 1, new byte[8]) : box("smhd", 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl);
				traks.write(box("trak", box("tkhd", 3, 0, 0, i + 1, 0, dur, new byte[8], 0, video ? 0 : 0x1000000, MATRIX, w << 16, h << 16),
						box("mdia", box("mdhd", 0, 0, 0, rate, (int) n, (short) 0x55C4, (short) 0), box("hdlr", 0, 0, video ? "vide" : "soun", new byte[13]), minf)));
			}
			// mvhd's timescale is 1000 with the longest track's duration, and the next track id is
			// the track count plus one.
			m_File.write(box("moov", box("mvhd", 0, 0, 0, 1000, ms, 0x10000, (short) 0x100, new byte[10], MATRIX, new byte[24], m_Formats.size() + 1), traks.toByteArray()));
			// The mdat size covers its header and all samples, from m_nMdat to end.
			m_File.seek(m_nMdat);
			m_File.writeInt((int) (end - m_nMdat));
			m_File.close();
		}

		@Implementation
		protected void release() { }
	}

	/**
	 * The unity transformation matrix used in tkhd and mvhd.
	 */
	private static final byte[] MATRIX = box(null, 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);

	/** A box of that type (none: just the contents) of ints, shorts, byte arrays and four-letter texts. */
	private static byte[] box(String type, Object... parts) {
		// Eight header bytes, plus the parts: arrays by length, Shorts 2 bytes, Integers and
		// Strings 4, so texts must be four letters.
		ByteBuffer b = ByteBuffer.allocate(8 + Arrays.stream(parts).mapToInt(p -> p instanceof byte[] ? ((byte[]) p).length : p instanceof Short ? 2 : 4).sum());
		if (type != null) b.putInt(b.capacity()).put(type.getBytes(StandardCharsets.ISO_8859_1));
		for (Object p : parts)
			if (p instanceof byte[]) b.put((byte[]) p);
			else if (p instanceof Short) b.putShort((Short) p);
			else if (p instanceof Integer) b.putInt((Integer) p);
			else b.put(((String) p).getBytes(StandardCharsets.ISO_8859_1));
		// Without a type the 8 header bytes stay unused, and the copy drops them.
		return Arrays.copyOf(b.array(), b.position());
	}

	/** The device's media store: the files put on the device, by id. */
	public static final class Store extends ContentProvider {
		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME });
			// The id is the URI's last segment; an id outside 1 to the file count gives an empty
			// cursor.
			int id = (int) ContentUris.parseId(uri);
			if (id >= 1 && id <= s_Files.size()) c.addRow(new Object[] { id, s_Files.get(id - 1).getAbsolutePath(), s_Files.get(id - 1).getName() });
			return c;
		}

		@Override public String getType(Uri uri) { return "video/mp4"; }
		@Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("read-only"); }
		@Override public int delete(Uri uri, String s, String[] a) { throw new UnsupportedOperationException("read-only"); }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new UnsupportedOperationException("read-only"); }
	}
}
