/*
 * Keeps one channel's level and a peak-hold marker for a VU meter and sends both to a
 * ChannelLayout after each sample. CalculateAudioVolume first updates a running maximum that drops
 * by 5 each time a lower, different value arrives. It then raises the held peak to that maximum,
 * or 10 above it, capped at 100. The held peak only starts falling after a delay. ClearAudioVolume
 * zeroes both values and pushes the zeros to the UI.
 */
package com.selvevo.VideoOffice.MediaEngine;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;

// 오디오볼륨미터 클라스
public class AudioVolumeMeter {

	private VUMETER_INFO	m_LeftMaxDownChan = null;		// 왼쪽채널 최대볼륨 정보
	private VUMETER_INFO	m_LeftDownChannel = null;		// 왼쪽채널 볼륨정보
	
	private int				m_nLeftMaxChan	= 0;			// 왼쪽채널 최대값
	private int				m_nLeftChannel	= 0;			// 왼쪽채널 볼륨값

	private int				m_nCount		= 0;			// 볼륨값 축소를 위한 호출회수
	
	// 생성자
	public AudioVolumeMeter() {
		m_LeftMaxDownChan = new VUMETER_INFO();
		m_LeftDownChannel = new VUMETER_INFO();
	}

	// 축소된 볼륨값 계산
	public void CalculateAudioVolume( ChannelLayout pUser, int nChannelValue ) {
		if (Global.g_bWantClose) {
			return;
		}
		
		int nLeftChan = 0;
		int nMaxVol = 0;
		
		// 볼륨값 Static value 에 대입
		nLeftChan = m_nLeftChannel;
		if (nLeftChan != nChannelValue) {
			m_nLeftChannel = nChannelValue;
			// Example: max 60, new value 30: max becomes 55 and the shown level is 55, not 30. The
			// shown level is floored at 0, but the max itself is not.
			if (m_nLeftChannel >= m_nLeftMaxChan) {								// Max value 갱신
				m_nLeftMaxChan = m_nLeftChannel;
			} else {
				m_nLeftMaxChan -= 5;
				m_nLeftChannel = Math.max(m_nLeftMaxChan, 0);
			}
		} else {
			m_nLeftMaxChan = nLeftChan;
		}
		
		// 최대값 갱신
		VUMETER_INFO pChanInfo = m_LeftMaxDownChan;
		pChanInfo.nFrequncy = m_nLeftMaxChan;
		nMaxVol = pChanInfo.nFrequncy;

		// Max Channel Volume down
		VUMETER_INFO pMaxChan = m_LeftDownChannel;
		int nMaxDownVol = pMaxChan.nFrequncy;
		
		
		// The held peak is overtaken whenever the max reaches it. Once it is above 5, it is set 10
		// higher: a max of 60 equal to a peak of 60 gives 70.
		if (nMaxVol >= nMaxDownVol) {
			if (nMaxDownVol > 5) {
				nMaxVol += 10;
				nMaxVol = Math.min(nMaxVol, 100);
				
			}
			pMaxChan.nFrequncy = nMaxVol;
			pMaxChan.nTick = 0;
		}
		
		// 볼륨값 축소
		if (++m_nCount > 1) {
			pMaxChan = m_LeftDownChannel;
			
			if (pChanInfo.nFrequncy < pMaxChan.nFrequncy ) {
				if (++pMaxChan.nTick > 20) {
					pMaxChan.nFrequncy -= 5;
					pMaxChan.nFrequncy = Math.max(pMaxChan.nFrequncy, 0);
				}
			}
			m_nCount = 0;
		}
		
		// UI 상에 볼륨값 변경
		if (pUser != null) {
			pUser.SetVolume( m_nLeftChannel, m_LeftDownChannel.nFrequncy);
		}
	}
	
	// 볼륨값 초기화
	public void ClearAudioVolume( ChannelLayout pUser ) {
		m_LeftMaxDownChan.Init();
		m_LeftDownChannel.Init();

		m_nLeftMaxChan	= m_nLeftChannel = 0;
		
		if (pUser != null) {
			pUser.SetVolume(m_nLeftChannel, m_LeftDownChannel.nFrequncy);
		}
	}

	//------------------------ Struction ---------------------------------------------------

	// 볼륨정보 클라스
	class VUMETER_INFO {
		public int	nFrequncy = 0;
		public int	nTick = 0;
		
		public void Init() {
			nFrequncy = 0;
			nTick = 0;
		}
	}
}
