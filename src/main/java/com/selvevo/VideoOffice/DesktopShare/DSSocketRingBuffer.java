/*
 * Queues desktop-share packets as reusable items, each holding a payload byte array and a copy of
 * the packet and image headers. Producers call one of the add overloads, which takes an item from
 * getEmptyBuffer or allocates one, grows its array when needed, copies payload and header fields
 * in, enqueues it, and can call threadNotify. Consumers read with peek or del, and del or clear
 * can return items to m_MemPool for reuse. The queue and the pool are locked separately, and no
 * method shown holds both locks at once.
 */
package com.selvevo.VideoOffice.DesktopShare;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class DSSocketRingBuffer extends SocketRingBuffer {
	/**
	 * FIFO of filled items waiting to be consumed; every access is made under a lock on this
	 * queue.
	 */
	private Queue<DSRingBufferItem> m_Queue;
	
	public DSSocketRingBuffer(int nBuffSize, int nCount, int nMaxCount) {
		super();
		
		// The queue and pool are created only in init, so init must run before any add, del or
		// clear.
		init(nBuffSize, nCount, nMaxCount);
	}
	
	public void init(int nBuffSize, int nCount, int nMaxCount) {
		this.m_Queue = new LinkedList<DSRingBufferItem>();
		
		// 메모리 풀
		this.m_MemPool = new LinkedList<Object>();

		// Each pooled item starts with an nBuffSize-byte array; items allocated later in add and
		// recycled by del or clear can grow the pool past nCount.
		for (int i = 0; i < nCount; i++)
			this.m_MemPool.add(new DSRingBufferItem(nBuffSize));
		
		// Stored for the base class; nothing in this class reads it.
		this.m_nMaxCount = nMaxCount;
	}
	
	public void clear() {
		Object obj = null;
		
		while (true) {
			// Each item is polled under the queue lock and handed to the pool under the pool lock
			// in a separate step, so the two locks are never nested.
			synchronized (this.m_Queue) {
				obj = this.m_Queue.poll();
			}
			
			if (obj == null)
				return;
			
			// 임시로 사용한 버퍼를 필요에 의해서 다시 쓸 수 있게 반환해준다.
			synchronized (this.m_MemPool) {
				this.m_MemPool.add(obj);	
			}
		}
	}
	
	/**
	 * Counts only queued items, not free items in the pool.
	 */
	public int count() {
		synchronized (this.m_Queue) {
			return this.m_Queue.size();
		}
	}
	
	/**
	 * Copies nSize bytes starting at buffer[nOffset] plus both headers into one queued item.
	 */
	public void add(Object data, int nSize, int nOffset, Object header, Object imgHeader, boolean bNotify) {
		try {
			DSRingBufferItem item = (DSRingBufferItem) this.getEmptyBuffer();
			byte[] buffer = (byte[]) data;
			DSPacket mediaPacket = (DSPacket) header;
			DSImagePacket imagePacket = (DSImagePacket) imgHeader;
			
			if (item != null) {
				// A reused item is grown only when too small: with nBuffSize 1024 and nSize 1500
				// the array becomes 1501 bytes and stays that size after recycling, while nSize
				// 800 reuses the 1024-byte array and only the first 800 bytes count.
				if (item.nBuffSize < nSize) {
					item.data = null;
					item.nBuffSize = nSize + 1;
					item.data = new byte[item.nBuffSize];
				}
				
			} else
				item = new DSRingBufferItem(nSize + 1);
			
			// A null data array still queues the item with nSize set, so its array keeps whatever
			// bytes an earlier use left there.
			if (item != null) {
				if (buffer != null)
					System.arraycopy(buffer, nOffset, item.data, 0, nSize);
				
				
				// Packet header
				item.nSize = nSize;
				// Fields are copied into the item's own header object so the caller can reuse its
				// DSPacket afterwards; a null header throws here, is caught below, and nothing is
				// queued.
				item.header.dwHdrDef1 = mediaPacket.dwHdrDef1;
				item.header.btCommand = mediaPacket.btCommand;
				item.header.btUserType = mediaPacket.btUserType;
				
				item.header.btFrameType = mediaPacket.btFrameType;
				item.header.btImgType = mediaPacket.btImgType;
				item.header.nChannel = mediaPacket.nChannel;
				
				item.header.dwDataSize = mediaPacket.dwDataSize;
				item.header.nCursorX = mediaPacket.nCursorX;
				item.header.nCursorY = mediaPacket.nCursorY;
				item.header.btKbdMouseState = mediaPacket.btKbdMouseState;
				item.header.btKbdMouseShift = mediaPacket.btKbdMouseShift;
				item.header.btKbdMouseButton = mediaPacket.btKbdMouseButton;
				item.header.bReflesh = mediaPacket.bReflesh;
				
				// With no image header the item's imgheader keeps the values from its previous
				// use.
				if (imagePacket != null) {			
					// Image header
					item.imgheader.btXPos = imagePacket.btXPos;
					item.imgheader.btYPos = imagePacket.btYPos;
					item.imgheader.usWidth = imagePacket.usWidth;
					item.imgheader.usHeight = imagePacket.usHeight;
					item.imgheader.btCompressionQty = imagePacket.btCompressionQty;
					
					item.imgheader.nSize = imagePacket.nSize;					
				}
				
				synchronized (this.m_Queue) {
					this.m_Queue.offer(item);
				}
			}
			
			// The notify comes only after the item is in the queue, so a woken consumer can see
			// it.
			if (bNotify)
				threadNotify();
			
		} catch (Exception ex) {
			// Every failure, including a wrong argument type in the casts, is only printed; the
			// caller gets no signal.
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Loads an entire file into one item as its payload, with packet header fields but no image
	 * header.
	 */
	public void add(File fileData, Object header, boolean bNotify) {
		if (fileData == null)
			return;
		
		FileInputStream fis = null;
		
		try {
			DSRingBufferItem item = (DSRingBufferItem) this.getEmptyBuffer();
			DSPacket mediaPacket = (DSPacket) header;
			int nTotalRead = 0;
			int nRead = 0;
			// The file length is taken once here and sizes both the buffer and the read loop.
			int nDataSize = (int) fileData.length();
						
			if (item != null) {
				if (item.nBuffSize < nDataSize) {
					item.data = null;
					item.nBuffSize = nDataSize + 1;
					item.data = new byte[item.nBuffSize];
				}
				
			} else
				item = new DSRingBufferItem(nDataSize + 1);
			
			if (item != null) {
				try {
					fis = new FileInputStream(fileData);
					
					// read may return fewer bytes than asked, so the loop keeps reading until
					// nDataSize bytes have been stored.
					while (nTotalRead < nDataSize) {
						nRead = fis.read(item.data, nTotalRead, nDataSize - nTotalRead);
						nTotalRead += nRead;
					}
					
				} catch (Exception e) {
					e.printStackTrace();					
					// A read or open failure abandons the item without queueing it or notifying.
					return;
					
				} finally {
					try {
						if (fis != null)
							fis.close();
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Packet header
				item.nSize = nDataSize;
				// Unlike the other overloads, bReflesh is not copied here, so the item keeps its
				// earlier value.
				item.header.dwHdrDef1 = mediaPacket.dwHdrDef1;
				item.header.btCommand = mediaPacket.btCommand;
				item.header.btUserType = mediaPacket.btUserType;
				
				item.header.btFrameType = mediaPacket.btFrameType;
				item.header.btImgType = mediaPacket.btImgType;
				item.header.nChannel = mediaPacket.nChannel;
				
				item.header.dwDataSize = mediaPacket.dwDataSize;
				item.header.nCursorX = mediaPacket.nCursorX;
				item.header.nCursorY = mediaPacket.nCursorY;
				item.header.btKbdMouseState = mediaPacket.btKbdMouseState;
				item.header.btKbdMouseShift = mediaPacket.btKbdMouseShift;
				item.header.btKbdMouseButton = mediaPacket.btKbdMouseButton;
				
				synchronized (this.m_Queue) {
					this.m_Queue.offer(item);
				}
			}
			
			if (bNotify)
				threadNotify();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Same as the offset overload but copies from index 0 of the array and sets no image header.
	 */
	public void add(Object data, int nSize, Object header, boolean bNotify) {
		try {
			DSRingBufferItem item = (DSRingBufferItem) this.getEmptyBuffer();
			byte[] buffer = (byte[]) data;
			DSPacket mediaPacket = (DSPacket) header;
			
			if (item != null) {
				if (item.nBuffSize < nSize) {
					item.data = null;
					item.nBuffSize = nSize + 1;
					item.data = new byte[item.nBuffSize];
				}
				
			} else
				item = new DSRingBufferItem(nSize + 1);
			
			if (item != null) {
				if (buffer != null)
					System.arraycopy(buffer, 0, item.data, 0, nSize);
				
				// Packet header
				item.nSize = nSize;
				item.header.dwHdrDef1 = mediaPacket.dwHdrDef1;
				item.header.btCommand = mediaPacket.btCommand;
				item.header.btUserType = mediaPacket.btUserType;
				
				item.header.btFrameType = mediaPacket.btFrameType;
				item.header.btImgType = mediaPacket.btImgType;
				item.header.nChannel = mediaPacket.nChannel;
				
				item.header.dwDataSize = mediaPacket.dwDataSize;
				item.header.nCursorX = mediaPacket.nCursorX;
				item.header.nCursorY = mediaPacket.nCursorY;
				item.header.btKbdMouseState = mediaPacket.btKbdMouseState;
				item.header.btKbdMouseShift = mediaPacket.btKbdMouseShift;
				item.header.btKbdMouseButton = mediaPacket.btKbdMouseButton;
				item.header.bReflesh = mediaPacket.bReflesh;
				
				synchronized (this.m_Queue) {
					this.m_Queue.offer(item);
				}
			}
			
			if (bNotify)
				threadNotify();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Copies from index 0 and also fills the image header when one is given.
	 */
	public void add(Object data, int nSize, Object header, Object imgHeader, boolean bNotify) {
		try {
			DSRingBufferItem item = (DSRingBufferItem) this.getEmptyBuffer();
			byte[] buffer = (byte[]) data;
			DSPacket mediaPacket = (DSPacket) header;
			DSImagePacket imagePacket = (DSImagePacket) imgHeader;
			
			if (item != null) {
				if (item.nBuffSize < nSize) {
					item.data = null;
					item.nBuffSize = nSize + 1;
					item.data = new byte[item.nBuffSize];
				}
				
			} else
				item = new DSRingBufferItem(nSize + 1);
			
			if (item != null) {
				if (buffer != null)
					System.arraycopy(buffer, 0, item.data, 0, nSize);
				
				// Packet header
				item.nSize = nSize;
				item.header.dwHdrDef1 = mediaPacket.dwHdrDef1;
				item.header.btCommand = mediaPacket.btCommand;
				item.header.btUserType = mediaPacket.btUserType;
				
				item.header.btFrameType = mediaPacket.btFrameType;
				item.header.btImgType = mediaPacket.btImgType;
				item.header.nChannel = mediaPacket.nChannel;
				
				item.header.dwDataSize = mediaPacket.dwDataSize;
				item.header.nCursorX = mediaPacket.nCursorX;
				item.header.nCursorY = mediaPacket.nCursorY;
				item.header.btKbdMouseState = mediaPacket.btKbdMouseState;
				item.header.btKbdMouseShift = mediaPacket.btKbdMouseShift;
				item.header.btKbdMouseButton = mediaPacket.btKbdMouseButton;
				item.header.bReflesh = mediaPacket.bReflesh;
				
				if (imagePacket != null) {			
					// Image header
					item.imgheader.btXPos = imagePacket.btXPos;
					item.imgheader.btYPos = imagePacket.btYPos;
					item.imgheader.usWidth = imagePacket.usWidth;
					item.imgheader.usHeight = imagePacket.usHeight;
					item.imgheader.btCompressionQty = imagePacket.btCompressionQty;
					
					item.imgheader.nSize = imagePacket.nSize;					
				}
				
				synchronized (this.m_Queue) {
					this.m_Queue.offer(item);
				}
			}
			
			if (bNotify)
				threadNotify();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends a string as ASCII bytes; a null string queues a header-only item with nSize 0.
	 */
	public void add(String data, Object header, boolean bNotify) {
		try {
			int nSize;
			DSRingBufferItem item = (DSRingBufferItem) this.getEmptyBuffer();
			byte[] buffer;
			DSPacket mediaPacket = (DSPacket) header;
			
			if (data != null) {
				try {
					// Characters outside US-ASCII are replaced during encoding rather than
					// rejected.
					buffer = data.getBytes("US-ASCII");
										
				} catch (UnsupportedEncodingException e) {
					// This charset is one every Java platform must support, so this return
					// normally never runs.
					return;
				}
				
				nSize = buffer.length;
				
			} else {
				buffer = null;
				nSize = 0;
			}
			
			if (item != null) {
				if (item.nBuffSize < nSize) {
					item.data = null;
					item.nBuffSize = nSize + 1;
					item.data = new byte[item.nBuffSize];
				}
				
			} else
				item = new DSRingBufferItem(nSize + 1);
			
			if (item != null) {
				if (buffer != null)
					System.arraycopy(buffer, 0, item.data, 0, nSize);
				
				// Packet header
				item.nSize = nSize;
				item.header.dwHdrDef1 = mediaPacket.dwHdrDef1;
				item.header.btCommand = mediaPacket.btCommand;
				item.header.btUserType = mediaPacket.btUserType;
				
				item.header.btFrameType = mediaPacket.btFrameType;
				item.header.btImgType = mediaPacket.btImgType;
				item.header.nChannel = mediaPacket.nChannel;
				
				item.header.dwDataSize = mediaPacket.dwDataSize;
				item.header.nCursorX = mediaPacket.nCursorX;
				item.header.nCursorY = mediaPacket.nCursorY;
				item.header.btKbdMouseState = mediaPacket.btKbdMouseState;
				item.header.btKbdMouseShift = mediaPacket.btKbdMouseShift;
				item.header.btKbdMouseButton = mediaPacket.btKbdMouseButton;
				item.header.bReflesh = mediaPacket.bReflesh;
				
				synchronized (this.m_Queue) {
					this.m_Queue.offer(item);
				}
			}
			
			if (bNotify)
				threadNotify();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	/**
	 * Removes the oldest item; with bRecycle true it is also put back into m_MemPool while still
	 * being returned, so the caller and the pool hold the same object.
	 */
	public Object del(boolean bRecycle) {
		Object poped;

		synchronized (this.m_Queue) {
			poped = this.m_Queue.poll();	
		}
		
		// An empty queue returns null and touches nothing in the pool.
		if ((poped != null) && (bRecycle)) {
			// 임시로 사용한 버퍼를 필요에 의해서 다시 쓸 수 있게 반환해준다.
			synchronized (this.m_MemPool) {
				if (poped != null)
					this.m_MemPool.add(poped);	
			}
		}
		
		return poped;
	}
	
	/**
	 * Returns the oldest item without removing it, or null when the queue is empty.
	 */
	public Object peek() {
		synchronized (this.m_Queue) {
			return this.m_Queue.peek();	
		}	
	}
}
