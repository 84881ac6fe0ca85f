/*
 * Draws a whiteboard page with its annotations and sends the local user's touch input to the
 * meeting as drawing packets. The page image, its size, the drawing list and the draw bitmap all
 * live in WBGlobal. This view keeps only the zoom m_fScale and the offset m_fTransX/Y, which map a
 * page point p to view point trans + p * scale. onDraw adds any new list entries to the draw
 * bitmap through RenderDrawData and then composes image, drawings and pointer. onTouchEvent either
 * pans and zooms through the gesture detectors, or turns the touches into pen, eraser, check or
 * pointer packets, each added to the local list at the same moment. Calls from other threads are
 * posted to the main looper.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoParameter;

import java.util.ArrayList;

/**
 * 화이트보드 판서 뷰. 페이지 이미지와 판서 데이터(페이지 좌표)를 확대/이동하여 표시하고,
 * 터치 입력을 판서 패킷(WMT/WLT/WCHK/WET/WEF/WHP)으로 전송한다.
 */
public class WhiteboardView extends View {
	private static final String TAG = "WhiteboardView";
	private static final int ERASER_WIDTH = 20;	// 지우개 너비 (페이지 픽셀)
	private static final int CHECK_SIZE = 8;	// 체크표시 크기 (페이지 픽셀)

	/**
	 * Shared by onDraw and DrawData and reset before every use, so it must only be used on the
	 * main thread.
	 */
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_BitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Receives the work posted by PostTranslate, Update and SetRotate. Close removes anything
	 * still pending.
	 */
	private final Handler m_hMain = new Handler(Looper.getMainLooper());
	private final ScaleGestureDetector m_ScaleDetector;
	private final GestureDetector m_GestureDetector;
	private final OverScroller m_Scroller;

	private float m_fScale = 1.0f;
	private float m_fTransX = 0, m_fTransY = 0;
	/**
	 * A value of 0 or less asks ApplyZoom for the default zoom.
	 */
	private float m_fPendingZoom = -1;
	/**
	 * True from ACTION_DOWN until UP or CANCEL. While it is set, pointer-follow moves from other
	 * users are ignored.
	 */
	private boolean m_bTouching = false;
	/**
	 * Once a second finger or a pinch appears, the rest of the gesture only pans and zooms, until
	 * the next ACTION_DOWN.
	 */
	private boolean m_bMultiTouch = false;
	private boolean m_bStroke = false;		// 펜/지우개 입력 중
	private boolean m_bStrokeSent = false;	// 시작점 전송 여부 (두 손가락 확대가 점을 남기지 않도록 첫 이동/뗌에서 보낸다)
	private boolean m_bClosed = false;
	/**
	 * m_nLastX/m_nLastY hold the last page point sent, which becomes the start of the next
	 * segment. m_nShapeNum numbers the current shape.
	 */
	private int m_nLastX, m_nLastY, m_nShapeNum;

