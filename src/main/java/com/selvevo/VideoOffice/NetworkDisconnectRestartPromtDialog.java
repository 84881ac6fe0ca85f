/*
 * Asks the user, through a yes/no alert dialog themed with a ContextThemeWrapper, whether to
 * restart. Yes launches VideoOfficeIntro as a new task, passing the optional "Parameters" string
 * extra as the intent's data URI. Both buttons finish this activity.
 */
package com.selvevo.VideoOffice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videooffice.standard.R;

public final class NetworkDisconnectRestartPromtDialog extends AppCompatActivity
{
	private String	m_strParameters	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this comes ahead of
		// building the dialog.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_strParameters = getIntent().getStringExtra("Parameters");

		ContextThemeWrapper cmw = new ContextThemeWrapper(this, R.style.DefaultMaterialAlertDialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(cmw);

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent intent = new Intent(NetworkDisconnectRestartPromtDialog.this, VideoOfficeIntro.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The null guard means Uri.parse is never handed a missing extra; without the
				// extra the intent simply carries no data.
				if (m_strParameters != null) intent.setData(Uri.parse(m_strParameters));
				startActivity(intent);

				// Finishing after startActivity keeps this prompt activity from remaining behind
				// the restarted screen.
				finish();
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				finish();
			}
		});

		builder.setTitle(R.string.crash_dialog_title);
		builder.setMessage(getText(R.string.crash_dialog_prompt_reconnect_restart));
		builder.show();
	}

}
