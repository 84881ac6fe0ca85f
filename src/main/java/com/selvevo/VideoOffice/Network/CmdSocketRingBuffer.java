/*
 * Passes command bytes from one thread to another through a FIFO of CmdRingBufferItem objects,
 * reusing items kept in the inherited m_MemPool. An add takes an item from getEmptyBuffer, or
 * allocates one when that gives null, enlarges it if it is too small, copies the bytes in, offers
 * it to the queue and can notify a waiting thread. del polls the oldest item and may hand it back
 * to the pool. init must run first because it creates both the queue and the pool.
 */
package com.selvevo.VideoOffice.Network;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class CmdSocketRingBuffer extends SocketRingBuffer {
	private Queue<CmdRingBufferItem> m_Queue;
	
	// Constructor
	//--------------------------------------------------------------------------------
	CmdSocketRingBuffer(int nBuffSize, int nPoolSize, int nMaxCount) {
		init(nBuffSize, nPoolSize, nMaxCount);
	}

	// Public Methods
	//--------------------------------------------------------------------------------
	
	// The string is stored as US-ASCII bytes
	@Override
	public void add(String data, boolean bNotify) {
		int nLen = 0;
		byte[] buffer = null;

    	try {
			try {
				// Every JVM supports US-ASCII, so this catch is not expected to run; an empty
				// string gives length 0 and nothing is queued.
				buffer = data.getBytes("US-ASCII");
				nLen = buffer.length;
			} catch(UnsupportedEncodingException e) {
			}
    	
			if ( buffer != null && nLen > 0 ) {		
				// Get Buffer from Mempool
				CmdRingBufferItem bi = (CmdRingBufferItem) getEmptyBuffer();
				if ( bi != null ) {
					// Capacity must exceed the length by at least one: a 128-byte item takes
					// strings of up to 127 bytes, while a 128-byte string gets a fresh 129-byte
					// array.
					if ( bi.nBuffSize <= nLen ) {
						bi.data = null;
						bi.nBuffSize = nLen + 1;
						bi.data = new byte[bi.nBuffSize];
					}
				} else {
					bi = new CmdRingBufferItem(nLen + 1);
				}
				
				if ( buffer != null ) {
					System.arraycopy(buffer, 0, bi.data, 0, nLen);
					bi.nSize = nLen;		
				}
				
				// Add to Queue
				synchronized(m_Queue) {
					m_Queue.offer(bi);
				}
		          	
				// Notify that an item added to the queue
				if ( bNotify ) {
					threadNotify();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the string form, nLen is not checked, so 0 queues an empty item; an nLen beyond
	 * data's length makes arraycopy throw, and nothing is queued.
	 */
	@Override
	public void add(byte[] data, int nLen, boolean bNotify) {
		try {
			// Get Buffer from Mempool
			CmdRingBufferItem bi = (CmdRingBufferItem) getEmptyBuffer();
			if ( bi != null ) {
				if ( bi.nBuffSize <= nLen ) {
					bi.data = null;
					bi.nBuffSize = nLen + 1;
					bi.data = new byte[bi.nBuffSize];
				}
			} else {
				bi = new CmdRingBufferItem(nLen + 1);
			}
			
			if ( data != null ) {
				System.arraycopy(data, 0, bi.data, 0, nLen);
				bi.nSize = nLen;		
			}
			
			// Add to Queue
			synchronized(m_Queue) {
				m_Queue.offer(bi);
			}
	          	
			// Notify that an item added to the queue
			if ( bNotify ) {
				threadNotify();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		while (true) {

			Object obj = null;
			synchronized(m_Queue) {
				obj = m_Queue.poll();
			}
			
			if ( obj == null ) {
				break;
			}

			synchronized(m_MemPool) {
				// Return object back to mempool
				m_MemPool.add(obj);
			}
		}		
	}

	@Override
	public int count() {
		synchronized(m_Queue) {
			return m_Queue.size();
		}
	}
	
	/**
	 * Passing true returns the item to the pool at once, so a later add may overwrite its bytes; a
	 * caller passing false keeps the item for itself.
	 */
	@Override
	public Object del(boolean bReturnToMempool) {
		Object obj = null;
		
		synchronized(m_Queue) {
			obj = m_Queue.poll();
		}
		
		if ( obj != null ) {
			if ( bReturnToMempool ) {
				synchronized(m_MemPool) {
					if ( obj != null ) {
						// Return object back to mempool
						m_MemPool.add(obj);
					}
				}
			}
		}
		
		return obj;
	}
	
	@Override
	public void init(int nBuffSize, int nPoolSize, int nMaxCount) {
		// Create queue
		m_Queue = new LinkedList<>();
		
		// Create memory pool
		m_MemPool = new LinkedList<>();
		
		for ( int i = 0; i < nPoolSize; i++ ) {
			m_MemPool.add(new CmdRingBufferItem(nBuffSize));
		}

		m_nMaxCount = nMaxCount;
	}

	@Override
	public Object peek() {
		synchronized(m_Queue) {
			return m_Queue.peek();
		}
	}
}
