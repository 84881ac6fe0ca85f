/*
 * FIFO queue of audio/video items, paired with a pool of reusable items held in fields of
 * SocketRingBuffer. add obtains a buffer from getEmptyBuffer or allocates a new one, copies the
 * payload and header fields into it, and enqueues it. del removes the head item and can optionally
 * put it into the pool. clear moves queued items into the pool, while clearAll closes every queued
 * and pooled item. Each access to either list happens inside a block synchronized on that list.
 */
package com.selvevo.VideoOffice.Network;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 큐 접근을 동기화하는 AV 소켓 링버퍼
 */
public class AVSocketRingBuffer extends SocketRingBuffer {
    /**
     * A LinkedList is not thread-safe, so producer and sender threads reach it only under
     * synchronized(m_Queue).
     */
    private Queue<AVRingBufferItem> m_Queue = null;

    /**
     * Number of queued items; the decrement guards keep it from going below zero.
     */
    private int m_nCount = 0;

    // 프리풀 및 메시지버퍼 초기화
    public AVSocketRingBuffer(int nItemBuffSize, int nInitItemCount, int nMaxCount) {
        init(nItemBuffSize, nInitItemCount, nMaxCount);
    }

    @Override
    public void add(Object data, int size, Object header, boolean bSignal) {
        try {
            AVRingBufferItem item = (AVRingBufferItem)getEmptyBuffer();
            AVHeader aHeader = (AVHeader)header;
            byte[] btData = (byte[])data;

            if (item != null) {
                // A buffer smaller than the payload is replaced by one of size+1 bytes, e.g. 5000
                // bytes into a 4000-byte buffer gives 5001. Larger buffers are kept, so nBuffSize
                // only grows.
                if (item.nBuffSize < size) {
                    item.data = null;
                    item.nBuffSize = size + 1;
                    item.data = new byte[item.nBuffSize];
                }
            } else {
                item = new AVRingBufferItem(size + 1);
                // Counts every buffer allocated beyond the initial pool, not items queued.
                m_nItemCount++;
            }

            if (item != null) {
                // Null data, as for a ping, leaves the buffer contents as they were and only sets
                // nSize.
                if (btData != null)
                    System.arraycopy(btData, 0, item.data, 0, size);

                item.nSize = size;

                // Fields are copied one by one so the caller may reuse its AVHeader right after
                // the call.
                item.header.cPackDef1 = aHeader.cPackDef1;
                item.header.nDataSize = aHeader.nDataSize;
                item.header.nTextSockH = aHeader.nTextSockH;
                item.header.lTimeStamp = aHeader.lTimeStamp;
                item.header.cFrameType = aHeader.cFrameType;
                item.header.nWidth = aHeader.nWidth;
                item.header.nHeight = aHeader.nHeight;
                item.header.nCodecSubType = aHeader.nCodecSubType;
                item.header.nPeakValue = aHeader.nPeakValue;
                item.header.cIndex = aHeader.cIndex;
                item.header.cPacketCount = aHeader.cPacketCount;

                synchronized (m_Queue) {
                    if (m_Queue.offer(item)) {
                        m_nCount++;
                    }
                }

                synchronized (m_MemPool) {
                    // When the pool exceeds m_nMaxCount, one item is closed and removed; a cap of
                    // 0 turns this off.
                    if (m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount) {
                        item = (AVRingBufferItem) m_MemPool.poll();
                        if (item != null)
                            item.Close();
                        m_nItemCount--;
                    }
                }
            }
            if (bSignal)
                threadNotify();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This buffer does no time-based buffering, so both bufferingTime and diff report 0.
     */
    public int bufferingTime() {
        return 0;
    }

    @Override
    public void clear() {
        // Items are recycled into the pool rather than freed, each checked against the pool cap as
        // in add.
        while (true) {
            Object item;

            synchronized (m_Queue) {
                item = m_Queue.poll();
            }

            if (item == null)
                break;

            m_nCount--;
            if (m_nCount < 0) m_nCount = 0;

            synchronized (m_MemPool) {
                m_MemPool.add(item);

                if (m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount) {
                    item = (AVRingBufferItem) m_MemPool.poll();
                    if (item != null)
                        ((AVRingBufferItem) item).Close();
                    m_nItemCount--;
                }
            }
        }
    }

    @Override
    public void clearAll() {
        // Unlike clear, closes every item in the queue and the pool, lowering m_nItemCount once
        // per pooled item, floored at zero.
        while (true) {
            AVRingBufferItem item;
            synchronized (m_Queue) {
                item = m_Queue.poll();
            }

            if (item == null)
                break;

            m_nCount--;
            if (m_nCount < 0) m_nCount = 0;
            item.Close();
        }

        while (true) {
            AVRingBufferItem item;
            synchronized (m_MemPool) {
                item  = (AVRingBufferItem) m_MemPool.poll();
            }
            if (item == null)
                break;

            m_nItemCount--;
            if (m_nItemCount < 0) {
                m_nItemCount = 0;
            }
            item.Close();
        }
    }

    @Override
    public int count() {
        return m_nCount;
    }

    @Override
    public Object del(boolean bAdd) {
        Object item;

        synchronized (m_Queue) {
            item = m_Queue.poll();
        }

        if (item != null) {
            m_nCount--;
            if (m_nCount < 0) m_nCount = 0;

            // With bAdd true the returned item is also placed in the pool; with false the caller
            // keeps it out of the pool, as the send thread does.
            if (bAdd) {
                synchronized (m_MemPool) {
                    m_MemPool.add(item);
                }
            }
        }
        return item;
    }

    public int diff() {
        return 0;
    }

    @Override
    public void init(int nItemBuffSize, int nInitItemCount, int nMaxCount) {
        m_Queue = new LinkedList<AVRingBufferItem>();
        m_MemPool = new LinkedList<Object>();

        // Pre-allocates nInitItemCount buffers of nItemBuffSize bytes each.
        for (int i = 0; i < nInitItemCount; i++) {
            AVRingBufferItem item = new AVRingBufferItem(nItemBuffSize);
            m_MemPool.add(item);
        }

        m_nItemCount = nInitItemCount;
        m_nMaxCount = nMaxCount;
        m_nCount = 0;
    }

    @Override
    public Object peek() {
        synchronized (m_Queue) {
            return m_Queue.peek();
        }
    }
}
