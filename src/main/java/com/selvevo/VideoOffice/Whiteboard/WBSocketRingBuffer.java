/*
 * Provides the whiteboard packet queue: producers fill WBRingBufferItem objects with a payload and
 * a copy of a WBPacket header and append them to a FIFO, and a consumer polls them off in order.
 * Items come from a pool when getEmptyBuffer supplies one and are created otherwise. An item's
 * array is enlarged whenever the payload does not fit. The queue and the pool each have their own
 * lock, and each add wakes the consumer only when asked to. init must run before any other call,
 * which the constructor does.
 */
package com.selvevo.VideoOffice.Whiteboard;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

public class WBSocketRingBuffer extends SocketRingBuffer {
	
	/**
	 * Filled items waiting to be sent; every access is synchronized on the queue itself.
	 */
	private Queue<WBRingBufferItem> m_Queue = null;
	
	public WBSocketRingBuffer(int nItemSize, int nItemCount, int nMaxCount) {
        init(nItemSize, nItemCount, nMaxCount);		
	}

	@Override
	public void add(File file, Object obj, boolean bThreadNotify) {
		
		if( file == null)
			return;
		
		try	{
			WBRingBufferItem  item 	= null;
			// A pooled item or null; on null a new item sized for the payload is made below and
			// counted in m_nItemCount.
			item = (WBRingBufferItem)getEmptyBuffer();

			WBPacket hdr 	= (WBPacket)obj;
			// The whole file goes into one item, so its length sets the buffer size.
			int len  		= (int)file.length();			
			byte[] pFileBuff= null;
			FileInputStream fis = null;
			int buflen = 0;
				
			if(item != null)
			{
                // An item too small gets a fresh array one byte larger than needed; for example a
                // 5000-byte file in a 4096-byte item gets a 5001-byte array, dropping the old one.
                if (item.nBuffSize < len) {
                	item.data = null;
                	item.nBuffSize = len + 1 ;
                	item.data = new byte[item.nBuffSize];
                }
            }
            else {
            	item = new WBRingBufferItem(len+1 );
                m_nItemCount++;
            }
            
            if( item != null)	{
            	

            	pFileBuff = item.data;
            	try {
            		fis = new FileInputStream(file);
            		// read may return fewer bytes than asked, so reading continues at buflen until
            		// len bytes are in the item's array.
            		while(buflen < len) {
            			   int read=0;
    	        		   read = fis.read(pFileBuff, buflen, len - buflen);
            			   buflen += read;
            		}
            		
            	}
    	         catch (Exception e) {
    	        	 // A failed read drops the item without queueing it
    	        	 e.printStackTrace();
    	        	 return;
    	         }
    	         finally {
    	    			// Close       
    	        	 if(fis != null){
    	        		 try{   fis.close();    } catch (IOException e) {	e.printStackTrace();  }
    	        	}
    	     	 }
            
            
            	// nSize, not the array length, tells the sender how many payload bytes to write.
            	item.nSize = len;            

            	// Fields are copied one by one into the item's own header, so the caller may reuse
            	// or change its WBPacket after add returns; the other two adds do the same.
            	item.header.commandID   = hdr.commandID;
            	item.header.nPacketDef1 = hdr.nPacketDef1;
            	item.header.nPacketDef2 = hdr.nPacketDef2;
            	item.header.nDataType   = hdr.nDataType;
            	item.header.nSenderID   = hdr.nSenderID;
            	item.header.nDataSize   = hdr.nDataSize;
            	item.header.nImgFmt     = hdr.nImgFmt;
            	item.header.nRoomID     = hdr.nRoomID;
            	item.header.nDocID      = hdr.nDocID;
            	item.header.nPageID     = hdr.nPageID;
     
            	// The item reaches the consumer only once offered here, after its data and header
            	// are complete.
            	synchronized (m_Queue) {
            		m_Queue.offer(item);
            	}
            }
    		       
            // With bThreadNotify false the item is queued but the consumer is not woken here.
            if(bThreadNotify) threadNotify();
        } catch(Exception e) {
            e.printStackTrace();
        } 
	}

