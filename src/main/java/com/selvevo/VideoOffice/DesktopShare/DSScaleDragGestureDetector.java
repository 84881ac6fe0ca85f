/*
 * Turns single-finger touches on the shared-desktop image into remote mouse messages sent through
 * Global.g_pSocketDSThread, while passing every event on to the base detector. A touch moves a
 * remote cursor relative to where it was, so dragging works like a touchpad rather than pointing
 * at the spot touched. Positions are kept in shared DSGlobal fields. A finger held still for 500
 * ms posts a delayed touch-down that switches the view into drag mode. Any move past the gap, any
 * tap and any lift cancels that touch-down while it is still pending.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.selvevo.VideoOffice.Common.UI.DefaultScaleDragGestureDetector;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;

public class DSScaleDragGestureDetector extends DefaultScaleDragGestureDetector{
	private DSImageView m_ImageView = null;
	// TouchDown 이벤트로 인식하기 위한 Handler
	private Handler m_hTouchDownHandler = new Handler(new Handler.Callback() {
		// Runs 500 ms after ACTION_DOWN unless cancelled first. It sends code 1 at the cursor
		// stored in arg1/arg2 and sets the shared touch-down flag. The flag then stays set until
		// ACTION_UP or ACTION_CANCEL sends code 2.
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_pSocketDSThread == null)
				return true;
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 1, (byte) 0);
			
			DSGlobal.g_bTouchDown = true;
			m_ImageView.setCaptureModeDrag(DSGlobal.g_bTouchDown);	
			
			return true;
		}
	});
	
	// 싱글턴 터치를 위한 Handler
	private Handler m_hSingleTabHandler = new Handler(new Handler.Callback() {
	
		// Sends code 1 then code 2 at the cursor position captured when the tap was posted, not at
		// the finger's screen position.
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_pSocketDSThread == null)
				return true;
						
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 1, (byte) 0);
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 2, (byte) 0);					
			
			return true;
		}
	});
	
	// 더블턴 터치를 위한  Handler
	private Handler m_hDoubleTabHandler = new Handler(new Handler.Callback() {
	
		// Two back-to-back pairs of codes 1 and 2 at one position. When there is no socket thread,
		// the gesture is simply dropped.
		@Override
		public boolean handleMessage(Message msg) {
			if (Global.g_pSocketDSThread == null)
				return true;
			
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 1, (byte) 0);
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 2, (byte) 0);
			
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 1, (byte) 0);
			Global.g_pSocketDSThread.SendMouseMsg(msg.arg1, msg.arg2, (byte) 2, (byte) 0);			
			
			return true;
		}
	});
	public DSScaleDragGestureDetector(Context context, DSImageView imageView) {
		super(context);
		m_ImageView = imageView;
	}
	
	// 이전 등록된 TouchDown Event를 삭제한다.
	private void RemoveTouchDownEvent()
	{
		// hasMessages(0) is true only while the 500 ms delay is still running. Once the touch-down
		// has fired, the flag is left set for ACTION_UP to clear and send the matching code 2.
		if (m_hTouchDownHandler.hasMessages(0)) {
			 m_hTouchDownHandler.removeMessages(0);
			 DSGlobal.g_bTouchDown = false;				
			 m_ImageView.setCaptureModeDrag(DSGlobal.g_bTouchDown);
		}
	}
	
	// TouchDown Event를 등록하고 500ms 후에 메시지를 등록한다
	private void SetTouchDownEvent(int nCursorX, int nCursorY)
	{
	    // 500ms 후에 TouchDown Event 등록
		Message msg = m_hTouchDownHandler.obtainMessage();
	    if(msg != null) {	    			
	    	msg.what = 0;
	    	msg.arg1 = nCursorX;
	    	msg.arg2 = nCursorY;
	    	// The cursor is stored in the message now, so later moves don't change where the
	    	// delayed touch-down lands.
	    	m_hTouchDownHandler.sendMessageDelayed(msg, 500);
	    }
	}
	
	@Override
	public void onDoubleTab(float x, float y) {
		
		if (m_ImageView == null)
			return;
			
		// Outside capture mode, taps are not forwarded to the remote desktop.
		if (!m_ImageView.isCaptureMode())
			return;
		
		VOALogger.error("DSScaleDragGestureDetector", "onDoubleTab", 
				String.format("nCursorX: %d, nCursorY: %d", DSGlobal.g_nCursorX, DSGlobal.g_nCursorY));
		
		// 이전  TouchDown 이벤트를 삭제
		RemoveTouchDownEvent();
		
		// 더블턴 이벤트를 전송한다
		Message msg = m_hDoubleTabHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = DSGlobal.g_nCursorX;
		msg.arg2 = DSGlobal.g_nCursorY;
		// Posted with no delay, whereas a single tap waits 200 ms.
		m_hDoubleTabHandler.sendMessage(msg);
	}

	@Override
	public void onSingleTab(float x, float y) {
		if (m_ImageView == null)
			return;
		
		if (!m_ImageView.isCaptureMode())
			return;
		
		
		VOALogger.error("DSScaleDragGestureDetector", "onSingleTab", 
				String.format("nCursorX: %d, nCursorY: %d", DSGlobal.g_nCursorX, DSGlobal.g_nCursorY));
		
		// 이전 TouchDown 이벤트를 삭제
		RemoveTouchDownEvent();
		
		// 싱글턴 이벤트를 전송한다.
		Message msg = m_hSingleTabHandler.obtainMessage();
		msg.what = 0;
		msg.arg1 = DSGlobal.g_nCursorX;
		msg.arg2 = DSGlobal.g_nCursorY;
		m_hSingleTabHandler.sendMessageDelayed(msg, 200);  // 200ms 후 전송

	}
	
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		if (m_ImageView == null)
			return super.onTouchEvent(ev);
		
		// Outside capture mode, the base detector gets the event unchanged and no mouse messages
		// are sent.
		if (!m_ImageView.isCaptureMode())
			return super.onTouchEvent(ev);
				
		Matrix cur = m_ImageView.getImageMatrix();

		float[] f = new float[9];
		// Android Matrix value order: index 0 is X scale, 2 is X translation, 4 is Y scale and 5
		// is Y translation.
		cur.getValues(f);
		float scale_x = f[0];
		float scale_y = f[4];
		int dx = (int)f[2];
		int dy = (int)f[5];
		
		// Converts a 10-screen-pixel dead zone into image pixels. For example, at scale 2 the gap
		// is 5.
		int nGap = (int)(10.0 / scale_x);
		int nGapY = (int)(10.0 / scale_y);
		
	    int pointCnt = ev.getPointerCount();

		// Maps the view touch into image coordinates. For example, with x 300, translation 100 and
		// scale 2, the result is (300-100)/2 = 100.
		int realSourceX = (int)(((int)ev.getX() - dx) / scale_x);
		int realSourceY = (int)(((int)ev.getY() - dy) / scale_y);
		
		int nCursorX = 0;
		int nCursorY = 0;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		 
        case MotionEvent.ACTION_DOWN: 
        	// The touch position and the remote cursor are anchored together, so that later moves
        	// can be applied as deltas.
        	DSGlobal.g_nTouchMovePosX = realSourceX;
	        DSGlobal.g_nTouchMovePosY = realSourceY;
	        
	        DSGlobal.g_nPrevCursorX = DSGlobal.g_nCursorX;
	        DSGlobal.g_nPrevCursorY = DSGlobal.g_nCursorY;
	        
	        // 이전  TouchDown 이벤트를 삭제
			RemoveTouchDownEvent();
			
			// 500ms 후에 TouchDown Event 등록
			SetTouchDownEvent(DSGlobal.g_nPrevCursorX, DSGlobal.g_nPrevCursorY);
        
            break;
        case MotionEvent.ACTION_POINTER_DOWN: 
        	
            break;
        case MotionEvent.ACTION_MOVE: 
        	// Adds the finger's travel to the anchored cursor. For example, prev cursor 400,
        	// anchor 100 and now 130 give 400-(100-130) = 430.
        	nCursorX = DSGlobal.g_nPrevCursorX - (DSGlobal.g_nTouchMovePosX - realSourceX);
        	nCursorY = DSGlobal.g_nPrevCursorY - (DSGlobal.g_nTouchMovePosY - realSourceY);
        	
        	// 일정 거리 이내의 이동은 무시한다
        	if (Math.abs(DSGlobal.g_nTouchMovePosX - realSourceX) <= nGap
        			&& Math.abs(DSGlobal.g_nTouchMovePosY - realSourceY) <= nGapY)
        		break;
        	
        	// 이전  TouchDown 이벤트를 삭제
        	RemoveTouchDownEvent();
        	
        	// 마우스 이동 이벤트를 전송한다
        	if (Global.g_pSocketDSThread != null)
        		Global.g_pSocketDSThread.SendMouseMsg(nCursorX, nCursorY, (byte) 3, (byte) 0);
        	
        	// Re-anchors on each sent move so that the next delta is measured from here, not from
        	// the first touch.
        	DSGlobal.g_nTouchMovePosX = realSourceX;
        	DSGlobal.g_nTouchMovePosY = realSourceY;
        	DSGlobal.g_nPrevCursorX = nCursorX;
        	DSGlobal.g_nPrevCursorY = nCursorY;
        	break;
        // CANCEL is handled the same as UP, so a drag started by the touch-down always gets its
        // closing code 2.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	// 이전  TouchDown 이벤트를 삭제
        	RemoveTouchDownEvent();
        	
        	// 이동거리
        	if ( DSGlobal.g_nTouchMovePosX >= 0 ) 
           		Math.abs(DSGlobal.g_nTouchMovePosX - realSourceX);
			if ( DSGlobal.g_nTouchMovePosX >= 0 ) 
				Math.abs(DSGlobal.g_nTouchMovePosY - realSourceY);
            
			// 터치 다운 상태를 취소
            if (DSGlobal.g_bTouchDown) {		            	
            	// 마우스 좌측버튼 업 이벤트를 발생 시킨다
            	if (Global.g_pSocketDSThread != null)
            		Global.g_pSocketDSThread.SendMouseMsg(DSGlobal.g_nPrevCursorX, DSGlobal.g_nPrevCursorY, (byte) 2, (byte) 0);
            	
                // Clearing the flag here turns drag mode off, because RemoveTouchDownEvent leaves
                // an already-fired touch-down untouched.
                DSGlobal.g_bTouchDown = false;
                m_ImageView.setCaptureModeDrag(DSGlobal.g_bTouchDown);
            }
            break;
            
        case MotionEvent.ACTION_POINTER_UP: 
        	
        	// 이전  TouchDown 이벤트를 삭제
			RemoveTouchDownEvent();
			
			// 포인터 업 상태인 경우 마우스 상태 업데이트를 해준다.
			 if (Global.g_pSocketDSThread != null)
				 if (pointCnt == 2) {
					 // pointCnt still counts the lifting pointer, so 2 means two fingers were
					 // down. Codes 1 and 2 with the last argument 1 are sent only when the lift
					 // ends a gesture that was not a pinch.
					 if(!isScaling()) {				
						Global.g_pSocketDSThread.SendMouseMsg(DSGlobal.g_nCursorX, DSGlobal.g_nCursorY, (byte) 1, (byte)1);
						Global.g_pSocketDSThread.SendMouseMsg(DSGlobal.g_nCursorX, DSGlobal.g_nCursorY, (byte) 2, (byte)1);
					 }
				 }
            break;
            
        default:           	
        	
            break;
	    }   
		
		// Every path reaches the base detector, including events already turned into mouse
		// messages here.
		return super.onTouchEvent(ev);
	}



}
