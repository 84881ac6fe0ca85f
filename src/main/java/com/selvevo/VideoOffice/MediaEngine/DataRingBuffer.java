package com.selvevo.VideoOffice.MediaEngine;

import com.selvevo.VideoOffice.Network.SocketRingBuffer;

import java.util.LinkedList;
import java.util.Queue;

//비디오, 오디오 데이터 전용버퍼(버퍼블럭 = DataBufferItem)
class DataRingBuffer extends SocketRingBuffer{

	private Queue<DataBufferItem>	m_Queue;				// 데이터와 데이터길이를 담고 있는 버퍼블럭을 넣고 내오기 위한 재렬대렬
	
	//구성자
	DataRingBuffer(int nItemSize, int nItemCount, int nCounter){
		init(nItemSize, nItemCount, nCounter);		//Qeue처리용 재렬대렬과 버퍼블럭기억풀을 만든다.
	}
	
	@Override
	public void add(byte[] data, int nSize, boolean bIntrupt) {			// 데이터를 Queue 에 집어넣는다.
		try
		{
			// The block is taken and queued under the queue lock so concurrent adders cannot
			// reorder or share a block.
			synchronized (m_Queue) 											// Qeue 재렬대렬에 대한 동기화를 진행한다.
			{
				DataBufferItem item = (DataBufferItem) getEmptyBuffer();
				if (item != null)					// 빈 버퍼블럭이 있을때 버퍼가 작으면 nSize에 맞게 다시 할당한다.
				{
					if (item.nBuffSize < nSize){
						item.data = null;
						// One spare byte is allocated beyond nSize, both when growing and when
						// creating a block.
						item.nBuffSize = nSize + 1;
						item.data = null; 	     
						item.data = new byte[item.nBuffSize];
					}
				}
				else			// 빈 버퍼블럭이 없을때 nSize에 해당한 새 버퍼블럭을 만든다.
				{
					item = new DataBufferItem(nSize + 1);
					m_nItemCount++;
				}
				
				if (item != null) 
				{
					// A null data still queues a block of nSize, with whatever bytes the block
					// held before.
					if (data != null)
						System.arraycopy(data, 0, item.data, 0, nSize);
					item.nSize = nSize;
					m_Queue.offer(item);
				}
			}
			// The waiting consumer is woken only when asked and outside the queue lock.
			if (bIntrupt)
				threadNotify();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clear() {
		synchronized (m_Queue) 
		{
			Object item;
			while( (item = m_Queue.poll()) != null )
				synchronized (m_MemPool) {
					m_MemPool.add(item);
				}
		}
	}

	@Override
	public int count() {
		synchronized (m_Queue) {
			return m_Queue.size();
		}
	}

	@Override
	public Object del(boolean bAdd) {
		Object item = null;
		synchronized (m_Queue) {			// Qeue 재렬대렬에 대한 동기화를 진행한다.
			item = m_Queue.poll();
			if (item != null && bAdd)					//해당 버퍼블럭을 재활용하라는 조작변수가 설정되였으면 버퍼블럭을 버퍼블럭기억풀에 집어넣는다.
				synchronized (m_MemPool) {
					m_MemPool.add(item);
				}

			return item;
		}
	}

	@Override
	public void init(int nItemSize, int nItemCount, int nCounter) {
		m_Queue = new LinkedList<>();				//버퍼블럭들이 관리될 재렬대렬
		m_MemPool = new LinkedList<>();			//버퍼블럭기억풀
		
		int k	= 0;
		for (; k < nItemCount; k++) 							//지정된 블럭수의 버퍼블럭을 창조하여 버퍼블럭기억풀에 넣는다.
			m_MemPool.add(new DataBufferItem(nItemSize));
		
		m_nItemCount = nItemCount;
		m_nMaxCount = nCounter;
	}

	@Override
	public Object peek() {
		synchronized (m_Queue) {
			return m_Queue.peek();
		}
	}
}