	@Override
	public void add(Object data, int size, Object obj, boolean bThreadNotify) {
		
		try {
			WBRingBufferItem  item 	= null;
			item = (WBRingBufferItem)getEmptyBuffer();

			// data must be a byte array or null and obj a WBPacket; any other type throws
			// ClassCastException, which is caught and printed, leaving nothing queued.
			byte[] array 	= (byte[])data;
			WBPacket hdr 	= (WBPacket)obj;

            if(item != null) {
                // Here and in the file add an item exactly the payload's size is reused, while the
                // string add below also reallocates at equal size.
                if (item.nBuffSize < size) {
                	item.data = null;
                	item.nBuffSize = size + 1;
                	item.data = new byte[item.nBuffSize];
                }
            } else {
            	item = new WBRingBufferItem(size+1);
                m_nItemCount++;
            }
            
            if( item != null)	{
            
            	// With null data nothing is copied but nSize is still set, which is how a
            	// header-only ping is queued with size 0.
            	if (array != null) System.arraycopy(array, 0, item.data, 0, size);
            	item.nSize = size;
            

            	item.header.commandID   = hdr.commandID;
            	item.header.nPacketDef1 = hdr.nPacketDef1;
            	item.header.nPacketDef2 = hdr.nPacketDef2;
            	item.header.nDataType   = hdr.nDataType;
            	item.header.nSenderID   = hdr.nSenderID;
            	item.header.nDataSize   = hdr.nDataSize;
            	item.header.nImgFmt     = hdr.nImgFmt;
            	item.header.nRoomID     = hdr.nRoomID;
            	item.header.nDocID      = hdr.nDocID;
            	item.header.nPageID     = hdr.nPageID;
            	synchronized (m_Queue) {
            		m_Queue.offer(item);
            	}
            }
            		       
            if(bThreadNotify) threadNotify();
        } catch(Exception e) {
            e.printStackTrace();
        } 
	}
	
	@Override
	public void add(String data, Object obj, boolean bThreadNotify) {
		
		if (data == null)
			return;
		
		try {
			WBRingBufferItem  item 	= null;
			item = (WBRingBufferItem)getEmptyBuffer();

			WBPacket hdr 	= (WBPacket)obj;
			// len counts chars, and that many bytes are copied from the US-ASCII encoding of the
			// string.
			int len 		= data.length();
		
			byte[] bytesTobeSend = null;
			try {
				bytesTobeSend = data.getBytes("US-ASCII");
			}
			catch(UnsupportedEncodingException e) {
				return;
			}
				
			if(item != null) {
                if (item.nBuffSize <= len) {
                	item.data = null;
                	item.nBuffSize = len + 1;
                	item.data = new byte[item.nBuffSize];
                }
            }
            else {
            	item = new WBRingBufferItem(len+1 );
                m_nItemCount++;
            }
            
            if( item != null)	{
            	System.arraycopy(bytesTobeSend, 0, item.data, 0, len);
            	item.nSize = len;
            

            	item.header.commandID   = hdr.commandID;
            	item.header.nPacketDef1 = hdr.nPacketDef1;
            	item.header.nPacketDef2 = hdr.nPacketDef2;
            	item.header.nDataType   = hdr.nDataType;
            	item.header.nSenderID   = hdr.nSenderID;
            	item.header.nDataSize   = hdr.nDataSize;
            	item.header.nImgFmt     = hdr.nImgFmt;
            	item.header.nRoomID     = hdr.nRoomID;
            	item.header.nDocID      = hdr.nDocID;
            	item.header.nPageID     = hdr.nPageID;
            	synchronized (m_Queue) {
            		m_Queue.offer(item);
            	}
            }
            
            if(bThreadNotify) threadNotify();

        } catch(Exception e) {
            e.printStackTrace();
        }  
	}


	@Override
	public void clear() {
		
		 // Moves every queued item back to the pool one at a time, taking the queue lock and the
		 // pool lock separately so the two are never held together.
		 Object data = null; 
	        do {
	        	synchronized (m_Queue) {
	        		data = m_Queue.poll();
	        	}
	            if(data != null)
	            {
	                synchronized(m_MemPool) {
	                    m_MemPool.add(data);
	                }
	            }
	        } while(data != null);
	}


	@Override
	public int count() {
		synchronized (m_Queue) {
			// Number of items waiting to be sent, not the number in the pool.
			return m_Queue.size();
		}
	}


	@Override
	public Object del(boolean recycle) {

		Object buff = null;
        synchronized (m_Queue) {
        	buff = m_Queue.poll();
        }
        
        // With recycle true the item goes back to the pool yet is still returned, so the caller
        // must be done with it before a later add can refill it.
        if(buff != null && recycle == true)
        {
            synchronized(m_MemPool) {
                if(buff != null) { m_MemPool.add(buff); }
            }
        }
        
        return buff;
	}


	@Override
	public void init(int nItemSize, int nItemCount, int nMaxCount) {
		 // Both collections are replaced, so calling this again discards anything queued or
		 // pooled.
		 m_Queue = new LinkedList<WBRingBufferItem>();
		 m_MemPool = new LinkedList<Object>();
		 
		 // Preallocates nItemCount items of nItemSize bytes; m_nItemCount starts at that number
		 // and rises by one for each item an add has to create.
		 for(int ii=0; ii<nItemCount; ii++) {
			 m_MemPool.add(new WBRingBufferItem(nItemSize) );
		 }
		 
		 m_nItemCount = nItemCount;
		 m_nMaxCount = nMaxCount;
	}

	@Override
	public Object peek() {
		synchronized (m_Queue) {
			// Returns the next item without removing it, or null when the queue is empty.
			return m_Queue.peek();
		}
	}


}
