/*
 * Gives every app screen a shared base for reporting to the user and for leaving. Notices, toasts
 * and the network-lost prompt can be raised from any thread and always end up on the main thread.
 * A notice's OK button, the auto-hide timer and the m_hPreFinish handler all lead into PreFinish,
 * which subclasses override to run their teardown. Picking a whiteboard image is a three-step
 * sequence: getTempImageFile remembers a target path, copyUriToFile fills it, and doFinalProcess
 * rewrites it in place through doImageResizeProcess. getInstance tracks whichever activity was
 * created or resumed last.
 */
package com.selvevo.VideoOffice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.videooffice.standard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Base of the app's activities: the current-instance lookup, notices and toasts that any thread
 * may raise, the leave-screen hooks, locale switching and the picked-image pipeline that turns a
 * gallery or file pick into a whiteboard page (JPEG in the temp directory).
 */
public class VideoOfficeActivity extends AppCompatActivity
{
	private static final String TAG = "VideoOfficeActivity";

	/**
	 * Request codes for startActivityForResult. Within this class only REQ_CODE_PICK_GALLERY is
	 * sent, by showGallery.
	 */
	public static final int REQ_CODE_PICK_GALLERY		= 1001;
	public static final int REQ_CODE_PICK_VIDEO			= 1002;
	public static final int REQ_CODE_PICK_FILE_VIDEO	= 1003;
	public static final int REQ_CODE_PICK_FILE			= 1004;
	public static final int REQ_CODE_PICK_FILE_SHARE	= 1005;
	public static final int REQ_CODE_PICK_SCREENRECORD	= 1006;
	public static final int REQ_CODE_PICK_MYDESKTOPSHARE= 1007;

	/**
	 * Set in onCreate and onResume. onDestroy clears it only while it still points at the activity
	 * being destroyed.
	 */
	private static VideoOfficeActivity m_Instance = null;

	/**
	 * Carries the posted notices and auto-hide timers. onDestroy removes everything pending on it,
	 * so none of them can run after the activity is gone.
	 */
	private final Handler	m_hMain			= new Handler(Looper.getMainLooper());
	/**
	 * Only the notice created last is tracked, and dismissNotice closes only that one.
	 */
	private AlertDialog		m_NoticeDialog	= null;
	/**
	 * Set by getTempImageFile and consumed by doFinalProcess. It is null after a failed lookup.
	 */
	private File			m_TempImageFile	= null;

	/** The activity created or resumed last, or null once it is destroyed. */
	public static VideoOfficeActivity getInstance()
	{
		return m_Instance;
	}

