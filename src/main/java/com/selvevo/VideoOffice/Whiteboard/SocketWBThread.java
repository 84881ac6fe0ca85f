/*
 * Runs the whiteboard's socket session. Connect opens the channel. Start then creates the shared
 * buffers and tables and launches a receive thread and a send thread over that channel, and Stop
 * tears it all down again. Outgoing requests are built in one reused message buffer under this
 * object's lock and queued on a ring buffer, which the send thread drains. The receive thread
 * calls onReceived, which sends image payloads to the page-image path, keeps the document and page
 * tables current, and adds drawing commands to each page's draw list before scheduling a redraw. A
 * page change arrives as an MDRCCDP notice, goes through a delayed handler and reaches
 * ProcessMDRCCDP, which decides whether the page image and its drawings come from local files and
 * caches or must be requested.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.util.LongSparseArray;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.videooffice.standard.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 화이트보드 소켓 쓰레드
 */
public class SocketWBThread implements WBRecvSocketThread.WBRecvSocketCallback{
	private static final String TAG = "SocketWBThread";

	/**
	 * Static, so it switches the extra logging for every instance at once; mismatched-page and
	 * failed-load errors are logged whatever its value.
	 */
	public static boolean m_bShowDebugLog = false;	// 디버깅 로그 출력

	/**
	 * Keyed by numeric document ID, and each entry owns its own per-page table. Code that reads or
	 * edits these locks this table first and then the inner page table, never the other way round.
	 */
	private LongSparseArray<PacketMDDIB> m_tblDocInfo;		// 공유문서 목록
	/**
	 * Holds the very same PacketMDPI objects as the per-document tables, keyed by page ID alone,
	 * so a change made through GetPageInfo is visible through either path. Entries are added and
	 * removed together with the per-document table.
	 */
	private LongSparseArray<PacketMDPI> m_tblPageInfo;		// unique 공유문서 페이지 목록(모든 문서)

	private WBSendSocketThread m_SendSocketThread;			// 소켓 송신 쓰레드
	private WBRecvSocketThread m_RecvSocketThread;			// 소켓 수신 쓰레드

	/**
	 * Created in Start and handed to the send thread. Every Send_ method and the upload task queue
	 * onto it, and each checks it for null because Stop clears it.
	 */
	private WBSocketRingBuffer m_SendRingBuffer;			// 송신용 대용량 버퍼
	private SocketChannel m_Socket;							// 소켓

	// Filled by the UI, the receive thread and the page upload task, each under this object's lock.
	private StringBuffer m_strMsg;							// 송신용 메세지 버퍼
	/**
	 * Starts at 1024 bytes and is replaced by a larger array whenever a message exceeds it, so it
	 * only grows until Stop drops it.
	 */
	private byte[] m_btCmdBuffer;							// 수신용 메세지 버퍼

	/**
	 * The same counter instance is passed to both socket threads in Start.
	 */
	private AtomicInteger m_ErrorCount;						// 소켓 연결 해제 을 위한 에러카운트
	/**
	 * Kept so that the WLT segments that follow, when they carry the same shape number, inherit
	 * its translucent-pen setting and raise its segment count.
	 */
	private WBData m_LastWMTData;							// 마지막 수신한 WMT
	/**
	 * Reused for every incoming page change. Its IDs are what Send_MDRPD and Send_MDRWBD request,
	 * so both fail until a page change with positive IDs has been parsed.
	 */
	private PacketMDRCCDP m_MDRCCDP;						// 현재 페이지 변경 정보

	/**
	 * Checked by onReceived and by the direct send methods. Start sets it before the threads run,
	 * and Stop clears it before they are stopped.
	 */
	private boolean m_bRunning = false;						// 쓰레드 시작 플래그
	/**
	 * Set at the start of ProcessMDRCCDP and cleared once the view is updated or the draw data
	 * ends; IsBusy reads it.
	 */
	private boolean m_bOnDownloadTask = false;				// 문서 다운로드 중 플래그
	/**
	 * Set and cleared only by PageUploadTask's pre- and post-execute callbacks, so InsertSlide
	 * refuses a second upload while one is running.
	 */
	private boolean m_bOnUploadTask = false;				// 페이지 업로드 중 플래그

	/**
	 * Taken from the first MDDIB that arrives while it is empty, and kept after that; new slides
	 * and uploads are filed under this document.
	 */
	private String m_strWBDocID = "";						// 화이트보드 공유문서 ID
	private long m_nWBDocID = 0;							// 화이트보드 공유문서 ID (long type 값)
	private BitmapFactory.Options m_BitmapOptions = new BitmapFactory.Options();	// 비트맵 로딩 옵션
	/**
	 * Starts from the TotalPage of that first MDDIB and grows by one for every MDPI carrying the
	 * same document ID. New page IDs are derived from this count plus one.
	 */
	private int m_nWBPageNum = 0;							// 화이트보드 총 페이지수
	/**
	 * Used by CalcViewPosition to allow at most one immediate viewport move every 200 ms.
	 */
	private long m_dwLastMoveTime = 0;						// whpon/wmt 를 수신하여 뷰포트 이동 명령시간.

