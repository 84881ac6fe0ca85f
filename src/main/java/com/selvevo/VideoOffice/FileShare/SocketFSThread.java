/*
 * Keeps a dedicated file-sharing socket open and moves whole files over it as background
 * AsyncTasks that report progress to the file share dialog. Connect opens the channel, Start
 * builds a ring buffer, a shared error counter and receive and send threads on it, and Stop tears
 * all of that down. An upload is announced by OnUploadFileSelected after a size check, then
 * streamed block by block through the send thread by StartFileUpload. A download is announced by
 * StartFileDownload, and its task reads exactly the announced byte count straight from the socket,
 * then offers to open the file. File names, lengths and busy flags live in outer fields that the
 * tasks clear when they finish.
 */
package com.selvevo.VideoOffice.FileShare;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketFSThread {
    private FSSendSocketThread m_SendSocketThread = null;
    private FSRecvSocketThread m_RecvSocketThread = null;
    private FSSocketRingBuffer m_SendRingBuffer = null;
    private SocketChannel m_Socket = null;
    /**
     * One counter object is handed to both socket threads in Start, so they share it; Stop drops
     * it and the next Start makes a fresh one.
     */
    private AtomicInteger m_ErrorCount = null;

    private String   m_strUploadFileName = null;
    private String   m_strDownloadFileName = null;
    private File     m_DownloadFile = null;
    private File     m_UploadFile = null;
    private int      m_nDownloadFileLength = 0;

    /**
     * m_bRunning gates SendMsg and makes a second Start return false; the two task flags are what
     * IsOnDownloading and IsOnUploading report.
     */
    private boolean m_bRunning = false;
    private boolean m_bOnDownloadTask = false;
    private boolean m_bOnUploadTask = false;

    /**
     * Needs m_UploadFile and m_strUploadFileName set by OnUploadFileSelected; onPostExecute clears
     * both, so each upload needs a fresh selection.
     */
    class FileUploadTask extends AsyncTask<Void, Integer, Integer> {
        private boolean m_bResult = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // AsyncTask.execute runs onPreExecute before returning, so once a task is launched
            // StartFileUpload refuses another.
            m_bOnUploadTask = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                FileInputStream fin = new FileInputStream(m_UploadFile);
                final int BLOCK_SIZE = 8192;
                final int BUFFER_SIZE = BLOCK_SIZE + 1;
                byte[] bBlock = new byte[BUFFER_SIZE];
                int nFileLength = (int)m_UploadFile.length();
                int nSentByte = 0;
                int nBytesTobeRead = 0;
                int nReadBytes = 0;
                int nSendRet = 0;

                while (nSentByte < nFileLength) {
                    // Each chunk is the smaller of what is left and BLOCK_SIZE, e.g. a 20000-byte
                    // file goes out as 8192, 8192 and 3616 bytes.
                    nBytesTobeRead = Math.min(nFileLength - nSentByte, BLOCK_SIZE);

                    nReadBytes = fin.read(bBlock, 0, nBytesTobeRead);

                    if (nReadBytes <= 0) {
                        break;
                    }

                    nSentByte += nReadBytes;

                    // nSendRet keeps its last value when there is no send thread; with none from
                    // the start it stays 0 and the check below fails the upload.
                    if (m_SendSocketThread != null) {
                        nSendRet = m_SendSocketThread.SendData(bBlock, nReadBytes);
                    }

                    // A zero or negative SendData result ends the upload as failed; otherwise
                    // progress is bytes sent so far against the file length.
                    if (nSendRet <= 0) {
                        m_bResult = false;
                        break;
                    } else {
                        if (Global.g_pFileShareDialog != null) {
                            Global.g_pFileShareDialog.setProgressValue(nSentByte, nFileLength);
                        }
                    }
                    Utility.Sleep(5);
                }
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
                m_bResult = false;
            }
            // Cleared on the worker thread before onPostExecute runs, so IsOnUploading can already
            // read false while the result toast is still pending.
            m_bOnUploadTask = false;
            return null;
        }

        @Override
        protected void onPostExecute(Integer nRet) {
            if (m_bResult) {
                Global.getMainActivity().toastMsg(String.format("File upload completed. (%s)", m_strUploadFileName), 3, false);
            } else {
                Global.getMainActivity().toastMsg(String.format("File upload failed. (%s)", m_strUploadFileName), 2, false);
            }

            // With these cleared, StartFileUpload returns false until another file is selected.
            m_strUploadFileName = null;
            m_UploadFile = null;
        }
    }

    /**
     * Fills m_DownloadFile with m_nDownloadFileLength bytes; StartFileDownload sets the file, name
     * and length before execute.
     */
    class FileDownloadTask extends AsyncTask<Void, Integer, Integer> {
        private boolean m_bResult = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_bOnDownloadTask = true;
            if (Global.g_pFileShareDialog != null) {
                Global.g_pFileShareDialog.setProgressValue(0, m_nDownloadFileLength);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                FileOutputStream fout = new FileOutputStream(m_DownloadFile);
                final int BLOCK_SIZE = 8192;
                final int BUFFER_SIZE = BLOCK_SIZE + 1;
                byte[] bBlock = new byte[BUFFER_SIZE];
                int nExpectedBytes = m_nDownloadFileLength;
                int nReadByte = 0;
                int nWrittenByte = 0;
                int nBytesTobeRead = 0;

                // Stops at exactly the announced length and leaves any further bytes unread here;
                // a length of 0 skips the loop and leaves an empty file counted as success.
                while (nWrittenByte < nExpectedBytes) {
                    nBytesTobeRead = Math.min(nExpectedBytes - nWrittenByte, BLOCK_SIZE);

                    // Reads through the receive thread's selector, so Start must have run first;
                    // each read asks only for the bytes still owed, e.g. 3616 after 16384 of
                    // 20000.
                    nReadByte = SocketUtility.ReadTimeout(m_Socket, m_RecvSocketThread.GetSelector(), bBlock, nBytesTobeRead, 0);

                    // A timeout, error or closed socket ends the download early and marks it
                    // failed, so the open-file prompt is not shown.
                    if (nReadByte <= 0) {
                        m_bResult = false;
                        break;
                    }

                    // Writes only the bytes actually read, since a read may return fewer than
                    // requested.
                    fout.write(bBlock, 0, nReadByte);
                    nWrittenByte += nReadByte;

                    if (Global.g_pFileShareDialog != null) {
                        Global.g_pFileShareDialog.setProgressValue(nWrittenByte, nExpectedBytes);
                    }
                    Utility.Sleep(1);
                }

                fout.flush();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                m_bResult = false;
            }

            m_bOnDownloadTask = false;
            return null;
        }

        @Override
        protected void onPostExecute(Integer nRet) {
            // The partial file is deleted and all download state reset, so the next
            // StartFileDownload begins from nothing.
            if (!m_bResult) {
                Global.getMainActivity().toastMsg(String.format("File download failed. (%s)", m_strDownloadFileName), 2, false);
                if (m_DownloadFile != null) {
                    m_DownloadFile.delete();
                }
                m_DownloadFile = null;
                m_strDownloadFileName = null;
                m_nDownloadFileLength = 0;
                return;
            }

            // m_DownloadFile stays set while the dialog is up because the Yes handler needs it;
            // either button clears it.
            ContextThemeWrapper wrapper = null;
            wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

            builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
            builder.setMessage(Utility.getString(R.string.MLMSG_120));
            builder.setPositiveButton(Utility.getString(R.string.select_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            boolean bRet = false;

                            if (Global.g_pFileShareDialog != null) {
                                Global.g_pFileShareDialog.CloseDialog();
                            }

                            try {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // A null MIME type skips startActivity, leaving bRet false so the
                                // error notice below is shown.
                                String strExt = Utility.getMimeType(m_DownloadFile.getAbsolutePath());

                                if (strExt != null) {
                                    Uri uri = Uri.fromFile(m_DownloadFile);
                                    intent.setDataAndType(uri, strExt);
                                    Global.getMainActivity().startActivity(intent);
                                    bRet = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            m_DownloadFile = null;

                            if (!bRet) {
                                Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR,
                                        Utility.getString(R.string.MLMSG_231),
                                        false);
                            }
                        }
                    });
            builder.setNegativeButton(Utility.getString(R.string.select_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            m_DownloadFile = null;
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The button handlers do not read the name or length, so these are reset as soon as
            // the dialog is shown.
            m_strDownloadFileName = null;
            m_nDownloadFileLength = 0;
        }
    }

    /**
     * Start returns false until this has produced a socket.
     */
    public boolean Connect() {
        VOALogger.info("SocketFSThread", "Connect", "Connect filesharing...");
        m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress, Define.DEFAULT_SOCKET_TIMEOUT, true, false);

        return (m_Socket != null);
    }

    public boolean IsOnDownloading() {
        return m_bOnDownloadTask;
    }

    public boolean IsOnUploading() {
        return m_bOnUploadTask;
    }

    /**
     * Only announces an existing file that fits the size limit; the data itself goes out later
     * through StartFileUpload, and a missing file is ignored without a message.
     */
    public void OnUploadFileSelected(String strFilePath, String strFileName) {
        try {
            m_UploadFile = new File(strFilePath);

            if (m_UploadFile != null) {
                if (m_UploadFile.exists()) {
                    m_strUploadFileName = m_UploadFile.getName();
                    long lFileSize = m_UploadFile.length();

                    if (lFileSize <= StartupParam.MAXSHAREFILE_SIZE) {
                        Global.g_pVOManager.Send_CFUS(m_strUploadFileName, (int)lFileSize);
                    } else {
                        // Integer division by 10,000,000 drops the remainder, e.g. a limit of
                        // 25,000,000 is shown as 2.
                        int nSize = (int)(StartupParam.MAXSHAREFILE_SIZE / (1000 * 10000));
                        String strError = String.format(Utility.getString(R.string.MLMSG_581), nSize);
                        Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR,
                                strError,
                                false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages are dropped without notice while not running or with no send thread.
     */
    public void SendMsg(String pMsg) {
        if (m_SendSocketThread != null && pMsg != null) {
            if( m_bRunning )
                m_SendSocketThread.SendMsg(pMsg);
        }
    }

    public void SendPing() {
    }

    public boolean Start() {
        VOALogger.info("SocketFSThread", "Start", "Start filesharing...");

        if (m_bRunning) {
            return false;
        }

        if (m_Socket == null) {
            return false;
        }

        try {
            m_SendRingBuffer = new FSSocketRingBuffer(16384, 2, 0);

            m_ErrorCount = new AtomicInteger(0);

            // Set before the threads start, so SendMsg forwards as soon as the send thread exists.
            m_bRunning = true;

            // Both threads share the socket and error counter; the receive thread also supplies
            // the selector FileDownloadTask reads through.
            this.m_RecvSocketThread = new FSRecvSocketThread(m_Socket, 8192 * 1, m_ErrorCount);

            if (m_RecvSocketThread != null) {
                m_RecvSocketThread.Start();
            }

            this.m_SendSocketThread = new FSSendSocketThread(m_Socket, m_SendRingBuffer, m_ErrorCount);
            if (this.m_SendSocketThread != null) {
                this.m_SendSocketThread.Start();
            }

            if (Global.g_pMediaNetManager != null) {
                Global.g_pMediaNetManager.Send_FS1();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A name whose canonical path leaves the download directory, such as "../x", is refused before
     * anything is deleted or sent.
     */
    public boolean StartFileDownload(String strFileName, int nFileLength) {
        try {
            m_strDownloadFileName = strFileName;
            m_nDownloadFileLength = nFileLength;

            String strDownloadDir = StorageInfo.GetDownloadDirectory(true);
            String strFullPathName = strDownloadDir + m_strDownloadFileName;

            if (!isInsideDirectory(strDownloadDir, new File(strFullPathName))) {
                return false;
            }

            // If the old file still exists after this delete, nothing is announced and no task
            // starts.
            Utility.deleteFile(strFullPathName);

            m_DownloadFile = new File(strFullPathName);

            if (m_DownloadFile != null && !m_DownloadFile.exists()) {
                if (Global.g_pVOManager != null) {
                    Global.g_pVOManager.Send_CFDTS(m_strDownloadFileName, m_nDownloadFileLength);
                }

                FileDownloadTask task = new FileDownloadTask();
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links; the added separator keeps "/d/dl/"
     * from matching "/d/dl2/f", and a null or empty base means the working directory. An
     * IOException reaches StartFileDownload's catch.
     */
    private static boolean isInsideDirectory(String strBaseDir, File file) throws IOException {
        File base = new File((strBaseDir == null || strBaseDir.isEmpty()) ? "." : strBaseDir).getCanonicalFile();
        String strBase = base.getPath();
        if (!strBase.endsWith(File.separator)) {
            strBase += File.separator;
        }
        return file.getCanonicalPath().startsWith(strBase);
    }

    /**
     * True means a task was launched, not that the upload succeeded.
     */
    public boolean StartFileUpload(String strFilePath) {
        try {
            if (!m_bOnUploadTask) {
                if (m_UploadFile != null) {
                    FileUploadTask task = new FileUploadTask();
                    task.execute();

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void Stop() {
        VOALogger.info("SocketFSThread", "Stop", "Stop filesharing...");

        // Cleared first so SendMsg stops forwarding before the threads go away.
        m_bRunning = false;

        if (this.m_RecvSocketThread != null) {
            this.m_RecvSocketThread.Stop();
            this.m_RecvSocketThread = null;
        }

        if (this.m_SendSocketThread != null) {
            this.m_SendSocketThread.Stop();
            this.m_SendSocketThread = null;
        }

        // With the socket now null, Connect must run again before another Start.
        try {
            if (m_Socket != null) {
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_SendRingBuffer = null;
        m_ErrorCount = null;
    }
}
