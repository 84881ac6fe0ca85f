package com.selvevo.VideoOffice.Network;

import com.selvevo.VideoOffice.Common.VOALogger;

/**
 * A playout buffer with no synchronization on the queue. add/del/clear must be called in a way
 * that avoids concurrent access; only the wait and notify methods are synchronized.
 */
public class AVSocketJitterBuffer {
    private final short INIT_BUFFERING_TIME = 100;
    private final short MAX_BUFFERING_TIME = 5000;
    private final short CLEAR_TIME = 3000;

    // 재생 시작 이벤트
    private OnStartPlayListener m_Listener = null;

    // 비디오/오디오 큐
    private CircularQueue<AVRingBufferItem> m_Queue = null;

    // 비디오/오디오 프리풀
    private CircularQueue<Object> m_MemPool = null;

    // 전체버퍼 카운트 및 메세지 크기
    private int m_nItemCount = 0;

    // 재사용버퍼 최대수량
    private int m_nMaxCount = 0;

    // 큐의 맨앞 아이템
    private AVRingBufferItem m_pHeadtItem = null;

    // 시작시간
    private long m_lHeadTimeStamp = 0;

    //  끝시간
    private long m_lTailTimeStamp = 0;

    // 재생 대기 시간
    private int m_nTimeDiff = 0;

    // 버퍼에 저장된 아이템 개수
    private int m_nCount = 0;

    // 초기 버퍼 잔존 허용 시간 3초
    private int m_nClearTime = CLEAR_TIME;

    // 초기 버퍼 대기 시간 100ms
    private int m_nBufferingTime = INIT_BUFFERING_TIME;

    // 플레이 시작
    private boolean m_bStartPlay = false;

    // 클리어 조건에서 키프레임이 아니면 설정되어
    // 다음 키프레임에서 큐를 클리어 한다.
    private boolean m_bClearAll = false;

    // Simple Jitter Buffering Algorithm
    // - Flexibly delay buffering as network jitters increase
    // - Clear buffer when buffered time exceeds clear time
    // - Increase buffering time when buffer cleared

    // 스레드 대기 상태
    private boolean m_bThreadWait = false;

    // 대기 전에 도착한 신호
    private boolean m_bSignaled = false;

    // 프리풀 및 메시지버퍼 초기화
    public AVSocketJitterBuffer(int nItemBuffSize, int nInitItemCount, int nMaxCount) {
        init(nItemBuffSize, nInitItemCount, nMaxCount);
    }