	public Handler m_hPreFinish = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Any message runs PreFinish. PreFinish itself removes further what-0 messages, so a
			// second queued request does not repeat the teardown.
			PreFinish();
			return true;
		}
	});

	/** arg1: title string id, arg2: message string id; OK leaves the screen. */
	public Handler m_hShowNoticeFinish = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// arg2 is a string resource id, resolved here on the main thread.
			showNotice(msg.arg1, Utility.getString(VideoOfficeActivity.this, msg.arg2), true);
			return true;
		}
	});

	/** arg1: title string id, obj: message; what HANDLER_MSG_ALERT_NOTICE_EXIT also leaves the screen. */
	public Handler m_hShowNoticeStringMsg = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			showNotice(msg.arg1, (String) msg.obj, msg.what == VONetManager.HANDLER_MSG_ALERT_NOTICE_EXIT);
			return true;
		}
	});

	/**
	 * The session is lost: opens the restart prompt with the launch parameters, so a restart joins
	 * the same meeting, and closes this screen. The process is kept so the prompt survives.
	 */
	public Handler m_hShowNetworkCrashRestartDialog = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Once the activity is finishing, the prompt is not opened again.
			if(isFinishing())
				return true;

			VOALogger.error(TAG, "ShowNetworkCrashRestartDialog", "Network disconnected, asking for restart");
			// The launch data kept in the startup parameters comes first. The intent's own data is
			// used only when that is missing.
			Uri uriParams = (Global.g_pStartupParam != null) ? Global.g_pStartupParam.launchData : null;
			if(uriParams == null && getIntent() != null)
				uriParams = getIntent().getData();

			Intent intent = new Intent(VideoOfficeActivity.this, NetworkDisconnectRestartPromtDialog.class);
			if(uriParams != null)
				intent.putExtra("Parameters", uriParams.toString());

			// Both flags are set before PreFinish runs, so the teardown it starts can read them.
			Global.g_bWantClose		= true;
			Global.g_bSystemExit	= false;
			try {
				startActivity(intent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			PreFinish();
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned in both onCreate and onResume so that getInstance follows the activity now in
		// front.
		m_Instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		m_Instance = this;
		super.onResume();
	}

	/** The volume keys set the app's own playback volume, as its dialogs' key listeners do. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The key is consumed only when the audio manager exists. Otherwise the default handling
		// applies.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && Global.g_pAudioDeviceManager != null) {
			Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// The notice is dismissed first, then pending posts are dropped: queued notices, auto-hide
		// timers and queued PreFinish calls.
		dismissNotice();
		m_hMain.removeCallbacksAndMessages(null);
		m_hPreFinish.removeMessages(0);
		// A newer activity may already have claimed m_Instance in its onCreate or onResume before
		// this onDestroy runs. Clearing it unconditionally would lose that newer activity.
		if(m_Instance == this)
			m_Instance = null;
		super.onDestroy();
	}

	/**
	 * Shared start of leaving the screen: drops a PreFinish still queued on m_hPreFinish and the
	 * open notice, so neither runs the teardown a second time. Subclasses finish themselves (in
	 * lobby mode VideoOfficeMain returns to the lobby instead), so this must not call finish().
	 */
	public void PreFinish()
	{
		m_hPreFinish.removeMessages(0);
		dismissNotice();
	}

	/** Same as PreFinish(); the reason and data are for the COA that VideoOfficeMain sends. */
	public void PreFinish(String strCOAReason, String strExtData)
	{
		VOALogger.info(TAG, "PreFinish", String.format("COA reason: %s, data: %s", strCOAReason, strExtData));
		m_hPreFinish.removeMessages(0);
		dismissNotice();
	}

	private void dismissNotice()
	{
		// Dismissing can throw once the window is gone. The error is swallowed, and the reference
		// is cleared either way.
		try {
			if(m_NoticeDialog != null && m_NoticeDialog.isShowing())
				m_NoticeDialog.dismiss();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		m_NoticeDialog = null;
	}

	/** nKind is one of Define.TOAST_KIND_*, which sets the colour; bLong shows it longer. */
	public void toastMsg(final String strMsg, final int nKind, final boolean bLong)
	{
		// A null message is dropped. Otherwise the toast is built on the UI thread, so any thread
		// may call this.
		if(strMsg == null)
			return;

		runOnUiThread(new Runnable() {
			public void run() {
				int nColor;
				switch(nKind) {
					case Define.TOAST_KIND_WARNING:	nColor = 0xE0FF6D00; break;
					case Define.TOAST_KIND_ERROR:	nColor = 0xE0D32F2F; break;
					case Define.TOAST_KIND_CHAT:	nColor = 0xE01565C0; break;
					default:						nColor = 0xE0323232; break;
				}

				// The padding works out to 10 dp top and bottom and 20 dp left and right.
				int nPadding = Utility.dipToPixels(VideoOfficeActivity.this, 10);
				TextView Text = new TextView(VideoOfficeActivity.this);
				Text.setText(strMsg);
				Text.setTextColor(Color.WHITE);
				Text.setBackgroundColor(nColor);
				Text.setPadding(nPadding * 2, nPadding, nPadding * 2, nPadding);

				// The toast uses the application context rather than this activity.
				Toast Msg = new Toast(getApplicationContext());
				Msg.setView(Text);
				Msg.setDuration(bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				Msg.show();
			}
		});
	}

	public void toastMsgInformation(String strMsg)
	{
		toastMsg(strMsg, Define.TOAST_KIND_INFORMATION, false);
	}

	/** Shows a notice with OK; with bFinish, OK leaves the screen through PreFinish(). Any thread. */
	public void showNotice(final int nTitleID, final String strMsg, final boolean bFinish)
	{
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise. showNoticeHandler below always posts.
		runOnUiThread(new Runnable() {
			public void run() {
				createNotice(nTitleID, strMsg, bFinish, false);
			}
		});
	}

	/** Like showNotice, but always posted to the main thread's queue (for worker threads). */
	public void showNoticeHandler(final int nTitleID, final String strMsg, final boolean bFinish)
	{
		m_hMain.post(new Runnable() {
			public void run() {
				createNotice(nTitleID, strMsg, bFinish, false);
			}
		});
	}

	/** Shows a notice that closes itself after nMillis, then leaves the screen if bFinish. */
	public void showNoticeAutoHide(final int nTitleID, final String strMsg, final boolean bFinish, final int nMillis)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog Notice = createNotice(nTitleID, strMsg, bFinish, false);
				// createNotice returns null when the activity is finishing or building the dialog
				// failed. In that case no timer is set.
				if(Notice == null)
					return;

				// The timer goes through m_hMain so that onDestroy can remove it before it fires.
				m_hMain.postDelayed(new Runnable() {
					public void run() {
						// Already closed by OK, which has done the PreFinish itself.
						if(!Notice.isShowing())
							return;
						Notice.dismiss();
						if(bFinish)
							PreFinish();
					}
				}, nMillis);
			}
		});
	}

	/** Yes/No question; with bFinish, Yes leaves the screen and No keeps it. */
	public void showNoticeSelect(final int nTitleID, final String strMsg, final boolean bFinish)
	{
		runOnUiThread(new Runnable() {
			public void run() {
				createNotice(nTitleID, strMsg, bFinish, true);
			}
		});
	}

	private AlertDialog createNotice(int nTitleID, String strMsg, final boolean bFinish, boolean bSelect)
	{
		// No dialog is built for a finishing activity, and the caller gets null.
		if(isFinishing())
			return null;

		try {
			AlertDialog.Builder Builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DefaultMaterialAlertDialog));
			// A title id of 0 means the notice has no title.
			if(nTitleID != 0)
				Builder.setTitle(Utility.getString(this, nTitleID));
			Builder.setMessage(strMsg);
			// A notice that ends the screen can only be closed with its button.
			Builder.setCancelable(!bFinish);

			DialogInterface.OnClickListener OnOK = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK or Yes first closes the dialog, then leaves the screen only when bFinish
					// is set.
					dialog.dismiss();
					if(bFinish)
						PreFinish();
				}
			};

			if(bSelect) {
				Builder.setPositiveButton(Utility.getString(this, R.string.select_yes), OnOK);
				Builder.setNegativeButton(Utility.getString(this, R.string.select_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			else
				Builder.setPositiveButton(Utility.getString(this, R.string.MLMSG_OK), OnOK);

			// Builder.show() both creates and shows the dialog. The reference replaces any earlier
			// notice, so PreFinish closes only the newest one.
			m_NoticeDialog = Builder.show();
			return m_NoticeDialog;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Switches the app's locale. g_strDispLanguage becomes the language code, with the country
	 * added for Chinese only ("zhTW"), as VideoOfficeMain.ChangeLocale compares it.
	 */
	public void SetLocale(String strLanguage, String strCountry)
	{
		// A null language leaves the locale unchanged. A null country is treated as no country.
		if(strLanguage == null)
			return;
		if(strCountry == null)
			strCountry = "";

		// For example, ("zh", "TW") gives the locale zh_TW, while ("en", "") gives a language-only
		// en.
		Locale NewLocale = strCountry.isEmpty() ? new Locale(strLanguage) : new Locale(strLanguage, strCountry);
		Locale.setDefault(NewLocale);

		// Both the activity's and the application's resources are updated, so strings loaded
		// through either context follow the new locale.
		for(Resources Res : new Resources[] { getResources(), getApplicationContext().getResources() }) {
			Configuration Config = new Configuration(Res.getConfiguration());
			Config.setLocale(NewLocale);
			Res.updateConfiguration(Config, Res.getDisplayMetrics());
		}

		// ("zh","TW") yields "zhTW", ("en","US") yields "en", and ("ZH","tw") yields "ZHtw"
		// because the case is kept as given.
		Global.g_strDispLanguage = strLanguage.equalsIgnoreCase("zh") ? strLanguage + strCountry : strLanguage;
		VOALogger.info(TAG, "SetLocale", String.format("Locale: %s (%s)", NewLocale, Global.g_strDispLanguage));
	}

	/** True when the device shows an on-screen navigation bar (same test as VideoOfficeIntro). */
	public boolean isHasNavBar(Activity activity)
	{
		Resources Res = activity.getResources();
		// The system's own boolean resource is looked up by name. When it exists, its value
		// decides the result.
		int nID = Res.getIdentifier("config_showNavigationBar", "bool", "android");
		if(nID > 0)
			return Res.getBoolean(nID);

		// As a fallback, a device with neither a hardware menu key nor a back key is taken to show
		// a navigation bar.
		return !ViewConfiguration.get(activity).hasPermanentMenuKey()
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	/** Opens the image picker; the result comes back under REQ_CODE_PICK_GALLERY. */
	public void showGallery()
	{
		// Keeps capture and audio running while the picker covers this activity.
		Global.g_bOpenOtherActivity = true;
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_CODE_PICK_GALLERY);
		}
		catch (ActivityNotFoundException e) {
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, REQ_CODE_PICK_GALLERY);
			}
			catch (ActivityNotFoundException e2) {
				// The flag is reset because no other activity will open. The user then gets an
				// error toast.
				Global.g_bOpenOtherActivity = false;
				toastMsg(Utility.getString(this, R.string.err_msg_failed_to_get_imagefile), Define.TOAST_KIND_ERROR, false);
				return;
			}
		}
		// Both transition animations are turned off for the picker.
		overridePendingTransition(0, 0);
	}

	/**
	 * Returns the temp-directory file a picked image is copied to, named strName or else after the
	 * picked document. doFinalProcess() works on the file returned last. Null on failure.
	 */
	public File getTempImageFile(Uri uri, String strName)
	{
		// Cleared first, so a failed call leaves doFinalProcess with no file rather than a stale
		// one.
		m_TempImageFile = null;
		if(uri == null)
			return null;

		try {
			if(strName == null || strName.isEmpty()) {
				// When no name is given, the provider's display name from the first row is used.
				// If that is missing, the URI's last path segment is used instead.
				Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
				if(cursor != null) {
					if(cursor.moveToFirst())
						strName = cursor.getString(0);
					cursor.close();
				}
				if(strName == null || strName.isEmpty())
					strName = uri.getLastPathSegment();
			}

			// Only the last path element is kept, so a name can not point outside the directory.
			strName = (strName == null) ? "" : new File(strName).getName();
			// A name that ends up empty becomes image_<current millis>.
			if(strName.isEmpty())
				strName = String.format(Locale.US, "image_%d", System.currentTimeMillis());
			// Only the presence of a dot is checked: "photo" becomes "photo.jpg", while "a.b.png"
			// stays as it is.
			if(strName.indexOf('.') < 0)
				strName += ".jpg";

			File Dir = new File(StorageInfo.GetTempDirectory(true));
			// If the temp path is not an existing directory, the result is null.
			if(!Dir.isDirectory())
				return null;

			// Only the path is built here. The file itself is created later by copyUriToFile.
			m_TempImageFile = new File(Dir, strName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return m_TempImageFile;
	}

	public boolean copyUriToFile(Uri uri, File TargetFile)
	{
		if(uri == null || TargetFile == null)
			return false;

		InputStream Input = null;
		OutputStream Output = null;
		try {
			// A null stream from the resolver counts as failure, and no file is created in that
			// case.
			Input = getContentResolver().openInputStream(uri);
			if(Input == null)
				return false;

			// Opened without append, so an existing file of the same name is overwritten.
			Output = new FileOutputStream(TargetFile, false);
			byte[] btBuffer = new byte[16 * 1024];
			int nRead;
			// The copy runs in 16 KiB chunks until read stops returning a positive count.
			while((nRead = Input.read(btBuffer)) > 0)
				Output.write(btBuffer, 0, nRead);
			// The finally block still runs after this return, closing both streams.
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			// The error toast goes through toastMsg, which posts to the UI thread, so the copy may
			// run on a worker thread.
			toastMsg(Utility.getString(this, R.string.err_msg_failed_to_get_imagefile), Define.TOAST_KIND_ERROR, false);
			return false;
		}
		finally {
			try { if(Input != null) Input.close(); } catch (Exception e) { }
			try { if(Output != null) Output.close(); } catch (Exception e) { }
		}
	}

	/** Last step for the file from getTempImageFile: turns it, in place, into an upload-ready page. */
	public boolean doFinalProcess()
	{
		// Requires an earlier getTempImageFile call whose file was actually created, normally by
		// copyUriToFile.
		if(m_TempImageFile == null || !m_TempImageFile.exists())
			return false;

		// The source and target share a name and both sit in the temp directory, so the page
		// replaces the copied file.
		if(doImageResizeProcess(m_TempImageFile, m_TempImageFile.getName()))
			return true;

		toastMsg(Utility.getString(this, R.string.err_msg_failed_to_get_imagefile), Define.TOAST_KIND_ERROR, false);
		return false;
	}

	/**
	 * Writes SrcFile as the JPEG page <temp dir>/strFileName: upright per its EXIF orientation and
	 * shrunk to fit the whiteboard page size. SrcFile may be that same file.
	 */
	public boolean doImageResizeProcess(File SrcFile, String strFileName)
	{
		if(SrcFile == null || strFileName == null)
			return false;

		try {
			String strSrcPath = SrcFile.getAbsolutePath();
			int nMaxWidth	= (int) StartupParam.WHITEBOARD_WIDTH;
			int nMaxHeight	= (int) StartupParam.WHITEBOARD_HEIGHT;

			int nAngle = 0;
			// When EXIF cannot be read, the angle stays 0. Orientations other than the three
			// rotations, such as mirrored ones, also leave it at 0.
			try {
				switch(new ExifInterface(strSrcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
					case ExifInterface.ORIENTATION_ROTATE_90:	nAngle = 90; break;
					case ExifInterface.ORIENTATION_ROTATE_180:	nAngle = 180; break;
					case ExifInterface.ORIENTATION_ROTATE_270:	nAngle = 270; break;
				}
			}
			catch (Exception e) { }

			BitmapFactory.Options Options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels.
			Options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(strSrcPath, Options);
			// A file that does not decode as an image yields false here.
			if(Options.outWidth <= 0 || Options.outHeight <= 0)
				return false;

			// For 90 and 270 degrees, width and height are swapped so the sampling test below
			// works on the upright size.
			int nWidth	= (nAngle % 180 == 0) ? Options.outWidth : Options.outHeight;
			int nHeight	= (nAngle % 180 == 0) ? Options.outHeight : Options.outWidth;

			// Decode at the largest power-of-two reduction that still covers the page size.
			Options.inJustDecodeBounds = false;
			Options.inSampleSize = 1;
			// With a 1000x750 limit and a 4000x3000 photo, the divisor goes 1 to 2 (2000x1500) and
			// then to 4 (1000x750). It stops there because 500 < 1000, so the photo is decoded at
			// 1000x750.
			while(nWidth / (Options.inSampleSize * 2) >= nMaxWidth && nHeight / (Options.inSampleSize * 2) >= nMaxHeight)
				Options.inSampleSize *= 2;

			Bitmap Image = BitmapFactory.decodeFile(strSrcPath, Options);
			if(Image == null)
				return false;
			if(nAngle != 0)
				Image = Utility.imgRotate(Image, nAngle);

			// One factor fits both sides, which keeps the aspect ratio. For example, 2000x1500
			// against 1000x750 gives min(0.5, 0.5) = 0.5. Images are only ever shrunk, never
			// enlarged.
			float fScale = Math.min((float) nMaxWidth / Image.getWidth(), (float) nMaxHeight / Image.getHeight());
			if(fScale < 1.0f) {
				// Math.max(1, ...) keeps each side at least one pixel for very thin images.
				Bitmap Scaled = Bitmap.createScaledBitmap(Image, Math.max(1, Math.round(Image.getWidth() * fScale)),
						Math.max(1, Math.round(Image.getHeight() * fScale)), true);
				// createScaledBitmap may hand back the same bitmap, so the old one is recycled
				// only when it differs.
				if(Scaled != Image)
					Image.recycle();
				Image = Scaled;
			}

			File Dir = new File(StorageInfo.GetTempDirectory(true));
			// The whole image is in memory before this stream truncates the target, which is why
			// SrcFile may be the output file. getName() keeps the output inside the temp
			// directory.
			FileOutputStream Output = new FileOutputStream(new File(Dir, new File(strFileName).getName()), false);
			boolean bResult = Image.compress(Bitmap.CompressFormat.JPEG, 90, Output);
			Output.close();
			Image.recycle();

			VOALogger.info(TAG, "doImageResizeProcess", String.format("%s -> %s (%b)", strSrcPath, strFileName, bResult));
			return bResult;
		}
		catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
}
