/*
 * Shows a single-choice list of users for the captain to pick a successor, then starts leaving the
 * meeting with that user's socket handle as the successor data. OpenDialog builds and shows the
 * dialog and keeps the user list and the selected index. Quit reads both and hands the transfer
 * method and the successor to the global main screen's PreFinish. The exit button stays disabled
 * until a row is picked. m_AlertDialog being non-null is what marks the dialog as open, so every
 * way of closing it must clear that field.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Quit dialog of a captain who hands the captaincy on when leaving (TransferHostAuthorityMethod
 * "1"): the captain picks the successor from the list and leaves with a COA naming that user.
 */
public class QuitDialog
{
	private ViewGroup				m_ParentView	= null;
	private AlertDialog				m_AlertDialog	= null;
	private ArrayList<ChannelInfo>	m_ArrUsers		= null;
	/**
	 * -1 means no successor has been picked yet, and Quit refuses to act while it holds this
	 * value.
	 */
	private int						m_nSelected		= -1;

	public QuitDialog(ViewGroup parent)
	{
		m_ParentView = parent;
	}

	public boolean IsOpen()
	{
		return m_AlertDialog != null;
	}

	public void CloseDialog()
	{
		if (m_AlertDialog != null)
		{
			m_AlertDialog.dismiss();
			m_AlertDialog = null;
		}
	}

	public void OpenDialog(ArrayList<ChannelInfo> arrUsers)
	{
		// A second open while one is already shown is ignored. So is an empty or null list, since
		// there would be no one to choose.
		if (m_AlertDialog != null || arrUsers == null || arrUsers.isEmpty())	return;

		m_ArrUsers = arrUsers;
		// Reset so a choice from an earlier opening cannot carry over.
		m_nSelected = -1;
		String[] arrNames = new String[arrUsers.size()];
		for (int i = 0; i < arrNames.length; i++)
			arrNames[i] = arrUsers.get(i).m_strName;

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(m_ParentView.getContext(), R.style.DefaultMaterialAlertDialog));
		builder.setTitle(Utility.getString(R.string.menu_give_captain));
		// A checked index of -1 means no row starts selected. The first tap enables the exit
		// button.
		builder.setSingleChoiceItems(arrNames, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_nSelected = which;
				// This listener only fires after show(), so m_AlertDialog is already assigned
				// here.
				m_AlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
		});
		builder.setPositiveButton(Utility.getString(R.string.exit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Quit();
			}
		});
		builder.setNegativeButton(Utility.getString(R.string.MLMSG_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				CloseDialog();
			}
		});

		m_AlertDialog = builder.create();
		// Back or an outside touch cancels the dialog without going through CloseDialog, so the
		// reference is cleared here to let IsOpen report false and allow another open.
		m_AlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				m_AlertDialog = null;
			}
		});
		m_AlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Volume keys are always consumed, so they never reach the dialog. Only the
				// key-down half is forwarded, and only when the audio manager exists.
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
						Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
					return true;
				}
				return false;
			}
		});
		m_AlertDialog.setVolumeControlStream(Global.g_nOutputStreamType);
		// getButton only returns the button once the dialog is shown, which is why the disabling
		// comes after show().
		m_AlertDialog.show();
		// Leaving needs a successor.
		m_AlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	private void Quit()
	{
		// Without a valid selection nothing happens, and the dialog stays open.
		if (m_ArrUsers == null || m_nSelected < 0 || m_nSelected >= m_ArrUsers.size())	return;

		// Both values are read into finals before the dialog closes, because the delayed runnable
		// below needs them. The successor is the chosen user's m_nTextSockH in decimal.
		final String strMethod = Global.g_pStartupParam.transferHostAuthorityMethod;
		final String strSuccessor = Integer.toString(m_ArrUsers.get(m_nSelected).m_nTextSockH);
		CloseDialog();
		// With no main screen there is nothing to leave, though the dialog has already been
		// closed.
		if (Global.g_pVOMain == null)	return;

		// Media sharing is stopped before the leave starts, in both the lobby and the plain path.
		if (Global.g_pMediaPlayer != null)
			Global.g_pMediaPlayer.StopMediaShare();

		if (StartupParam.m_bUseLobbyMode)
		{
			// As the plain quit: the spinner gets 100 ms to draw before the teardown.
			if (Global.g_pCircleProgressDialog != null)
				Global.g_pCircleProgressDialog.Show();
			m_ParentView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The main screen is checked again because it may be gone by the time the 100
					// ms delay ends.
					if (Global.g_pVOMain != null)
						Global.g_pVOMain.PreFinish(strMethod, strSuccessor);
				}
			}, 100);
		}
		else
			Global.g_pVOMain.PreFinish(strMethod, strSuccessor);
	}
}
