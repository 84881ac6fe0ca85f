/*
 * Static helpers for an Android video app: HTTP GET fetches and URL query building, %-style string
 * escaping, byte-order packing of integers, NV21/YUV420 frame conversion and rotation, bitmap
 * loading, resizing and saving, screen capture, localized view text, reflective resource lookup
 * and lenient parsing. Many helpers get the main activity from Global and return 0, null, false or
 * an empty string when it is absent. Most failures are caught and printed, and the caller sees
 * them only as one of those default results. The two screen-capture methods share one static
 * counter, so screenshot numbers keep rising across calls to either method.
 */
package com.selvevo.VideoOffice.Common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Utility {

	/**
	 * Number for the next screenshot file name, formatted to three digits ("screenshot_001.jpg");
	 * screenCapture advances it on every attempt that gets past the decor view, screenCapture2
	 * only after a successful decode.
	 */
	private static int m_nCaptureCount = 1;
	
	/**
	 * Returns the response body of a GET, or null when the final status is not 200 or any
	 * exception occurs. Connect timeout is 5 s and read timeout 10 s. At most one 301, 302 or 303
	 * redirect is followed.
	 */
	public static String getHttpConnect(String url) {
		String strRet = null;
		
		try {
			HttpURLConnection httpConn = null;
			URL uri = new URL(url);
			
			// For https the process-wide default SSL socket factory is replaced first, so this
			// connection and every later HttpsURLConnection use it.
			if ( uri.getProtocol().toLowerCase().equals("https") ) {
				HttpsTrustAllHosts();
				HttpsURLConnection https = (HttpsURLConnection) uri.openConnection();
				httpConn = https;
			} else {
				httpConn = (HttpURLConnection) uri.openConnection();
			}
			
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(10000);
			httpConn.setRequestMethod("GET");
			httpConn.setDoInput(true);
			httpConn.connect();
			
			int nResponse = httpConn.getResponseCode();
			// A redirect whose target redirects again leaves a non-200 code here, so the method
			// returns null.
			if ( nResponse != HttpsURLConnection.HTTP_OK ) {
				if ( nResponse == HttpURLConnection.HTTP_MOVED_TEMP || nResponse == HttpURLConnection.HTTP_MOVED_PERM || nResponse == HttpURLConnection.HTTP_SEE_OTHER ) {
					
					// Without a Location header the URL constructor throws, which ends in the
					// catch and a null result.
					String strRedirectURL = httpConn.getHeaderField("Location");
					URL uriNew = new URL(strRedirectURL);
					if ( uriNew.getProtocol().toLowerCase().equals("https") ) {
						HttpsTrustAllHosts();
						HttpsURLConnection https = (HttpsURLConnection) uriNew.openConnection();
					} else {
						httpConn = (HttpURLConnection) uriNew.openConnection();
					}
					
					// The redirect request goes out on the connection opened here, with the same
					// timeouts and method as the first one.
					httpConn = (HttpURLConnection) uriNew.openConnection();
					httpConn.setConnectTimeout(5000);
					httpConn.setReadTimeout(10000);
					httpConn.setRequestMethod("GET");
					httpConn.setDoInput(true);
					httpConn.connect();
					
					nResponse = httpConn.getResponseCode();
				}
			}
			
			if ( nResponse == HttpsURLConnection.HTTP_OK ) {
				BufferedReader reader = null;
				// No charset is given, so the body is decoded with the platform default charset.
				reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));  
				StringBuilder sb = new StringBuilder();
				
				// readLine drops line terminators and the lines are joined with nothing between
				// them, so a body "a\nb" comes back as "ab".
				while ( true ) {
					String line = reader.readLine();
					if ( line == null )
						break;
					
					sb.append(line);
				}
				
				reader.close();
				strRet = sb.toString();
			}
			
			httpConn.disconnect();
		} catch ( Exception ex ) { ex.printStackTrace(); }
		
		return strRet;
	}


	/**
	 * Opens the connection with default settings (no timeouts set here) and returns a buffered
	 * stream of the body, or null on failure. The caller owns the stream and must close it.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) (new URL(url).openConnection());
			content = new BufferedInputStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Reads the whole body as UTF-8 and joins lines without separators. When the fetch fails, the
	 * null stream makes the InputStreamReader constructor throw outside the try, so the exception
	 * reaches the caller.
	 */
	public static String getStringFromUrl(String url) throws UnsupportedEncodingException {
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(getInputStreamFromUrl(url), "UTF-8"));
		StringBuffer data = new StringBuffer();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				data.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	/**
	 * Builds "k1=v1&k2=v2", with each key and value URL-encoded as UTF-8, so {"a": "x y"} gives
	 * "a=x+y" and an empty map gives "". Pairs come out in the map's iteration order. A null key
	 * or value makes URLEncoder throw, and that exception is not caught here.
	 */
	public static String getURLQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		boolean bFirst = true;
		
		for ( String strKey : params.keySet() ) {
			String strValue = params.get(strKey);
			if ( bFirst )
				bFirst = false;
			else
				sb.append("&");
			
			try {
				sb.append(URLEncoder.encode(strKey, "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(strValue, "UTF-8"));
			} catch (UnsupportedEncodingException e) { e.printStackTrace(); }
		}
		
		return sb.toString();
	}


	/**
	 * Builds a TLS context from the default trust managers (the factory is initialised with a null
	 * key store) and a new SecureRandom, then installs its socket factory as the default for all
	 * later HttpsURLConnections. If a step throws, the existing default stays in place.
	 */
	@SuppressLint("TrulyRandom")
	public static void HttpsTrustAllHosts() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((java.security.KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, tmf.getTrustManagers(), new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch ( Exception e ) {e.printStackTrace();}
	}

	/**
	 * pData[0] is the least significant byte and pData[3] the most. Each byte is widened to long
	 * before shifting, so the result is never negative: {0x01,0,0,0x80} gives 2147483649.
	 */
	public static long getBigEndianDWORD(byte[] pData) {
		return ( ((long) (pData[3] & 0xff)) << 24 ) +
			   ( ((long) (pData[2] & 0xff)) << 16 ) + 
			   ( ((long) (pData[1] & 0xff)) << 8  ) + 
			   ( ((long) (pData[0] & 0xff)) << 0  );
	}
	
	/**
	 * Same as above, starting at nIndex; the array must hold nIndex+3.
	 */
	public static long getBigEndianDWORD(byte[] pData, int nIndex) {
		return ( ((long) (pData[  3+nIndex] & 0xff)) << 24 ) +
			   ( ((long) (pData[  2+nIndex] & 0xff)) << 16 ) + 
			   ( ((long) (pData[  1+nIndex] & 0xff)) << 8  ) + 
			   ( ((long) (pData[  0+nIndex] & 0xff)) << 0  );
	}

	/**
	 * Same byte order as getBigEndianDWORD, but in an int, so a top byte of 0x80 or more gives a
	 * negative value: {0x01,0,0,0x80} gives -2147483647.
	 */
	public static int getBigEndian(byte[] pData) {
		return ( (pData[3] & 0xff) << 24 ) +
			   ( (pData[2] & 0xff) << 16 ) + 
			   ( (pData[1] & 0xff) << 8  ) + 
			   ( (pData[0] & 0xff) << 0  );
	}
	
	public static int getBigEndian(byte[] pData, int nIndex) {
		return ( (pData[  3+nIndex] & 0xff) << 24 ) +
			   ( (pData[  2+nIndex] & 0xff) << 16 ) + 
			   ( (pData[  1+nIndex] & 0xff) << 8  ) + 
			   ( (pData[  0+nIndex] & 0xff) << 0  );
	}

	/**
	 * pData[0] is the low byte, so {0x34,0x12} gives 0x1234 (4660); the result is always 0..65535.
	 */
	public static int getBigEndianWORD(byte[] pData) {
		return ( (pData[1] & 0xff) << 8  ) + 
			   ( (pData[0] & 0xff) << 0  );
	}
	
	/**
	 * Reads the int's bits as unsigned: -1 becomes 4294967295.
	 */
	public static long unsigned32(int v)
	{
		return ((long)v) & 0xffffffffL;
	}
	
	/**
	 * -1 becomes 65535.
	 */
	public static int unsigned16(short v)
	{
		return ((int) v) & 0xffff;
	}
	
	/**
	 * Writes the low byte first, the reverse of getBigEndian: 0x12345678 gives
	 * {0x78,0x56,0x34,0x12}.
	 */
	public static void getLittleEndian(int nData, byte[] pData) {
		pData[3] = (byte) ((nData >> 24) & 0xff);
		pData[2] = (byte) ((nData >> 16) & 0xff);
		pData[1] = (byte) ((nData >>  8) & 0xff);
		pData[0] = (byte) ((nData >>  0) & 0xff);
	}

	public static void getLittleEndian(int nData, byte[] pData, int nIndex) {
		pData[  3+nIndex] = (byte) ((nData >> 24) & 0xff);
		pData[  2+nIndex] = (byte) ((nData >> 16) & 0xff);
		pData[  1+nIndex] = (byte) ((nData >>  8) & 0xff);
		pData[  0+nIndex] = (byte) ((nData >>  0) & 0xff);
	}
	
	/**
	 * Eight bytes from nIndex, low byte first; the array must hold nIndex+7. Each byte is masked,
	 * so the sign extension from >> does not reach the output.
	 */
	public static void getLittleEndian(long nData, byte[] pData, int nIndex) {
		pData[  7+nIndex] = (byte) ((nData >> 56) & 0xff);
		pData[  6+nIndex] = (byte) ((nData >> 48) & 0xff);
		pData[  5+nIndex] = (byte) ((nData >> 40) & 0xff);
		pData[  4+nIndex] = (byte) ((nData >> 32) & 0xff);
		pData[  3+nIndex] = (byte) ((nData >> 24) & 0xff);
		pData[  2+nIndex] = (byte) ((nData >> 16) & 0xff);
		pData[  1+nIndex] = (byte) ((nData >>  8) & 0xff);
		pData[  0+nIndex] = (byte) ((nData >>  0) & 0xff);
	}
	
	/**
	 * Two bytes from nIndex, low byte first.
	 */
	public static void getLittleEndian(short nData, byte[] pData, int nIndex) {
		pData[  1+nIndex] = (byte) ((nData >>  8) & 0xff);
		pData[  0+nIndex] = (byte) ((nData >>  0) & 0xff);
	}
	
	/**
	 * Reverses escape: "%XX" becomes one char from two hex digits, "%uXXXX" one char from four,
	 * and other text is copied as is, so "a%20b%u00e9" gives "a b" followed by 'é'. Each pass
	 * either decodes one escape at lastPos or copies the plain run up to the next '%'.
	 */
	public static String unescape(String str)
	{
		StringBuffer tmp = new StringBuffer();
		tmp.ensureCapacity(str.length());
		int lastPos = 0, pos = 0;
		char ch;
		while (lastPos < str.length())
		{
			pos = str.indexOf("%", lastPos);
			// A '%' too close to the end throws StringIndexOutOfBoundsException, and bad hex
			// throws NumberFormatException; neither is caught here.
			if (pos == lastPos)
			{
				if (str.charAt(pos + 1) == 'u')
				{
					ch = (char) Integer
							.parseInt(str.substring(pos + 2, pos + 6), 16);
					tmp.append(ch);
					lastPos = pos + 6;
				} else
				{
					ch = (char) Integer
							.parseInt(str.substring(pos + 1, pos + 3), 16);
					tmp.append(ch);
					lastPos = pos + 3;
				}
			} else
			{
				// No '%' remains, so the rest is copied and the loop ends.
				if (pos == -1)
				{
					tmp.append(str.substring(lastPos));
					lastPos = str.length();
				} else
				{
					// Copies the plain run and stops on the '%', so the next pass decodes it.
					tmp.append(str.substring(lastPos, pos));
					lastPos = pos;
				}
			}
		}
		return tmp.toString();
	}

	/**
	 * Keeps digits and letters (Character's tests also accept non-ASCII letters such as 'é').
	 * Other chars below 256 become '%' plus two lowercase hex digits, so "a b" gives "a%20b" and
	 * ',' gives "%2c". Chars from 256 up take the "%u" form. The capacity of len*6 covers the
	 * worst case, where every char becomes "%uXXXX".
	 */
	public static String escape(String s)
	{
		StringBuffer sbuf = new StringBuffer();
		int i, len = s.length();
		char ch;
		sbuf.ensureCapacity(len * 6);
		for (i = 0; i < len; i++)
		{
			ch = s.charAt(i);
			if (Character.isDigit(ch) || Character.isLowerCase(ch)
					|| Character.isUpperCase(ch))
			{
				sbuf.append(ch);
			} else
			{
				if (ch < 256)
				{
					sbuf.append("%");
					// Pads to two digits: '\n' gives "%0a".
					if (ch < 16)
						sbuf.append("0");
				} else
				{
					sbuf.append("%u");
					if (ch < 0x1000)
						sbuf.append("0");
				}
				// Integer.toString does not zero-pad, so a character between 0x100 and 0xFFF gets
				// the leading zero added above, e.g. 0x100 gives "%u0100".
				sbuf.append(Integer.toString(ch, 16));
			}
		}
		return sbuf.toString();
	}
	
	/**
	 * Converts dp to pixels with the activity's default display metrics, truncating: 10.4 dp at
	 * density 2.0 gives 20.8, then 20.
	 */
	public static int dipToPixels(Activity ac, float dipValue) {
	    DisplayMetrics metrics = new DisplayMetrics();
	    ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int sizeInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

	    return sizeInPixel;
	}
	
	/**
	 * Same conversion with the main activity; returns 0 when none is set.
	 */
	public static int dipToPixels(float dipValue) {
		if ( Global.getMainActivity() == null ) return 0;
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    Global.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int sizeInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

	    return sizeInPixel;
	}
	
	
	/**
	 * Swaps red and blue and forces alpha to 255: 0x80112233 gives 0xFF332211.
	 */
	public static int ARGBtoRGB(int argb) {
		int R = Color.red(argb);
        int G = Color.green(argb);
        int B = Color.blue(argb);
		
		return Color.rgb(B, G, R);
	}
	
	/**
	 * Swaps red and blue and forces alpha to 255, so 0x00112233 gives 0xFF332211.
	 */
	public static int RGBtoARGB(int rgb) {
		int R = Color.red(rgb);
        int G = Color.green(rgb);
        int B = Color.blue(rgb);
		
		return Color.argb(255, B, G, R);
	}
	
	/**
	 * SystemClock.sleep keeps sleeping through interrupts and only restores the interrupt flag
	 * when it returns.
	 */
	public static void Sleep(int msec) {
		SystemClock.sleep(msec);
	}
	
	/**
	 * Only 'T' and 't' give true; any other char gives false.
	 */
	public static boolean charToBoolean(char v) {
		return (v == 'T' || v == 't') ? true : false;
	}
	
	/**
	 * Thread.sleep is static, so the calling thread sleeps whatever thread is passed; an interrupt
	 * is swallowed.
	 */
	public static void Sleep(Thread sthrd, int msec) {
		if ( sthrd == null ) {
			SystemClock.sleep(msec);
		} else {
			try { sthrd.sleep(msec); } catch ( Exception ex ) {}
		}
	}
	
	/**
	 * On a tie both min and max return the first argument.
	 */
	public static double min(double x0, double x1) {
		return x0 <= x1 ? x0 : x1;
	}
	
	public static double max(double x0, double x1) {
		return x0 >= x1 ? x0 : x1;
	}
	
	public static int min(int x0, int x1) {
		return x0 <= x1 ? x0 : x1;
	}
	
	public static int max(int x0, int x1) {
		return x0 >= x1 ? x0 : x1;
	}
	
	// Halves the horizontal resolution: every second luma byte, and one chroma pair per four source columns
	public static void YUV420_HHalf(byte[] input, byte[] output, int srcWidth, int srcHeight) {
		// The output luma plane is nHalfWidth*srcHeight bytes. Chroma is taken on even rows only,
		// which adds a quarter of the source luma size, so output needs 3/4 of srcWidth*srcHeight
		// bytes. srcWidth should be a multiple of 4.
		int nHalfWidth = srcWidth >> 1;
		int nReadIndex=0;
		// The chroma plane starts right after the full-size luma plane.
		int nReadIndex2=srcWidth*srcHeight;
		int nWriteIndex=0;
		// The output chroma plane starts right after the halved luma plane.
		int nWriteIndex2=nHalfWidth*srcHeight;
		int i, j;

		for (i=0;i<srcHeight;i++) {
			for (j=0;j<srcWidth;j+=2) {
				output[nWriteIndex++] = input[nReadIndex + j];
				// With srcWidth 8, columns 0 and 4 each copy one two-byte chroma pair, giving the
				// 4 chroma bytes that a 4-pixel output row needs.
				if (j%4 == 0 && (i&1) == 0) {
					output[nWriteIndex2++] = input[nReadIndex2 + j];
					output[nWriteIndex2++] = input[nReadIndex2 + j + 1];
				}
			}
			nReadIndex += srcWidth;
			// Chroma rows advance by half the width per luma row, so on each even luma row the
			// offset is at the start of the chroma row shared by that row pair. Only even rows
			// copy chroma.
			nReadIndex2 += nHalfWidth;
		}
	}

	/**
	 * Turns an NV21 frame (a width*height luma plane, then interleaved V/U pairs at half
	 * resolution) into width*height opaque ARGB ints. It uses the limited-range BT.601
	 * coefficients held in the locals below.
	 */
	public static void NV21toRGB(int[] rgb, byte[] yv12input, int width,
			int height) {
		int plane = width * height;
		float y1164;
		float u;
		float v;

		float _1164 = 1.164f;
		float _2018 = 2.018f;
		float _1596 = 1.596f;
		float _813 = 0.813f;
		float _391 = 0.391f;

		int R, G, B;
		int rgbOffset = 0;
		int nY;
		int uvOffset;

		for (int J = 0; J < height; J++) {
			for (int i = 0; i < width; i++) {
				nY = yv12input[J * width + i] & 0xff;
				// interleaved V/U pair shared by two columns of two rows
				uvOffset = plane + (J >> 1) * width + (i & ~1);
				v = (yv12input[uvOffset] & 0xff) - 128;
				u = (yv12input[uvOffset + 1] & 0xff) - 128;

				// Luma below 16 is raised to 16, so it maps to 0 rather than going negative.
				if (nY < 16)
					nY = 16;
				y1164 = (nY - 16) * _1164;

				// Y=16 with neutral chroma (128) gives black; Y=235 gives 219*1.164=254.9,
				// truncated to 254 for all three channels.
				R = (int) (_1596 * v + y1164);
				G = (int) (y1164 - v * _813 - _391 * u);
				B = (int) (y1164 + u * _2018);

				// Clamps each channel to 0..255 before packing.
				R = R < 0 ? 0 : (R > 255 ? 255 : R);
				G = G < 0 ? 0 : (G > 255 ? 255 : G);
				B = B < 0 ? 0 : (B > 255 ? 255 : B);

				rgb[rgbOffset++] = 0xff000000 | (R << 16) | (G << 8) | B;
			}
		}
	}
	
	/**
	 * Rotates an NV21 frame 90° clockwise into yuv, which must hold w*h*3/2 bytes; the result is
	 * imageHeight wide and imageWidth tall. Output luma row x is source column x read from bottom
	 * to top.
	 */
	public static void rotateNV21Degree90(byte[] data, int imageWidth, int imageHeight, byte[] yuv) {
	    int i = 0;
	    int rotate_index = 0;
	    for (int x = 0; x < imageWidth; x++) {
	        for (int y = imageHeight - 1; y >= 0; y--) {
	            yuv[rotate_index] = data[y * imageWidth + x];
	            rotate_index++;
	        }
	    }
	    // Chroma is filled backwards from the last byte of the frame. Each step writes the
	    // odd-column byte and then the even-column byte below it, so every pair keeps the order it
	    // had in the source.
	    i = imageWidth * imageHeight * 3 / 2 - 1;
	    for (int x = imageWidth - 1; x > 0; x = x - 2) {
	        for (int y = 0; y < imageHeight / 2; y++) {
	        	yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
	            i--;
	            yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
	            i--;
	        }
	    }
	}
	
	/**
	 * Rotates 180°: the luma bytes are reversed, then the chroma pairs are reversed as whole pairs
	 * with V still before U, so V0 U0 V1 U1 becomes V1 U1 V0 U0. The output keeps the same size.
	 */
	public static void rotateNV21Degree180(byte[] input, int width, int height, byte[] output) {
	    int index = 0;
	    int i = 0;
	    int totalSize = width * height;
	    for (i = totalSize - 1; i >= 0; i--) {
	    	output[index] = input[i];
	        index++;
	    }
	    for (i = width * height * 3 / 2 - 1; i >= totalSize; i -= 2) {
	    	output[index++] = input[i - 1];
	    	output[index++] = input[i];
	    }
	}
	
	/**
	 * First writes the transposed frame into yuv (output row i is source column i read top to
	 * bottom, chroma transposed pair by pair), then rotates that buffer with rotateNV21Degree180
	 * into yuv2, which holds the result. Both buffers need w*h*3/2 bytes, and yuv is left holding
	 * the transpose.
	 */
	public static void rotateNV21Degree270(byte[] data, int imageWidth, int imageHeight, byte[] yuv, byte[] yuv2) {
	    int nWidth = 0, nHeight = 0;
	    int wh = 0;
	    int uvHeight = 0;
	    if (imageWidth != nWidth || imageHeight != nHeight) {
	        nWidth = imageWidth;
	        nHeight = imageHeight;
	        // wh is where the chroma plane starts; uvHeight is the number of chroma rows.
	        wh = imageWidth * imageHeight;
	        uvHeight = imageHeight >> 1;
	    }

	    int k = 0;
	    for(int i = 0; i < imageWidth; i++) {
	        int nPos = 0;
	        for(int j = 0; j < imageHeight; j++) {
	            yuv[k] = data[nPos + i];
	            k++;
	            nPos += imageWidth;
	        }
	    }
	    // i steps over chroma pair columns, so V and U are copied together and stay in order.
	    for (int i = 0; i < imageWidth; i += 2) {
	        int nPos = wh;
	        for (int j = 0; j < uvHeight; j++) {
	            yuv[k] = data[nPos + i];
	            yuv[k + 1] = data[nPos + i + 1];
	            k += 2;
	            nPos += imageWidth;
	        }
	    }
	    rotateNV21Degree180(yuv, imageWidth, imageHeight, yuv2);
	}
	
	// Shift-based approximation of the YUV to RGB conversion, working on signed bytes
	static public void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
			int height) {
		final int frameSize = width * height;
		int y, r, g, b;
		int u = 0, v = 0;

		for (int j = 0, yp = 0; j < height; j++)
		{
			// One chroma row serves two luma rows, so the offset moves on every second row.
			int uvp = frameSize + (j >>1 ) * width;
			for (int i = 0; i < width; i++, yp++)
			{
				// Bytes are signed, so a negative byte b becomes b+255: 0xFF (-1) gives 254.
				y = yuv420sp[yp];
				if (y< 0)
					y+= 255;
				// A V/U pair is read on each even column and reused for the next odd column. A
				// negative byte gets +127 and a non-negative one -128, so 0x80 gives -1 and 0x00
				// gives -128.
				if ((i& 1) != 1)
				{
					v = yuv420sp[uvp++];
					u = yuv420sp[uvp++];
					if (v< 0)
						v+= 127;
					else
						v-= 128;
					if (u< 0)
						u+= 127;
					else
						u-= 128;
				}
				// The shifts add up to about 1.406u for blue, 1.766v for red and -0.156v - 0.281u
				// for green. The arithmetic right shifts round negative values down.
				b =y+ u+ (u>>2) + (u>>3) + (u>>5);
				if (b< 0)
					b= 0;
				else if (b> 255)
					b= 255;
				g =y- (v>>2) + (v>>4) + (v>>5) - (u>>1) + (u>>3) + (u>>4) + (u>>5);
				if (g< 0)
					g= 0;
				else if (g> 255)
					g= 255;
				r =y+ v+ (v>>1) + (v>>2) + (v>>6);
				if (r< 0)
					r= 0;
				else if (r> 255)
					r= 255;
				rgb[yp] = 0xff000000 + (r << 16) + (g << 8) + b;
			}
		}
	}
	
	/**
	 * Fixed-point version of the NV21toRGB coefficients scaled by 1024: 1192≈1.164, 2066≈2.018,
	 * 400≈0.391, 833≈0.813 and 1634≈1.596. Each channel therefore carries 10 fraction bits.
	 */
	static public void YUV420toRGB24(int[] rgb24, byte[] yuv, int width, int height)
	{
		final int frameSize = width * height;
		int y;
		int crv, cbu, cgu, cgv;
		int temp1, temp2, temp3;
		int i, j;
		int U_Offset;

		U_Offset = frameSize;

		int k = 0;
		for (i = 0; i < height; i++)
		{
			// The chroma row advances once per two luma rows.
			int uvP = U_Offset + (i >> 1) * width;
			int u = 0, v = 0;

			for (j = 0; j < width; j++)
			{
				y = (0xff & ((int) yuv[k])) - 16;
				if (y < 0)
					y = 0;

				// V comes first in each pair and is reused for the next odd column.
				if ((j & 1) == 0)
				{
					v = (0xff & yuv[uvP++]) - 128;
					u = (0xff & yuv[uvP++]) - 128;
				}

				cbu = 2066 * u;
				cgu = 400 * u;
				cgv = 833 * v;
				crv = 1634 * v;

				temp1 = 1192 * y + cbu;
				temp2 = 1192 * y - cgv - cgu;
				temp3 = 1192 * y + crv;

				// 262143 is 2^18-1, the largest value whose top eight of 18 bits are 255.
				if (temp1 < 0)
					temp1 = 0;
				else if (temp1 > 262143)
					temp1 = 262143;
				if (temp2 < 0)
					temp2 = 0;
				else if (temp2 > 262143)
					temp2 = 262143;
				if (temp3 < 0)
					temp3 = 0;
				else if (temp3 > 262143)
					temp3 = 262143;

				int R, G, B;

				R = temp3;
				G = temp2;
				B = temp1;

				// Each shift takes bits 10..17 of a channel into its byte slot, so a clamped
				// 262143 packs to 255.
				rgb24[k] = 0xff000000 | ((R << 6) & 0xff0000)
						| ((G >> 2) & 0xff00) | ((B >> 10) & 0xff);
				
				
				k++;
			}
		}
	}
	
	/**
	 * Reads only the luma plane. Y minus 16, floored at 0, goes into all three channels, so Y=16
	 * gives black and Y=235 gives 219.
	 */
	static public void YUV420toRGB24_Grayscale(int[] rgb24, byte[] yuv, int width, int height)
	{
		final int size = width * height;
		int y;
		int i;


		for (i = 0; i < size; i++)
		{
			y = (0xff & ((int) yuv[i])) - 16;
			if (y < 0)
				y = 0;
			if (y > 255)
				y = 255;
			rgb24[i] = 0xff000000 | (y << 16) | (y << 8) | y;
		}
	}
	
	
	/**
	 * Packs each group of four bytes, low byte first, into one int and returns the count. The
	 * count is truncated, so 10 bytes give 2 ints and the last 2 bytes are ignored. Returns 0 when
	 * an array is null or too short.
	 */
	public static int byteToInt(int[] pIntArr, byte[] pByteArr, int nByteCnt)
	{
		int nIntCnt = nByteCnt/4;
		int i;
		int nReadIndex = 0;
		
		if ( pIntArr == null ) return 0;
		if ( pByteArr == null ) return 0;
		if ( pIntArr.length < nIntCnt ) return 0;
		if ( pByteArr.length < nByteCnt ) return 0;
		
		for ( i = 0 ; i < nIntCnt ; i ++ ) {
			// The slot is cleared first because the bytes are ORed into it.
			pIntArr[i] = 0;
			pIntArr[i] |= (pByteArr[nReadIndex]&0xff); nReadIndex++;
			pIntArr[i] |= (pByteArr[nReadIndex]&0xff)<<8; nReadIndex++;
			pIntArr[i] |= (pByteArr[nReadIndex]&0xff)<<16; nReadIndex++;
			pIntArr[i] |= (pByteArr[nReadIndex]&0xff)<<24; nReadIndex++;
		}
		
		return nIntCnt;
	}
	
	/**
	 * The reverse of byteToInt. Returns the bytes written (4*nIntCnt), or 0 when an array is null
	 * or too short; a count of 0 also returns 0.
	 */
	public static int IntToByte(byte[] pByteArr, int[] pIntArr, int nIntCnt)
	{
		int i;
		int nWriteIndex = 0;
		
		if ( pByteArr == null ) return 0;
		if ( pIntArr == null ) return 0;
		if ( pByteArr.length < 4*nIntCnt ) return 0;
		if ( pIntArr.length < nIntCnt ) return 0;
		
		for ( i = 0; i < nIntCnt ; i ++ ) {
			pByteArr[nWriteIndex] = (byte) pIntArr[i]; nWriteIndex++;
			pByteArr[nWriteIndex] = (byte) (pIntArr[i]>>8); nWriteIndex++;
			pByteArr[nWriteIndex] = (byte) (pIntArr[i]>>16); nWriteIndex++;
			pByteArr[nWriteIndex] = (byte) (pIntArr[i]>>24); nWriteIndex++;
		}
		
		return nWriteIndex;
	}

	/**
	 * Concatenates the arrays in argument order into a new array. No arguments give an empty
	 * array, and a null element throws.
	 */
	public static byte[] combineArray(byte[]... arrays) {
		int nTotal = 0;
		for ( byte[] arr : arrays ) {
			nTotal += arr.length;
		}
		
		byte[] result = new byte[nTotal];
		int nOffset = 0;
		for ( byte[] arr : arrays ) {
			System.arraycopy(arr, 0, result, nOffset, arr.length);
			nOffset += arr.length;
		}
		
		return result;
	}
	
	/**
	 * Cuts a w×h region from the centre. A side that is already shorter than the target is kept
	 * whole. For example, 200x100 cut to 100x100 starts at x=50, y=0.
	 */
	public static Bitmap cropCenterBitmap(Bitmap src, int w, int h) {
		if (src == null) 
			return null;

		int width	= src.getWidth();
		int height	= src.getHeight();

		// Only when both sides are strictly smaller is the same object returned.
		if (width < w && height < h) {
			return src;
		}

		int x = 0;
		int y = 0;
		int cw = w;
		int ch = h;

		if (width > w)
			x = (width - w)/2;

		if (height > h)
			y = (height - h)/2;

		if (width < w)
			cw = width;

		if (height < h)
			ch = height;

		Bitmap cropImg = Bitmap.createBitmap(src, x, y, cw, ch);

		return cropImg;
	}
	
	/**
	 * Decodes as ARGB_8888 with no density scaling. Returns null when the file is missing or
	 * cannot be decoded.
	 */
	public static Bitmap loadBitmapFromFile(String filePath) {
		Bitmap retBitmap = null;
	
		try {
			BitmapFactory.Options bmFactoryOption = new BitmapFactory.Options();
			bmFactoryOption.inPreferredConfig 	= Bitmap.Config.ARGB_8888;
			bmFactoryOption.inScaled		= false;
	
			retBitmap = BitmapFactory.decodeFile(filePath, bmFactoryOption);
		} catch ( Exception ex ) { ex.printStackTrace(); }
	
		return retBitmap;
	}
	
	/**
	 * Scales so that the longer side equals targetSize, keeping the aspect ratio and truncating
	 * the other side: 400x300 with target 200 gives 200x150. A square uses the else branch. Images
	 * are enlarged as well as reduced. If the short side truncates to 0, createScaledBitmap
	 * throws.
	 */
	public static Bitmap resizeBitmap(Bitmap oldBitmap, int targetSize) {
		if ( oldBitmap == null ) return null;
		
		int oriWidth	= oldBitmap.getWidth();
		int oriHeight	= oldBitmap.getHeight();
		int newWidth	= targetSize;
		int newHeight	= targetSize;
		float ratio	= 0f;
		
		if ( oriWidth > oriHeight ) {
			ratio = ((float)newHeight) / oriWidth;
			newHeight = (int)(oriHeight * ratio);
		} else {
			ratio = ((float)newWidth) / oriHeight;
			newWidth = (int)(oriWidth * ratio);
		}
		
		return Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
		
	}
	
	/**
	 * With minimum set, the bitmap is only enlarged, when its longer side is below targetSize:
	 * 100x50 with target 200 gives 200x100, while 400x300 keeps its size. Unlike the two-argument
	 * version, oldBitmap must not be null here.
	 */
	public static Bitmap resizeBitmap(Bitmap oldBitmap, int targetSize, boolean minimum) {
		if ( !minimum ) return (resizeBitmap(oldBitmap, targetSize));
		
		int oriWidth	= oldBitmap.getWidth();
		int oriHeight	= oldBitmap.getHeight();
		int newWidth	= oriWidth;
		int newHeight	= oriHeight;
		float ratio	= 0f;
		
		if ( oriWidth > oriHeight ) {
			if ( targetSize > oriWidth ) {
				ratio = ((float)targetSize) / oriWidth;
				newHeight = (int)(oriHeight * ratio);
				newWidth = targetSize;
			}
		} else {
			if ( targetSize > oriHeight ) {
				ratio = ((float)targetSize) / oriHeight;
				newWidth = (int)(oriWidth * ratio);
				newHeight = targetSize;
			}
		}
		
		return Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, true);
	}
	
	
	/**
	 * Writes JPEG at quality 100 and replaces any existing file. Returns false when the file
	 * cannot be opened or written.
	 */
	public static boolean saveBitmapToFile(Bitmap saveBitmap, String filePath) {
		try {
			File cacheFile = new File(filePath);
			FileOutputStream out = new FileOutputStream(cacheFile, false);
			
			saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			out.close();
			return true;
		} catch (FileNotFoundException e) { e.printStackTrace(); } 
		catch (IOException e) { e.printStackTrace(); }
		
		return false;
	}
	
	/**
	 * Writes the first nSize bytes and replaces any existing contents. Any exception, including
	 * nSize beyond the array, gives false.
	 */
	public static boolean saveToFile(String filePath, byte[] pData, int nSize) {
		try {
			File fFile = new File(filePath);
			FileOutputStream out = new FileOutputStream(fFile);
			
			out.write(pData, 0, nSize);
			out.flush();
			out.close();
			return true;
		} catch ( Exception ex ) { ex.printStackTrace(); }
		
		return false;
	}
	
	/**
	 * Chars outside ASCII become '?' because String.getBytes replaces unmappable chars; a null
	 * string throws.
	 */
	public static byte[] toByteArray(String strMessage) {
		byte[] bArr = null;
		
		try { bArr = strMessage.getBytes("US-ASCII"); } catch (UnsupportedEncodingException e) {}
		
		return bArr;
	}
	
	/**
	 * Adds 0.5 before truncating, so 3 dp at density 1.5 gives 5, where pixelFromDp gives 4.
	 */
	public static int toPixelFromDip(double dipValue) {
		if ( Global.getMainActivity() == null ) return 0;
		
	    int sizeInPixel = (int) (dipValue * Global.getMainActivity().getResources().getDisplayMetrics().density + 0.5f);
	    
	    return sizeInPixel;
	}
	
	/**
	 * 30 px at density 1.5 gives 20.0; with no main activity the result is 0.
	 */
	public static float toDipFromPixel(int pixelValue) {
		if ( Global.getMainActivity() == null ) return 0f;
		
		return (pixelValue / Global.getMainActivity().getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Truncates: 3 dp at density 1.5 gives 4.
	 */
	public static int pixelFromDp(float dp) {
		if ( Global.getMainActivity() == null ) return 0;
		
		return (int) (dp * Global.getMainActivity().getResources().getDisplayMetrics().density);
	}

	/**
	 * Encodes the UTF-8 bytes with Base64Coder. Each output char is narrowed to a byte and read
	 * back as ASCII. Null, empty input or any exception gives "".
	 */
	public static String base64Encoding(String strInput) {
		String strRet = "";
		
		if ( strInput == null || strInput.length() <= 0 ) return strRet;
		
		try {
			char[] enc = Base64Coder.encode(strInput.getBytes("UTF-8"));
	        byte[] tByte = new byte[enc.length];
	        int i;
	        
	        for (i=0;i<enc.length;i++)
	        	tByte[i]=(byte)enc[i];
			strRet = new String(tByte,0,tByte.length,"US-ASCII");
		} catch ( Exception ex ) {}
		
		return strRet;
	}
	
	/**
	 * The decoded bytes are read as UTF-8. Null, empty input or any exception gives "".
	 */
	public static String base64Decoding(String strInput) {
		String strRet = "";
		
		if ( strInput == null || strInput.length() <= 0 ) return strRet;
		
		try {
			byte[] enc = Base64Coder.decode(strInput);
			strRet = new String(enc,0,enc.length,"UTF8");
		} catch ( Exception ex ) {}
		
		return strRet;
	}
	
	/**
	 * Replaces the view's text only when a resource handler is installed or manual resource change
	 * is on; otherwise the layout text stays. A missing view is skipped, and a view of another
	 * type throws ClassCastException, which is caught.
	 */
	public static void TextView_SetText(View root, int txtID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					TextView txtWnd = (TextView) root.findViewById(txtID);
					if ( txtWnd != null )
						txtWnd.setText(getString(strID));
				} catch ( Exception ex ) { 
					ex.printStackTrace(); 
				}
			}
		}
	}
	
	public static void EditText_SetText(View root, int editID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					EditText editWnd = (EditText) root.findViewById(editID);
					if ( editWnd != null ) 
						editWnd.setText(getString(strID));
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}

	/**
	 * Sets the hint, not the text, under the same conditions as the text setters.
	 */
	public static void EditText_SetHint(View root, int editID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					EditText editWnd = (EditText) root.findViewById(editID);
					if ( editWnd != null )
						editWnd.setHint(getString(strID));
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}
	public static void Button_SetText(View root, int btnID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange) {
			if ( root != null ) {
				try {
					Button btnWnd = (Button) root.findViewById(btnID);
					if ( btnWnd != null )
						btnWnd.setText(getString(strID));
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}

	
	public static void RadioButton_SetText(View root, int btnID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					RadioButton btnWnd = (RadioButton) root.findViewById(btnID);
					if ( btnWnd != null )
						btnWnd.setText(getString(strID));
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}
	
	public static void CheckBox_SetText(View root, int chkID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					CheckBox chkWnd = (CheckBox) root.findViewById(chkID);
					if ( chkWnd != null )
						chkWnd.setText(getString(strID));
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}
	
	/**
	 * The on, off and current text all get the same string, so the toggle shows one label in both
	 * states.
	 */
	public static void ToggleButton_SetText(View root, int chkID, int strID) {
		if ( Global.g_pResourceHandler != null || Global.g_bResourceManualChange ) {
			if ( root != null ) {
				try {
					ToggleButton chkWnd = (ToggleButton) root.findViewById(chkID);
					if ( chkWnd != null ) {
						chkWnd.setTextOn(getString(strID));
						chkWnd.setTextOff(getString(strID));
						chkWnd.setText(getString(strID));
					}
				} catch ( Exception ex ) { ex.printStackTrace(); }
			}
		}
	}
	
	public static int newDocID(int userCode){
		// Math.random() times 100 fills the last two digits before truncation. The user code's
		// last two digits occupy the ten-millions place.
		double newID=secondOfDay()*100+(userCode%100)*10000000+Math.random()*100;
		return (int)newID;
	}
	/**
	 * The seconds of the day fill the top digits and the user code's last two digits the hundreds,
	 * followed by two random digits. At 01:00:00 with user code 1234 this gives 36003400 to
	 * 36003499. The largest value, 863999999, fits in an int.
	 */
	public static int newPageID(int userCode){
		double newID=secondOfDay()*10000+(userCode%100)*100+Math.random()*100;
		return (int)newID;
	}
	
	/**
	 * Seconds since local midnight, 0..86399: 13:05:09 gives 46800+300+9=47109.
	 */
	public static int secondOfDay(){
		int s,m,h;
		Calendar c=Calendar.getInstance();
		s=c.get(Calendar.SECOND);
		m=c.get(Calendar.MINUTE)*60;
		h=c.get(Calendar.HOUR_OF_DAY)*60*60;
		return h+m+s;
	}
	
	/**
	 * Rotates about the origin. With a matrix, createBitmap sizes the result to the rotated
	 * bounds, so 90° swaps width and height.
	 */
	public static Bitmap imgRotate(Bitmap bmp, int degree) {
	    int width  = bmp.getWidth();
	    int height = bmp.getHeight();
	    Matrix matrix  = new Matrix();

	   matrix.postRotate(degree);

	    Bitmap ret = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	    // Recycles the input unless it was returned itself, so the caller must not use bmp afterwards.
	    if ( ret != bmp )
	    	bmp.recycle();
	    return ret;
	}
	
	/**
	 * Returns the text after the last dot, lower-cased, or "" when there is no dot: "a.tar.GZ"
	 * gives "gz". A dot in a directory name also counts, so "dir.v2/file" gives "v2/file".
	 */
	public static String getFileExtension(String fileName) {
		String type="";
		int i=fileName.lastIndexOf(".");
		if (i==-1) {
			type="";
		}else{
			type=fileName.substring(i+1, fileName.length()).toLowerCase(Locale.getDefault());
		}
		return type;
	}
	
	/**
	 * True only when the file existed and was deleted; a null or missing name gives false.
	 */
	public static boolean deleteFile(String fName) {
		boolean bRet = false;
		if ( fName != null ) {
			try {
				File f = new File(fName);
				if ( f.exists() ) {
					bRet = f.delete();
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	/**
	 * Also true for a directory; a null name gives false.
	 */
	public static boolean isFileExist(String fName) {
		boolean bRet = false;
		if ( fName != null ) {
			try {
				File f = new File(fName);
				if ( f.exists() ) {
					bRet = true;
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
		
		return bRet;
	}
	
	/**
	 * Reads "key=value" from the URI host and from each path segment. Each value is
	 * Base64-decoded, then unescaped, and an empty value is stored as null. A later duplicate key
	 * overwrites an earlier one. A part without '=' throws inside the try and gives false, and the
	 * map may then hold only some of the pairs.
	 */
	public static boolean splitParamsToKeyValue(Uri uri, HashMap<String, String> strKeyValue) {
		boolean bRet = false;
		
		try {
			if ( uri != null && strKeyValue != null ) {
				String strQuery = uri.getHost();
				int nIndex = strQuery.indexOf("=");
				String strKey = strQuery.substring(0, nIndex);
				String strVal = strQuery.substring(nIndex + 1);
				strVal = strVal.length() > 0 ? unescape(base64Decoding(strVal)) : null;
				
				// The map is cleared only after the host parsed, so a bad host leaves the map
				// untouched.
				strKeyValue.clear();
				strKeyValue.put(strKey, strVal);
				
				
				List<String> pathList = uri.getPathSegments();
				int i, nMaxCnt = pathList.size();
				String strPath;
				
				for ( i = 0 ; i < nMaxCnt ; i ++ ) {
					strPath = pathList.get(i);
					nIndex  = strPath.indexOf("=");
					strKey  = strPath.substring(0, nIndex);
					strVal  = strPath.substring(nIndex  +1);
					strVal = strVal.length() > 0 ? unescape(base64Decoding(strVal)) : null;
					
					strKeyValue.put(strKey, strVal);
				}
				
				bRet = true;
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * Only content: URIs are queried, for the DATA column of the first row; other schemes give
	 * null. A null or empty cursor throws inside the try and gives null, and the finally block
	 * closes any cursor.
	 */
	public static String getRealPathFromURI(Activity thrdAct, Uri uri) {
	  
	  String strFilePath = null;
	  Cursor cursor = null;
	  
	  try {
		  	String[] proj = {
				MediaStore.Images.Media.DATA
			};
	  
			String scheme = uri.getScheme();
			if ( scheme != null ) {
				if ( scheme.equalsIgnoreCase("content") ) {
					cursor = thrdAct.getContentResolver().query(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					strFilePath = cursor.getString(column_index);
				}
			}
	  } catch ( Exception ex ) {
		  ex.printStackTrace();
	  } finally {
		  if ( cursor != null )
			  cursor.close();
		  cursor = null;
	  }
	  
	  return strFilePath;
	}
	
	/**
	 * Display.getSize follows the current rotation, so the height and width swap when the device
	 * turns.
	 */
	public static int getHeight(Context actParent){
		final Point p=new Point(0,0);
		WindowManager wm = (WindowManager) actParent.getSystemService(Context.WINDOW_SERVICE);
	    Display dp = wm.getDefaultDisplay();
	    dp.getSize(p);
	    return p.y;
	}
	
	public static int getWidth(Context actParent){
		final Point p=new Point(0,0);
		WindowManager wm = (WindowManager) actParent.getSystemService(Context.WINDOW_SERVICE);
	    Display dp = wm.getDefaultDisplay();
	    dp.getSize(p);
	    return p.x;
	}
	
	/**
	 * Draws the decor view into a bitmap and saves it as JPEG in the record directory. Returns the
	 * bare file name, not a full path. A view that is not laid out yet has size 0, so createBitmap
	 * throws and the result is null. createNewFile leaves an existing file alone, and the stream
	 * then overwrites it.
	 */
	public static String screenCapture() {
		String strFileName = null;
		
		try {
			View v1 = Global.getMainActivity().getWindow().getDecorView();
			if ( v1 != null ) {
				String strName = String.format("screenshot_%03d.jpg", m_nCaptureCount++);
				File fFile = new File(StorageInfo.GetRecordDirectory(true), strName);
				fFile.createNewFile();
				
				Bitmap b = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);
				if ( b != null ) {
					Canvas c = new Canvas(b);
					v1.draw(c);
					
					FileOutputStream fos = new FileOutputStream(fFile);
					if ( b != null ) b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					b.recycle();
				}
				
				strFileName = strName;
			}
		} catch ( Exception ex ) { ex.printStackTrace(); }
		
		return strFileName;
	}
	
	/**
	 * Runs screencap as root to write a PNG into the record directory, decodes it and saves a JPEG
	 * with the same number. On success it returns the JPEG file name; if decoding fails it returns
	 * the full PNG path. Only IOException is caught, and the PNG stays on disk.
	 */
	public static String screenCapture2() {
		String strFileName = null;
		
		try {
			String strPath = String.format("%s/screenshot_%03d.png", StorageInfo.GetRecordDirectory(true), m_nCaptureCount);
		
			// Runs the capture through a root shell. The stream is closed and the process is
			// waited on, so the PNG is written before it is decoded.
			Process p = Runtime.getRuntime().exec("su", null, null);
			OutputStream stdin = p.getOutputStream();
			
			String strCommand = "/system/bin/screencap -p " + strPath + "\n";
			stdin.write(strCommand.getBytes("ASCII"));
			stdin.flush();
			stdin.close();
			try { p.waitFor(); } catch ( InterruptedException e ) { Thread.currentThread().interrupt(); }
			
			Bitmap b = BitmapFactory.decodeFile(strPath);
			if ( b != null ) {
				// strPath now holds the bare JPEG name, which is what gets returned.
				strPath = String.format("screenshot_%03d.jpg", m_nCaptureCount);
				File fFile = new File(StorageInfo.GetRecordDirectory(true), strPath);
				FileOutputStream fos = new FileOutputStream(fFile);
				if ( b != null ) b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				b.recycle();
				m_nCaptureCount++;
			}
			
			strFileName = strPath;
		} catch ( IOException ie ) { ie.printStackTrace(); }
		
		return strFileName;
	}
	
	/**
	 * Returns 0..100. On API 14 and later, calculateSignalLevel with 101 levels gives that range
	 * directly. Older versions map -100..-55 dBm linearly, so -70 gives 30*100/45, which truncates
	 * to 66. Any exception gives 0.
	 */
	public static int getWifiSignalStrength() {
		int ret = 0;
		
		try {
			WifiManager m_pWifiManager = (WifiManager) Global.getMainActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = m_pWifiManager.getConnectionInfo();
			
			int nRSSI = wInfo.getRssi();
			if ( Build.VERSION.SDK_INT >= 14 ) {
				ret = WifiManager.calculateSignalLevel(wInfo.getRssi(), 101);
			} else {
				if ( nRSSI <= -100 )
					ret = 0;
				else if ( nRSSI >= -55 )
					ret = 100;
				else
					ret = (int) ((nRSSI - (-100)) * (float)100 / (float) 45);
			}
		} catch ( Exception ex ) {}
		return ret;
	}
	
	/**
	 * True when any network reports CONNECTED; false when the connectivity manager is null or none
	 * is connected. API 21 and later go through getAllNetworks, and earlier versions use
	 * getAllNetworkInfo.
	 */
	public static boolean isNetworkConnected() {
		if ( Global.g_pConnectivityManager != null ) {
			if ( Build.VERSION.SDK_INT >=21 ) {
				Network[] netwrks = Global.g_pConnectivityManager.getAllNetworks();
				for ( Network netwrk : netwrks ) {
					NetworkInfo info = Global.g_pConnectivityManager.getNetworkInfo( netwrk );
					if ( info.getState().equals(NetworkInfo.State.CONNECTED)) {
						return true;
					}
				}
			} else {
				final NetworkInfo[] netinfo = Global.g_pConnectivityManager.getAllNetworkInfo();
				if ( netinfo != null ) {
					for ( final NetworkInfo ni : netinfo ) {
						if ( ni.getState() == NetworkInfo.State.CONNECTED ) {
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The resource handler's string wins. The app resources are used when the handler is absent or
	 * returns null. Returns null when there is no main activity.
	 */
	public static String getString(int nRecourceID) {
		String strRet = null;
		if ( Global.getMainActivity() != null ) {
			if ( Global.g_pResourceHandler != null )
				strRet = Global.g_pResourceHandler.getString(nRecourceID);
			
			if ( strRet == null )
				strRet = Global.getMainActivity().getResources().getString(nRecourceID);
		}
		return strRet;
	}
	
	/**
	 * Looks the id up by name through reflection and skips the resource handler. Returns "" when
	 * there is no main activity or the name is not found.
	 */
	public static String getString(String strResource) {
		String strRet = "";
		if ( Global.getMainActivity() != null ) {
			int nRecourceID = getResourceIdByName("string", strResource);
			if ( nRecourceID > 0 ) {
				strRet = Global.getMainActivity().getResources().getString(nRecourceID);
			}
		}
		
		return strRet;
	}
	
	/**
	 * Same lookup as getString(int), but through the given activity, so no main activity is
	 * needed.
	 */
	public static String getString(Activity parent, int nRecourceID) {
		String strRet = null;
		if ( Global.g_pResourceHandler != null )
			strRet = Global.g_pResourceHandler.getString(nRecourceID);
		
		if ( strRet == null )
			strRet = parent.getResources().getString(nRecourceID);
		return strRet;
	}
	
	
	public static int getResourceIdByName(String className, String resourceName) {
		if ( Global.getMainActivity() != null ) {
			return getResourceIdByName(Global.getMainActivity().getPackageName(), className, resourceName);
		} else {
			return 0;
		}
	}
	
	/**
	 * Uses reflection on packageName.R. Returns 0 when the class or field is missing.
	 */
	public static int getResourceIdByName(String packageName, String className, String resourceName) {
	    int id = 0;
	    try {
	        Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
	        Class<?> desireClass = null;
	 
	        for (int i = 0; i < classes.length; ++i) {
	            // Nested class names take the form "pkg.R$string", so the part after '$' is
	            // matched against className.
	            if (classes[i].getName().split("\\$")[1].equals(className)) {
	                desireClass = classes[i];
	                break;
	            }
	        }
	 
	        // The field is static, so the object passed to getInt is ignored.
	        if (desireClass != null)
	        	id = desireClass.getField(resourceName).getInt(desireClass);
	        
	    } catch (ClassNotFoundException e) { e.printStackTrace();
	    } catch (IllegalArgumentException e) { e.printStackTrace();
	    } catch (SecurityException e) { e.printStackTrace();
	    } catch (IllegalAccessException e) { e.printStackTrace();
	    } catch (NoSuchFieldException e) { e.printStackTrace(); }
	 
	    return id;
	}
	
	public static int getDrawableResourceIdByName(String resourceName) {
		if ( Global.getMainActivity() != null ) {
			return getResourceIdByName(Global.getMainActivity().getPackageName(), "drawable", resourceName);
		} else {
			return 0;
		}
	}
	
	/**
	 * densityDpi is the screen's dpi bucket, for example 320 for xhdpi; this reads it from the
	 * default display, and getScreenDensity reads it from the resources.
	 */
	public static int getDeviceDPI(Activity parent){
		DisplayMetrics metrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
	public static int getScreenDensity(Activity parent){
		return parent.getResources().getDisplayMetrics().densityDpi;
	}
	
	/**
	 * Any exception, whether an unknown package name or no main activity, gives false.
	 */
	public static boolean isExistApp(String strAppName) {
		 try {
			 Global.getMainActivity().getPackageManager().getApplicationInfo(strAppName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return false;
        }
        return true;
	}

	/**
	 * Inverts the green channel and converts the colour to HSV and back. The result keeps red and
	 * blue (up to rounding), with green inverted and alpha 255, so pure green becomes opaque
	 * black.
	 */
	public static int getOpposeColor(int nColor) {
		float[] OutHSVColor = new float[3];
		Color.RGBToHSV(Color.red(nColor), 255 - Color.green(nColor), Color.blue(nColor), OutHSVColor);
		float fHue = (float) (OutHSVColor[0] + 0.5);
		if(fHue > 1) {
		    fHue-=1;
		}
		return Color.HSVToColor(OutHSVColor);
	}
	
	public static String getFileExtension2(String strPath) {
		String strRet = null;
		
		if ( strPath.indexOf("?") > -1 ) {
			strPath = strPath.substring( 0, strPath.indexOf("?") );
		}
		
		int pos = strPath.lastIndexOf(".");
		
		if ( pos == -1 ) return null;
		strRet = strPath.substring(pos);
        
		if ( strRet.indexOf("%") > -1 ) {
			strRet = strRet.substring( 0, strRet.indexOf("%") );
		}
		
		if ( strRet.indexOf("/") > -1 ) {
			strRet = strRet.substring( 0, strRet.indexOf("/") );
		}
		
		strRet = strRet.toLowerCase();
		
		return strRet;
	}
	
	public static boolean isTabletDevice() {
		if ( Global.getMainActivity() != null ) {
			// device_type is an app string resource, so resource qualifiers decide which value is
			// compared with "tablet".
			if ( Global.getMainActivity().getResources().getString(R.string.device_type).equalsIgnoreCase("tablet") ) { 
				return true; 
			}
		}
		
		return false;
	}
	
	/**
	 * The last dot-separated part is looked up. A name with no dot is looked up whole, and "file."
	 * looks up "file" because split drops trailing empty strings.
	 */
	public static String getMimeType(String strOrgFileName) {
		String strRet = null;
		String strExtension = null;
		String arrStr[] = null;
		
		arrStr = strOrgFileName.split("\\.");
		strExtension = arrStr[arrStr.length - 1];
		if ( strExtension != null ) {
			strRet = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExtension);
		}

		return strRet;
	}
	
	/**
	 * True only when every char is an ASCII digit, so signs and decimal points give false; an
	 * empty string gives true.
	 */
	public static boolean isNumber(String strNumber) {
		char c;
		for ( int i = 0 ; i < strNumber.length() ; i ++ ) {
			c = strNumber.charAt(i);
			if ( ('0' <= c ) && ( c <= '9') ) continue;
			
			return false;
		}
		return true;
	}
	
	/**
	 * Trims, then parses. Null, empty, malformed or out-of-range text gives 0, the same as a real
	 * "0".
	 */
	public static int parseInt(String strValue) {
		int nRet = 0;
		
		try {
			if ( strValue != null && !strValue.isEmpty() ) {
				nRet = Integer.parseInt( strValue.trim() );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		
		return nRet;
	}

	/**
	 * unsigned32 keeps the int's bits and the cast restores them, so "-1" gives -1. Text above
	 * Integer.MAX_VALUE fails to parse and gives 0.
	 */
	public static int parseUnsignedInt(String strValue) {
		int nRet = 0;
		
		try {
			if ( strValue != null && !strValue.isEmpty() ) {
				nRet = (int) Utility.unsigned32( Integer.parseInt( strValue.trim() ) );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		
		return nRet;
	}
	
	/**
	 * Trims, then parses. Null, empty or malformed text gives 0.
	 */
	public static long parseLong(String strValue) {
		long nRet = 0;
		
		try {
			if ( strValue != null && !strValue.isEmpty() ) {
				nRet = Long.parseLong( strValue.trim() );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		
		return nRet;
	}
	
	/** True when both addresses name the same host, ignoring case; false when either has none. */
	public static boolean isSameHost(String strUrl1, String strUrl2) {
		if (strUrl1 == null || strUrl2 == null)
			return false;
		String strHost = Uri.parse(strUrl1).getHost();
		return strHost != null && strHost.equalsIgnoreCase(Uri.parse(strUrl2).getHost());
	}

	/**
	 * Skips leading parts that are equal as strings, compares the first differing part as a number
	 * and returns -1, 0 or 1. "1.10" vs "1.9" gives 1, and "1.01" vs "1.1" gives 0. When one
	 * version is a prefix of the other, the longer one is greater, so "1.2" vs "1.2.0" gives -1. A
	 * differing part that is not numeric throws.
	 */
	public static int compareVersions(String Version1, String Version2) {
	    String[] arrVer1 = Version1.split("\\.");
	    String[] arrVer2 = Version2.split("\\.");
	    int i = 0;
	    
	    while(i < arrVer1.length && i < arrVer2.length && arrVer1[i].equals(arrVer2[i])) {
	        i++;
	    }

	    if (i < arrVer1.length && i < arrVer2.length) {
	        int diff = Integer.valueOf(arrVer1[i]).compareTo(Integer.valueOf(arrVer2[i]));
	        return Integer.signum(diff);
	    } else {
	        return Integer.signum(arrVer1.length - arrVer2.length);
	    }
	}
	
	/**
	 * These read a 0x00BBGGRR layout with red in the low byte: 0x00332211 gives R 0x11, G 0x22, B
	 * 0x33.
	 */
	public static short GetRValue(int c) {  return (short) ((c)     & 0xff); }
	public static short GetGValue(int c) {  return (short) ((c>>8)  & 0xff); }
	public static short GetBValue(int c) {  return (short) ((c>>16) & 0xff); }
	
	public static boolean isH264IFrame(byte[] pCHunkData) {
		// The low five bits of the first byte are the H.264 NAL type. Types 28 and 29 are
		// fragmentation units, whose second byte holds the inner type in its low five bits and the
		// start flag in bit 0x80. So 0x7C 0x85 gives true, and so does a plain IDR slice (type 5)
		// such as 0x65. At least two bytes are needed in every case.
		int nFirstBytes = (pCHunkData[0] & 0x1f);
		int IBytes = (pCHunkData[1] & 0x1f);
		int H264IFrameFlag = (pCHunkData[1] & 0x80);
		
		if ( (nFirstBytes == 28 || nFirstBytes == 29) && IBytes == 5 && H264IFrameFlag == 128 ) 
			return true;
		
		if ( nFirstBytes == 5 ) 
			return true;
		
		return false;
	}
	
	// Treats the string's bytes as UTF-8, falling back to EUC-KR when they are not valid UTF-8
	public static String localString(String euckrString) {
	    try {
			String utf8String = null;
			if(euckrString == null) return null;
			// ISO-8859-1 turns each char below 256 back into the single byte it came from; chars
			// above 255 become '?'.
			byte[] euckrBytes = euckrString.getBytes("8859_1");
			// A new decoder's default action on malformed input is to report it, so invalid UTF-8
			// throws and takes the EUC-KR branch.
			CharsetDecoder euckrDecoder = Charset.forName("UTF-8").newDecoder();
			try {
			    CharBuffer uCharBuffer = euckrDecoder.decode(ByteBuffer.wrap( euckrBytes ));
			    CharBuffer buffer = uCharBuffer;
			    utf8String = buffer.toString();
			} catch (CharacterCodingException e) {
			    utf8String = new String(euckrBytes,"EUC-KR");
			}
			return utf8String;
	    } catch(UnsupportedEncodingException euex) {
	        euex.printStackTrace();
	        return null;
	    }
	}
}
