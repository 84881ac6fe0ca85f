/*
 * Defines the desktop-share packet header and converts it to and from a fixed byte layout.
 * makeHeader writes the fields at fixed offsets and splitHeader reads them back from the same
 * offsets. The static HEADER_SIZE picks which of two layouts both methods use for the trailing
 * bytes. It must therefore be set before either method runs and before a receive thread sizes its
 * header buffer from it.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Common.Utility;

public class DSPacket
{
	public static final byte	DS_CMD_GARBAGE 	 = 0;
	public static final byte	DS_CMD_MYINFO      = 1;
	public static final byte	DS_CMD_IMAGE       = 2;
	public static final byte	DS_CMD_MOUSE       = 3;
	public static final byte	DS_CMD_KEYBOARD    = 4;
	public static final byte	DS_CMD_CURSOR      = 6;
	public static final byte	DS_CMD_TEXT        = 7;
	
	public static final byte	DS_FRMTYPE_I       = 1;
	public static final byte	DS_FRMTYPE_P       = 2;
	
	public static final byte	DS_IMGTYPE_GIF     = 1;
	public static final byte	DS_IMGTYPE_JPG     = 2;
	
	public static final byte	DS_USERTYPE_CAPTUREMODE   = 1;
	public static final byte	DS_USERTYPE_VIEWMODE      = 2;

	public static final byte	DS_KEYBOARD_KEY_NONE   = 0;
	public static final byte	DS_KEYBOARD_KEY_SHIFT  = (0x01 << 0x00);
	public static final byte	DS_KEYBOARD_KEY_ALT    = (0x01 << 0x01);
	public static final byte	DS_KEYBOARD_KEY_CTRL   = (0x01 << 0x02);
	
	public static final byte	DS_KEYBOARD_KEY_DOWN   = (0x01 << 0x00);
	public static final byte	DS_KEYBOARD_KEY_UP     = (0x01 << 0x01);
	
	public static final byte	DS_MOUSE_BUTTON_LEFT   = 0;
	public static final byte	DS_MOUSE_BUTTON_RIGHT  = 1;
	public static final byte  DS_MOUSE_BUTTON_MIDDLE = 2;
	
	public static final byte	DS_MOUSE_EVENT_DOWN       = 1;
	public static final byte	DS_MOUSE_EVENT_UP         = 2;
	public static final byte	DS_MOUSE_EVENT_MOVE       = 3;
	public static final byte	DS_MOUSE_EVENT_WHEEL_UP   = 4;
	public static final byte	DS_MOUSE_EVENT_WHEEL_DOWN = 5;
	
	/**
	 * Both sizes count the 25 bytes of fields up to offset 24. V1 adds 2 bytes (one-byte shift,
	 * then button), giving 27; V2 adds 3 (two-byte shift, then button), giving 28.
	 */
	public static final short	HEADER_SIZE_V1	   	= 25 + 2;
	public static final short	HEADER_SIZE_V2	   	= 25 + 3;
	/**
	 * Not final: its value when makeHeader or splitHeader runs decides the layout, and any value
	 * other than the two sizes makes both methods skip the trailing bytes.
	 */
	public static short	HEADER_SIZE			= HEADER_SIZE_V1;
	
	public static final String			END_OF_HEADER_STR  	= "\t";
	public static final String			END_OF_FIELD_STR  	= "\b";
	
	/**
	 * 623 bytes that the receive thread leaves at the front of its buffer ahead of JPEG data and
	 * counts in the delivered length.
	 */
	public static final int			JPG_HEADER_SIZE   	= 2 + 8 + 611 + 2;
	
	public static final int			PACKET_ITEM_COUNT	= 1;
		
	public String	commandID  		= null;
	/**
	 * Written first; the receive thread accepts a header only when its first two bytes are 0x12
	 * then 0xFF.
	 */
	public int 	dwHdrDef1 		= 0xFF12;
	public byte 	btCommand 		= DS_CMD_MYINFO;
	public byte 	btUserType 		= DS_USERTYPE_VIEWMODE;
	public byte 	btFrameType 	= DS_FRMTYPE_I;
	public byte 	btImgType 		= 0;
	public int   	nChannel 			= 0;
	public long		dwDataSize 		= 0;
	public int 		nCursorX 			= 0;
	public int 		nCursorY 			= 0;
	public byte 	btKbdMouseState = 0;
	public short 		btKbdMouseShift = 0;
	public byte 	btKbdMouseButton = 0;
	public boolean 	bReflesh   	= false;
	
	public DSPacket()
	{
		dwHdrDef1 	= 0xFF12;
		btCommand 	= DS_CMD_MYINFO;
		btUserType 	= DS_USERTYPE_VIEWMODE;
		btFrameType = DS_FRMTYPE_I;
	}
	
	
	public void makePacket(StringBuffer strbuf)
	{
		
	}
	
	/**
	 * header needs at least HEADER_SIZE bytes and buf at least 4. Each four-byte field is
	 * converted into buf and its first four bytes are copied to offset 0, 8, 12, 16 or 20.
	 */
	public static void makeHeader(DSPacket pHeader, byte[] header, byte[] buf)
	{
		Utility.getLittleEndian(pHeader.dwHdrDef1, buf);
		System.arraycopy(buf, 0, header, 0, 4);
		header[4] = pHeader.btCommand;
		header[5] = pHeader.btUserType;
		header[6] = pHeader.btFrameType;
		header[7] = pHeader.btImgType;
		Utility.getLittleEndian(pHeader.nChannel, buf);
		System.arraycopy(buf, 0, header, 8, 4);
		
		Utility.getLittleEndian((int)pHeader.dwDataSize, buf);
		System.arraycopy(buf, 0, header, 12, 4);
		
		Utility.getLittleEndian(pHeader.nCursorX, buf);
		System.arraycopy(buf, 0, header, 16, 4);
		
		Utility.getLittleEndian(pHeader.nCursorY, buf);
		System.arraycopy(buf, 0, header, 20, 4);
		
		header[24] = pHeader.btKbdMouseState;
		
		if(HEADER_SIZE == HEADER_SIZE_V1)
		{
			header[25] = (byte)pHeader.btKbdMouseShift;
			header[26] = pHeader.btKbdMouseButton;
		}
		else if(HEADER_SIZE == HEADER_SIZE_V2)
		{
			// V2 stores the shift value low byte first: 0x0102 gives header[25] = 0x02 and
			// header[26] = 0x01.
			short shift = pHeader.btKbdMouseShift;
			header[25] = (byte)(shift & 0xFF);
			header[26] = (byte)((shift >> 8) & 0xFF);
			header[27] = pHeader.btKbdMouseButton;
		}
	}
	
	/**
	 * Reads the offsets makeHeader writes, copying each four-byte field into buf before converting
	 * it, so buf needs at least 4 bytes.
	 */
	public static void splitHeader(DSPacket pHeader, byte[] header, byte[] buf)
	{
		System.arraycopy(header, 0, buf, 0, 4);
		pHeader.dwHdrDef1	= Utility.getBigEndian(buf);
		
		pHeader.btCommand 	= header[4];
		pHeader.btUserType 	= header[5];
		pHeader.btFrameType = header[6];
		pHeader.btImgType 	= header[7];
		
		System.arraycopy(header, 8, buf, 0, 4);
		pHeader.nChannel 	= Utility.getBigEndian(buf);
				
				
		System.arraycopy(header, 12, buf, 0, 4);
		pHeader.dwDataSize 	= Utility.getBigEndianDWORD(buf);
		
		
		System.arraycopy(header, 16, buf, 0, 4);
		pHeader.nCursorX 	= Utility.getBigEndian(buf);
		
		
		System.arraycopy(header, 20, buf, 0, 4);
		pHeader.nCursorY 	= Utility.getBigEndian(buf);
				
		
		pHeader.btKbdMouseState  = header[24];
		
		
		if(HEADER_SIZE == HEADER_SIZE_V1)
		{
			// The byte is sign-extended, so 0xFF reads back as -1, not 255.
			pHeader.btKbdMouseShift  = (short)header[25];
			pHeader.btKbdMouseButton = header[26];
		}
		else if(HEADER_SIZE == HEADER_SIZE_V2)
		{
			// Both bytes are masked before combining so neither sign-extends into the result: 0x02
			// at 25 and 0x01 at 26 give 0x0102.
			pHeader.btKbdMouseShift  = (short) (((header[26] & 0x000000FF) << 8) | (header[25] & 0x000000FF));
			pHeader.btKbdMouseButton = header[27];
		}
	}
	
	
	public boolean update(String strPacket){
		return false;
	}
	
}
