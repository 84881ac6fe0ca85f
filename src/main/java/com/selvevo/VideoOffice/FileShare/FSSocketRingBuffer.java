package com.selvevo.VideoOffice.FileShare;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.util.LinkedList;
import java.util.Queue;

////////////////////////////////////////////////////////////////////////////////
// 파일전송 링버퍼
public class FSSocketRingBuffer extends SocketRingBuffer {
	private Queue<FSRingBufferItem> m_Queue;

	// 생성자
	public FSSocketRingBuffer(int nBufferSize, int nPoolCount, int nMaxCount) {
		init(nBufferSize, nPoolCount, nMaxCount);
	}

	//==========================================================================
	// Override Method
	//==========================================================================
	// 링버퍼에 새로운 아이템을 추가하고 송신스레드를 깨운다
	public void add(byte[] data, int nSize, boolean bNotify) {
		try {
			FSRingBufferItem item = (FSRingBufferItem)getEmptyBuffer();

			if (item != null) {
				// A pooled item that is too small is replaced by one holding nSize + 1 bytes;
				// larger items are reused as they are and nSize marks the valid part.
				if (item.nBuffSize < nSize) {
					item.data = null;
					item.nBuffSize = nSize + 1;
					item.data = new byte[item.nBuffSize];
				}
			}
			else
				item = new FSRingBufferItem(nSize + 1);

			if (item != null) {
				// With null data the item is still queued with nSize set, carrying whatever bytes
				// the reused buffer held before.
				if (data != null)
					System.arraycopy(data, 0, item.data, 0, nSize);

				item.nSize = nSize;

				synchronized (m_Queue) {
					m_Queue.offer(item);
				}
			}

			if (bNotify)
				threadNotify();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 링버퍼를 비운다
	public void clear() {
		Object data = null;

		for (;;) {
			synchronized (m_Queue) {
				data = m_Queue.poll();  // 큐가 비어있으면 null 값 리턴
			}

			if (data == null)  // 큐가 비어있으면 루프 종료
				break;

			// 사용한 블록을 재활용을 위하여 m_MemPool 에 저장한다
			synchronized (m_MemPool) {
				m_MemPool.add(data);
			}
		}
	}

	// 링버퍼의 아이템 개수를 리턴한다
	public int count() {
		synchronized (m_Queue) {
			return m_Queue.size();
		}
	}

	// 링버퍼에 가장 처음에 저장된 아이템을 꺼낸다
	public Object del(boolean bToMemPool) {
		Object item = null;

		synchronized (m_Queue) {
			item = m_Queue.poll();
		}

		// 사용한 블록을 재활용을 위하여 m_MemPool 에 저장한다
		if (item != null && bToMemPool) {
			synchronized (m_MemPool) {
				if (item != null)
					m_MemPool.add(item);
			}
		}

		return item;
	}

	// 링버퍼 초기화
	public void init(int nBufferSize, int nPoolCount, int nMaxCount) {
		m_Queue = new LinkedList<FSRingBufferItem>();
		// Pool items are all nBufferSize long; items grown in add() keep their larger size when
		// they return to the pool.
		m_MemPool = new LinkedList<Object>();
		for (int i = 0; i < nPoolCount; i++)
			m_MemPool.add(new FSRingBufferItem(nBufferSize));

		m_nMaxCount = nMaxCount;
	}

	// 링버퍼의 첫번째 엔트리를 제거하지 않고 엔트리를 꺼낸다
	public Object peek() {
		Object data = null;

		synchronized (m_Queue) {
			data = m_Queue.peek();
		}

		return data;
	}
}
//##############################################################################
