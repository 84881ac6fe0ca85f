/*
 * Hosts the whiteboard drawing surface and its tool bar. onCreateView inflates one of two layouts,
 * wires every tool button to one shared click listener and creates the stroke, color and
 * document-list dialogs it stores in Global. onViewCreated then attaches the drawing view kept in
 * WBGlobal. Picking a tool writes a mode number into WBGlobal.g_nDrawSelect and keeps the tool
 * check boxes mutually exclusive. Requests for page info, page image and draw data go through
 * Handlers so they can be delayed, merged or cancelled, and another Handler hides the toolbar 3
 * seconds after the last interaction unless it is pinned.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerDialog;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerSwatch;
import com.selvevo.VideoOffice.UI.Dialog.SettingsMenu;
import com.selvevo.videooffice.standard.R;

/**
 * Registered as touch listener only on the toolbar scroll view, so onTouch runs for touches there
 * and nowhere else.
 */
public class WhiteboardFragment extends BaseFragment implements View.OnTouchListener {

    private LinearLayout m_ToolbarLayout = null;
    private HorizontalScrollView m_ToolbarScrollView = null;

    private Context m_Context = null;
    private FrameLayout m_DrawImageLayout = null;
    private FrameLayout m_DrawLayout = null;

    private View m_RootView = null;
    private RelativeLayout m_TopLayout = null;

    private Button m_Button_Prev = null;
    private Button m_Button_List = null;
    private Button m_Button_Next = null;

    private Button m_Button_Prev_Bottom = null;
    private Button m_Button_Next_Bottom = null;

    private CheckBox m_Button_Pen = null;
    private CheckBox m_Button_Stroke = null;
    private ColorCheckBox m_Button_Color = null;
    private CheckBox m_Button_MaskPen = null;
    private CheckBox m_Button_Check = null;
    private CheckBox m_Button_Hand = null;
    private CheckBox m_Button_Eraser = null;
    private CheckBox m_Button_AllEraser = null;
    private CheckBox m_Button_Drag = null;