	/**
	 * 다운로드받은 이미지를 파일로 저장 후 메모리에 올림
	 * @param btImageData 수신된 이미지 데이터
	 * @param nImageLen 수신된 데이터 길이
	 * @param pPacket 패킷 헤더
	 */
	private void onReceivedImageData(byte[] btImageData, int nImageLen, WBPacket pPacket){
		// Any arriving image ends a page-download wait started by ProcessMDRCCDP, whether or not
		// the image belongs to the current page.
		if(WBGlobal.g_bPageDownloading) {
			Global.g_pProgressManager.hideWaitDialog(false);
			WBGlobal.g_bPageDownloading = false;
		}

		// 페이지 이미지 재요청 처리 중지.
		if(Global.g_pWhiteboardMain != null)
			Global.g_pWhiteboardMain.CancelRequestDownloadCurrentPageImageData();

		if(m_bShowDebugLog)
			VOALogger.info(TAG, "onReceivedImageData", String.format("<<<<< Recv DOCUMENT (DocID: %d, PageID: %d, Size: %d)",
					pPacket.nDocID, pPacket.nPageID, pPacket.nDataSize));

		// 화이트보드 데이타 검증.
		boolean bInvalidDocument = false;
		// Validation applies only once a current page is set, meaning both IDs are positive;
		// before that any image is accepted for display. A mismatched image is still saved to its
		// page's file below, but it is never decoded into the view, and it leads to a fresh
		// request.
		if(WBGlobal.g_nDocID > 0 && WBGlobal.g_nPageID > 0
				&& (pPacket.nDocID != WBGlobal.g_nDocID
				|| pPacket.nPageID != WBGlobal.g_nPageID)){
			VOALogger.error(TAG, "이미지 데이터 수신", String.format("Page image not matched !!! Send MDRCDP >>>> (DocID: %d, PageID: %d != DocID: %d, PageID: %d)",
					pPacket.nDocID, pPacket.nPageID, WBGlobal.g_nDocID, WBGlobal.g_nPageID));
			bInvalidDocument = true;
		}

		// 이미지 재요청 여부
		boolean bRequestAgain = true;

		try {
			// Counted as a page change, so the next ProcessMDRCCDP clears pending draw messages
			// before switching pages.
			WBGlobal.g_nPageChangeCnt++;

			// 이미지 데이터를 파일로 저장한 후 메모리에 올린다.
			if(pPacket.nDataSize > 166) {
				// 수신된 JPEG 파일을 저장.
				byte[] btJpeg = new byte[(int)pPacket.nDataSize + 1];
				// The copy is one byte longer than the payload, but only nDataSize bytes are
				// written to the file.
				System.arraycopy(btImageData, 0, btJpeg, 0, (int)pPacket.nDataSize);

				// 파일로 저장.
				PacketMDPI pPageInfo = GetPageInfo(pPacket.nPageID);
				// The page must already be known from an MDPI. An image for an unknown page is not
				// cached or tracked, although it can still be shown.
				if (pPageInfo != null) {
					pPageInfo.strFilePath = getPageImagePath(pPageInfo.PageID);
					// If the page ID is rejected or the write fails, the path is cleared, so
					// ProcessMDRCCDP looks for the file on disk again instead of trusting the old
					// path.
					if (pPageInfo.strFilePath != null && Utility.saveToFile(pPageInfo.strFilePath, btJpeg, (int) pPacket.nDataSize)) {
						if (m_bShowDebugLog)
							VOALogger.info(TAG, "onReceivedImageData", String.format("<<<<< Save DOCUMENT (DocID: %d, PageID: %d)",
									pPacket.nDocID, pPacket.nPageID));
					} else
						pPageInfo.strFilePath = null;
				}

				// Bitmap 변환.
				if(bInvalidDocument == false) {
					// Start turns inScaled off in m_BitmapOptions, so the bitmap keeps the JPEG's
					// own pixel size, and that size defines the board dimensions below.
					WBGlobal.g_ImageBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(btJpeg), null, m_BitmapOptions);
					if (WBGlobal.g_ImageBitmap == null) {
						VOALogger.error(TAG, "onReceivedImageData", "<<<<< Recv DOCUMENT load failed.");
					} else {
						WBGlobal.g_bJpegOk = true;
						WBGlobal.g_bDrawOk = true;

						// 문서 자동회전 처리
						if(WBGlobal.g_bSupportRotate && WBGlobal.g_CurrentPageInfo != null) {
							// The stored angle is mapped before rotating: 270 and 90 swap,
							// multiples of 360 become 0, and values above 360 lose one turn. So
							// 270 rotates by 90, 450 ends at 90, and 720 ends as a rotation of 0.
							// The mapped value is saved in nAngle, and ProcessMDRCCDP later
							// applies it to cached files without mapping it again.
							int nAngle = Utility.parseInt(WBGlobal.g_CurrentPageInfo.Angle);
							if(nAngle != 0){
								if(nAngle == 270)
									nAngle = 90;
								else if(nAngle == 90)
									nAngle = 270;

								if(nAngle % 360 == 0)
									nAngle = 0;

								if(nAngle > 360)
									nAngle -= 360;

								WBGlobal.g_ImageBitmap = Utility.imgRotate(WBGlobal.g_ImageBitmap, nAngle);
								WBGlobal.g_CurrentPageInfo.nAngle = nAngle;
							}
						}

						// The board is the image size plus 5 dp in each direction. InitDrawBitmap
						// is called only after both dimensions are updated.
						WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
						WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();
						WBGlobal.WHITEBOARD_WIDTH = WBGlobal.g_nJpegWidth + Utility.dipToPixels(5.0f);
						WBGlobal.WHITEBOARD_HEIGHT = WBGlobal.g_nJpegHeight + Utility.dipToPixels(5.0f);
						WBGlobal.InitDrawBitmap();
						WBGlobal.g_ImageBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), WBGlobal.g_ImageBitmap);

						// The download flag is cleared here only when a view exists to update;
						// without one it stays set until a later UpdateView call or an
						// end-of-draw-data message.
						if (WBGlobal.g_DrawView != null) {
							WBGlobal.g_DrawView.Update(WBGlobal.g_CurrentPageInfo != null ? WBGlobal.g_CurrentPageInfo.fZoomRatio : -1);
							m_bOnDownloadTask = false;
						}

						bRequestAgain = false;
					}
				}
			} else {
				VOALogger.error(TAG, "onReceivedImageData", String.format("<<<<< Recv DOCUMENT load failed. (Size = %d)", pPacket.nDataSize));
			}

			// Reached when the payload was too small, did not match the current page, or failed to
			// decode. The current page info is cleared and the main fragment is asked for the
			// image again, with 1000 as the delay argument. Without a main fragment nothing is
			// re-requested.
			if(bRequestAgain) {
				if(Global.g_pWhiteboardMain != null) {
					WBGlobal.g_CurrentPageInfo = null;
					Global.g_pWhiteboardMain.RequestCurrentPageImageData(1000, false);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 페이지 이미지 파일 경로를 반환한다.
	 * @param strPageID The page id.
	 * @return The image file path, or null if the page id is not a plain file name.
	 */
	private static String getPageImagePath(String strPageID) {
		// Rejects any page ID that holds a path separator. File.getName keeps only the last path
		// segment, so "12345" gives "12345.jpg", which matches and passes, while "a/12345" gives a
		// name that differs and returns null. Accepted names are placed in the temp directory.
		String strName = strPageID + ".jpg";
		if (!strName.equals(new File(strName).getName()))
			return null;

		return StorageInfo.GetTempDirectory(true) + strName;
	}

	/**
	 * 포인터 표시위치로 whiteboard view 를 이동한다.
	 * @param nPosX
	 * @param nPosY
	 */
	public void CalcViewPosition(int nPosX, int nPosY) {
		// Converts the coordinates to strings so both overloads share the same parsing and checks.
		CalcViewPosition(Integer.toString(nPosX), Integer.toString(nPosY));
	}

	/**
	 * 포인터 표시위치로 whiteboard view 를 이동한다.
	 * @param strPosX
	 * @param strPosY
	 */
	public void CalcViewPosition(String strPosX, String strPosY) {
		// The viewport never moves while the draw view is missing, during a bulk draw-data
		// download, or before a page image or blank page is ready.
		if(WBGlobal.g_DrawView == null
				|| WBGlobal.g_bAllDrawDataDownloading
				|| !WBGlobal.g_bDrawOk
				|| strPosX == null || strPosY == null)
			return;

		// The display rect gives the scaled content's position and size on screen; a negative left
		// or top means the content is scrolled.
		RectF m_rtPreviewArea = WBGlobal.g_DrawView.GetDisplayRect();
		if(m_rtPreviewArea == null)
			return;

		// If the content starts at or right of the origin and is smaller than the display in both
		// directions, it is already fully visible, so nothing moves.
		if(m_rtPreviewArea.left >= 0 && m_rtPreviewArea.top >= 0
				&& m_rtPreviewArea.width() < VideoParameter.g_nWBDisplayWidth
				&& m_rtPreviewArea.height() < VideoParameter.g_nWBDisplayHeight)
			return;

		int nPosX = Utility.parseInt(strPosX);
		int nPosY = Utility.parseInt(strPosY);
		// Only points inside the image's pixel size are followed.
		if(nPosX <= WBGlobal.g_nJpegWidth && nPosY <= WBGlobal.g_nJpegHeight) {
			long dwCurTime = Global.GetTickCount();
			float nWidth = m_rtPreviewArea.width();
			float nHeight = m_rtPreviewArea.height();
			
			// Positions are converted with the view's scale so they can be compared with the
			// offsets taken from the display rect.
			float fPosX = WBGlobal.g_DrawView.GetScalePosX(nPosX);
			float fPosY = WBGlobal.g_DrawView.GetScalePosY(nPosY);

			// In scaled content coordinates the visible window runs from -left to -left plus the
			// display width, and the same holds vertically.
			float fMinOffsetX = -(m_rtPreviewArea.left);
			float fMinOffsetY = -(m_rtPreviewArea.top);
			float fMaxOffsetX = fMinOffsetX + VideoParameter.g_nWBDisplayWidth;
			float fMaxOffsetY = fMinOffsetY + VideoParameter.g_nWBDisplayHeight;

			// 뷰포트 중심 좌표와 포인터 위치의 차이가 발생시 그 위치로 이동한다.
			float fNewOffsetX = 0, fNewOffsetY = 0;

			// The target offset centres the point horizontally but stops at the content's right
			// edge. With content 2000 wide and a display 800 wide, a point at 1500 gives -(1500 -
			// 400) = -1100, which still leaves 100 on the right. A point at 1900 gives -1500,
			// overshooting by 300, so it is clamped to -(2000 - 800) = -1200. Points within the
			// first display width keep offset 0.
			if (fPosX > VideoParameter.g_nWBDisplayWidth) {
				fNewOffsetX = -(fPosX - VideoParameter.g_nWBDisplayWidth / 2);
				if (nWidth - (-fNewOffsetX + VideoParameter.g_nWBDisplayWidth) < 0)
					fNewOffsetX = -(nWidth - VideoParameter.g_nWBDisplayWidth);
			}

			// The vertical axis uses the same centring and clamping against the content height.
			if (fPosY > VideoParameter.g_nWBDisplayHeight) {
				fNewOffsetY = -(fPosY - VideoParameter.g_nWBDisplayHeight / 2);
				if (nHeight - (-fNewOffsetY + VideoParameter.g_nWBDisplayHeight) < 0)
					fNewOffsetY = -(nHeight - VideoParameter.g_nWBDisplayHeight);
			}

			// 뷰 프레임 밖에 있는 좌표만 처리.
			if (fPosX < fMinOffsetX || fPosX > fMaxOffsetX
					|| fPosY < fMinOffsetY || fPosY > fMaxOffsetY) {
				// Only points outside the visible window cause a move. If the last move was more
				// than 200 ms ago the view jumps at once. Otherwise the newest target replaces any
				// pending delayed move and is applied 200 ms later, so during a burst only the
				// latest delayed target is kept. The translate takes a delta, so the current left
				// and top are subtracted from the target offset.
				if (dwCurTime - m_dwLastMoveTime > 200) {
					// delay time (200ms) 안에 다시 마우스 이벤트가 입력되면
					// 이 뷰위치 조정은 무시된다. 현재 마우스 이벤트가 전송되고 있으면
					// 스크롤 요청은 무시되므로 화면이 멈추진 않겠지만 스크롤링이 일정간격을 가지는게 부자연스러워
					// 스크롤링 요청을 딜레이 시킨다.
					WBGlobal.g_DrawView.PostTranslate(fNewOffsetX - m_rtPreviewArea.left, fNewOffsetY - m_rtPreviewArea.top);
					m_dwLastMoveTime = Global.GetTickCount();
				}else{
					// delay 적용 효과.
					if(WBGlobal.g_DrawView.m_hPostTranslate.hasMessages(0))
						WBGlobal.g_DrawView.m_hPostTranslate.removeMessages(0);

					Message message = WBGlobal.g_DrawView.m_hPostTranslate.obtainMessage();
					if(message != null){
						message.what = 0;
						// Message arguments are integers, so the delayed delta is truncated,
						// unlike the float delta used for an immediate move.
						message.arg1 = (int)(fNewOffsetX - m_rtPreviewArea.left);
						message.arg2 = (int)(fNewOffsetY - m_rtPreviewArea.top);
						WBGlobal.g_DrawView.m_hPostTranslate.sendMessageDelayed(message, 200);
					}
				}
			}
		}
	}
	
	/** Whiteboard view 업데이트 메세지 삭제 */
	public void ClearDrawMessage(){
		// Removes only pending what-0 invalidate messages, the kind UpdateView posts; a redraw
		// already being handled is not affected.
		if(WBGlobal.g_DrawView != null) {
			WBGlobal.g_DrawView.m_InvalidateHandler.removeMessages(0);
		}
	}

	/**
	 * 소켓 커넥션 생성
	 * @return 연결 성공 여부
	 */
	public boolean Connect(){
		VOALogger.info(TAG, "Connect", "Connect whiteboard...");

		// Connects to the server address from the startup parameters with the default timeout.
		// Start refuses to run until this has produced a socket.
		m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, Define.DEFAULT_SOCKET_TIMEOUT, true, false);

		return m_Socket != null;
	}

	/**
	 * 지정된 문서정보를 찾아 반환한다.
	 * @param nDocId The document id.
	 * @return The document info.
     */
	public PacketMDDIB GetDocInfo(long nDocId){
		PacketMDDIB pDocInfo = null;

		// Returns null before Start, after Stop, or for an unknown ID. The object returned is the
		// live table entry.
		if(m_tblDocInfo != null){
			synchronized (m_tblDocInfo) {
				pDocInfo = m_tblDocInfo.get(nDocId);
			}
		}

		return pDocInfo;
	}

	/**
     * 문서정보 목록을 반환한다.
     * @return The document info table.
     */
	public LongSparseArray<PacketMDDIB> GetDocInfoTbl(){ return m_tblDocInfo; }

	/**
	 * 지정된 페이지정보를 찾아 반환한다.
	 * @param nPageId The page id.
     * @return The page info.
     */
	public PacketMDPI GetPageInfo(long nPageId){
		PacketMDPI pPageInfo = null;

		// Searches the table keyed by page ID alone, so a page is found without knowing its
		// document. Returns null before Start, after Stop, or for an unknown page.
		if(m_tblPageInfo != null){
			synchronized (m_tblPageInfo){
				pPageInfo = m_tblPageInfo.get(nPageId);
			}
		}

		return pPageInfo;
	}

	/**
	 * 지정된 문서의 페이지 정보에 접근하기 위한 페이지 테이블 목록을 반환한다.
	 * @param nDocId Document id.
     * @return The page info.
	 */
	public LongSparseArray<PacketMDPI> GetPageInfoTbl(long nDocId) {
		LongSparseArray<PacketMDPI> tblPageInfo = null;
		
		// Returns the document's live page table. Callers that iterate it must lock it themselves,
		// as the methods here do.
		if (m_tblDocInfo != null) {
			synchronized (m_tblDocInfo) {
				PacketMDDIB pInfo = m_tblDocInfo.get(nDocId);
				tblPageInfo = pInfo.tblPageInfo;
			}
		}
		
		return tblPageInfo;
	}

	/**
	 * 파일 탐색기로 지정된 이미지/문서를 새 페이지로 추가한다.
	 * @param targetFile 이미지/문서 파일.
	 */
	public boolean InsertSlide(File targetFile) {
		// Requires document-share authority; without it a toast is shown and false is returned
		// without changing any state.
		if(Global.g_MyAuthority.bDocumentShare == false) {
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// Only one upload runs at a time. m_bOnUploadTask is set by the task's onPreExecute, which
		// runs inside execute(), so a second call made right after this one returns false.
		if(m_bOnUploadTask == false) {
			// The wait dialog and the doc-uploading flag are raised only in whiteboard view mode.
			// The MDUOK branch of onReceived clears them when the server confirms this user's
			// upload.
			if(Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD){
				WBGlobal.g_bDocUploading = true;
				Global.g_pProgressManager.showWaitDialog(R.string.msg_page_upload_wait, 0, true);
			}

			new PageUploadTask(targetFile).execute();
			return true;
		}

		return false;
	}

	/**
     * Returns current download status.
     * @return Current download status.
     */
	public boolean IsBusy(){
		return m_bOnDownloadTask || m_bOnUploadTask;
	}

	/** 화이트보드 슬라이드 추가( 빈 페이지 추가 )*/
	public synchronized boolean NewSlide(){
		if(Global.g_MyAuthority.bDocumentShare == false){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// The new page ID is derived from the page count plus one through Utility.newPageID, the
		// same way the upload task derives it.
		long nNewPageID = Utility.newPageID(m_nWBPageNum + 1);
		// Slide number used when no existing page name parses: with 2 blank slides counted, it
		// becomes 3.
		int nPageCnt = WBGlobal.g_nNewSlideCnt + 1;

		// 저장된 슬라이드 페이지 번호의 최대값을 구함.
		PacketMDDIB pDocInfo = GetDocInfo(m_nWBDocID);
		// Scans the whiteboard document's page names, split on whitespace. Any name with exactly
		// two tokens whose second token parses as a number counts toward the maximum. With "Slide
		// 003" and "Slide 007" present the maximum is 7, so the new slide becomes number 8,
		// written as "008".
		if(pDocInfo != null && pDocInfo.tblPageInfo != null){
			synchronized (pDocInfo.tblPageInfo){
				int nExistCnt = 0;
				for(int i = 0; i < pDocInfo.tblPageInfo.size(); i++){
					PacketMDPI pPageInfo = pDocInfo.tblPageInfo.valueAt(i);
					if(pPageInfo != null && pPageInfo.PageName != null) {
						String strValues[] = pPageInfo.PageName.split("\\s+");
						if(strValues != null && strValues.length == 2) {
							int nTmp = Utility.parseInt(strValues[1]);
							if (nTmp > nExistCnt)
								nExistCnt = nTmp;
						}
					}
				}

				if(nExistCnt > 0)
					nPageCnt = nExistCnt + 1;
			}
		}

		try {
			// Blank slides are sent as PageType 1 with CanDownload 0 and angle 0, and they start
			// at the original zoom scale.
			PacketMDPI pPacket = new PacketMDPI();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;
			pPacket.DocID = m_strWBDocID;
			pPacket.PageID = Long.toString(nNewPageID);
			pPacket.ZoomScale = Integer.toString(WBGlobal.g_nZoomScaleOrg);
			pPacket.PageType = "1";
			pPacket.OwnerID = Global.g_MyTSockH;
			pPacket.TransMode = "1";
			pPacket.CanDownload = "0";
			pPacket.Angle = Integer.toString(0);
			pPacket.BGIndex = String.valueOf(0);
			pPacket.PageName = String.format("%s %03d", Utility.getString(R.string.slide), nPageCnt);
			
			// From product version 3, the localized slide word is replaced by a fixed token before
			// encoding, as Send_MDRADPI also does.
			if(Global.g_nProductVersion >= 3) {
				if (pPacket.PageName.contains(Utility.getString(R.string.slide)))
					pPacket.PageName = pPacket.PageName.replace(Utility.getString(R.string.slide), "~slide#");
			}
			
			pPacket.PageName = Utility.base64Encoding(pPacket.PageName);

			// StringBuffer.delete clamps its end index to the current length, so passing the
			// capacity empties the shared buffer whatever it held. The method is synchronized, so
			// no other sender builds into the buffer meanwhile.
			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
				// The header size is the character count of the built message.
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
				header.nDocID = m_nWBDocID;
				header.nPageID = nNewPageID;

				m_SendRingBuffer.add(m_strMsg.toString(), header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "NewSlide", String.format("Send MDPI >>>> (PageID:%d)", nNewPageID));
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
		
		// 페이지 변경요청 (MDPI보내고 MDRCCDP를 보내줌)
		if(!Send_MDRCCDP(m_strWBDocID, Long.toString(nNewPageID))) {
			return false;
		}

		return true;
	}

	/**
	 * 화이트보드 페이지 변경 요청 수신 처리
	 * @param strPacket
	 */
	public void ProcessMDRCCDP(String strPacket){
		// Raised first so IsBusy reports a download for the whole page switch. Whichever view
		// update or draw-data message ends the switch clears it.
		m_bOnDownloadTask = true;

		try {
			// The shared m_MDRCCDP is overwritten in place, so Send_MDRPD and Send_MDRWBD
			// afterwards target this page. A parse failure returns with the busy flag still set.
			m_MDRCCDP.update(strPacket);

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "페이지 변경 요청", String.format("<<<<< Recv MDRCCDP (DocID: %s, PageID: %s)", m_MDRCCDP.DocID, m_MDRCCDP.PageID));
		}catch (Exception e){
			e.printStackTrace();
			return;
		}

		// Pending redraws for the previous page are dropped, except on the first page change after
		// Start, because Stop resets the counter.
		if(WBGlobal.g_nPageChangeCnt > 0)
			ClearDrawMessage();
		WBGlobal.g_nPageChangeCnt++;
		// Global drawing state is reset before the new page's IDs are stored.
		WBGlobal.Init();

		// The server's zoom scale is used only when zoom commands are enabled; otherwise the fixed
		// value 1002 is used.
		WBGlobal.g_nZoomScale = WBGlobal.g_bWBZoomCommand ? Utility.parseInt(m_MDRCCDP.ZoomScale) : 1002;
		WBGlobal.g_RoomNO = m_MDRCCDP.RoomID;
		WBGlobal.g_DocID = m_MDRCCDP.DocID;
		WBGlobal.g_nDocID = Utility.parseLong(WBGlobal.g_DocID);
		WBGlobal.g_PageID = m_MDRCCDP.PageID;
		WBGlobal.g_nPageID = Utility.parseLong(WBGlobal.g_PageID);
		
		// 로컬에 파일이 있는지 확인
		boolean bCurrentPageChanged = true;
		// By default both the page image and its drawings are fetched; the lookups below turn
		// these off when local data is enough or the page is unknown.
		boolean bDownloadPageImage = true;
		boolean bDownloadDrawData = true;
		String strImagePath = null;

		PacketMDDIB pInfo = null;
		PacketMDPI pPageInfo = null;
		// Locks the document table and then that document's page table. If the document itself is
		// unknown, the current-page globals keep their earlier values and both downloads stay
		// requested.
		if(m_tblDocInfo != null) {
			synchronized (m_tblDocInfo) {
				pInfo = m_tblDocInfo.get(m_MDRCCDP.nDocID);
				if (pInfo != null && pInfo.tblPageInfo != null) {
					synchronized (pInfo.tblPageInfo) {
						pPageInfo = pInfo.tblPageInfo.get(m_MDRCCDP.nPageID);
						if (pPageInfo != null) {
							WBGlobal.g_nWCHBG = Utility.parseInt(pPageInfo.BGIndex);
							
							// Switching to the page already shown leaves bCurrentPageChanged
							// false, so the later steps only schedule a redraw instead of a full
							// view Update.
							if(WBGlobal.g_nCurrPageID == m_MDRCCDP.nPageID)
								bCurrentPageChanged = false;
							WBGlobal.g_nCurrPageID = m_MDRCCDP.nPageID;
							WBGlobal.g_nCurrPageType = Utility.parseInt(pPageInfo.PageType);
							// The index is the page's position in its document's page table;
							// LongSparseArray.indexOfValue compares by identity.
							WBGlobal.g_nCurrPageIndex = pInfo.tblPageInfo.indexOfValue(pPageInfo);
							WBGlobal.g_CurrentPageInfo = pPageInfo;
							
							// 이미지 파일 유무 확인
							strImagePath = pPageInfo.strFilePath;
							// A page with no recorded path is looked for on disk under its page ID
							// name. A file that is found is recorded, so the next switch to this
							// page skips the disk check.
							if(strImagePath == null || strImagePath.isEmpty()) {
								strImagePath = getPageImagePath(pPageInfo.PageID);

								if (strImagePath != null && Utility.isFileExist(strImagePath))
									pPageInfo.strFilePath = strImagePath; // 페이지 데이터 업데이트
								else
									strImagePath = null; // 이미지 파일없음
							}

							if (m_bShowDebugLog)
								VOALogger.info(TAG, "현재 페이지 정보", String.format("%s (DocID:%s, PageID:%s, PageType:%s, CanDownload:%s)",
										pPageInfo.PageName, pPageInfo.DocID, pPageInfo.PageID, pPageInfo.PageType, pPageInfo.CanDownload));

							WBGlobal.ClearDraw(false);
						}else {
							if (m_bShowDebugLog)
								VOALogger.error(TAG, "현재 페이지 정보", String.format("현재 페이지 정보 취득 실패(DocID:%s, PageID:%s)", m_MDRCCDP.DocID, m_MDRCCDP.PageID));

							// For an unknown page the state falls back to a blank first page, and
							// neither the image nor the drawings are requested.
							WBGlobal.g_nWCHBG = 0;
							WBGlobal.g_nCurrPageID = 1;
							WBGlobal.g_nCurrPageType = 1;
							WBGlobal.g_nCurrPageIndex = 0;
							WBGlobal.g_CurrentPageInfo = null;

							bCurrentPageChanged = true;
							bDownloadPageImage = false;
							bDownloadDrawData = false;	// 그려진 데이터 없음.
						}
					}
				}
			}
		}

		// 현재 화면이미지가 있는지 확인하여 빠른 페이지 화면 변경.
		if(WBGlobal.g_nCurrPageType >= 2){
			// Image pages, type 2 and above, that have a cached file are shown at once from disk.
			// The stored angle was already mapped when the image first arrived, so it is applied
			// directly here.
			if (strImagePath != null && Utility.isFileExist(strImagePath)) {
				try {
					WBGlobal.g_ImageBitmap = BitmapFactory.decodeFile(strImagePath, m_BitmapOptions);

					if (WBGlobal.g_ImageBitmap != null) {
						WBGlobal.g_bJpegOk = true;
						WBGlobal.g_bDrawOk = true;

						// 문서 자동회전 처리
						if(WBGlobal.g_bSupportRotate && WBGlobal.g_CurrentPageInfo != null && WBGlobal.g_CurrentPageInfo.nAngle != 0)
							WBGlobal.g_ImageBitmap = Utility.imgRotate(WBGlobal.g_ImageBitmap, WBGlobal.g_CurrentPageInfo.nAngle);

						WBGlobal.g_nJpegWidth = WBGlobal.g_ImageBitmap.getWidth();
						WBGlobal.g_nJpegHeight = WBGlobal.g_ImageBitmap.getHeight();
						WBGlobal.WHITEBOARD_WIDTH = WBGlobal.g_nJpegWidth + Utility.dipToPixels(5.0f);
						WBGlobal.WHITEBOARD_HEIGHT = WBGlobal.g_nJpegHeight + Utility.dipToPixels(5.0f);
						WBGlobal.InitDrawBitmap();
						WBGlobal.g_ImageBitmapDrawable = new BitmapDrawable(Global.getMainActivity().getResources(), WBGlobal.g_ImageBitmap);

						// 판서 데이터가 없는 페이지는 여기서 뷰 갱신
						if (WBGlobal.g_CurrentPageInfo == null || (WBGlobal.g_CurrentPageInfo != null && WBGlobal.g_CurrentPageInfo.isHaveDrawData < 1)) {
							// Only pages without known draw data are refreshed here; pages with
							// drawings wait for their draw data. A new page gets a full Update at
							// its zoom ratio, and the same page only gets a redraw.
							if (bCurrentPageChanged && WBGlobal.g_DrawView != null) {
								WBGlobal.g_DrawView.Update(WBGlobal.g_CurrentPageInfo != null ? WBGlobal.g_CurrentPageInfo.fZoomRatio : -1.0f);
								m_bOnDownloadTask = false;
							} else
								UpdateView(null, 0);
						}

						// The cached file replaces the network request; if decoding failed, the
						// flag stays set and the image is requested below.
						bDownloadPageImage = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 페이지 이미지 다운로드 요청
		if (bDownloadPageImage) {
			// 진행상황을 표시할 프로그레스 윈도우 표시
			if(WBGlobal.g_nCurrPageType >= 2) {
				// No wait dialog is shown while the desktop-share sidebar is open, while a
				// download wait is already shown, or while an upload runs. onReceivedImageData and
				// the MDNPD branch hide it.
				if(!DesktopShareSidebar.IsOpen() && !WBGlobal.g_bPageDownloading && !m_bOnUploadTask){
					Global.g_pProgressManager.showWaitDialog(R.string.msg_page_download_wait, 0, true);
					WBGlobal.g_bPageDownloading = true;
				}

				// The main fragment's request path is preferred; MDRPD is sent directly only when
				// there is no main fragment.
				if (Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.RequestCurrentPageImageData(0, false);
				else
					Send_MDRPD();
			}else{
				// Blank pages, type 1, need no image, so drawing is allowed at once on an empty
				// draw bitmap, and a switch to the same page gets a redraw after 500 ms.
				WBGlobal.g_bDrawOk = true;

				if (WBGlobal.g_DrawBitmap == null)
					WBGlobal.InitDrawBitmap();

				if (bCurrentPageChanged && WBGlobal.g_DrawView != null) {
					WBGlobal.g_DrawView.Update(WBGlobal.g_CurrentPageInfo != null ? WBGlobal.g_CurrentPageInfo.fZoomRatio : -1.0f);
					m_bOnDownloadTask = false;
				} else
					UpdateView(null, 500);
			}
		}

		// 페이지 그리기 데이터 다운로드 요청
		if(bDownloadDrawData){
			// With draw-data caching on, a page whose drawings were requested before still has
			// them in its draw list, so it is shown without a new request.
			if (WBGlobal.g_bSaveAndLoadDrawData && WBGlobal.g_CurrentPageInfo != null) {
				// 캐싱된 드로우 데이터가 보존됨.
				if (WBGlobal.g_CurrentPageInfo.bRequestDrawData) {
					if (bCurrentPageChanged && WBGlobal.g_DrawView != null) {
						WBGlobal.g_DrawView.Update(WBGlobal.g_CurrentPageInfo != null ? WBGlobal.g_CurrentPageInfo.fZoomRatio : -1.0f);
						m_bOnDownloadTask = false;
					} else
						UpdateView(null, 0);

					bDownloadDrawData = false;
				} else if (!bDownloadPageImage)
					UpdateView(null, 0);
			}

			// Otherwise the draw data is requested. When caching is on and the image is already
			// present, the page is redrawn first so the image shows before the drawings arrive.
			if(bDownloadDrawData) {
				// 그려진 데이터 다운로드 요청
				if (Global.g_pWhiteboardMain != null)
					Global.g_pWhiteboardMain.RequestCurrentPageDrawData(0, false);
				else
					Send_MDRWBD();
			}
		}
	}

	/**
	 * 소켓으로 그리기 메세지 전송
	 * @param strMsg
	 */
	public void SendDrawMsg(String strMsg) {
		// Drawing messages go to the send thread's own SendDrawMsg rather than through the shared
		// message buffer, and they are dropped silently before Start or after Stop.
		if(m_SendSocketThread != null && strMsg != null && m_bRunning) {
			m_SendSocketThread.SendDrawMsg(strMsg);
		}
	}

	/**
	 * 소켓으로 메세지 전송
	 * @param strMsg
	 */
	public void SendMsg(String strMsg){
		if(m_SendSocketThread != null && strMsg != null && m_bRunning){
			m_SendSocketThread.SendMsg(strMsg);
		}
	}

	/** 소켓으로 Ping 신호 전송 */
	public void SendPing(){
		if(m_SendSocketThread != null && m_bRunning){
			m_SendSocketThread.SendPing();
		}
	}

	/**
	 * 지정된 문서정보를 삭제한다.
     * @param strDocID The document id.
	 * @return The status send sent or not.
	 */
	public synchronized boolean Send_MDDDI(String strDocID){
		if(Global.g_MyAuthority.bDocumentShare == false){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// Only the request is queued; the local tables change when the server's MDDDI comes back
		// through onReceived.
		try {
			PacketMDDDI pPacket = new PacketMDDDI();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;
			pPacket.DocID = strDocID;

			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(pPacket.RoomID);
				header.nDocID = Utility.parseInt(pPacket.DocID);

				m_SendRingBuffer.add(m_strMsg.toString(), header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info(TAG, "문서 삭제 요청", "Send MDDDI >>>>");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 지정된 페이지 삭제를 요청한다.
	 * @param strDocID The document id.
	 * @param strPageID The page id.
	 * @return The status send sent or not.
	 */
	public synchronized boolean Send_MDDPI(String strDocID, String strPageID){
		if(Global.g_MyAuthority.bDocumentShare == false){
			Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
			return false;
		}

		// The page is likewise removed locally only when the matching MDDPI is received.
		try {
			PacketMDDPI pPacket = new PacketMDDPI();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;
			pPacket.DocID = strDocID;
			pPacket.PageID = strPageID;

			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(pPacket.RoomID);
				header.nDocID = Utility.parseInt(pPacket.DocID);
				header.nPageID = Utility.parseInt(pPacket.PageID);

				m_SendRingBuffer.add(m_strMsg.toString(), header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info(TAG, "페이지 삭제 요청", "Send MDDPI >>>>");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 모든 문서의 페이지 정보를 요청한다.
	 * @return The status send sent or not.
     */
	public synchronized boolean Send_MDRADPI() {
		// Supplies the whiteboard document name and a default page name whose slide number is the
		// blank-slide count plus one.
		try {
			PacketMDRADPI pPacket = new PacketMDRADPI();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;
			pPacket.DefaultDocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
			pPacket.DefaultPageName = String.format("%s %03d", Utility.getString(R.string.slide), WBGlobal.g_nNewSlideCnt + 1);

			if(Global.g_nProductVersion >= 3) {
				if (pPacket.DefaultPageName.contains(Utility.getString(R.string.slide)))
					pPacket.DefaultPageName = pPacket.DefaultPageName.replace(Utility.getString(R.string.slide), "~slide#");
			}

			pPacket.DefaultPageName = Utility.base64Encoding(pPacket.DefaultPageName);

			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if (m_SendRingBuffer != null) {
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(pPacket.TSockH);
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(pPacket.RoomID);
				header.nDocID = 0;
				header.nPageID = 0;

				// Unlike the other senders, this one queues ASCII bytes with an explicit length.
				// US-ASCII is a charset every Java platform must support, so the empty catch is
				// not reached in practice.
				byte[] btImage = null;
				try{
					btImage = m_strMsg.toString().getBytes("US-ASCII");
				}catch (UnsupportedEncodingException e) {}

				m_SendRingBuffer.add(btImage, (int)header.nDataSize, header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "페이지 전체데이터 요청", "Send MDRADPI >>>>");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 페이지 변경을 요청한다.
	 * @param strDocID The document id.
	 * @param strPageID The page id.
     * @return The status send sent or not.
     */
	public synchronized boolean Send_MDRCCDP(String strDocID, String strPageID){
		// Always requests zoom scale 100. The actual switch happens only when the server's MDRCCDP
		// arrives and is processed.
		try {
			PacketMDRCCDP pPacket = new PacketMDRCCDP();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;
			pPacket.DocID = strDocID;
			pPacket.PageID = strPageID;
			pPacket.ZoomScale = "100";

			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(pPacket.TSockH);
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(pPacket.RoomID);
				header.nDocID = Utility.parseInt(pPacket.DocID);
				header.nPageID = Utility.parseInt(pPacket.PageID);

				m_SendRingBuffer.add(m_strMsg.toString(), header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.info(TAG, "페이지 변경 요청", "Send MDRCCDP >>>>");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/** 현재 페이지 정보를 요청한다. */
	public synchronized boolean Send_MDRCDP(){
		// Asks for the current page with document and page IDs of 0 in the header, because no page
		// is named.
		try {
			PacketMDRCDP pPacket = new PacketMDRCDP();
			pPacket.RoomID = Global.g_pStartupParam.roomNumber;
			pPacket.TSockH = Global.g_MyTSockH;

			m_strMsg.delete(0, m_strMsg.capacity());

			pPacket.makePacket(m_strMsg);

			if(m_SendRingBuffer != null){
				WBPacket header = new WBPacket();
				header.nSenderID = Utility.parseInt(pPacket.TSockH);
				header.nDataSize = m_strMsg.toString().length();
				header.nRoomID = Utility.parseInt(pPacket.RoomID);
				header.nDocID = 0;
				header.nPageID = 0;

				m_SendRingBuffer.add(m_strMsg.toString(), header, true);
			}

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "현재 페이지 데이터 요청", "Send MDRCDP >>>>");
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/** 슬라이드 이미지를 요청한다. */
	public synchronized boolean Send_MDRPD(){
		// Needs a parsed page change with positive IDs; otherwise it logs the problem and fails
		// without queuing anything.
		if(m_MDRCCDP != null && m_MDRCCDP.nDocID > 0 && m_MDRCCDP.nPageID > 0) {
			try {
				PacketMDRPD pPacket = new PacketMDRPD();
				pPacket.RoomID = m_MDRCCDP.RoomID;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_MDRCCDP.DocID;
				pPacket.PageID = m_MDRCCDP.PageID;

				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(pPacket.TSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(pPacket.RoomID);
					header.nDocID = Utility.parseInt(pPacket.DocID);
					header.nPageID = Utility.parseInt(pPacket.PageID);

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);

					// 이미지 요청 플래그 설정
					PacketMDPI pPageInfo = GetPageInfo(header.nPageID);
					// The page is marked as having had its image requested only after queuing, and
					// only when a ring buffer exists.
					if(pPageInfo != null)
						pPageInfo.bRequestPageData = true;
				}

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "페이지 문서데이터 요청", String.format("Send MDRPD >>>> (DocID: %s, PageID: %s)", pPacket.DocID, pPacket.PageID));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else{
			VOALogger.error(TAG, "페이지 문서데이터 요청", "PageID invalid !!!");
			return false;
		}

		return true;
	}

	/** 그려진 데이터를 요청한다. */
	public synchronized boolean Send_MDRWBD(){
		if(m_MDRCCDP != null && m_MDRCCDP.nDocID > 0 && m_MDRCCDP.nPageID > 0) {
			try {
				PacketMDRWBD pPacket = new PacketMDRWBD();
				pPacket.RoomID = m_MDRCCDP.RoomID;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_MDRCCDP.DocID;
				pPacket.PageID = m_MDRCCDP.PageID;

				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(pPacket.TSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(pPacket.RoomID);
					header.nDocID = Utility.parseInt(pPacket.DocID);
					header.nPageID = Utility.parseInt(pPacket.PageID);

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);

					// 판서 데이터 요청 플래그 설정
					PacketMDPI pPageInfo = GetPageInfo(header.nPageID);
					// Setting bRequestDrawData is what lets ProcessMDRCCDP reuse the cached
					// drawings later instead of requesting them again.
					if(pPageInfo != null)
						pPageInfo.bRequestDrawData = true;
				}

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "페이지 판서데이터 요청", "Send MDRWBD >>>>");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else{
			VOALogger.error(TAG, "페이지 판서데이터 요청", "PageID invalid !!!");
			return false;
		}

		return true;
	}

	/** Thread Start.*/
	public boolean Start(){
		VOALogger.info(TAG, "Start", "Start whiteboard...");

		// A second Start while running, or a Start without a successful Connect, returns false and
		// creates nothing.
		if(m_bRunning)
			return false;

		if(m_Socket == null)
			return false;

		WBGlobal.g_bDocStart = true;
		
		// The mix-screen factors are the display size divided by the board size as it stands at
		// Start.
		WBGlobal.g_fMixSceenX = (double)VideoParameter.g_nWBDisplayWidth / WBGlobal.WHITEBOARD_WIDTH;
		WBGlobal.g_fMixSceenY = (double)VideoParameter.g_nWBDisplayHeight / WBGlobal.WHITEBOARD_HEIGHT;
		WBGlobal.g_strWBDocName = Utility.getString(R.string.MLMSG_531);

		// Product version 3 and later use a fixed token as the document name instead of the
		// localized string.
		if(Global.g_nProductVersion >= 3) {
			WBGlobal.g_strWBDocName = "~whiteboard#";
		}

		try{
			// All shared buffers and tables are created before either thread starts, because the
			// receive callback uses them as soon as data arrives.
			m_btCmdBuffer = new byte[1024];
			m_strMsg = new StringBuffer(256);
			m_SendRingBuffer = new WBSocketRingBuffer(1024, 20, 0);
			m_tblDocInfo = new LongSparseArray<PacketMDDIB>();
			m_tblPageInfo = new LongSparseArray<PacketMDPI>();
			m_MDRCCDP = new PacketMDRCCDP();
			m_ErrorCount = new AtomicInteger(0);

			if(m_BitmapOptions != null)
				m_BitmapOptions.inScaled = false;

			m_dwLastMoveTime = Global.GetTickCount();

			// 쓰레드 시작
			m_bRunning = true;

			// 수신 쓰레드
			m_RecvSocketThread = new WBRecvSocketThread(m_Socket, 4096, m_ErrorCount);
			// m_bRunning is already true at this point, so onReceived's running check does not
			// drop the first packets.
			if (m_RecvSocketThread != null) {
				m_RecvSocketThread.setRecvSocketCallback(this);
				m_RecvSocketThread.Start();
			}

			// 송신 쓰레드
			m_SendSocketThread = new WBSendSocketThread(m_Socket, m_SendRingBuffer, m_ErrorCount);
			// Both threads share the socket and the error counter; the send thread drains the ring
			// buffer that the Send methods fill.
			if(m_SendSocketThread != null){
				m_SendSocketThread.Start();
			}

			// 화이트보드 시작. 초기화 요청
			if(Global.g_pMediaNetManager != null){
				// The whiteboard start is announced through the media network manager, not through
				// this socket.
				Global.g_pMediaNetManager.Send_WS1();
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/** Thread Stop. */
	public void Stop(){
		VOALogger.info(TAG, "Stop", "Stop whiteboard...");

		// 화이트보드 메세지 삭제.
		ClearDrawMessage();

		// 상태값 초기화
		WBGlobal.g_nPageChangeCnt = 0;
		WBGlobal.g_nNewSlideCnt = 0;
		WBGlobal.g_bJpegOk = false;
		WBGlobal.g_nWhpPosX = 0;
		WBGlobal.g_nWhpPosY = 0;
		WBGlobal.g_bWhpOn = false;
		WBGlobal.g_bDrawOk = true;
		WBGlobal.g_CurrentPageInfo = null;
		WBGlobal.g_nZoomScale = 100;
		WBGlobal.g_nZoomScaleOrg = 100;
		WBGlobal.g_fPrevZoomRatio = -1.0f;

		WBGlobal.g_bTotalDocInfoDownloading = false;
		WBGlobal.g_bAllDrawDataDownloading = false;
		WBGlobal.g_bDocDownloading = false;
		WBGlobal.g_bDocUploading = false;
		WBGlobal.g_bPageDownloading = false;

		WBGlobal.g_nCurrPageIndex = 0;			// 화이트보드 페이지 인덱스
		WBGlobal.g_nCurrPageType = 1;			// 현재 페이지 타입(1:빈페이지, 2이상:이미지페이지)

		WBGlobal.InitDrawData();
		// The shared drawing state is reset before the threads are stopped.
		WBGlobal.Init();

		// 쓰레드 종료
		m_bRunning = false;

		// m_bRunning was cleared first, so later callbacks and direct sends return early instead
		// of using fields that are about to be nulled.
		if(m_RecvSocketThread != null){
			m_RecvSocketThread.Stop();
			m_RecvSocketThread = null;
		}

		if(m_SendSocketThread != null) {
			m_SendSocketThread.Stop();
			m_SendSocketThread = null;
		}

		// Each page's draw data is cleared before the tables are emptied, locking outer then inner
		// as elsewhere. Cached image files on disk are left in place.
		if(m_tblDocInfo != null){
			synchronized (m_tblDocInfo){
				for(int i = 0; i<m_tblDocInfo.size(); i++){
					PacketMDDIB pInfo = m_tblDocInfo.valueAt(i);
					if(pInfo != null && pInfo.tblPageInfo != null){
						synchronized (pInfo.tblPageInfo){
							for(int j = 0; j < pInfo.tblPageInfo.size(); j++) {
								PacketMDPI pDoc = pInfo.tblPageInfo.valueAt(j);
								if(pDoc != null){
									pDoc.clearDrawData();
								}
							}

							pInfo.tblPageInfo.clear();
						}
					}
				}
				m_tblDocInfo.clear();
			}
		}

		if(m_tblPageInfo != null){
			synchronized (m_tblPageInfo){
				m_tblPageInfo.clear();
			}
		}

		try{
			// 소켓 클로즈
			if(m_Socket != null){
				// The socket is closed only after both threads have been told to stop.
				m_Socket.close();
				m_Socket = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// After this, table lookups return null and the Send_ methods fail until the next Start
		// rebuilds these fields.
		m_btCmdBuffer = null;
		m_strMsg = null;
		m_tblDocInfo = null;
		m_tblPageInfo = null;
		m_MDRCCDP = null;
		m_SendRingBuffer = null;
		m_ErrorCount = null;

		// 뷰 close
		if (WBGlobal.g_DrawView != null) {
			// The draw view is closed and released last; its pending messages were already cleared
			// at the top.
			WBGlobal.g_DrawView.Close();
			WBGlobal.g_DrawView = null;
		}
	}

	/**
	 * 신규뷰 업데이트 메세지 추가
	 * @param rect 업데이트할 영역(null 일 경우 전체 갱신)
     * @param nDelayTime The delay time for update request.
     */
	public void UpdateView(Rect rect, long nDelayTime){
		// Redraws are posted only when the select mode is 1, and they never stack: while one is
		// pending, a new request and its rect are dropped. A zero or negative delay becomes 100
		// ms, so 0 means soon rather than now.
		if(WBGlobal.g_DrawView != null && WBGlobal.g_nSelectMode == 1) {
			if (!WBGlobal.g_DrawView.m_InvalidateHandler.hasMessages(0)) {
				Message m = Message.obtain(WBGlobal.g_DrawView.m_InvalidateHandler, 0, 0, 0);
				m.obj = rect;

				if(nDelayTime > 0)
					WBGlobal.g_DrawView.m_InvalidateHandler.sendMessageDelayed(m, nDelayTime);
				else
					WBGlobal.g_DrawView.m_InvalidateHandler.sendMessageDelayed(m, 100);
			}
		}
		
		// The download flag is cleared even when no redraw was posted, so any UpdateView call ends
		// the busy state.
		m_bOnDownloadTask = false;
	}

	@Override
	public void onReceived(byte[] btImageData, int nImageLen, WBPacket pPacket) {
		// Packets that arrive after Stop are ignored. Data type 1 carries an image, 0 a bare
		// header that is ignored, and 3 a text message handled below; any other type is logged and
		// dropped.
		if(m_bRunning == false)
			return;

		// Dispatching packet data.
		if (pPacket.nDataType == 1) {		// 이미지 패킷
			onReceivedImageData(btImageData, nImageLen, pPacket);
			return;
		}else if(pPacket.nDataType == 0){		// 헤더 패킷.
			return;
		}else if(pPacket.nDataType != 3){
			VOALogger.error(TAG, "onReceived",
					String.format("DocmentPacket.DataType Error (DataType: %d)", pPacket.nDataType));
			return;
		}

		// 메세지 패킷처리
		String strPacket = "";
		try {
			// The command buffer is enlarged to the size plus one when a message is longer than
			// it; a null payload is dropped after that check.
			if (pPacket.nDataSize > m_btCmdBuffer.length) {
				m_btCmdBuffer = null;
				m_btCmdBuffer = new byte[(int) pPacket.nDataSize + 1];
			}

			if (btImageData == null) {
				return;
			}
			System.arraycopy(btImageData, 0, m_btCmdBuffer, 0, (int) pPacket.nDataSize);

			// The payload's last byte is left out of the string, which is decoded as ASCII.
			strPacket = new String(m_btCmdBuffer, 0, (int) pPacket.nDataSize - 1, "US-ASCII");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Fields are separated by the backspace character; the first field names the command that
		// selects a branch below.
		String Command = strPacket.split("\b")[0];

		if (Command.equals("MDRCCDP")) {      // 페이지변경 요청.
			// 이미지 수신 대기 해제.
			if(WBGlobal.g_bPageDownloading) {
				Global.g_pProgressManager.hideWaitDialog(false);
				WBGlobal.g_bPageDownloading = false;
			}

			// 페이지 변경 통보를 수신했으므로 현재 페이지 정보 재요청 처리 중지.
			if(Global.g_pWhiteboardMain != null)
				Global.g_pWhiteboardMain.CancelRequestCurrentPageInfo();

			// 화이트보드 프래그먼트 핸들러에서 처리.
			if (Global.g_pWhiteboardMain != null) {
				// Any pending page change is replaced, and the newest one is handled 200 ms later
				// by the fragment's handler, so a quick series of changes switches only to the
				// last page.
				if (Global.g_pWhiteboardMain.m_hReceivedMDRCCDP.hasMessages(0))
					Global.g_pWhiteboardMain.m_hReceivedMDRCCDP.removeMessages(0);

                Message msg = new Message();
                msg.what = 0;
				msg.obj = strPacket;

                Global.g_pWhiteboardMain.m_hReceivedMDRCCDP.sendMessageDelayed(msg, 200);
            }
		} else if (Command.equals("MDADPS")) {	// 모든 문서정보 전송 시작
			// Marks the start of a bulk document-info transfer and shows a wait dialog that stays
			// up until MDADPE.
			WBGlobal.g_bTotalDocInfoDownloading = true;
			Global.g_pProgressManager.showWaitDialog(R.string.msg_doc_download_wait, 0, true);

			PacketMDADPS pTmp = new PacketMDADPS();
			pTmp.update(strPacket);

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "모든 문서정보 전송 시작", String.format("<<<<< Recv MDADPS (TotalPage: %s)", pTmp.TotalPage));
		} else if (Command.equals("MDADPE")) {	// 모든 문서정보 전송 완료
			// Only the end of a transfer whose start this client saw hides the dialog and starts
			// video and audio; the current-page request below is sent in either case.
			if (WBGlobal.g_bTotalDocInfoDownloading){
				Global.g_pProgressManager.hideWaitDialog(false);
				WBGlobal.g_bTotalDocInfoDownloading = false;

				VONetManager pVOManager = Global.g_pVOManager;
				if(pVOManager != null) {
					pVOManager.StartVideo(0);
					pVOManager.StartAudio(0);
				}
			}

			PacketMDADPE pTmp = new PacketMDADPE();
			pTmp.update(strPacket);

			// The app-wide flag in Global is cleared as well, separately from the whiteboard flag.
			Global.g_bTotalDocInfoDownloading = false;

			if (Global.g_pWhiteboardMain != null) {
				WBGlobal.g_CurrentPageInfo = null;
				// The current page info is cleared before the main fragment is asked for the
				// current page.
				Global.g_pWhiteboardMain.RequestCurrentPageInfo(0, false);
			}

			if(m_bShowDebugLog)
				VOALogger.error(TAG, "모든 문서정보 전송 완료", "<<<<< Recv MDADPE");
		} else if (Command.equals("MDDIB")) {	// 초기화시 참가자 보드 정보
			PacketMDDIB pPacket2 = new PacketMDDIB();
			pPacket2.update(strPacket);

			// 화이트보드 메뉴가 열려 있으면 닫는다.
			if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
				Global.g_pWhiteboardMenu.CloseDialog(true);

			// The first document received while no whiteboard document is set becomes the
			// whiteboard document.
			if (m_strWBDocID == null || m_strWBDocID.isEmpty()) {
				m_strWBDocID = pPacket2.DocID;
				m_nWBDocID = pPacket2.nDocID;
				m_nWBPageNum = Utility.parseInt(pPacket2.TotalPage);
				WBGlobal.g_strWBDocName = pPacket2.DocName;
			}

			// An existing entry is kept, so a repeated MDDIB does not replace a page table that is
			// already filled.
			if(m_tblDocInfo != null){
				synchronized (m_tblDocInfo){
					// Do not update the data. We use save data first.
					if(m_tblDocInfo.get(pPacket2.nDocID) == null)
						m_tblDocInfo.put(pPacket2.nDocID, pPacket2);
				}
			}

			if(m_bShowDebugLog){
				VOALogger.error(TAG, "문서정보 전송 시작", String.format(
						"<<<<< Recv MDDIB (DocID: %s, DocName: %s, DocFilename:%s, DocType:%s, TotalPage: %s)",
						pPacket2.DocID, pPacket2.DocName, pPacket2.DocFilename, pPacket2.DocType, pPacket2.TotalPage));
			}
		} else if (Command.equals("MDPI")) {	// 초기화시 참가자 보드 페이지별 정보
			PacketMDPI pPacket2 = new PacketMDPI();
			pPacket2.update(strPacket);

			// Pages of the whiteboard document raise the page count used for new page IDs, and
			// blank pages (type 1) also raise the blank-slide count used for default names.
			if(m_strWBDocID.equals(pPacket2.DocID) == true){
				if(pPacket2.PageType.equals("1"))
					WBGlobal.g_nNewSlideCnt++;
				m_nWBPageNum++;
			}

			if(m_tblDocInfo != null){
				synchronized (m_tblDocInfo){
					PacketMDDIB pInfo = m_tblDocInfo.get(pPacket2.nDocID);
					// A page is stored only when its document is already known; pages that arrive
					// before their MDDIB are dropped.
					if(pInfo != null){
						if(pInfo.tblPageInfo != null){
							synchronized (pInfo.tblPageInfo){
								if(pInfo.tblPageInfo.get(pPacket2.nPageID) == null) {
									// Do not update the data. We use save data first.
									pInfo.tblPageInfo.put(pPacket2.nPageID, pPacket2);

									// The same object also goes into the table keyed by page ID
									// alone, so GetPageInfo can find it.
									if (m_tblPageInfo != null) {
										synchronized (m_tblPageInfo) {
											m_tblPageInfo.put(pPacket2.nPageID, pPacket2);
										}
									}

									if (m_bShowDebugLog)
										VOALogger.info(TAG, "문서내 페이지 정보 전송", String.format("<<<<< Recv MDPI (DocID: %s, PageID: %s, PageName:%s, PageType:%s, CanDownload:%s, SlideCnt:%d)",
												pPacket2.DocID, pPacket2.PageID, pPacket2.PageName, pPacket2.PageType, pPacket2.CanDownload, pInfo.tblPageInfo.size()));
								}
							}
						}
					}
				}
			}
		} else if (Command.equals("MDDIE")) {		// 문서 정보전송 완료
			PacketMDDIE pPacket2 = new PacketMDDIE();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.error(TAG, "문서정보 전송 완료", String.format("<<<<< Recv MDDIE (DocID: %s, DocName: %s)", pPacket2.DocID, pPacket2.DocName));
		} else if (Command.equals("DOCST")) {		// 현재 문서와 페이지 정보
			// DOCST and MPUOK are parsed but only logged.
			PacketDOCST pPacket2 = new PacketDOCST();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "현재 위치한 문서 페이지 정보", "<<<<< Recv DOCST");
		}
		else if (Command.equals("MPUOK")) {		// 페이지 업로드 완료
			PacketMPUOK pPacket2 = new PacketMPUOK();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "페이지 업로드 완료", String.format("<<<<< Recv MDUOK (TSockH: %s)", pPacket2.TSockH));
		}
		else if (Command.equals("MDUOK")) {		// 문서전체 업로드 완료
			PacketMDUOK pPacket2 = new PacketMDUOK();
			pPacket2.update(strPacket);

			// 페이지 업로드 대기 상태 해제.
			if(pPacket2.TSockH.equals(Global.g_MyTSockH)){
				if(WBGlobal.g_bDocUploading) {
					Global.g_pProgressManager.hideWaitDialog(false);
					WBGlobal.g_bDocUploading = false;
				}
			}

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "문서전체 업로드 완료", String.format("<<<<< Recv MDUOK (TSockH: %s)", pPacket2.TSockH));
		}
		else if (Command.equals("MDDDI")) {        // 문서 삭제
			PacketMDDDI pPacket2 = new PacketMDDDI();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "문서 삭제", String.format("<<<<< Recv MDDDI (DocID: %s)", pPacket2.DocID));

			// 화이트보드 메뉴가 열려 있으면 닫는다.
			if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
				Global.g_pWhiteboardMenu.CloseDialog(true);

			// Every page of the deleted document loses its cached image file, its draw data and
			// its entry in the page-ID table, and the document's page table is cleared before the
			// document itself is removed.
			try {
				if(m_tblDocInfo != null){
					synchronized (m_tblDocInfo){
						PacketMDDIB pInfo = m_tblDocInfo.get(pPacket2.nDocID);
						if(pInfo != null){
							if(pInfo.tblPageInfo != null){
								synchronized (pInfo.tblPageInfo){
									for(int j = pInfo.tblPageInfo.size()-1; j >= 0; j--) {
										PacketMDPI pDoc = pInfo.tblPageInfo.valueAt(j);
										if(pPacket2.nDocID == pDoc.nDocID){
											// 이미지 삭제
											if(pDoc.strFilePath != null)
												StorageInfo.DeleteFile(pDoc.strFilePath);

											// 드로우 데이터 삭제
											pDoc.clearDrawData();

											// 페이지 Unique 테이블 삭제
											if(m_tblPageInfo != null){
												synchronized (m_tblPageInfo){
													m_tblPageInfo.remove(pDoc.nPageID);
												}
											}
										}
									}

									pInfo.tblPageInfo.clear();
								}
							}
						}

						// 문서 리스트 삭제.
						m_tblDocInfo.remove(pPacket2.nDocID);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (Command.equals("MDDPI")) {        // 페이지 삭제
			PacketMDDPI pPacket2 = new PacketMDDPI();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "페이지 삭제", String.format("<<<<< Recv MDDPI (DocID: %s, PageID:%s)", pPacket2.DocID, pPacket2.PageID));

			// 화이트보드 메뉴가 열려 있으면 닫는다.
			if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
				Global.g_pWhiteboardMenu.CloseDialog(true);

			// Removes one page's image file, its draw data and its entries in both tables; an
			// unknown document or page is ignored.
			try {
				if(m_tblDocInfo != null){
					synchronized (m_tblDocInfo){
						PacketMDDIB pInfo = m_tblDocInfo.get(pPacket2.nDocID);
						if(pInfo != null){
							if(pInfo.tblPageInfo != null){
								synchronized (pInfo.tblPageInfo){
									PacketMDPI pDoc = pInfo.tblPageInfo.get(pPacket2.nPageID);
									if(pDoc != null){
										// 이미지 삭제
										if(pDoc.strFilePath != null)
											StorageInfo.DeleteFile(pDoc.strFilePath);

										// 드로우 데이터 삭제
										pDoc.clearDrawData();

										// 페이지 리스트 삭제
										pInfo.tblPageInfo.remove(pPacket2.nPageID);

										// 페이지 Unique 테이블 삭제
										if(m_tblPageInfo != null){
											synchronized (m_tblPageInfo){
												m_tblPageInfo.remove(pPacket2.nPageID);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (Command.equals("MDRDN")) {        // 문서 이름 변경
			PacketMDRDN pPacket2 = new PacketMDRDN();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "문서 이름 변경", String.format("<<<<< Recv MDRDN (DocID: %s, NewDocName:%s)", pPacket2.DocID, pPacket2.NewDocName));

			// 화이트보드 메뉴가 열려 있으면 닫는다.
			if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
				Global.g_pWhiteboardMenu.CloseDialog(true);

			// Only the stored document name changes; the page tables are left as they are.
			try {
				if(m_tblDocInfo != null){
					synchronized (m_tblDocInfo){
						PacketMDDIB pInfo = m_tblDocInfo.get(pPacket2.nDocID);
						if(pInfo != null){
							pInfo.DocName = pPacket2.NewDocName;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (Command.equals("MDRPN")) {        // 문서내 특정 페이지의 이름 변경
			PacketMDRPN pPacket2 = new PacketMDRPN();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.info(TAG, "페이지 이름 변경", String.format("<<<<< Recv MDRPN (PageID: %s, NewPageName:%s)", pPacket2.DocID, pPacket2.NewPageName));

			// 화이트보드 메뉴가 열려 있으면 닫는다.
			if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
				Global.g_pWhiteboardMenu.CloseDialog(true);

			try {
				// The page is found through the page-ID table, so only the page ID from the
				// message matters here.
				PacketMDPI pPageInfo = GetPageInfo(pPacket2.nPageID);
				if(pPageInfo != null) {
					pPageInfo.PageName = pPacket2.NewPageName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Command.equals("MDUPYET")) {    // 페이지 변경 불가 통보
			PacketMDUPYET pPacket2 = new PacketMDUPYET();
			pPacket2.update(strPacket);

			// The refusal is shown only to the client whose request was refused.
			if (pPacket2.TSockH.equals(Global.g_MyTSockH)) {
				Global.getMainActivity().toastMsg(Utility.getString(R.string.err_msg_whiteboard_page_change), 2, true);
			}

			if (m_bShowDebugLog)
				VOALogger.error(TAG, "페이지 변경 요청 불가", "<<<<< Recv MDUPYET");
		} else if (Command.equals("MDWRDB")) {
			// Starts a bulk draw-data download. The drawings of the page in the header are cleared
			// so the stream rebuilds them, the counters are reset, and per-command redraws are
			// held back until MDWRDE.
			WBGlobal.g_bAllDrawDataDownloading = true;
			Global.g_pProgressManager.showWaitDialog(R.string.msg_page_download_wait, 0, true);

			PacketMDPI pPageInfo = GetPageInfo(pPacket.nPageID);
			if(pPageInfo != null)
				pPageInfo.clearDrawData();
			WBGlobal.g_nDrawStartIndex = 0;

			WBGlobal.g_nAllDrawDataCnt = 0;
			WBGlobal.g_nAllDrawDataSize = 0;

			PacketMDWRDB pPacket2 = new PacketMDWRDB();
			pPacket2.update(strPacket);

			if(m_bShowDebugLog)
				VOALogger.info(TAG, "판서 데이터 일괄전송 시작", "<<<<< Recv MDWRDB");
		} else if (Command.equals("MDWRDE")) {
			// Ends the bulk download, marks the current page as having drawings, and redraws once
			// with everything received.
			if(WBGlobal.g_bAllDrawDataDownloading) {
				WBGlobal.g_bAllDrawDataDownloading = false;
				Global.g_pProgressManager.hideWaitDialog(false);
			}

			if(WBGlobal.g_CurrentPageInfo != null)
				WBGlobal.g_CurrentPageInfo.isHaveDrawData = 1;

			PacketMDWRDE pPacket2 = new PacketMDWRDE();
			pPacket2.update(strPacket);

			if (m_bShowDebugLog)
				VOALogger.error(TAG, "판서 데이터 일괄전송 완료", String.format("<<<<< Recv MDWRDE (Count: %d, Size: %d)", WBGlobal.g_nAllDrawDataCnt, WBGlobal.g_nAllDrawDataSize));

			// 수신된 판서 데이터로 뷰 갱신.
			UpdateView(null, 0);
			m_bOnDownloadTask = false;
		}else if(Command.equals("MDNPWD") || Command.equals("MDNPD")){
			// The requested page has no drawings, so the bulk wait ends and the page is marked as
			// having none. This lets ProcessMDRCCDP refresh that page as soon as its cached image
			// loads.
			if(Command.equals("MDNPWD")){		// 요청한 페이지에 판서데이터가 없음.
				if(WBGlobal.g_bAllDrawDataDownloading) {
					WBGlobal.g_bAllDrawDataDownloading = false;
					Global.g_pProgressManager.hideWaitDialog(false);
				}

				PacketMDNPWD pTmp = new PacketMDNPWD();
				pTmp.update(strPacket);

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "판서 데이터 없음", String.format("<<<<< Recv MDNPWD (DocID: %s, PageID:%s)", pTmp.DocID, pTmp.PageID));

				PacketMDPI pPageInfo = GetPageInfo(pTmp.nPageID);
				if(pPageInfo != null)
					pPageInfo.isHaveDrawData = 0;
				m_bOnDownloadTask = false;
			}else{
				// No image exists for the page; only the page-download wait is closed, and the
				// busy flag is left as it was.
				if(WBGlobal.g_bPageDownloading) {
					Global.g_pProgressManager.hideWaitDialog(false);
					WBGlobal.g_bPageDownloading = false;
				}

				PacketMDNPD pTmp = new PacketMDNPD();
				pTmp.update(strPacket);

				if(m_bShowDebugLog)
					VOALogger.error(TAG, "문서 데이터 없음", String.format("<<<<< Recv MDNPD (DocID: %s, PageID:%s)", pTmp.DocID, pTmp.PageID));
			}
		} else {
			// Drawing commands are attached to the page named in the binary header, which may not
			// be the page on screen; a command for an unknown page is dropped.
			PacketMDPI pPageInfo = GetPageInfo(pPacket.nPageID);
			if(pPageInfo == null) {
				VOALogger.error(TAG, Command, String.format("Page not found (DocID: %d, PageID: %d) !!!", pPacket.nDocID, pPacket.nPageID));
				return;
			}

			// During a bulk download, commands are counted and stored, and the single redraw comes
			// with MDWRDE.
			if(WBGlobal.g_bAllDrawDataDownloading){
				WBGlobal.g_nAllDrawDataCnt++;
				WBGlobal.g_nAllDrawDataSize += strPacket.length();
			}

			if (Command.equals("WMT")) {    // 펜 처음 찍기
				PacketWMT pPacket2;
				try {
					pPacket2 = new PacketWMT();
					// Starts a freehand shape. The first point is both start and end, and the item
					// becomes m_LastWMTData for the segments that follow.
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							m_LastWMTData = new WBData(Utility.parseInt(pPacket2.TSockH));
							m_LastWMTData.nStartPosX = Utility.parseInt(pPacket2.PosX);
							m_LastWMTData.nStartPosY = Utility.parseInt(pPacket2.PosY);
							m_LastWMTData.nPosX = Utility.parseInt(pPacket2.PosX);
							m_LastWMTData.nPosY = Utility.parseInt(pPacket2.PosY);
							m_LastWMTData.nPenColor = Utility.parseInt(pPacket2.PenColor);
							m_LastWMTData.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							// Any TransMaskPen value other than False, ignoring case, turns the
							// translucent pen on; the other shape commands use the same rule.
							m_LastWMTData.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);

							m_LastWMTData.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							m_LastWMTData.btDrawMode = 0;
							m_LastWMTData.bStart = true;

							pPageInfo.drawDataList.add(m_LastWMTData);

							WBGlobal.g_nLastShapeNum = m_LastWMTData.nShapeNum;

							// The viewport follows the drawing point while the draw list is still
							// locked.
							CalcViewPosition(pPacket2.PosX, pPacket2.PosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WLT")) {        // 라인 그리기
				try {
					PacketWLT pPacket2 = new PacketWLT();

					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.StartPosX);
							data.nStartPosY = Utility.parseInt(pPacket2.StartPosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							data.nShapeNum = Utility.parseInt(pPacket2.ShapeNum);
							data.btDrawMode = 0;
							data.bStart = false;

							// 같은 도형의 WMT 에서 투명펜 설정을 이어받는다.
							if(m_LastWMTData != null && m_LastWMTData.nShapeNum ==  data.nShapeNum){
								data.bTransMaskPen = m_LastWMTData.bTransMaskPen;
								// Counts the segments added to that shape.
								m_LastWMTData.nDataCount++;
							}

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							// The viewport follows the upper end of the segment: the start point
							// unless its Y is larger than the end's. For a segment from (10,300)
							// to (40,120), the end point (40,120) is used.
							String strPosX = pPacket2.StartPosX;
							String strPosY = pPacket2.StartPosY;
							if(data.nStartPosY > data.nPosY) {
								strPosX = pPacket2.PosX;
								strPosY = pPacket2.PosY;
							}

							CalcViewPosition(strPosX, strPosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WET")) {        // 객체 삭제
				try {
					PacketWET pPacket2 = new PacketWET();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							// Eraser marks use draw mode 7, no pen colour, and the eraser width as
							// pen width. WET starts an erase (bStart true) and scrolls to it,
							// while WEF only adds the point.
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.PosX);
							data.nStartPosY = Utility.parseInt(pPacket2.PosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = 0;
							data.nPenWidth = Utility.parseInt(pPacket2.ErasePenWIdth);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							data.btDrawMode = 7;
							data.bStart = true;

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							CalcViewPosition(pPacket2.PosX, pPacket2.PosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WEF")) {        // 객체 삭제
				try {
					PacketWEF pPacket2 = new PacketWEF();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.PosX);
							data.nStartPosY = Utility.parseInt(pPacket2.PosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = 0;
							data.nPenWidth = Utility.parseInt(pPacket2.ErasePenWIdth);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							data.btDrawMode = 7;

							pPageInfo.drawDataList.add(data);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WLINE")) {        // 직선그리기
				try {
					PacketWLINE pPacket2 = new PacketWLINE();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.StartPosX);
							data.nStartPosY = Utility.parseInt(pPacket2.StartPosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							// Straight lines are stored as draw mode 1, with the same upper-end
							// rule for scrolling as WLT.
							data.btDrawMode = 1;

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							String strPosX = pPacket2.StartPosX;
							String strPosY = pPacket2.StartPosY;
							if(data.nStartPosY > data.nPosY) {
								strPosX = pPacket2.PosX;
								strPosY = pPacket2.PosY;
							}

							CalcViewPosition(strPosX, strPosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WRTG")) {        // 사각형 그리기
				try {
					PacketWRTG pPacket2 = new PacketWRTG();

					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.StartPosX);
							data.nStartPosY = Utility.parseInt(pPacket2.StartPosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							data.nFillColor = Utility.parseInt(pPacket2.FillColor);
							data.nFillMode = Utility.parseInt(pPacket2.FillMode);
							data.btDrawMode = 2;

							// Rectangles are stored with the start before the end: if either start
							// coordinate is larger, the two points swap as a whole. For start
							// (300,200) and end (100,50), the stored start becomes (100,50) and
							// the end (300,200). Negative end coordinates are then clamped to 0.
							if(data.nStartPosX > data.nPosX || data.nStartPosY > data.nPosY) {
								data.nStartPosX = data.nPosX;
								data.nStartPosY = data.nPosY;
								data.nPosX = Utility.parseInt(pPacket2.StartPosX);
								data.nPosY = Utility.parseInt(pPacket2.StartPosY);
							}

							if(data.nPosX < 0)
								data.nPosX = 0;
							if(data.nPosY < 0)
								data.nPosY = 0;

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							String strPosX = pPacket2.StartPosX;
							String strPosY = pPacket2.StartPosY;
							if(data.nStartPosY > data.nPosY) {
								strPosX = pPacket2.PosX;
								strPosY = pPacket2.PosY;
							}

							CalcViewPosition(strPosX, strPosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false) {
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WCCL")) {        // 원 그리기
				try {
					PacketWCCL pPacket2 = new PacketWCCL();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.StartPosX);
							data.nStartPosY = Utility.parseInt(pPacket2.StartPosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							data.nFillColor = Utility.parseInt(pPacket2.FillColor);
							data.nFillMode = Utility.parseInt(pPacket2.FillMode);
							// Circles use draw mode 3 and the same point swap as rectangles,
							// without the clamp to 0.
							data.btDrawMode = 3;

							if(data.nStartPosX > data.nPosX || data.nStartPosY > data.nPosY) {
								data.nStartPosX = data.nPosX;
								data.nStartPosY = data.nPosY;
								data.nPosX = Utility.parseInt(pPacket2.StartPosX);
								data.nPosY = Utility.parseInt(pPacket2.StartPosY);
							}

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							String strPosX = pPacket2.StartPosX;
							String strPosY = pPacket2.StartPosY;
							if(data.nStartPosY > data.nPosY) {
								strPosX = pPacket2.PosX;
								strPosY = pPacket2.PosY;
							}

							CalcViewPosition(strPosX, strPosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WRRTG")) {        // 라운드 사각형 그리기
				try {
					PacketWRRTG pPacket2 = new PacketWRRTG();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.StartPosX);
							data.nStartPosY = Utility.parseInt(pPacket2.StartPosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.nPenWidth = Utility.parseInt(pPacket2.PenWidth);
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							data.nFillColor = Utility.parseInt(pPacket2.FillColor);
							data.nFillMode = Utility.parseInt(pPacket2.FillMode);
							// Rounded rectangles use draw mode 4 with the same swap, also without
							// the clamp.
							data.btDrawMode = 4;

							if(data.nStartPosX > data.nPosX || data.nStartPosY > data.nPosY) {
								data.nStartPosX = data.nPosX;
								data.nStartPosY = data.nPosY;
								data.nPosX = Utility.parseInt(pPacket2.StartPosX);
								data.nPosY = Utility.parseInt(pPacket2.StartPosY);
							}

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							String strPosX = pPacket2.StartPosX;
							String strPosY = pPacket2.StartPosY;
							if(data.nStartPosY > data.nPosY) {
								strPosX = pPacket2.PosX;
								strPosY = pPacket2.PosY;
							}

							CalcViewPosition(strPosX, strPosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false) {
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WTD")) {        // 텍스트 그리기
				try {
					PacketWTD pPacket2 = new PacketWTD();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.PosX);
							data.nStartPosY = Utility.parseInt(pPacket2.PosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							// For text the font size is stored in the pen-width field and the text
							// itself in strText, with draw mode 5.
							data.nPenWidth = Utility.parseInt(pPacket2.FontSize);
							data.strText = pPacket2.Text;
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.ShapeNum);
							data.nFillColor = Utility.parseInt(pPacket2.FillColor);
							data.btDrawMode = 5;

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							CalcViewPosition(pPacket2.PosX, pPacket2.PosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false) {
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WCHK")) {        // 체크표시 그리기
				try {
					PacketWCHK pPacket2 = new PacketWCHK();
					if (pPacket2.update(strPacket) && pPageInfo != null && pPageInfo.drawDataList != null) {
						synchronized (pPageInfo.drawDataList) {
							WBData data = new WBData(Utility.parseInt(pPacket2.TSockH));
							data.nStartPosX = Utility.parseInt(pPacket2.PosX);
							data.nStartPosY = Utility.parseInt(pPacket2.PosY);
							data.nPosX = Utility.parseInt(pPacket2.PosX);
							data.nPosY = Utility.parseInt(pPacket2.PosY);
							data.nPenColor = Utility.parseInt(pPacket2.PenColor);
							data.bTransMaskPen = (pPacket2.TransMaskPen.compareToIgnoreCase("False") != 0);
							data.nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
							// Check marks are a single point with draw mode 6, and their pen width
							// is not set.
							data.btDrawMode = 6;

							pPageInfo.drawDataList.add(data);

							WBGlobal.g_nLastShapeNum = data.nShapeNum;

							CalcViewPosition(pPacket2.PosX, pPacket2.PosY);
						}

						if (WBGlobal.g_bAllDrawDataDownloading == false){
							UpdateView(null, 0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WHP")) {        // 포인터 표시
				try {
					PacketWHP pPacket2 = new PacketWHP();
					pPacket2.update(strPacket);
					// Updates the shared pointer position and visibility, scrolls toward it and
					// redraws. The draw list is not touched, so the page lookup above serves only
					// as an existence check.
					WBGlobal.g_nWhpPosX = Utility.parseInt(pPacket2.PosX);
					WBGlobal.g_nWhpPosY = Utility.parseInt(pPacket2.PosY);
					WBGlobal.g_bWhpOn = pPacket2.PointerShow.equalsIgnoreCase("true") ? true : false;

					CalcViewPosition(pPacket2.PosX, pPacket2.PosY);

					if (WBGlobal.g_bAllDrawDataDownloading == false) {
						UpdateView(null, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WCHBG")) {    // 배경(그리드) 선택
				try {
					PacketWCHBG pPacket2 = new PacketWCHBG();
					pPacket2.update(strPacket);
					// The background index is applied globally and saved on the page, so
					// ProcessMDRCCDP restores it when this page is shown again.
					WBGlobal.g_nWCHBG = Utility.parseInt(pPacket2.ABGIndex);

					if(pPageInfo != null)
						pPageInfo.BGIndex = pPacket2.ABGIndex;

					if(WBGlobal.g_bAllDrawDataDownloading == false) {
						UpdateView(null, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WSM")) {    // 스크롤
				try {
					PacketWSM pPacket2 = new PacketWSM();
					pPacket2.update(strPacket);

					// A remote scroll is applied only at the original zoom of 100. The point
					// becomes the new top-left corner, clamped so the content's far edge stays on
					// screen. For content 2000 wide, a display 800 wide and a point at 1500, the
					// shift is -1500; 800 + 1500 exceeds 2000, so it becomes 800 - 2000 = -1200.
					// An axis where the content fits keeps shift 0.
					if(WBGlobal.g_nZoomScaleOrg == 100 && WBGlobal.g_DrawView != null) {
						RectF rtDisplay = WBGlobal.g_DrawView.GetDisplayRect();
						if(rtDisplay != null) {
							int posX = Utility.parseInt(pPacket2.PosX);
							int posY = Utility.parseInt(pPacket2.PosY);

							int x = (int)WBGlobal.g_DrawView.GetScalePosX(posX);
							int y = (int)WBGlobal.g_DrawView.GetScalePosY(posY);
							
							int nWidth = (int)rtDisplay.width();
							int nHeight = (int)rtDisplay.height();
							int left = (int)rtDisplay.left;
							int top = (int)rtDisplay.top;
							
							// g_bScrollStart brackets the translate: it is set just before and
							// cleared just after.
							WBGlobal.g_bScrollStart = true;
							
							int nShiftX = 0, nShiftY = 0;
							if(nWidth > VideoParameter.g_nWBDisplayWidth){
								nShiftX = -x;
								
								if(VideoParameter.g_nWBDisplayWidth - nShiftX > nWidth)
									nShiftX = VideoParameter.g_nWBDisplayWidth - nWidth;
							}
							
							if(nHeight > VideoParameter.g_nWBDisplayHeight){
								nShiftY = -y;
								
								if(VideoParameter.g_nWBDisplayHeight - nShiftY > nHeight)
									nShiftY = VideoParameter.g_nWBDisplayHeight - nHeight;
							}
							
							// 스크롤 위치로 이동
							WBGlobal.g_DrawView.PostTranslate(nShiftX - left, nShiftY - top);
							
							WBGlobal.g_bScrollStart = false;
							
							if (WBGlobal.g_bAllDrawDataDownloading == false) {
								UpdateView(null, 0);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("MDPRT")) {    // 문서회전
				// Rotation is ignored unless it is supported. The angle is mapped as in
				// onReceivedImageData, applied to the view, then added to the page's stored angle
				// and normalised the same way. A page at 90 that receives 270 maps it to 90 and
				// ends at 180.
				if (WBGlobal.g_bSupportRotate) {
					try {
						PacketMDPRT pPacket2 = new PacketMDPRT();
						pPacket2.update(strPacket);
						int nAngle = Utility.parseInt(pPacket2.NewAngle);

						if(nAngle == 270)
							nAngle = 90;
						else if(nAngle == 90)
							nAngle = 270;

						if(nAngle % 360 == 0)
							nAngle = 0;

						if(nAngle > 360)
							nAngle -= 360;

						if(WBGlobal.g_DrawView != null)
							WBGlobal.g_DrawView.SetRotate(nAngle, true);

						// 페이지 정보 갱신
						if(WBGlobal.g_CurrentPageInfo != null){
							WBGlobal.g_CurrentPageInfo.nAngle += nAngle;
							
							if(WBGlobal.g_CurrentPageInfo.nAngle % 360 == 0)
								WBGlobal.g_CurrentPageInfo.nAngle = 0;

							if(WBGlobal.g_CurrentPageInfo.nAngle > 360)
								WBGlobal.g_CurrentPageInfo.nAngle -= 360;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "onReceived", "<<<<< Recv MDPRT");
				return;
			} else if (Command.equals("WUNDO")) {    // undo
				try {
					PacketWUNDO pPacket2 = new PacketWUNDO();
					pPacket2.update(strPacket);

					// Undo moves every draw item of the shape into the page's undo list, scanning
					// from the end so removals do not shift indices not yet visited. From product
					// version 5 the item's nTextSockH must also match ShapeTSockH, so equal shape
					// numbers from different users stay apart. A shape number of 0 or less does
					// nothing.
					int nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
					int nShapeSockH = Utility.parseInt(pPacket2.ShapeTSockH);
					if(nShapeNum > 0) {
						if(pPageInfo != null && pPageInfo.drawDataList != null){
							synchronized (pPageInfo.drawDataList){
								WBData oData;
								for(int i = pPageInfo.drawDataList.size()-1; i >= 0 ; i--) {
									oData = pPageInfo.drawDataList.get(i);
									boolean bDelFlag = false;
									
									if(Global.g_nProductVersion >= 5)
										bDelFlag = (oData.nShapeNum == nShapeNum && oData.nTextSockH == nShapeSockH);
									else
										bDelFlag = oData.nShapeNum == nShapeNum;
									
									if(bDelFlag) {
										pPageInfo.unDoDataList.add(oData);
										pPageInfo.drawDataList.remove(i);
									}
								}
							}
						}

						// The draw bitmap is re-initialised before the redraw is requested.
						WBGlobal.InitDrawBitmap();

						if (WBGlobal.g_bAllDrawDataDownloading == false)
							UpdateView(null, 0);

						if (m_bShowDebugLog)
							VOALogger.info(TAG, "onReceived", "<<<<< Recv WUNDO : " + nShapeNum);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WREDO")) {    //  redo
				try {
					PacketWREDO pPacket2 = new PacketWREDO();
					pPacket2.update(strPacket);

					int nShapeNum = Utility.parseInt(pPacket2.UserShapeNum);
					int nShapeSockH = Utility.parseInt(pPacket2.ShapeTSockH);
					if(nShapeNum > 0) {
						if(pPageInfo != null && pPageInfo.drawDataList != null){
							synchronized (pPageInfo.drawDataList){
								WBData oData;
								// Redo moves matching items back from the undo list, using the
								// same matching rule as undo.
								for(int i=pPageInfo.unDoDataList.size()-1; i >= 0 ; i--) {
									oData = pPageInfo.unDoDataList.get(i);
									boolean bDelFlag = false;

									if(Global.g_nProductVersion >= 5)
										bDelFlag = (oData.nShapeNum == nShapeNum && oData.nTextSockH == nShapeSockH);
									else
										bDelFlag = oData.nShapeNum == nShapeNum;

									if(bDelFlag) {
										pPageInfo.drawDataList.add(oData);
										pPageInfo.unDoDataList.remove(i);
									}
								}
							}
						}

						// Restored items were appended at the end of the list, so sortDrawObject
						// reorders it afterwards.
						pPageInfo.sortDrawObject();

						WBGlobal.InitDrawBitmap();
						if (WBGlobal.g_bAllDrawDataDownloading == false)
							UpdateView(null, 0);
						if (m_bShowDebugLog)
							VOALogger.info(TAG, "onReceived", "<<<<< Recv WREDO : " + nShapeNum);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Command.equals("WZOOM")) {    // 문서Zoom
				// Zoom commands are parsed and logged but do not change the view here.
				PacketWZOOM pPacket2 = new PacketWZOOM();
				pPacket2.update(strPacket);

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "onReceived", String.format("<<<<< Recv WZOOM (%s)", pPacket2.ZoomScale));
				return;
			} else if (Command.equals("WINIT")) {    // 그린내용 초기화.(전체 그림 삭제)
				PacketWINIT pPacket2 = new PacketWINIT();
				pPacket2.update(strPacket);

				// Unlike the other commands, the redraw here is requested even during a bulk
				// download.
				if(pPageInfo != null)
					pPageInfo.clearDrawData();
				WBGlobal.g_nDrawStartIndex = 0;		// 삭제시 index 도 초기화해줘야 함.
				WBGlobal.ClearDraw(true);

				UpdateView(null, 0);

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "onReceived", "<<<<< Recv WINIT");
				return;
			} else {
				// Unknown commands are logged and dropped.
				VOALogger.error(TAG, "onReceived", String.format("<<<<< Unknown Command (%s)", Command));

				return;
			}
		}
	}

	/** 비트맵 업로드 태스크 */
	class PageUploadTask extends AsyncTask<Void, Integer, Integer>{
		/**
		 * The file supplies its path, name and length; it is queued as the page image and then
		 * renamed.
		 */
		private File m_TargetFile = null;

		/** The constructor. */
		protected PageUploadTask(File targetFile){
			super();

			m_TargetFile = targetFile;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Queues a fixed sequence on a background thread: document info, page info,
			// document-info end, the image, page-upload done, document-upload done, then a
			// page-change request. A failing step returns its own code from -1 to -7 and the later
			// steps are skipped; 0 means every step was queued.
			final String strFilePath = m_TargetFile.getPath();
			final String strFileName = m_TargetFile.getName();
			// The new page ID uses the same count-plus-one derivation as NewSlide.
			long nNewPageID = Utility.newPageID(m_nWBPageNum + 1);

			try {
				PacketMDDIB pPacket = new PacketMDDIB();
				pPacket.RoomID = Global.g_pStartupParam.roomNumber;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_strWBDocID;
				pPacket.DocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
				pPacket.TotalPage = "1";
				pPacket.DocType = "1";
				pPacket.OwnerID = Global.g_MyTSockH;
				pPacket.OwnerName = "";
				// The document file-name field carries the full local path, base64-encoded.
				pPacket.DocFilename = Utility.base64Encoding(strFilePath.toString());
				pPacket.DocExt = "";
				pPacket.TransMode = "1";

				// Each message is built while holding the outer object's lock, because m_strMsg is
				// the same buffer the synchronized Send methods use.
				synchronized (SocketWBThread.this) {
				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);
				}
				}

				if(m_bShowDebugLog)
					VOALogger.info(TAG, "InsertSlide", "Send MDDIB >>>>");
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

			// 새 페이지 정보 전송
			try {
				PacketMDPI pPacket = new PacketMDPI();
				pPacket.RoomID = Global.g_pStartupParam.roomNumber;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_strWBDocID;
				pPacket.PageID = Long.toString(nNewPageID);
				pPacket.PageName = Utility.base64Encoding(strFileName);
				pPacket.ZoomScale = Integer.toString(WBGlobal.g_nZoomScaleOrg);
				// Uploaded pages are image pages, type 2, marked downloadable and named after the
				// file.
				pPacket.PageType = "2";
				pPacket.OwnerID = Global.g_MyTSockH;
				pPacket.TransMode = "1";
				pPacket.CanDownload = "1";
				pPacket.Angle = Integer.toString(0);
				pPacket.BGIndex = String.valueOf(0);

				synchronized (SocketWBThread.this) {
				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);
				}
				}

				if(m_bShowDebugLog)
					VOALogger.error(TAG, "InsertSlide", String.format("Send MDPI >>>> (PageID:%d)", nNewPageID));
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}

			// 문서 정보 전송 완료
			try {
				PacketMDDIE pPacket = new PacketMDDIE();
				pPacket.RoomID = Global.g_pStartupParam.roomNumber;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_strWBDocID;
				pPacket.DocName = Utility.base64Encoding(WBGlobal.g_strWBDocName);
				pPacket.Cancel = "0";
				pPacket.TransMode = "1";

				synchronized (SocketWBThread.this) {
				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);
				}
				}

				if (m_bShowDebugLog)
					VOALogger.info(TAG, "InsertSlide", "Send MDDIE >>>>");
			} catch (Exception e) {
				e.printStackTrace();

				return -3;
			}

			// 이미지 files 전송
			try{
				if(m_TargetFile != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataType = 1;
					// The image is sent as data type 1 with the file's length as its size. This
					// step builds no text message, so it does not take the lock.
					header.nDataSize = (int) m_TargetFile.length();
					header.nImgFmt = 1;
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_TargetFile, header, true);
					
					// 파일 이름을 새 페이지 ID로 변경
					String targetPath = m_TargetFile.getAbsolutePath();
					// After queuing, the source file is renamed in its own directory to the new
					// page ID plus .jpg, the same file-name pattern getPageImagePath uses. A path
					// with no slash after index 0 keeps its name.
					int pos = targetPath.lastIndexOf("/");
					if(pos > 0){
						String changePath = targetPath.substring(0, pos+1) + nNewPageID + ".jpg";
						m_TargetFile.renameTo(new File(changePath));
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				return -4;
			}

			// 페이지 이미지 업로드 완료
			try {
				PacketMPUOK pPacket = new PacketMPUOK();
				pPacket.RoomID = Global.g_pStartupParam.roomNumber;
				pPacket.TSockH = Global.g_MyTSockH;
				pPacket.DocID = m_strWBDocID;
				pPacket.PageID = Long.toString(nNewPageID);

				synchronized (SocketWBThread.this) {
				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket.makePacket(m_strMsg);
				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);
				}
				}

				if (m_bShowDebugLog)
					VOALogger.info(TAG, "InsertSlide", "Send MPUOK >>>>");
			} catch (Exception e) {
				e.printStackTrace();
				return -5;
			}

			// 문서 상세 업로드 완료
			try {
				PacketMDUOK pPacket1 = new PacketMDUOK();
				pPacket1.RoomID = Global.g_pStartupParam.roomNumber;
				pPacket1.TSockH = Global.g_MyTSockH;
				pPacket1.DocID = m_strWBDocID;
				pPacket1.TotalPage = "1";        // 전체 페이지 갯수

				synchronized (SocketWBThread.this) {
				m_strMsg.delete(0, m_strMsg.capacity());

				pPacket1.makePacket(m_strMsg);

				if (m_SendRingBuffer != null) {
					WBPacket header = new WBPacket();
					header.nSenderID = Utility.parseInt(Global.g_MyTSockH);
					header.nDataSize = m_strMsg.toString().length();
					header.nRoomID = Utility.parseInt(Global.g_pStartupParam.roomNumber);
					header.nDocID = m_nWBDocID;
					header.nPageID = nNewPageID;

					m_SendRingBuffer.add(m_strMsg.toString(), header, true);
				}
				}

				if (m_bShowDebugLog)
					VOALogger.info(TAG, "InsertSlide", "Send MDUOK >>>>");
			} catch (Exception e) {
				e.printStackTrace();
				return -6;
			}

			// 페이지 변경요청 (MDPI보내고 MDRCCDP를 보내줌)
			if(!Send_MDRCCDP(m_strWBDocID, Long.toString(nNewPageID))) {
				return -7;
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The result code is not checked; the upload flag is cleared on success and failure
			// alike.
			m_bOnUploadTask = false;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Runs on the calling thread before the background work starts, so the flag is already
			// set when execute() returns.
			m_bOnUploadTask = true;
		}
	}
}
