/*
 * Shows a full-screen incoming-call alert over the lock screen. It plays a looping sound at full
 * music volume and vibrates on a 60-second schedule until the user answers, declines or 30 seconds
 * pass. onCreate starts the sound, vibration, animations and the 30-second m_hTimeOut message.
 * Every exit path stops the vibration timer and the sound, cancels the pending message, calls
 * PushWakeLock.releaseCpuLock and finishes. Answering forwards the intent's param extra as the
 * data URI of PermissionCheckActivity. The activity keeps itself in Global.g_pPushAlertActivity
 * for its lifetime and clears that reference in onDestroy.
 */
package com.selvevo.VideoOffice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videooffice.standard.R;

import java.util.Timer;
import java.util.TimerTask;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class PushAlertActivity extends AppCompatActivity {

    private String m_strTitle;
    private String m_strMessage;
    /**
     * Raw param extra; when non-null, the answer button parses it as a URI and passes it on.
     */
    private String m_strParameter;

    private TextView m_txtTitle;
    private TextView m_txtMessage;

    private Button m_btnCall;
    private Button m_btnCallEnd;

    private PulsatorLayout m_layoutCall;
    private PulsatorLayout m_layoutCallEnd;

    private AnimationDrawable m_AnimationDrawable;
    
    /**
     * Started in onCreate; every exit path stops it and sets it to null, so later cleanup paths
     * skip it.
     */
    private MediaPlayer m_Ringtone;
    private CountDownTimer m_CountDownTimer;
    
    /**
     * Decline path shared by the back key and the end-call button. It removes the pending
     * 30-second message so m_hTimeOut cannot call finish a second time after this one.
     */
    private void declineProcess() {
        stopVibration();
        if (m_Ringtone != null) {
            m_Ringtone.stop();
            m_Ringtone = null;
        }

        if (m_hTimeOut.hasMessages(0))
            m_hTimeOut.removeMessages(0);

        PushWakeLock.releaseCpuLock();

        finish();
    }

    /**
     * Auto-dismiss when there is no answer: the message sent at the end of onCreate arrives here
     * after 30 s and does the same teardown as declineProcess, minus removing itself. The
     * Handler(Callback) constructor binds it to the looper of the thread that constructs the
     * activity, so the callback runs on that thread.
     */
    public Handler m_hTimeOut = new Handler(msg -> {
        stopVibration();
        if (m_Ringtone != null) {
            m_Ringtone.stop();
            m_Ringtone = null;
        }
        PushWakeLock.releaseCpuLock();

        finish();
        return true;
    });

    private int m_nTime = 0;
    /**
     * Drives vibration from a 60 s CountDownTimer that ticks every second. Each tick turns the
     * remaining milliseconds into whole seconds and vibrates for 1 s when that value is in the
     * list. For example, 55 700 ms left gives 55, a listed value, so the device vibrates. Because
     * m_hTimeOut cancels this timer after 30 s, in practice only the entries from 58 down to about
     * 31 are reached.
     */
    private void startVibration() {
        m_nTime = (int)System.currentTimeMillis();
        m_CountDownTimer = new CountDownTimer(60*1000, 1000) {
            public void onTick(long millisUntilFinished) {
                m_nTime = (int)(millisUntilFinished / 1000);
                // Remaining seconds at which the device vibrates (every three seconds)
                int Array[] = {58, 55, 52, 49, 46, 43, 40, 37, 34, 31, 28, 25, 22, 19, 16, 13, 10, 7, 4, 1};

                for(int i=0; i<Array.length; i++) {
                    if (m_nTime == Array[i]) {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(1000);
                    }
                }
            }

            public void onFinish() { }
        }.start();
    }

    /**
     * Cancelling also nulls the timer, so a repeated call from another exit path does nothing.
     */
    private void stopVibration() {
        if (m_CountDownTimer != null) {
            m_CountDownTimer.cancel();
            m_CountDownTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        declineProcess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Global.Init runs before super.onCreate, and onDestroy clears the static reference again.
        Global.Init();
        Global.g_pPushAlertActivity = this;
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_push_call);

        m_txtTitle = this.findViewById(R.id.text_title);
        m_txtMessage = this.findViewById(R.id.text_message);

        m_btnCallEnd = this.findViewById(R.id.btn_call_end);
        m_btnCall = this.findViewById(R.id.btn_call);
        
        m_layoutCallEnd = this.findViewById(R.id.pulsator_btn_call_end);
        if (m_layoutCallEnd != null)
            m_layoutCallEnd.start();

        m_layoutCall = this.findViewById(R.id.pulsator_btn_call);
        if (m_layoutCall != null)
            m_layoutCall.start();

        // If the background is not an AnimationDrawable, the cast throws and the exception is only
        // printed. m_AnimationDrawable then stays null, which onDestroy checks.
        try {
            RelativeLayout layout = this.findViewById(R.id.layout_background);
            m_AnimationDrawable = (AnimationDrawable) layout.getBackground();
            m_AnimationDrawable.setEnterFadeDuration(2000);
            m_AnimationDrawable.setExitFadeDuration(4000);
            m_AnimationDrawable.start();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Raises the music stream to its maximum and routes the volume keys to it, so the ring
            // is loud whatever the previous setting was.
            AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null) {
                this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            Uri mp3Url = Uri.parse("android.resource://" + getPackageName() + "/2131689477");
            // MediaPlayer.create returns null when the resource cannot be opened. The resulting
            // exception skips the rest of this block, so vibration does not start either.
            m_Ringtone = MediaPlayer.create(getApplicationContext(), mp3Url);
            m_Ringtone.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_Ringtone.setLooping(true);
            m_Ringtone.start();

            startVibration();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // With no extras, the layout's default title and message stay. An empty title falls back
        // to program_name, while an empty message leaves the default text.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            m_strTitle = bundle.getString("title");
            if (m_strTitle == null || m_strTitle.isEmpty())
                m_txtTitle.setText(R.string.program_name);
            else
                m_txtTitle.setText(m_strTitle);

            m_strMessage = bundle.getString("msg");
            if ((m_strMessage != null) && (!m_strMessage.isEmpty()))
                m_txtMessage.setText(m_strMessage);

            m_strParameter = bundle.getString("param");
        }

        // These flags let the alert show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The system screen-off timeout, or 15000 ms if the setting is absent, decides when the
        // background timer releases the CPU lock, whether or not the user has answered.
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

        m_btnCallEnd.setOnClickListener(v -> declineProcess());
        // Answer path: stops the ringing as declineProcess does, then opens
        // PermissionCheckActivity in a new task, with the param URI as data and no transition
        // animation.
        m_btnCall.setOnClickListener(v -> {
            stopVibration();
            if (m_Ringtone != null) {
                m_Ringtone.stop();
                m_Ringtone = null;
            }

            if (m_hTimeOut.hasMessages(0))
                m_hTimeOut.removeMessages(0);

            Intent intent = new Intent(PushAlertActivity.this, PermissionCheckActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (m_strParameter != null)
                intent.setData(Uri.parse(m_strParameter));
            startActivity(intent);
            overridePendingTransition(0, 0);

            PushWakeLock.releaseCpuLock();

            finish();
        });

        // Arms the 30-second auto-dismiss; message code 0 matches the removeMessages(0) calls on
        // the other exit paths.
        m_hTimeOut.sendEmptyMessageDelayed(0, 30000);
    }

    @Override
    protected void onDestroy() {
        // Repeats the stops so that an activity destroyed without passing through an exit path
        // still silences the sound and vibration.
        super.onDestroy();
        
        if (m_hTimeOut.hasMessages(0))
            m_hTimeOut.removeMessages(0);

        if (m_AnimationDrawable != null)
            m_AnimationDrawable.stop();

        if (m_layoutCallEnd != null)
            m_layoutCallEnd.stop();

        if (m_layoutCall != null)
            m_layoutCall.stop();

        stopVibration();
        if (m_Ringtone != null) {
            m_Ringtone.stop();
            m_Ringtone = null;
        }

        // Removes the notification posted with id 0 together with the alert.
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(0);

        Global.g_pPushAlertActivity = null;
    }
}
