/*
 * Declares the Java side of a JNI binding: a static initializer loads the native library named
 * videooffice, and the rest is a flat set of static native entry points. By name, they cover image
 * format conversion, rotation and cropping, video and audio encoder and decoder control,
 * resampling, JPEG compression, sleeping and tick counting, and surface registration. Data passes
 * through byte arrays that the caller allocates: a source array goes in and results are written
 * into a destination array. The meaning of each int return value is defined on the native side.
 */
package com.selvevo.VideoOffice;

import android.view.Surface;

/**
 * Every member is static, so callers never need an instance; the empty public constructor only
 * gives a way to create one, and doing so just triggers class initialization.
 */
public class Native
{
	/**
	 * @brief Constructor
	 */
	public Native()
	{
	}
	
	/** Loads the shared library videooffice.so.
     *
	 */
	static
	{
		// Runs once, when the class is first initialized, so the library is loaded before any
		// native method body can run. If loading fails, System.loadLibrary throws
		// UnsatisfiedLinkError and the class fails to initialize, so every later use of Native
		// fails too.
		System.loadLibrary("videooffice");
	}
	
	/** The following are the function prototypes that is to be used from Java code.
	 */
	public static native int YUV420toRGB(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage); //YUV420p
	/**
	 * Width, height and write sizes are Java shorts throughout, so each must fit in -32768..32767.
	 * A 1920x1080 frame fits, but a larger int dimension cast to short would wrap.
	 */
	public static native int YUV420toRGBNeon(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage); //YUV420p
	public static native int YUV420toRGB32(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage); //YUV420p
	public static native int RGB32toYUV420(byte[] SrcImage, short sWidth, short sHeight, short sReadWidth, short sReadLines, byte[] DstImage); //YUV420p
	public static native int YV12toRGB32(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage); //YV12p
	public static native int YV12toRGB(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage); //YV12