	/** 뷰 갱신 (what 0, obj: 갱신할 페이지 영역 Rect 또는 null=전체) */
	public Handler m_InvalidateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// After Close, refresh requests are ignored.
			if (msg.what == 0 && !m_bClosed) {
				if (msg.obj instanceof Rect) {
					Rect r = (Rect) msg.obj;
					// The page rectangle is mapped into view space and widened by 1 px on every
					// side. For example, left 10 at scale 2 with offset 50 invalidates from x =
					// 69.
					invalidate((int) (m_fTransX + r.left * m_fScale) - 1, (int) (m_fTransY + r.top * m_fScale) - 1,
							(int) (m_fTransX + r.right * m_fScale) + 1, (int) (m_fTransY + r.bottom * m_fScale) + 1);
				} else
					invalidate();
			}
			return true;
		}
	});

	/** 지연된 뷰 이동 (what 0, arg1/arg2: 이동량 dx/dy) */
	public Handler m_hPostTranslate = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Delayed moves arriving while the user is touching are dropped, not deferred.
			if (msg.what == 0 && !m_bTouching)
				Translate(msg.arg1, msg.arg2);
			return true;
		}
	});

	public WhiteboardView(Context context) {
		super(context);
		m_Scroller = new OverScroller(context);
		m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped between GetMinScale and the maximum ratio. The offset
				// is then recomputed so the page point under the focus stays put: with fx = 100,
				// an offset of 0 and a scale going from 1 to 2, the new offset is 100 - 100*2 =
				// -100, and page x 50 still lands at view x 100.
				float fNew = Math.max(GetMinScale(), Math.min(WBGlobal.g_fMaxZoomRatio, m_fScale * detector.getScaleFactor()));
				float fx = detector.getFocusX(), fy = detector.getFocusY();
				m_fTransX = fx - (fx - m_fTransX) * fNew / m_fScale;
				m_fTransY = fy - (fy - m_fTransY) * fNew / m_fScale;
				m_fScale = fNew;
				ClampTranslate();
				invalidate();
				return true;
			}
		});
		m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.ShowToolbar();	// 한 번 탭: 툴바 표시/숨김
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (IsPanMode())
					Translate(-dx, -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (!IsPanMode())
					return false;
				// fW is negative when the scaled page is wider than the view, giving fling bounds
				// of [fW, 0]. When the page is narrower, ClampTranslate centres it anyway.
				float fW = getWidth() - WBGlobal.g_nJpegWidth * m_fScale, fH = getHeight() - WBGlobal.g_nJpegHeight * m_fScale;
				m_Scroller.fling((int) m_fTransX, (int) m_fTransY, (int) vx, (int) vy,
						(int) Math.min(0, fW), (int) Math.max(0, fW), (int) Math.min(0, fH), (int) Math.max(0, fH));
				// The fling advances frame by frame in computeScroll.
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	/** 현재 확대 비율 */
	public float GetScale() {
		return m_fScale;
	}

	/** 뷰 좌표상의 페이지 표시 영역 (레이아웃 전이면 null) */
	public RectF GetDisplayRect() {
		if (getWidth() == 0 || getHeight() == 0)
			return null;
		return new RectF(m_fTransX, m_fTransY, m_fTransX + WBGlobal.g_nJpegWidth * m_fScale, m_fTransY + WBGlobal.g_nJpegHeight * m_fScale);
	}

	/** 페이지 X 좌표를 확대된 페이지 기준 좌표로 변환 */
	public float GetScalePosX(int nPosX) {
		return nPosX * m_fScale;
	}

	/** 페이지 Y 좌표를 확대된 페이지 기준 좌표로 변환 */
	public float GetScalePosY(int nPosY) {
		return nPosY * m_fScale;
	}

	/**
	 * 뷰를 이동한다(수신 쓰레드에서 호출). 사용자가 터치 중이면 포인터 추적 이동은 무시하고,
	 * 스크롤 명령(g_bScrollStart)은 항상 적용한다.
	 */
	public void PostTranslate(final float dx, final float dy) {
		// Pointer-follow moves are skipped while the user is touching. A scroll command still
		// applies.
		if (m_bTouching && !WBGlobal.g_bScrollStart)
			return;
		m_hMain.post(new Runnable() {
			@Override
			public void run() {
				Translate(dx, dy);
			}
		});
	}

	/**
	 * 페이지 표시를 갱신한다.
	 * @param fZoom 확대 비율 (-1: 기본값, 화면 맞춤)
	 */
	public void Update(final float fZoom) {
		m_hMain.post(new Runnable() {
			@Override
			public void run() {
				// If the view is not laid out yet, ApplyZoom returns early. The stored zoom is
				// then used on the first layout by onSizeChanged.
				m_fPendingZoom = fZoom;
				ApplyZoom();
			}
		});
	}

	/**
	 * 페이지 이미지를 회전한다 (MDPRT).
	 * @param nAngle 회전 각도(시계방향)
	 * @param bRefresh 회전 후 화면 맞춤 갱신 여부
	 */
	public void SetRotate(final int nAngle, final boolean bRefresh) {
		m_hMain.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = WBGlobal.g_ImageBitmap;
				// Multiples of 360 leave the bitmap alone. Otherwise the rotated image replaces
				// the global one, and the page size, the board size with its 5 dp margin, the draw
				// bitmap and the drawable are all rebuilt around it.
				if (nAngle % 360 != 0 && bmp != null && !bmp.isRecycled()) {
					WBGlobal.g_ImageBitmap = Utility.imgRotate(bmp, nAngle);
					WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
					WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();
					WBGlobal.WHITEBOARD_WIDTH = WBGlobal.g_nJpegWidth + Utility.dipToPixels(5.0f);
					WBGlobal.WHITEBOARD_HEIGHT = WBGlobal.g_nJpegHeight + Utility.dipToPixels(5.0f);
					WBGlobal.InitDrawBitmap();
					WBGlobal.g_ImageBitmapDrawable = new BitmapDrawable(getResources(), WBGlobal.g_ImageBitmap);
				}
				if (bRefresh) {
					// A refresh throws away the requested zoom and falls back to the default zoom.
					m_fPendingZoom = -1;
					ApplyZoom();
				} else
					invalidate();
			}
		});
	}

	/** 뷰 종료: 대기 중인 메세지와 스크롤을 정리한다. */
	public void Close() {
		VOALogger.info(TAG, "Close", "Close whiteboard view");
		// The flag makes later refresh messages and ApplyZoom calls do nothing.
		m_bClosed = true;
		m_InvalidateHandler.removeCallbacksAndMessages(null);
		m_hPostTranslate.removeCallbacksAndMessages(null);
		m_hMain.removeCallbacksAndMessages(null);
		CancelFling();
	}

	/** 진행 중인 fling 스크롤을 멈춘다. */
	public void CancelFling() {
		m_Scroller.forceFinished(true);
	}

	/** 현재 페이지의 판서를 모두 지우고 WINIT 을 전송한다. */
	public void WINIT_Upload() {
		// Without drawing permission nothing is sent and nothing is cleared.
		if (!CanDraw())
			return;
		PacketWINIT pPacket = new PacketWINIT();
		pPacket.RoomID = Global.g_pStartupParam.roomNumber;
		pPacket.TSockH = Global.g_MyTSockH;
		pPacket.UserID = Global.g_pStartupParam.webID;
		SendPacket(pPacket);

		WBGlobal.g_CurrentPageInfo.clearDrawData();
		// Restarting the render index at 0 makes RenderDrawData begin again from the, now empty,
		// list.
		WBGlobal.g_nDrawStartIndex = 0;
		WBGlobal.ClearDraw(true);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		VideoParameter.g_nWBDisplayWidth = w;
		VideoParameter.g_nWBDisplayHeight = h;
		// The first real layout applies the zoom. Later resizes keep the current zoom, clamped to
		// the new limits, and only re-clamp the offset.
		if (oldw == 0 || oldh == 0)
			ApplyZoom();
		else {
			m_fScale = Math.max(GetMinScale(), Math.min(WBGlobal.g_fMaxZoomRatio, m_fScale));
			ClampTranslate();
		}
	}

	@Override
	public void computeScroll() {
		// While a fling runs, its position becomes the offset, is clamped and asks for the next
		// frame.
		if (m_Scroller.computeScrollOffset()) {
			m_fTransX = m_Scroller.getCurrX();
			m_fTransY = m_Scroller.getCurrY();
			ClampTranslate();
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		int nW = WBGlobal.g_nJpegWidth, nH = WBGlobal.g_nJpegHeight;
		try {
			canvas.save();
			canvas.translate(m_fTransX, m_fTransY);
			canvas.scale(m_fScale, m_fScale);

			Bitmap image = WBGlobal.g_ImageBitmap;
			// Without a loaded page image, the page area is filled with g_nWCHBG, or with white
			// when that value is 0.
			if (WBGlobal.g_bJpegOk && image != null && !image.isRecycled()) {
				canvas.drawBitmap(image, 0, 0, m_BitmapPaint);
			} else {
				m_Paint.reset();
				m_Paint.setColor(WBGlobal.g_nWCHBG == 0 ? Color.WHITE : Utility.RGBtoARGB(WBGlobal.g_nWCHBG));
				canvas.drawRect(0, 0, nW, nH, m_Paint);
			}

			// Runs before the draw bitmap is composed, so entries added since the last frame are
			// already painted into it.
			RenderDrawData();
			Bitmap draw = WBGlobal.g_DrawBitmap;
			if (draw != null && !draw.isRecycled())
				canvas.drawBitmap(draw, 0, 0, m_BitmapPaint);
			canvas.restore();

			// 포인터
			if (WBGlobal.g_bWhpOn) {
				// The pointer is drawn after the canvas restore, in view coordinates, so its size
				// does not change with zoom.
				float x = m_fTransX + WBGlobal.g_nWhpPosX * m_fScale, y = m_fTransY + WBGlobal.g_nWhpPosY * m_fScale;
				float r = Utility.dipToPixels(6.0f) + 1;
				m_Paint.reset();
				m_Paint.setAntiAlias(true);
				m_Paint.setColor(Color.WHITE);
				canvas.drawCircle(x, y, r + 2, m_Paint);
				m_Paint.setColor(Color.RED);
				canvas.drawCircle(x, y, r, m_Paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, whatever the current tool.
		m_ScaleDetector.onTouchEvent(event);
		m_GestureDetector.onTouchEvent(event);

		int nAction = event.getActionMasked();
		if (nAction == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling and clears the multi-touch state left over from the
			// previous gesture.
			CancelFling();
			m_bTouching = true;
			m_bMultiTouch = false;
		} else if (nAction == MotionEvent.ACTION_POINTER_DOWN || m_ScaleDetector.isInProgress()) {
			m_bMultiTouch = true;
			// The stroke ends here. Because its start point is only sent on the first move, a
			// pinch that begins as one finger leaves nothing behind.
			m_bStroke = false;
		}

		if (!IsPanMode()) {
			int x = ToPageX(event.getX()), y = ToPageY(event.getY());
			switch (nAction) {
				case MotionEvent.ACTION_DOWN:
					// A press outside the page starts nothing.
					if (x < 0 || y < 0 || x >= WBGlobal.g_nJpegWidth || y >= WBGlobal.g_nJpegHeight)
						break;
					// Tools 0 (pen) and 7 (eraser) start a stroke but defer sending. Tool 8 sends
					// the pointer immediately.
					if (WBGlobal.g_nDrawSelect == 0 || WBGlobal.g_nDrawSelect == 7) {
						m_bStroke = true;
						m_bStrokeSent = false;
						m_nLastX = x;
						m_nLastY = y;
					} else if (WBGlobal.g_nDrawSelect == 8)
						SendPointer(x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					// Move points are pinned to the page edges, so a stroke that leaves the page
					// runs along the border.
					x = ClampX(x);
					y = ClampY(y);
					// A repeated identical point is skipped. The first real move sends the start
					// point, then the segment.
					if (m_bStroke && (x != m_nLastX || y != m_nLastY)) {
						StartStroke();
						DrawPoint(x, y, false);
					} else if (WBGlobal.g_nDrawSelect == 8)
						SendPointer(x, y);
					break;
				case MotionEvent.ACTION_UP:
					// A tap with no movement still sends the start point, which draws as a dot.
					if (m_bStroke)
						StartStroke();
					// Tool 6 places a check mark on release, and only inside the page.
					if (WBGlobal.g_nDrawSelect == 6 && x >= 0 && y >= 0 && x < WBGlobal.g_nJpegWidth && y < WBGlobal.g_nJpegHeight)
						SendCheck(x, y);
					break;
			}
		}

		if (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_CANCEL) {
			m_bTouching = false;
			m_bStroke = false;
		}
		return true;
	}

	/** 판서 권한과 현재 페이지 상태 확인 */
	private boolean CanDraw() {
		return Global.g_MyAuthority != null && Global.g_MyAuthority.bWhiteboardDraw
				&& Global.g_pSocketWBThread != null && WBGlobal.g_CurrentPageInfo != null
				&& WBGlobal.g_bDrawOk && !WBGlobal.g_bAllDrawDataDownloading;
	}

	/** 한 손가락 입력이 판서가 아닌 화면 이동으로 처리되는지 여부 */
	private boolean IsPanMode() {
		int n = WBGlobal.g_nDrawSelect;
		// Any tool other than 0, 6, 7 or 8 makes one-finger input pan. So does losing drawing
		// permission.
		return m_bMultiTouch || !CanDraw() || (n != 0 && n != 6 && n != 7 && n != 8);
	}

	private int NewShapeNum() {
		// The next number is one above the larger of the two counters, and both counters take it.
		// For example, 5 and 9 give 10.
		WBGlobal.g_nLastDrawShapeNum = Math.max(WBGlobal.g_nLastDrawShapeNum, WBGlobal.g_nLastShapeNum) + 1;
		WBGlobal.g_nLastShapeNum = WBGlobal.g_nLastDrawShapeNum;
		return WBGlobal.g_nLastDrawShapeNum;
	}

	private void StartStroke() {
		// Runs once per stroke, whichever of move or up comes first.
		if (m_bStrokeSent)
			return;
		m_bStrokeSent = true;
		m_nShapeNum = NewShapeNum();
		// Sends the press position saved at ACTION_DOWN as the shape's first point.
		DrawPoint(m_nLastX, m_nLastY, true);
	}

	/** 펜(WMT/WLT) 또는 지우개(WET/WEF) 한 점을 전송하고 로컬에 그린다. */
	private void DrawPoint(int x, int y, boolean bStart) {
		boolean bEraser = WBGlobal.g_nDrawSelect == 7;
		WBData data = NewData(x, y, bEraser ? 7 : 0);
		data.bStart = bStart;
		if (bEraser) {
			// Eraser entries store colour 0 and the fixed eraser width in place of the pen
			// settings.
			data.nPenColor = 0;
			data.nPenWidth = ERASER_WIDTH;
			WBPacket pPacket;
			if (bStart) {
				PacketWET p = new PacketWET();
				p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
				p.ErasePenWIdth = Integer.toString(ERASER_WIDTH);	p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
				p.UserShapeNum = Integer.toString(m_nShapeNum);
				pPacket = p;
			} else {
				PacketWEF p = new PacketWEF();
				p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
				p.ErasePenWIdth = Integer.toString(ERASER_WIDTH);	p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
				p.UserShapeNum = Integer.toString(m_nShapeNum);
				pPacket = p;
			}
			SendPacket(pPacket);
		} else if (bStart) {
			PacketWMT p = new PacketWMT();
			p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
			p.PenColor = Integer.toString(data.nPenColor);	p.PenWidth = Integer.toString(data.nPenWidth);
			p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
			p.TransMaskPen = data.bTransMaskPen ? "True" : "False";
			p.UserShapeNum = Integer.toString(m_nShapeNum);
			SendPacket(p);
		} else {
			// A continuing segment runs from the previous point to this one, both locally and in
			// the WLT packet.
			data.nStartPosX = m_nLastX;
			data.nStartPosY = m_nLastY;
			PacketWLT p = new PacketWLT();
			p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
			p.PenColor = Integer.toString(data.nPenColor);	p.PenWidth = Integer.toString(data.nPenWidth);
			p.StartPosX = Integer.toString(m_nLastX);	p.StartPosY = Integer.toString(m_nLastY);
			p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
			p.ShapeNum = Integer.toString(m_nShapeNum);
			SendPacket(p);
		}
		// Updated only after the packets are built, so the WLT start is still the previous point.
		m_nLastX = x;
		m_nLastY = y;
		AddData(data);
	}

	private void SendCheck(int x, int y) {
		// Every check mark gets its own shape number.
		m_nShapeNum = NewShapeNum();
		WBData data = NewData(x, y, 6);
		PacketWCHK p = new PacketWCHK();
		p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
		p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
		p.PenColor = Integer.toString(data.nPenColor);
		p.TransMaskPen = data.bTransMaskPen ? "True" : "False";
		p.UserShapeNum = Integer.toString(m_nShapeNum);
		SendPacket(p);
		AddData(data);
	}

	private void SendPointer(int x, int y) {
		x = ClampX(x);
		y = ClampY(y);
		// Stored in WBGlobal as well, so this view's own onDraw shows the pointer it sends.
		WBGlobal.g_nWhpPosX = x;
		WBGlobal.g_nWhpPosY = y;
		WBGlobal.g_bWhpOn = true;
		PacketWHP p = new PacketWHP();
		p.RoomID = Global.g_pStartupParam.roomNumber;	p.TSockH = Global.g_MyTSockH;
		p.PosX = Integer.toString(x);	p.PosY = Integer.toString(y);
		p.PointerShow = "True";
		SendPacket(p);
		invalidate();
	}

	private WBData NewData(int x, int y, int nMode) {
		// The owner is g_MyTSockH as a number. The eraser uses it to join points of the same
		// user's shape.
		WBData data = new WBData(Utility.parseInt(Global.g_MyTSockH));
		data.nStartPosX = data.nPosX = x;
		data.nStartPosY = data.nPosY = y;
		data.nPenColor = WBGlobal.g_nDrawColor;
		data.nPenWidth = WBGlobal.g_nDrawPenWidth;
		data.bTransMaskPen = WBGlobal.g_bTransMaskPen;
		data.nShapeNum = m_nShapeNum;
		data.btDrawMode = (byte) nMode;
		return data;
	}

	private void AddData(WBData data) {
		PacketMDPI pPage = WBGlobal.g_CurrentPageInfo;
		if (pPage == null || pPage.drawDataList == null)
			return;
		// RenderDrawData reads the list under the same lock.
		synchronized (pPage.drawDataList) {
			pPage.drawDataList.add(data);
		}
		pPage.isHaveDrawData = 1;
		invalidate();
	}

	private void SendPacket(WBPacket pPacket) {
		StringBuffer sb = new StringBuffer(128);
		pPacket.makePacket(sb);
		if (Global.g_pSocketWBThread != null)
			Global.g_pSocketWBThread.SendDrawMsg(sb.toString());
	}

	/** g_nDrawStartIndex 이후의 판서 데이터를 판서 비트맵에 그린다. */
	private void RenderDrawData() {
		PacketMDPI pPage = WBGlobal.g_CurrentPageInfo;
		if (pPage == null || pPage.drawDataList == null || !WBGlobal.g_bDrawOk)
			return;
		if (WBGlobal.g_DrawBitmapCanvas == null || WBGlobal.g_DrawBitmap == null || WBGlobal.g_DrawBitmap.isRecycled())
			WBGlobal.InitDrawBitmap();
		Canvas canvas = WBGlobal.g_DrawBitmapCanvas;
		if (canvas == null)
			return;

		ArrayList<WBData> list = pPage.drawDataList;
		synchronized (list) {
			// A start index beyond the list's end means the list got shorter, so the draw bitmap
			// is re-created.
			if (WBGlobal.g_nDrawStartIndex > list.size()) {
				WBGlobal.InitDrawBitmap();
				canvas = WBGlobal.g_DrawBitmapCanvas;
			}
			for (int i = WBGlobal.g_nDrawStartIndex; i < list.size(); i++)
				DrawData(canvas, list.get(i), i > 0 ? list.get(i - 1) : null);
			// Moving the index to the end ensures each entry is painted into the bitmap only once.
			WBGlobal.g_nDrawStartIndex = list.size();
		}
	}

	private void DrawData(Canvas canvas, WBData d, WBData prev) {
		Paint p = m_Paint;
		p.reset();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
		// The stroke width is never below 1 px.
		p.setStrokeWidth(Math.max(1, d.nPenWidth));
		p.setColor(Utility.RGBtoARGB(d.nPenColor));
		if (!d.bTransMaskPen) {
			p.setAlpha(0x60);	// 형광펜: 이어지는 선분이 겹쳐 진해지지 않도록 끝을 자른다.
			p.setStrokeCap(Paint.Cap.BUTT);
		}

		// The rectangle is normalised so shapes can be dragged from any corner.
		float sx = Math.min(d.nStartPosX, d.nPosX), sy = Math.min(d.nStartPosY, d.nPosY);
		float ex = Math.max(d.nStartPosX, d.nPosX), ey = Math.max(d.nStartPosY, d.nPosY);
		switch (d.btDrawMode) {
			case 0:		// 펜
			case 1:		// 직선
				// Start points and zero-length segments are drawn as dots.
				if (d.bStart || (d.nStartPosX == d.nPosX && d.nStartPosY == d.nPosY))
					canvas.drawPoint(d.nPosX, d.nPosY, p);
				else
					canvas.drawLine(d.nStartPosX, d.nStartPosY, d.nPosX, d.nPosY, p);
				break;
			case 2:		// 사각형
			case 3:		// 원
			case 4:		// 라운드 사각형
				RectF rc = new RectF(sx, sy, ex, ey);
				// The corner radius is a quarter of the shorter side: a 40x20 box gets a radius of
				// 5.
				float fRound = Math.min(ex - sx, ey - sy) / 4;
				// The fill pass (n = 0) runs only when nFillMode is non-zero. The outline pass
				// always runs.
				for (int n = d.nFillMode != 0 ? 0 : 1; n < 2; n++) {
					if (n == 0) {
						p.setStyle(Paint.Style.FILL);
						p.setColor(Utility.RGBtoARGB(d.nFillColor));
					} else {
						p.setStyle(Paint.Style.STROKE);
						p.setColor(Utility.RGBtoARGB(d.nPenColor));
					}
					if (!d.bTransMaskPen)
						p.setAlpha(0x60);
					if (d.btDrawMode == 2)
						canvas.drawRect(rc, p);
					else if (d.btDrawMode == 3)
						canvas.drawOval(rc, p);
					else
						canvas.drawRoundRect(rc, fRound, fRound, p);
				}
				break;
			case 5:		// 텍스트
				if (d.strText != null) {
					p.setStyle(Paint.Style.FILL);
					p.setTextSize(Math.max(8, d.nPenWidth));
					// ascent() is negative, so the first baseline puts the top of the text at
					// nPosY. Lines split on \n or \r\n and advance by the font spacing.
					float y = d.nPosY - p.ascent();
					for (String line : d.strText.split("\r?\n")) {
						canvas.drawText(line, d.nPosX, y, p);
						y += p.getFontSpacing();
					}
				}
				break;
			case 6:		// 체크표시
				p.setStrokeWidth(3);
				Path path = new Path();
				path.moveTo(d.nPosX - CHECK_SIZE, d.nPosY - CHECK_SIZE);
				path.lineTo(d.nPosX, d.nPosY);
				// The check is a short stroke down to the point, then a stroke twice as long
				// rising to the right.
				path.lineTo(d.nPosX + CHECK_SIZE * 2, d.nPosY - CHECK_SIZE * 2);
				canvas.drawPath(path, p);
				break;
			case 7:		// 지우개: 같은 도형의 이전 점부터 판서 비트맵을 지운다.
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				// CLEAR only erases the draw bitmap, so the page image below shows through. A
				// point joins the previous one only when both belong to the same user's eraser
				// shape; anything else is erased as a single dot.
				if (!d.bStart && prev != null && prev.btDrawMode == 7 && prev.nShapeNum == d.nShapeNum && prev.nTextSockH == d.nTextSockH)
					canvas.drawLine(prev.nPosX, prev.nPosY, d.nPosX, d.nPosY, p);
				else
					canvas.drawPoint(d.nPosX, d.nPosY, p);
				break;
		}
	}

	/** 요청된 확대 비율(m_fPendingZoom)을 적용하고 페이지를 배치한다. */
	private void ApplyZoom() {
		if (m_bClosed || getWidth() == 0 || getHeight() == 0)
			return;
		float fZoom = m_fPendingZoom;
		if (fZoom <= 0)
			fZoom = (WBGlobal.g_nZoomScale > 0 && WBGlobal.g_nZoomScale <= 1000) ? WBGlobal.g_nZoomScale / 100.0f : GetFitScale();
		m_fScale = Math.max(GetMinScale(), Math.min(WBGlobal.g_fMaxZoomRatio, fZoom));
		// The offset is reset, then ClampTranslate either centres the page or pins it to the
		// top-left.
		m_fTransX = 0;
		m_fTransY = 0;
		ClampTranslate();
		invalidate();
	}

	private float GetFitScale() {
		// The whole page fits: a 1000x800 view with a 2000x1000 page gives min(0.5, 0.8) = 0.5.
		// Math.max(1, ...) avoids dividing by a zero page size.
		return Math.min((float) getWidth() / Math.max(1, WBGlobal.g_nJpegWidth), (float) getHeight() / Math.max(1, WBGlobal.g_nJpegHeight));
	}

	private float GetMinScale() {
		// The minimum scale is never above the fit scale, so zooming out can always show the whole
		// page.
		return getWidth() == 0 ? WBGlobal.g_fMinZoomRatio : Math.min(WBGlobal.g_fMinZoomRatio, GetFitScale());
	}

	private void Translate(float dx, float dy) {
		m_fTransX += dx;
		m_fTransY += dy;
		ClampTranslate();
		invalidate();
	}

	/** 페이지가 뷰보다 작으면 가운데, 크면 뷰 밖으로 벗어나지 않게 이동량을 제한한다. */
	private void ClampTranslate() {
		float fW = WBGlobal.g_nJpegWidth * m_fScale, fH = WBGlobal.g_nJpegHeight * m_fScale;
		// A 500-px-wide page in a 1000-px view is centred at 250. A 2000-px-wide page keeps its
		// offset between -1000 and 0.
		m_fTransX = fW <= getWidth() ? (getWidth() - fW) / 2 : Math.min(0, Math.max(getWidth() - fW, m_fTransX));
		m_fTransY = fH <= getHeight() ? (getHeight() - fH) / 2 : Math.min(0, Math.max(getHeight() - fH, m_fTransY));
	}

	private int ToPageX(float x) {
		// floor rather than an int cast, so -0.5 becomes -1 and a touch just left of the page
		// stays outside it.
		return (int) Math.floor((x - m_fTransX) / m_fScale);
	}

	private int ToPageY(float y) {
		return (int) Math.floor((y - m_fTransY) / m_fScale);
	}

	private int ClampX(int x) {
		// Page coordinates run from 0 to size - 1.
		return Math.max(0, Math.min(WBGlobal.g_nJpegWidth - 1, x));
	}

	private int ClampY(int y) {
		return Math.max(0, Math.min(WBGlobal.g_nJpegHeight - 1, y));
	}
}
