/*
 * Plays the default ringtone and shows the push title and message in an alert dialog that can
 * appear over the lock screen. Either button, or cancelling the dialog, releases the CPU wake lock
 * and finishes the activity. Only the button labelled ok, and only when the param extra is
 * non-empty, first starts VideoOfficeIntro with that param as its data URI. onDestroy stops the
 * ringtone and removes notification 0.
 */
package com.selvevo.VideoOffice;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videooffice.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class PushAlertDialog extends AppCompatActivity {
    private String title;
    private String msg;
    private String parameter;

    private android.media.Ringtone ringtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // If no ringtone can be obtained, play throws and the exception is printed. ringtone
            // then stays null, which onDestroy checks.
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
            ringtone.play();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        Bundle bundle = this.getIntent().getExtras();
        title = bundle.getString("title");
        msg = bundle.getString("msg");
        parameter = bundle.getString("param");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultMaterialAlertDialog);
        // The positive slot carries the cancel label; it only releases the wake lock and closes.
        builder.setPositiveButton(android.R.string.cancel, (dialog, which) -> {
            PushWakeLock.releaseCpuLock();

            PushAlertDialog.this.finish();
        });
        // The negative slot carries the ok label and forwards a non-empty param to
        // VideoOfficeIntro in a new task.
        builder.setNegativeButton(android.R.string.ok, (dialog, which) -> {
            if ((parameter != null) && (!parameter.isEmpty())) {
                Intent intent = new Intent(PushAlertDialog.this, VideoOfficeIntro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(parameter));
                startActivity(intent);
            }

            PushWakeLock.releaseCpuLock();

            PushAlertDialog.this.finish();
        });
        builder.setTitle(title);
        builder.setMessage(msg);

        AlertDialog alert = builder.create();
        // The back key or a touch outside cancels the dialog and takes the same exit as the cancel
        // button.
        alert.setOnCancelListener(dialog -> {
            alert.dismiss();
            PushWakeLock.releaseCpuLock();
            PushAlertDialog.this.finish();
        });
        alert.show();

        // The flags go on the dialog's own window, which is separate from the activity's window.
        alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Releases the wake lock after the system screen-off timeout, or 15000 ms if unset, even
        // while the dialog is still open.
        int nTime = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);

        // Release the wake lock once the screen-off timeout has elapsed
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                PushWakeLock.releaseCpuLock();
            }
        };

        Timer timer = new Timer();
        timer.schedule( task, nTime );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ringtone != null)
            ringtone.stop();

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(0);
    }
}