	public static native int NV21toNV21(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV21toRGB(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV21toRGB32(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV21toRGB32Neon(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV21toNV12(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV21toYUV420(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV12toRGB32(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int NV12toRGB (byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	/**
	 * Unlike its neighbours, NV12TtoYUV420 takes no write width or write lines, so only sWidth and
	 * sHeight describe the frame to the native side.
	 */
	public static native int NV12TtoYUV420(byte[] SrcImage, short sWidth, short sHeight, byte[] DstImage);
	public static native int YUV420toNV12(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	public static native int YUV420toNV21(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
	/**
	 * RotateNV21Degree270 is the only rotation given a second destination array, DstExtraImage;
	 * the 90 and 180 variants each receive a single DstImage.
	 */
	public static native int RotateNV21Degree270(byte[] SrcImage, short sWidth, short sHeight, byte[] DstImage, byte[] DstExtraImage);
    public static native int RotateNV21Degree180(byte[] SrcImage, short sWidth, short sHeight, byte[] DstImage);
    public static native int YUV420toYUV420(byte[] SrcImage, short sWidth, short sHeight, short sWriteWidth, short sWriteLines, byte[] DstImage);
    public static native int RotateNV21Degree90(byte[] SrcImage, short sWidth, short sHeight, byte[] DstImage);

	public static native int RGB32toNV12(byte[] SrcImage, short sWidth, short sHeight, short sReadWidth, short sReadLines, byte[] Output);
	public static native void CrashTest();
    /**
     * The crop offsets are ints while all sizes stay shorts, and the caller also supplies a
     * TempImage array alongside DstImage.
     */
    public static native int ConvertToRGB32Crop(byte[] SrcImage, short sWidth, short sHeight, int nCropX, int nCropY, byte[] DstImage, short sWriteWidth, short sWriteLines, byte[] TempImage);
	public static native int ConvertToRGB32Crop2(byte[] SrcImage, short sWidth, short sHeight, int nCropX, int nCropY, short Width, short Lines, short sWriteWidth, short sWriteLines, byte[] DstImage, short nStride, short nRatio, byte[] TempImage);

	public static native int initVideoDecoder(short shType, int flags);
	/**
	 * The decoder is identified by a short here, but initVideoDecoder returns an int. A caller
	 * must narrow that result to short, which keeps only its low 16 bits.
	 */
	public static native int decodeVideoData(short shDecoderID, byte[] bySrc, int nSrcSize, short sWriteWidth, short sWriteLines, short sStride, short sRatio, byte[] byDst, int nDstOffset, boolean bOutput);
	public static native void closeVideoDecoder(short shDecoderID);
	public static native void setEncodingSize(short shWidth, short shHeight);
	public static native void setCaptureSize(short shWidth, short shHeight);	
	public static native int getVideoFrameSize(int flag, short sWidth, short sHeight);
	public static native void setMute(boolean isMute);
	public static native void setAECEnabled(int flag);
	public static native int getAECEnabled();
	public static native short setFramerate(short shFPS);
	public static native short setQuality(short shQuality);
	public static native int initVideoEncoder(boolean bCreateDecoder, short shWidth, short shHeight, short sWriteWidth, short sWriteLines, short shFramerate, short shQuality, int nBitrate, int nKeyframeInterval);
	public static native void makeKeyFrame();
	public static native int setAudioCodec(short shCodec);
	public static native int initAudioEncoder(short shAudioInputFormat, boolean bMulti, int nAudioBitrate);
	public static native void closeVideoEncoder();
	public static native void closeAudioEncoder();
	public static native int getInputSamples();
	public static native int getInputSoundSamples();
	public static native int encodeVideoData(byte[] sInput,int nInputSize,byte[] sOutput);
	public static native int encodeVideoData2(byte[] sInput,int nInputSize,byte[] sOutput, int nOutputSize);
	/**
	 * Java passes primitives by value, so the short[] sOutputSize array is the only parameter in
	 * this signature through which native code can hand a value back besides the int return.
	 */
	public static native int encodeAudioData(byte[] sInput,short sInputSize, byte[] sOutput,short[] sOutputSize);
	public static native int encodeSoundData(byte[] sInput,short sInputSize, byte[] sOutput,short[] sOutputSize);
	public static native int getMaxOuputBuffeSize();	
	public static native void NSleep(int nanoseconds);
	public static native void USleep(int microseconds);
	public static native void SSleep(int seconds);
	public static native long GetTickCount();
	public static native int resampleAudio(byte[] src,int nSrcLen,int nSrcRate,byte[] dst,int nDstLen,int nDstRate);
	public static native int jpegCompress(byte[] src,int nWidth,int nHeight,byte[] dst);

	public static native void initAudioDecoder(short shChannels, short shSampleRate);
	public static native void closeAudioDecoder(short shDecoderID);
	public static native int decodeAudioData(short shDecoderID, short shBitrate, byte[] bySrc, short sSrcSize, byte[] pDst);
	public static native void setEncodeVolume(int nVolume);
	public static native int getEncodeVolume();	
	public static native void setEncodeSoundVolume(int nVolume);
	public static native int getEncodeSoundVolume();
	public static native void setMuteSound(boolean isMute);

	/**
	 * This Media group mirrors the video encoder group: init, key frame, encoding and capture
	 * size, framerate, quality, two encode forms, and close. final on a native method's parameters
	 * makes no difference to callers.
	 */
	public static native int initMediaEncoder(final boolean bCreateDecoder, final short shWidth, final short shHeight, final short sWriteWidth, final short sWriteLines, final short shFramerate, final short shQuality, final int nBitrate, final int nKeyframeInterval);
	public static native void makeMediaKeyFrame();
	public static native void setMediaEncodingSize(final short shWidth, final short shHeight);
	public static native void setMediaCaptureSize(final short shWidth, final short shHeight);
	public static native short setMediaFramerate(final short shFPS);
	public static native short setMediaQuality(final short shQuality);
	public static native int encodeMediaData(final byte[] sInput, final int nInputSize, final byte[] sOutput);
	public static native int encodeMediaData2(final byte[] sInput, final int nInputSize, final byte[] sOutput, int nOutputSize);
	public static native void closeMediaEncoder();

	public static native int initSoundEncoder(final short shAudioInputFormat, final boolean bMulti, final int nAudioBitrate);
	public static native int setSoundAudioCodec(final short shCodec);
	public static native void closeSoundEncoder();

	/**
	 * The surface is keyed by a short ID, and unregisterSurface receives only that ID, so the same
	 * ID value must be used for both calls.
	 */
	public static native void registerSurface(final short surfaceID, final Surface surface);
	public static native void unregisterSurface(final short surfaceID)
;

}