    /**
     * One listener serves every toolbar button and tells them apart by comparing v to each field.
     * Before dispatching it closes any open settings, document-list, stroke and color dialogs, so
     * a click never leaves a stale popup over the board.
     */
    private View.OnClickListener m_ToolMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen()) {
                Global.g_pSettingsMenu.CloseDialog();
            }

            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen()) {
                Global.g_pWhiteboardMenu.CloseDialog(false);
            }
            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen()) {
                Global.g_pStrokeSelectDialog.CloseDialog(false);
            }
            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen()) {
                Global.g_pColorPickerDialog.CloseDialog(false);
            }

            // Cleared on every toolbar click, whichever button was pressed.
            WBGlobal.g_bWhpOn = false;

            // Each tool branch checks its own box and unchecks the others, so only one tool looks
            // selected. The value written to g_nDrawSelect follows the button: pen 0, check 6,
            // eraser 7, hand 8, drag 9.
            if (v == m_Button_Pen) {
                m_Button_Pen.setChecked(true);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                WBGlobal.g_nDrawSelect = 0;

            } else if (v == m_Button_Stroke) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(true);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // The stroke dialog was already closed at the top of this listener, so by this
                // point IsOpen() is false and the dialog opens.
                if (Global.g_pStrokeSelectDialog != null) {
                    if (!Global.g_pStrokeSelectDialog.IsOpen())
                        Global.g_pStrokeSelectDialog.OpenDialog();
                    else
                        Global.g_pStrokeSelectDialog.CloseDialog(false);
                }

            } else if (v == m_Button_Color) {
                // The pen and check boxes are left as they are here. onColorSelected and
                // SetDialogCloseAndPenSelect read the check box afterwards to decide whether to go
                // back to check mode or to pen.
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(true);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // g_nDrawColor is kept in RGB form while the picker works in ARGB, so the stored
                // color is converted before it is passed in as the default.
                int nDefaultColor = Utility.RGBtoARGB(WBGlobal.g_nDrawColor);
                Global.g_pColorPickerDialog.OpenDialog(nDefaultColor, true, 2);

            } else if (v == m_Button_MaskPen) {
                // The mask pen is a toggle outside the tool group. A CheckBox changes its checked
                // state before onClick runs, so the flag becomes true when the box ends up
                // unchecked and false when it ends up checked.
                WBGlobal.g_bTransMaskPen = !m_Button_MaskPen.isChecked();

            } else if (v == m_Button_Check) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(true);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                WBGlobal.g_nDrawSelect = 6;

            } else if (v == m_Button_Hand) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(true);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                WBGlobal.g_nDrawSelect = 8;

            } else if (v == m_Button_Eraser) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(true);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                WBGlobal.g_nDrawSelect = 7;

            } else if (v == m_Button_AllEraser) {
                // Clear-all is a one-shot action rather than a mode. It calls WINIT_Upload on the
                // drawing view, drops back to pen mode and leaves its own box unchecked.
                if (WBGlobal.g_DrawView != null)
                    WBGlobal.g_DrawView.WINIT_Upload();

                WBGlobal.g_nDrawSelect = 0;
                m_Button_Pen.setChecked(true);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

            } else if (v == m_Button_Drag) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(true);

                WBGlobal.g_nDrawSelect = 9;

            } else if (v == m_Button_List) {
                // The document list does nothing while document info is still downloading.
                if (!Global.g_bTotalDocInfoDownloading) {
                    if (Global.g_pWhiteboardMenu != null) {
                        if (!Global.g_pWhiteboardMenu.IsOpen())
                            Global.g_pWhiteboardMenu.OpenDialog();
                        else
                            Global.g_pWhiteboardMenu.CloseDialog(false);
                    }
                }
            } else if (v == m_Button_Prev || v == m_Button_Prev_Bottom) {
                // Prev asks the server to change page rather than changing it locally;
                // g_nCurrPageIndex is not touched here. It only sends when the socket thread is
                // idle, the page table has at least two entries and the current index is above 0.
                // Example: index 3 in a 5-page table sends the DocID and PageID stored at
                // valueAt(2). Any exception is printed and the click is dropped.
                try {
                    if (Global.g_pSocketWBThread != null && !Global.g_pSocketWBThread.IsBusy()) {
                        LongSparseArray<PacketMDPI> arrDocTbl = Global.g_pSocketWBThread.GetPageInfoTbl(WBGlobal.g_nDocID);
                        if (arrDocTbl != null && arrDocTbl.size() > 1 && WBGlobal.g_nCurrPageIndex > 0) {
                            PacketMDPI pPageInfo = arrDocTbl.valueAt(WBGlobal.g_nCurrPageIndex - 1);
                            if (pPageInfo != null) {
                                Global.g_pSocketWBThread.Send_MDRCCDP(pPageInfo.DocID, pPageInfo.PageID);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (v == m_Button_Next || v == m_Button_Next_Bottom) {
                try {
                    if (Global.g_pSocketWBThread != null && !Global.g_pSocketWBThread.IsBusy()) {
                        LongSparseArray<PacketMDPI> arrDocTbl = Global.g_pSocketWBThread.GetPageInfoTbl(WBGlobal.g_nDocID);
                        // Mirror of Prev, with an upper bound of size - 1. Example: 5 pages at
                        // index 4 sends nothing, while index 2 requests valueAt(3).
                        if (arrDocTbl != null && arrDocTbl.size() > 1 && WBGlobal.g_nCurrPageIndex < (arrDocTbl.size() - 1)) {
                            PacketMDPI pPageInfo = arrDocTbl.valueAt(WBGlobal.g_nCurrPageIndex + 1);
                            if (pPageInfo != null) {
                                Global.g_pSocketWBThread.Send_MDRCCDP(pPageInfo.DocID, pPageInfo.PageID);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Repaints the drawing view after any toolbar click so a tool or color change shows at
            // once.
            if (WBGlobal.g_DrawView != null) {
                WBGlobal.g_DrawView.postInvalidate();
            }

            // Clearing the queued message first means only the latest click counts: the toolbar
            // hides 3 seconds after the last click, not the first.
            if (!Global.g_bShowToolbarAlways) {
                m_hHideToolbar.removeMessages(0);
                m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
            }
        }
    };

    /**
     * A chosen stroke always returns the board to pen mode. The width is stored and persisted
     * under "DrawPenWidth" only when it is positive, so 0 or a negative value keeps the previous
     * width.
     */
    private StrokeSelectDialog.OnStrokeSelectedListener m_StrokeSelectedListener = new StrokeSelectDialog.OnStrokeSelectedListener() {
        @Override
        public void onStrokeSelected(int strokeWidth) {
            try {
                WBGlobal.g_nDrawSelect = 0;
                m_Button_Stroke.setChecked(false);
                m_Button_Pen.setChecked(true);
                if (strokeWidth > 0) {
                    WBGlobal.g_nDrawPenWidth = strokeWidth;

                    if (Global.g_Preferences != null) {
                        SharedPreferences.Editor editor = Global.g_Preferences.edit();
                        if (editor != null) {
                            editor.putInt("DrawPenWidth", WBGlobal.g_nDrawPenWidth);
                            // commit() writes synchronously, so the width is on disk before this
                            // callback returns.
                            editor.commit();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the picked color in RGB form, repaints the color button with the ARGB value and
     * restores the previous tool: check mode (6) if its box is still checked, otherwise pen (0).
     * The RGB value is then persisted under "DrawColor".
     */
    private ColorPickerSwatch.OnColorSelectedListener m_ColorChangedListener = new ColorPickerSwatch.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            try {
                WBGlobal.g_nDrawColor = Utility.ARGBtoRGB(color);

                m_Button_Color.setChecked(false);
                m_Button_Color.setColor(color, false);

                if (m_Button_Check.isChecked()) {
                    m_Button_Check.setChecked(true);
                    WBGlobal.g_nDrawSelect = 6;
                } else {
                    m_Button_Pen.setChecked(true);
                    WBGlobal.g_nDrawSelect = 0;
                }

                if (Global.g_Preferences != null) {
                    SharedPreferences.Editor editor = Global.g_Preferences.edit();
                    if (editor != null) {
                        editor.putInt("DrawColor", WBGlobal.g_nDrawColor);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * While the VO layer is not initialized, this handler posts itself again every 500 ms with no
     * retry limit. It stops when initialization completes, neither video option is on, or the
     * fragment pauses; onResume starts it again.
     */
    public Handler m_hOpenVideoDialog = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo) {
                if (Global.g_bVOInitialized) {
                    if (Global.g_pFloatingVideoDialog != null) {
                        // The floating video dialog is anchored to the whiteboard's top layout.
                        Global.g_pFloatingVideoDialog.OpenDialog(m_TopLayout);
                    }
                } else {
                    m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
                }
            }
            return true;
        }
    });

    /**
     * Returns false, dropping the request with no retry, when the manager or socket thread is
     * missing. Otherwise it asks for current page info only while m_bWSOK is set and neither the
     * Global nor the WBGlobal document-info download flag is set.
     */
    private Handler m_hRequestCurrentPageInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Global.g_pVOManager == null || Global.g_pSocketWBThread == null) {
                return false;
            }

            if (Global.g_pVOManager.m_bWSOK && !Global.g_bTotalDocInfoDownloading && !WBGlobal.g_bTotalDocInfoDownloading) {
                Global.g_pSocketWBThread.Send_MDRCDP();
            }

            return true;
        }
    });

    /**
     * Same pattern for the page image request; unlike the page info request, the download flags
     * are not checked.
     */
    private Handler m_hRequestCurrentPageImageData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Global.g_pVOManager == null || Global.g_pSocketWBThread == null) {
                return false;
            }

            if (Global.g_pVOManager.m_bWSOK) {
                Global.g_pSocketWBThread.Send_MDRPD();
            }

            return true;
        }
    });

    /**
     * Same pattern for the draw data request, which is sent only while m_bWSOK is set.
     */
    private Handler m_hRequestCurrentPageDrawData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Global.g_pVOManager == null || Global.g_pSocketWBThread == null) {
                return false;
            }

            if (Global.g_pVOManager.m_bWSOK) {
                Global.g_pSocketWBThread.Send_MDRWBD();
            }

            return true;
        }
    });

    /**
     * Hands the String carried in msg.obj to ProcessMDRCCDP on the Looper of the thread that built
     * this fragment; msg.obj must be a String or the cast throws.
     */
    public Handler m_hReceivedMDRCCDP = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String strRecvMsg = (String) msg.obj;
            if (Global.g_pSocketWBThread != null) {
                Global.g_pSocketWBThread.ProcessMDRCCDP(strRecvMsg);
            }
            return true;
        }
    });

    /**
     * While the document-list, stroke or color dialog is open, the handler returns without hiding
     * and without scheduling again, so the toolbar stays up until the next interaction starts a
     * new timer. g_bShowToolbarAlways is checked again when the message fires, so pinning the
     * toolbar after the timer started still keeps it visible.
     */
    public Handler m_hHideToolbar = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
                return true;
            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen())
                return true;
            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen())
                return true;

            try {
                if (Global.getMainActivity() != null && !Global.g_bShowToolbarAlways) {
                    Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical);
                    m_ToolbarLayout.setAnimation(animation);
                    m_ToolbarLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Drops a pending page info request; there is no matching cancel for draw data.
     */
    public void CancelRequestCurrentPageInfo() {
        if (m_hRequestCurrentPageInfo.hasMessages(0)) {
            m_hRequestCurrentPageInfo.removeMessages(0);
        }
    }

    public void CancelRequestDownloadCurrentPageImageData() {
        if (m_hRequestCurrentPageImageData.hasMessages(0)) {
            m_hRequestCurrentPageImageData.removeMessages(0);
        }
    }

    /**
     * Closes the three popups, then disables each tool button and tints it gray with a MULTIPLY
     * filter. The bottom prev/next buttons are hidden instead, and the list button is disabled
     * without a tint. Null checks allow a call before the view exists, and any exception is
     * swallowed silently.
     */
    public void DisableToolbar() {
        try {
            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
                Global.g_pWhiteboardMenu.CloseDialog(false);

            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen())
                Global.g_pStrokeSelectDialog.CloseDialog(false);
            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen())
                Global.g_pColorPickerDialog.CloseDialog(false);

            if (m_Button_Prev != null) {
                m_Button_Prev.setEnabled(false);
                m_Button_Prev.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Prev_Bottom != null) {
                m_Button_Prev_Bottom.setVisibility(View.GONE);
            }
            if (m_Button_List != null) {
                m_Button_List.setEnabled(false);
            }
            if (m_Button_Next != null) {
                m_Button_Next.setEnabled(false);
                m_Button_Next.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Next_Bottom != null) {
                m_Button_Next_Bottom.setVisibility(View.GONE);
            }
            if (m_Button_Pen != null) {
                m_Button_Pen.setEnabled(false);
                m_Button_Pen.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Stroke != null) {
                m_Button_Stroke.setEnabled(false);
                m_Button_Stroke.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Color != null) {
                m_Button_Color.setEnabled(false);
                m_Button_Color.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_MaskPen != null) {
                m_Button_MaskPen.setEnabled(false);
                m_Button_MaskPen.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Check != null) {
                m_Button_Check.setEnabled(false);
                m_Button_Check.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Hand != null) {
                m_Button_Hand.setEnabled(false);
                m_Button_Hand.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Eraser != null) {
                m_Button_Eraser.setEnabled(false);
                m_Button_Eraser.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_AllEraser != null) {
                m_Button_AllEraser.setEnabled(false);
                m_Button_AllEraser.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            if (m_Button_Drag != null) {
                m_Button_Drag.setEnabled(false);
                m_Button_Drag.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses DisableToolbar by enabling each button, removing its color filter and showing the
     * bottom prev/next buttons again. Dialogs closed by DisableToolbar are not reopened.
     */
    public void EnableToolbar() {
        try {
            if (m_Button_Prev != null) {
                m_Button_Prev.setEnabled(true);
                m_Button_Prev.getBackground().setColorFilter(null);
            }
            if (m_Button_Prev_Bottom != null) {
                m_Button_Prev_Bottom.setVisibility(View.VISIBLE);
            }
            if (m_Button_List != null) {
                m_Button_List.setEnabled(true);
            }
            if (m_Button_Next != null) {
                m_Button_Next.setEnabled(true);
                m_Button_Next.getBackground().setColorFilter(null);
            }
            if (m_Button_Next_Bottom != null) {
                m_Button_Next_Bottom.setVisibility(View.VISIBLE);
            }
            if (m_Button_Pen != null) {
                m_Button_Pen.setEnabled(true);
                m_Button_Pen.getBackground().setColorFilter(null);
            }
            if (m_Button_Stroke != null) {
                m_Button_Stroke.setEnabled(true);
                m_Button_Stroke.getBackground().setColorFilter(null);
            }
            if (m_Button_Color != null) {
                m_Button_Color.setEnabled(true);
                m_Button_Color.getBackground().setColorFilter(null);
            }
            if (m_Button_MaskPen != null) {
                m_Button_MaskPen.setEnabled(true);
                m_Button_MaskPen.getBackground().setColorFilter(null);
            }
            if (m_Button_Check != null) {
                m_Button_Check.setEnabled(true);
                m_Button_Check.getBackground().setColorFilter(null);
            }
            if (m_Button_Hand != null) {
                m_Button_Hand.setEnabled(true);
                m_Button_Hand.getBackground().setColorFilter(null);
            }
            if (m_Button_Eraser != null) {
                m_Button_Eraser.setEnabled(true);
                m_Button_Eraser.getBackground().setColorFilter(null);
            }
            if (m_Button_AllEraser != null) {
                m_Button_AllEraser.setEnabled(true);
                m_Button_AllEraser.getBackground().setColorFilter(null);
            }
            if (m_Button_Drag != null) {
                m_Button_Drag.setEnabled(true);
                m_Button_Drag.getBackground().setColorFilter(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Merges requests into at most one pending message. If one is queued and bStopBefore is false,
     * the earlier schedule stands and this call does nothing; if true, it is replaced. Example:
     * with a request due in 1000 ms, calling (200, true) makes it fire in 200 ms, while (200,
     * false) leaves it at 1000 ms. A delay of 0 or less still goes through the queue, just without
     * waiting.
     */
    public void RequestCurrentPageDrawData(int nPosDelay, boolean bStopBefore) {
        if (m_hRequestCurrentPageDrawData.hasMessages(0)) {
            if (bStopBefore)
                m_hRequestCurrentPageDrawData.removeMessages(0);
            else {
                return;
            }
        }

        if (nPosDelay > 0)
            m_hRequestCurrentPageDrawData.sendEmptyMessageDelayed(0, nPosDelay);
        else
            m_hRequestCurrentPageDrawData.sendEmptyMessage(0);
    }

    /**
     * Same merge rule as RequestCurrentPageDrawData, applied to the page image request.
     */
    public void RequestCurrentPageImageData(int nPosDelay, boolean bStopBefore) {
        if (m_hRequestCurrentPageImageData.hasMessages(0)) {
            if (bStopBefore)
                m_hRequestCurrentPageImageData.removeMessages(0);
            else {
                return;
            }
        }

        if (nPosDelay > 0)
            m_hRequestCurrentPageImageData.sendEmptyMessageDelayed(0, nPosDelay);
        else
            m_hRequestCurrentPageImageData.sendEmptyMessage(0);
    }

    /**
     * Same merge rule, applied to the page info request.
     */
    public void RequestCurrentPageInfo(int nPosDelay, boolean bStopBefore) {
        if (m_hRequestCurrentPageInfo.hasMessages(0)) {
            if (bStopBefore)
                m_hRequestCurrentPageInfo.removeMessages(0);
            else {
                return;
            }
        }

        if (nPosDelay > 0)
            m_hRequestCurrentPageInfo.sendEmptyMessageDelayed(0, nPosDelay);
        else
            m_hRequestCurrentPageInfo.sendEmptyMessage(0);
    }

    /**
     * Closes the popups when the user touches elsewhere. Closing the stroke dialog goes back to
     * pen; closing the color picker goes back to check mode if its box is still checked, otherwise
     * pen. Closing the document list leaves the tool unchanged.
     */
    public void SetDialogCloseAndPenSelect() {
        if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
            Global.g_pWhiteboardMenu.CloseDialog(false);

        if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen()) {
            Global.g_pStrokeSelectDialog.CloseDialog(false);
            WBGlobal.g_nDrawSelect = 0;
            m_Button_Stroke.setChecked(false);
            m_Button_Pen.setChecked(true);
        }

        if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen()) {
            Global.g_pColorPickerDialog.CloseDialog(false);
            m_Button_Color.setChecked(false);
            if (m_Button_Check.isChecked()) {
                m_Button_Check.setChecked(true);
                WBGlobal.g_nDrawSelect = 6;
            } else {
                m_Button_Pen.setChecked(true);
                WBGlobal.g_nDrawSelect = 0;
            }
        }
    }

    /**
     * Works as a toggle. A hidden toolbar slides in and, unless pinned, starts the 3-second
     * auto-hide timer. A visible toolbar is hidden at once, with no animation, unless pinned. In
     * observer mode the toolbar is never shown.
     */
    public void ShowToolbar() {
        ShowBottomToolbar(m_ToolbarLayout);

        if (!StartupParam.m_bObserverMode) {
            if (m_ToolbarLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical);
                m_ToolbarLayout.setAnimation(animation);
                m_ToolbarLayout.setVisibility(View.VISIBLE);

                if (!Global.g_bShowToolbarAlways) {
                    m_hHideToolbar.removeMessages(0);
                    m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
                }
            } else {
                if (!Global.g_bShowToolbarAlways) {
                    m_ToolbarLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the toolbar with no animation and starts no auto-hide timer, so it stays visible until
     * something else hides it.
     */
    public void ShowToolbarImmediately() {
        if (!StartupParam.m_bObserverMode) {
            if (m_ToolbarLayout.getVisibility() == View.GONE) {
                m_ToolbarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first page info request is sent 100 ms after the activity is created.
        m_hRequestCurrentPageInfo.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Global.g_pWhiteboardMain = this;

        try {
            // A pinned toolbar uses the fixed layout; otherwise the auto-hiding layout is used. If
            // inflation throws, the fragment returns no view.
            m_RootView = Global.g_bShowToolbarAlways ? inflater.inflate(R.layout.fragment_whiteboard_fixed, container, false) : inflater.inflate(R.layout.fragment_whiteboard, container, false);
        } catch (Exception e) {
            m_RootView = null;
        }

        if (m_RootView == null) {
            return null;
        }

        m_TopLayout = (RelativeLayout) m_RootView.findViewById(R.id.whiteboard_layout);

        m_Button_Prev = (Button) m_RootView.findViewById(R.id.btn_prev);
        m_Button_Prev.setOnClickListener(m_ToolMenuClickListener);
        m_Button_List = (Button) m_RootView.findViewById(R.id.btn_show_list);
        m_Button_List.setOnClickListener(m_ToolMenuClickListener);
        m_Button_List.setText(Utility.getString(R.string.document_list));
        m_Button_Next = (Button) m_RootView.findViewById(R.id.btn_next);
        m_Button_Next.setOnClickListener(m_ToolMenuClickListener);

        m_Button_Prev_Bottom = (Button) m_RootView.findViewById(R.id.wb_btn_prev);
        m_Button_Prev_Bottom.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Next_Bottom = (Button) m_RootView.findViewById(R.id.wb_btn_next);
        m_Button_Next_Bottom.setOnClickListener(m_ToolMenuClickListener);

        m_Button_Pen = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_pen);
        m_Button_Pen.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Stroke = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_stroke);
        m_Button_Stroke.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Color = (ColorCheckBox) m_RootView.findViewById(R.id.btn_whiteboard_color);
        m_Button_Color.setOnClickListener(m_ToolMenuClickListener);
        m_Button_MaskPen = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_maskpen);
        m_Button_MaskPen.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Check = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_check);
        m_Button_Check.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Hand = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_hand);
        m_Button_Hand.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Eraser = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_eraser);
        m_Button_Eraser.setOnClickListener(m_ToolMenuClickListener);
        m_Button_AllEraser = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_alleraser);
        m_Button_AllEraser.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Drag = (CheckBox) m_RootView.findViewById(R.id.btn_whiteboard_drag);
        m_Button_Drag.setOnClickListener(m_ToolMenuClickListener);

        // New dialog instances, anchored to their buttons, replace whatever was stored in Global
        // by an earlier fragment; onDestroyPrcs closes them and clears these references.
        Global.g_pStrokeSelectDialog = new StrokeSelectDialog(m_Button_Stroke, m_StrokeSelectedListener);
        Global.g_pColorPickerDialog = new ColorPickerDialog(m_Button_Color, m_ColorChangedListener);

        // Every new view starts in pen mode.
        WBGlobal.g_nDrawSelect = 0;
        m_Button_Pen.setChecked(true);

        Global.g_pWhiteboardMenu = new WhiteboardMenu(m_Button_List);

        // Create media player
        if (StartupParam.m_bUseMediaSharing) {
            // The media player is created only once across fragment instances. If Init fails, it
            // is closed and the global is reset to null, so the next onCreateView tries again.
            if (Global.g_pMediaPlayer == null) {
                Global.g_pMediaPlayer = new ChannelView(m_RootView.getContext(), null, false);
                boolean bIsSucc = Global.g_pMediaPlayer.Init(0, (short) 256, (short) 256);
                if (!bIsSucc) {
                    Global.g_pMediaPlayer.Close(true);
                    Global.g_pMediaPlayer = null;
                }
            }
        }

        return m_RootView;
    }

    @Override
    public void onDestroy() {
        if (StartupParam.m_bDebugMode) {
            VOALogger.debug("WhiteboardFragment", "onDestroy", "onDestroy() called");
        }
        super.onDestroy();

        // Cleanup runs after super.onDestroy().
        onDestroyPrcs();
    }

    /**
     * Removing all views detaches the shared WBGlobal.g_DrawView from this fragment's layout. The
     * drawing view is kept and re-added by the next onViewCreated, and addView would throw if it
     * still had a parent.
     */
    public void onDestroyPrcs() {

        if (m_DrawImageLayout != null) {
            m_DrawImageLayout.removeAllViews();
        }

        if (m_DrawLayout != null) {
            m_DrawLayout.removeAllViews();
        }

        if (Global.g_pWhiteboardMenu != null) {
            Global.g_pWhiteboardMenu.CloseDialog(false);
            Global.g_pWhiteboardMenu = null;
        }

        // The floating video dialog is closed, but unlike the other dialogs its Global reference
        // is kept.
        if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen()) {
            Global.g_pFloatingVideoDialog.CloseDialog();
        }

        if (Global.g_pStrokeSelectDialog != null) {
            Global.g_pStrokeSelectDialog.CloseDialog(false);
            Global.g_pStrokeSelectDialog = null;
        }

        if (Global.g_pColorPickerDialog != null) {
            Global.g_pColorPickerDialog.CloseDialog(false);
            Global.g_pColorPickerDialog = null;
        }

        Global.g_pWhiteboardMain = null;
    }

    @Override
    public void onPause() {
        VOALogger.debug("WhiteboardFragment", "onPause", "onPause() called");

        super.onPause();

        // Stops the retry loop of m_hOpenVideoDialog so it does not keep running while the
        // fragment is paused.
        m_hOpenVideoDialog.removeMessages(0);

        if (WBGlobal.g_DrawView != null) {
            WBGlobal.g_DrawView.CancelFling();
        }

        if (Global.g_pFloatingVideoDialog != null) {
            if (Global.g_pFloatingVideoDialog.IsOpen()) {
                Global.g_pFloatingVideoDialog.CloseDialog();
            }
        }
    }

    @Override
    public void onResume() {
        VOALogger.debug("WhiteboardFragment", "onResume", "onResume() called");

        // Set before super.onResume().
        Global.g_bVideoRender = true;

        super.onResume();

        // Clearing the queued message first means resuming never starts a second retry chain next
        // to an old one. The dialog opens right away if VO is already initialized, otherwise the
        // first try is made in 500 ms.
        m_hOpenVideoDialog.removeMessages(0);
        if (Global.g_bVOInitialized) {
            m_hOpenVideoDialog.sendEmptyMessage(0);
        } else {
            m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the toolbar scroll view first closes the popups and restores the tool.
        SetDialogCloseAndPenSelect();

        if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen()) {
            Global.g_pSettingsMenu.CloseDialog();
        }

        // While the desktop share sidebar is open, the auto-hide timer is not restarted.
        if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen())
            return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch-down on the scroll view restarts the 3-second hide timer. The pinned check
            // is left to the hide handler, which skips hiding when the toolbar is pinned.
            // Returning false lets the scroll view still scroll.
            if (v == m_ToolbarScrollView) {
                m_hHideToolbar.removeMessages(0);
                m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
            }
        }

        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_Context = view.getContext();

        m_ToolbarLayout = (LinearLayout) view.findViewById(R.id.toolbar_layout);

        // Unless pinned, the toolbar starts hidden; in observer mode it is always hidden. Users
        // without whiteboard draw authority get a disabled toolbar.
        if (!StartupParam.m_bObserverMode) {
            if (!Global.g_bShowToolbarAlways) {
                m_ToolbarLayout.setVisibility(View.GONE);
            }

            if (!Global.g_MyAuthority.bWhiteboardDraw) {
                DisableToolbar();
            }
        } else {
            m_ToolbarLayout.setVisibility(View.GONE);
        }

        m_ToolbarScrollView = (HorizontalScrollView) view.findViewById(R.id.toolbar_scrollview);
        m_ToolbarScrollView.setOnTouchListener(this);

        // The drawing view is created only once and kept in WBGlobal, so its contents outlive this
        // fragment instance.
        if (WBGlobal.g_DrawView == null) {
            WBGlobal.g_DrawView = new WhiteboardView(m_Context);
        }
        m_DrawLayout = (FrameLayout) view.findViewById(R.id.frameview);
        m_DrawLayout.addView(WBGlobal.g_DrawView);

        WBGlobal.g_nSelectMode = 1;

        // Paints the color button with the stored color, converted from RGB to ARGB.
        if (m_Button_Color != null) {
            m_Button_Color.setColor(Utility.RGBtoARGB(WBGlobal.g_nDrawColor), false);
        }
    }
}