    /**
     * 큐에 AVRingBufferItem 을 추가한다.
     * @param data AVRingBufferItem 의 data
     * @param size AVRingBufferItem 의 size
     * @param header AVRingBufferItem 의 header
     * @param bSignal true 면 잠들어 있는 스레드를 깨운다.
     */
    public void add(Object data, int size, Object header, boolean bSignal) {
        try {
            AVRingBufferItem item = (AVRingBufferItem) m_MemPool.poll();
            AVHeader aHeader = (AVHeader)header;
            byte[] btData = (byte[])data;

            if (item != null) {
                // A pooled buffer that is too small is replaced with one of size + 1. Larger
                // buffers are kept as they are, so nBuffSize can exceed nSize.
                if (item.nBuffSize < size) {
                    item.data = null;
                    item.nBuffSize = size + 1;
                    item.data = new byte[item.nBuffSize];
                }
            } else {
                item = new AVRingBufferItem(size + 1);
                m_nItemCount++;
            }

            if (item != null) {
                if (btData != null)
                    System.arraycopy(btData, 0, item.data, 0, size);

                item.nSize = size;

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

                // 클리어 하고 재 설정할 시간
                int nZeroPoint = 0;
                // nZeroPoint is the time span from the queue head to the new item. While the queue
                // is empty (head 0) it stays 0, so no clear can happen.
                if (m_lHeadTimeStamp > 0)
                    nZeroPoint = (int)(item.header.lTimeStamp - m_lHeadTimeStamp);
                if (nZeroPoint > 0 && (m_bClearAll || (m_nClearTime > 0 && nZeroPoint > m_nClearTime))) {
                    // 키프레임에서 클리어 한다.
                    // 상대방이 키프레임을 전송한다면...
                    boolean bClear = false;
                    // For -14/-12 packets, a clear waits for a cFrameType 1 frame. Other frames
                    // set m_bClearAll, so the next such frame clears the queue even if the span is
                    // short again. A -15 packet clears at once.
                    if (item.header.cPackDef1 == -14
                            || item.header.cPackDef1 == -12) {
                        if (item.header.cFrameType == 1)
                            bClear = true;
                        else
                            m_bClearAll = true;
                    } else if (item.header.cPackDef1 == -15) {
                        bClear = true;
                    }

                    if (bClear == true) {
                        // Each clear adds 100 ms of buffering, capped at 5000, and keeps the clear
                        // threshold 3000 ms above it. For example, 100 becomes 200 buffering and
                        // 3200 clear time.
                        m_nBufferingTime = Math.min(m_nBufferingTime + 100, MAX_BUFFERING_TIME);
                        m_nClearTime = m_nBufferingTime + CLEAR_TIME;
                        // clear() runs before this item is offered, so the new item becomes the
                        // first in the emptied queue.
                        clear();
                    }
                }

                if (m_Queue.offer(item)) {
                    m_lTailTimeStamp = item.header.lTimeStamp;

                    // The first item after a clear sets the head timestamp. A timestamp of 0 is
                    // treated as "unset", which would leave the head empty.
                    if (m_lHeadTimeStamp == 0)
                        m_lHeadTimeStamp = m_lTailTimeStamp;
                    else
                        m_nTimeDiff = diff();

                    if (m_pHeadtItem == null)
                        m_pHeadtItem = item;

                    m_nCount++;
                }

                // This only trims the free pool when it exceeds m_nMaxCount. The queue itself is
                // unbounded.
                if (m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount) {
                    item = (AVRingBufferItem) m_MemPool.poll();
                    if (item != null)
                        item.Close();
                    m_nItemCount--;
                }
            }
            if (bSignal)
                threadNotify();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 버퍼링 타임
     * @return 버퍼링 타임
     */
    public int bufferingTime() {
        return m_nBufferingTime;
    }

    /**
     * 버퍼 및 관련준비물 클리어
     */
    public void clear() {
        if (m_nCount > 0)
            VOALogger.error("AVSocketJitterBuffer", "clear", String.format("Queue clear !!! (count = %d)", m_nCount));


        m_lHeadTimeStamp = 0;
        m_lTailTimeStamp = 0;
        m_nTimeDiff = 0;

        m_pHeadtItem = null;

        m_bStartPlay = false;
        m_bClearAll = false;

        while (true) {
            Object item = m_Queue.poll();
            if (item == null)
                break;

            m_nCount--;
            // Clamped at zero so the count can never go negative if it drifts from the real queue
            // size.
            if (m_nCount < 0) m_nCount = 0;

            m_MemPool.add(item);

            if (m_nMaxCount > 0 && m_MemPool.size() > m_nMaxCount) {
                item = m_MemPool.poll();
                if (item != null)
                    ((AVRingBufferItem) item).Close();
                m_nItemCount--;
            }
        }
    }

    /**
     * 현재까지 버퍼링된 아이템 수
     * @return 아이템 수
     */
    public int count() {
        return m_nCount;
    }

    /**
     * 큐에서 아이템을 꺼낸다.
     * @param bAdd true 면 프리풀에 등록
     * @return AVRingBufferItem
     */
    public Object del(boolean bAdd) {
        // 대기 시간을 체크한다.
        if (m_nCount > 0 && m_nBufferingTime > 0 && m_bStartPlay == false) {
            // 아직 0 이면 시작하지 않는다.
            if (m_nTimeDiff == 0)
                return null;
            // 버퍼링 되지 않았으면
            if (m_nTimeDiff < m_nBufferingTime)
                return null;

            m_bStartPlay = true;

            if (m_Listener != null) {
                // 재생 이벤트
                m_Listener.onStartPlay(m_nBufferingTime);
            }
            VOALogger.info("AVSocketJitterBuffer", "del", String.format("Queue poll start (count = %d, timediff = %d, bufferingtime = %d)", m_nCount, m_nTimeDiff, m_nBufferingTime));
        }
        @SuppressWarnings("unchecked")
        AVRingBufferItem item = m_Queue.poll();
        if (item != null) {
            // 포지션
            m_lHeadTimeStamp = item.header.lTimeStamp;

            // 헤더 업데이트
            m_pHeadtItem = m_Queue.peek();
            if (m_pHeadtItem != null)
                m_lHeadTimeStamp = m_pHeadtItem.header.lTimeStamp;

            // 시간 업데이트
            m_nTimeDiff = diff();

            // 카운트 감소
            m_nCount--;
            if (m_nCount < 0) m_nCount = 0;

            if (bAdd) {
                // With bAdd, the item returns to the pool while the caller still holds it. A later
                // add() may overwrite its data.
                m_MemPool.add(item);
            }
        }
        return item;
    }

    // 현재 대기시간
    public int diff() {
        // Returns 0 while either end is unset. del() treats 0 as "not enough buffered".
        if (m_lTailTimeStamp > 0 && m_lHeadTimeStamp > 0)
            return (int)(m_lTailTimeStamp - m_lHeadTimeStamp);
        return 0;
    }

    public void init(int nItemBuffSize, int nInitItemCount, int nMaxCount) {
        m_Queue = new CircularQueue<AVRingBufferItem>();
        m_MemPool = new CircularQueue<Object>();

        for (int i = 0; i < nInitItemCount; i++) {
            AVRingBufferItem item = new AVRingBufferItem(nItemBuffSize);
            m_MemPool.add(item);
        }

        m_nItemCount = nInitItemCount;
        m_nMaxCount = nMaxCount;
        m_nCount = 0;
    }

    /**
     * 큐의 맨앞에 있는 아이템을 리턴한다.
     * @return AVRingBufferItem
     */
    public Object peek() {
        if (m_pHeadtItem == null)
            return m_Queue.peek();
        return m_pHeadtItem;
    }

    public void setOnStartPlayListener(OnStartPlayListener listener) {
        m_Listener = listener;
    }

    // 스레드를 재우지 않고 깨운다.
    synchronized public void threadNotify() {
        m_bSignaled = true;
        if (m_bThreadWait)
            notify();
    }

    // 모든 스레드를 재우지 않고 깨운다.
    synchronized public void threadNotifyAll() {
        m_bSignaled = true;
        notifyAll();
    }

    // 스레드를 재운다.
    synchronized public void threadWait() {
        // A notify sent before wait() starts is remembered, so the next call returns at once.
        // Callers retry in their own loop.
        if (m_bThreadWait == false) {
            try {
                m_bThreadWait = true;
                while (!m_bSignaled)
                    wait();
                m_bSignaled = false;
                m_bThreadWait = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                m_bThreadWait = false;
            }
        }
    }

    /**
     * 현재 크기
     * @return 크기
     */
    public int totalCount() {
        return m_nItemCount;
    }

    /**
     * 재생 시작 리스너
     */
    public interface OnStartPlayListener {
        void onStartPlay(int bufferingTime);            // 재생 시작 이벤트
        void onBufferingTimeChanged(int bufferingTime); // 버퍼 사이즈 변화 이벤트
    }
}
