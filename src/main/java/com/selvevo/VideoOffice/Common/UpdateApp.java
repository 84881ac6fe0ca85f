/*
 * Downloads an application package from the URL passed to execute, saves it as update.apk under
 * the storage Download folder, and hands it to the system installer. onPreExecute opens a progress
 * dialog, doInBackground streams the file while updating that dialog, then starts the install
 * activity and asks the main activity to close. Any failure, including a non-200 response, shows a
 * download-failed notice instead, and onPostExecute hides the dialog in either case.
 */
package com.selvevo.VideoOffice.Common;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//
// AsyncTask for Update Application
//
public class UpdateApp extends AsyncTask<String, Void, Void>
{
	/**
	 * Target directory for the package; doInBackground creates it and the installer intent points
	 * at the same path.
	 */
	private String m_strInstallPath = StorageInfo.GetStoragePath() + "Download" + File.separator;
	private boolean m_bErrorExit = true;

	/**
	 * The flag is passed to the failure notice as its third argument.
	 */
	public UpdateApp(boolean bErrorExit)
	{
		m_bErrorExit = bErrorExit;
	}

	@Override
	protected Void doInBackground(String... arg0) {
		// Stays false on a non-200 response or any exception, which is what triggers the failure
		// notice below.
		boolean m_bSuccess = false;
		try {
			URL url = new URL(arg0[0]);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(10000);
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();

			if (c.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// Used as the progress total, so each step reports received bytes against it.
				int nContentLength = c.getContentLength();
				File dirupdate = new File(m_strInstallPath);
				dirupdate.mkdirs();
				File outputfile = new File(dirupdate, "update.apk");
				// Removes an earlier download before the new one is written.
				if(outputfile.exists())
				{
					outputfile.delete();
				}
				FileOutputStream fos = new FileOutputStream(outputfile);
				InputStream is = c.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;
				int nReceived = 0;
				// Reads up to 1024 bytes per pass; after three full reads nReceived is 3072 and
				// the progress is reported as 3072 of the content length.
				while ((len1 = is.read(buffer)) != -1) 
				{
					fos.write(buffer, 0, len1);
					nReceived += len1;
					Global.g_pProgressManager.setProgressValue(nReceived, nContentLength);
				}
				fos.close();
				is.close();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(m_strInstallPath + "update.apk")), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Global.getMainActivity().startActivity(intent);
				Global.g_pProgressManager.hideWaitDialog(false);
				// The close flag is set before the pre-finish message is sent.
				Global.g_bWantClose = true;
				Global.getMainActivity().m_hPreFinish.sendEmptyMessage(0);
				
				m_bSuccess = true;
			}
			c.disconnect();
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}

		if(m_bSuccess == false)
		{
			Global.getMainActivity().showNoticeHandler(R.string.err_msg_alarm, Utility.getString(R.string.err_msg_failed_to_download), m_bErrorExit);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void TaskResult) {
		try
		{
			// Hides the dialog again after either outcome; exceptions here are ignored.
			Global.g_pProgressManager.hideWaitDialog(false);
		}
		catch (Exception e) {
			// Nothing
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Global.g_pProgressManager.showProgressDialog(Utility.getString(R.string.err_msg_program_download_wait), null, null, 0, false);
	}
}
