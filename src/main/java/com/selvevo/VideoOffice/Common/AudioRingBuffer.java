package com.selvevo.VideoOffice.Common;

import com.selvevo.VideoOffice.Native;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A linear byte buffer of size × total bytes, filled at the end and drained from the front. Each
 * del shifts the remaining bytes down rather than wrapping an index.
 */
public class AudioRingBuffer 
{
	//실제 Data가 있는 Ring Buffer (고정)
	private byte[] m_Buffer = null;
	private int m_nSamplerate = 0;
	private int m_nMaxCount = 0;
	private int m_nBufferSize = 0;
	private int m_nCmdValidSize = 0;
	
	//Item들을 관리하기 위한 IO Buffer
	protected Queue<RingBufferItem> m_MemPool = null;
		
	/**
	 * Initializes a new instance of the AudioRingBuffer class.
	 * @param size Size
	 * @param total 전체 Count
	 * @param sampleRate Sample Rate
	 */
	public AudioRingBuffer(int size, int total, int sampleRate)
	{
		init(size, total, sampleRate);
	}
	
	/**
	 * Data Memory IO 구조체를 Memory Pool로 부터 Alloc을 한다.
	 * Memory Pool안의 데이터 Q를 Dequeue하여 구조체 할당 (비어 있으면 null)
	*/
	private RingBufferItem getEmptyBuffer()
	{
		synchronized (m_MemPool)
		{
			return m_MemPool.poll();
		}
	}
	
	
	/**
	 * 데이터를 Queue로 Enqueue한다.
	 * SampleRate가 다르면 버퍼의 SampleRate로 Resample 후 추가한다.
	 * @return 추가 성공 여부
	 * @param data Data
	 * @param count Data 크기
	 * @param sampleRate Data의 Sample Rate
	*/
	public boolean add(byte[] data, int count, int sampleRate)
	{
		synchronized (m_Buffer) 
		{
			if (sampleRate != m_nSamplerate) // SampleRate 틀림
			{
				RingBufferItem item = getEmptyBuffer();
				if(item == null)
					item = new RingBufferItem(m_nBufferSize);
				
				// The resampled result goes into a pooled item and is then copied back over data.
				// So the caller's array must be large enough to hold the resampled length.
				count = Native.resampleAudio(data, count, m_nSamplerate, item.data, item.nBuffSize, sampleRate);
				if (count > 0) 
					System.arraycopy(item.data, 0, data, 0, count);
				
				synchronized (m_MemPool) { m_MemPool.add(item); }
			}
		
			if(count > 0)
			{
				// When the whole chunk does not fit, it is rejected and none of it is written.
				if (m_Buffer.length < (m_nCmdValidSize + count))
				{
					return false;
				}
				
				System.arraycopy(data, 0, m_Buffer, m_nCmdValidSize, count);
				m_nCmdValidSize += count;
				
				return true;
			}
		}
		return false;
	}
	
	public void clear()
	{
		m_nCmdValidSize = 0;
		
		//임계 값 이상이면 메모리 해제
		while(m_MemPool.size() > m_nMaxCount)
		{
			RingBufferItem item = m_MemPool.poll();
			if(item != null)
				item.Close();
		}
	}
	
	/**
	 * 큐에 쌓인 데이터를 Buffer Size 단위 개수로 반환한다.
	 * @return 개수
	*/
	public int count()
	{
		// Integer division rounds down, so a partial block does not count. For example, 2500 valid
		// bytes with a block size of 1024 gives 2.
		return (int)(m_nCmdValidSize / (double)m_nBufferSize);
	}
		
	/**
	 * Data를 Dequeue한다.
	 * 이 때 Queue에 있는 데이터가 할당된 Size보다 작을 경우 0으로 채워진다.
	 * 이 함수 호출 후 인덱스가 앞당겨짐(MemMove)
	 * @param remove 사용되지 않음
	 * @return 꺼낸 데이터 Item
	*/
	public RingBufferItem del(boolean remove)
	{
		RingBufferItem item = getEmptyBuffer();
		if(item == null)
			item = new RingBufferItem(m_nBufferSize);
		
		//버퍼에서 데이타를 꺼낸다.
		synchronized (m_Buffer) 
		{
			//Input Size가 요구 길이보다 작을 경우 0으로 Padding
			int count = m_nBufferSize;
			if(m_nCmdValidSize < m_nBufferSize)
			{
				// The item is zeroed only on a short read, so the bytes after the copied data are
				// silent rather than stale.
				for(int i = 0; i < item.data.length; i++)
					item.data[i] = 0;
				
				count = m_nCmdValidSize;
			}
			
			if (count > 0)
			{
				System.arraycopy(m_Buffer, 0, item.data, 0, count);
				
				m_nCmdValidSize = m_nCmdValidSize - count;
				// The unread tail is moved to the front, so valid data always starts at index 0.
				System.arraycopy(m_Buffer, count, m_Buffer, 0, m_nCmdValidSize);
			}
		}
		
		//사용 후 Mem Pool에 Return
		synchronized (m_MemPool) { m_MemPool.add(item); }
		
		return item;
	}
	
	/**
	 * 큐를 초기화 한다.
	 * @param size Data Pool의 버퍼 사이즈
	 * @param total Data Pool의 카운트
	 * @param sampleRate Sample Rate
	*/
	public void init(int size, int total, int sampleRate)
	{
		m_nBufferSize = size;
		m_nMaxCount = total;
		m_nSamplerate = sampleRate;
		
		// The data buffer and the pool are replaced without synchronization. Other threads must
		// not call add or del while init runs.
		m_Buffer = new byte[m_nBufferSize * m_nMaxCount];
		m_MemPool = new LinkedList<RingBufferItem>();
		
		for(int i = 0; i < m_nMaxCount; i++)
		{
			m_MemPool.add(new RingBufferItem(m_nBufferSize));
		}
	}
	
	public int totalCount()
	{
		return m_nMaxCount;
	}
}
