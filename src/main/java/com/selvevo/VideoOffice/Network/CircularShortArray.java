/*
 * Holds samples in a circular array starting at m_nHead for m_nSize entries. It appends at the
 * tail and removes from the head, so both ends cost O(1) apart from growth.
 */
package com.selvevo.VideoOffice.Network;

import java.util.NoSuchElementException;

/**
 * FIFO ring buffer of 16-bit samples for the audio mixer; it doubles its storage when full.
 * Not synchronized: AudioMixer locks around it.
 */
public class CircularShortArray
{
	private short[]	m_Data;
	private int		m_nHead = 0;
	private int		m_nSize = 0;

	public CircularShortArray(int nCapacity)
	{
		m_Data = new short[Math.max(nCapacity, 16)];
	}

	public void clear()
	{
		m_nHead = 0;
		m_nSize = 0;
	}

	public int size()
	{
		return m_nSize;
	}

	public void addLast(short value)
	{
		if(m_nSize == m_Data.length) {
			short[] NewData = new short[m_Data.length * 2];
			// Unrolls the wrapped contents into the new array. With length 16, head 10 and size
			// 16, slots 10..15 go to 0..5 and slots 0..9 go to 6..15, and the head resets to 0.
			int nFirstPart = Math.min(m_nSize, m_Data.length - m_nHead);
			System.arraycopy(m_Data, m_nHead, NewData, 0, nFirstPart);
			System.arraycopy(m_Data, 0, NewData, nFirstPart, m_nSize - nFirstPart);
			m_Data = NewData;
			m_nHead = 0;
		}
		m_Data[(m_nHead + m_nSize) % m_Data.length] = value;
		m_nSize++;
	}

	public short popFirst()
	{
		if(m_nSize == 0)
			throw new NoSuchElementException();

		short value = m_Data[m_nHead];
		m_nHead = (m_nHead + 1) % m_Data.length;
		m_nSize--;
		return value;
	}
}
