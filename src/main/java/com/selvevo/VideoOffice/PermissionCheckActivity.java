/*
 * Checks storage, camera and microphone permissions at startup and forwards to the next screen
 * only once all three are held. onCreate calls checkPermission; if nothing needs requesting, it
 * forwards at once through PreFinish. Otherwise the system's answer arrives in
 * onRequestPermissionsResult, which updates three per-permission flags and then either forwards or
 * requests again. After the third refused round, it shows an error notice instead. PreFinish
 * chooses the target screen from the incoming intent's data URI and the easy-login settings, then
 * finishes this activity.
 */
package com.selvevo.VideoOffice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.EasyLogin.EasyLoginActivity;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class PermissionCheckActivity extends VideoOfficeActivity {

    /**
     * Gates navigation in PreFinish; it is set true only when no request was needed or all three
     * permission flags are true.
     */
    private boolean m_bHavePermission = false;
    /**
     * The three flags start true and checkPermission only clears them, so a permission that is
     * already granted never blocks forwarding.
     */
    private boolean m_bHavePermissionStorage = true;
    private boolean m_bHavePermissionCamera = true;
    private boolean m_bHavePermissionMic = true;
    /**
     * Counts refused rounds; the retry branch compares it against 2.
     */
    private byte    m_nPermissionRetryCount = 0;

	/**
	 * @brief Requests the storage, camera and microphone permissions that are not granted yet.
	 * @return true if a permission request was issued.
	 */
    @SuppressLint("NewApi")
	private boolean checkPermission()
	{
		boolean bRet = false;
		// Runtime permissions only exist from API 23. Below that, the method returns false and
		// onCreate treats everything as granted.
		if (Build.VERSION.SDK_INT >= 23) {

            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // A rationale toast appears only when the system reports that an explanation
                // should be shown before asking again.
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    toastMsg(getString(R.string.check_permission_external_memory), 3, false);
                }

                m_bHavePermissionStorage = false;
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    toastMsg(getString(R.string.check_permission_camera), 3, false);
                }

                m_bHavePermissionCamera = false;
                permissions.add(Manifest.permission.CAMERA);
            }

            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                    toastMsg(getString(R.string.check_permission_mic), 3, false);
                }

                m_bHavePermissionMic = false;
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if( permissions.size() > 0 ) {
                String[] request_permissions = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    request_permissions[i] = permissions.get(i);
                }

                // Request code 100 must match the check in onRequestPermissionsResult, or the
                // per-permission flags there are never updated.
                requestPermissions(request_permissions, 100);
                bRet = true;
            }
        }
		return bRet;
	}

    @Override
    public void PreFinish()
    {
        // When m_bHavePermission is false, PreFinish starts nothing and only finishes this
        // activity.
        if (m_bHavePermission) {
            Intent newIntent;
            Uri uri = getIntent().getData();
            String strGoodbyToMessage = "";
            if (uri != null)
                strGoodbyToMessage = uri.toString();

            // Example: with easy-login mode on and no URI, the target is VideoOfficeMain if
            // Global.g_bIsMainRunning is set, otherwise EasyLoginActivity. Any non-empty URI
            // always leads to VideoOfficeMain, with the URI re-parsed from its string and attached
            // as data.
            if (StartupParam.m_bUseEasyLoginMode && strGoodbyToMessage.isEmpty()) {
                if (Global.g_bIsMainRunning)
                    newIntent = new Intent(this, VideoOfficeMain.class);
                else
                    newIntent = new Intent(this, EasyLoginActivity.class);
            } else {
                newIntent = new Intent(this, VideoOfficeMain.class);
                if (!strGoodbyToMessage.isEmpty())
                    newIntent.setData(Uri.parse(strGoodbyToMessage));
            }
            startActivity(newIntent);
            // Passing zero for both animations removes the transition, so the hand-off from this
            // screen is not animated.
            overridePendingTransition(0, 0);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);

        setContentView(R.layout.activity_permission_check);

        // A true result means a request is pending, so forwarding waits for
        // onRequestPermissionsResult.
        if (checkPermission() == false) { // 권한 처리 끝남.
            m_bHavePermission = true;
            PreFinish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
        // An empty grantResults array skips the flag updates but still falls through to the check
        // below, so it counts as a refused round if any flag is false.
        if( grantResults.length > 0 ) {
            if( requestCode == 100 ) {
                for( int i = 0 ; i < grantResults.length ; ++i ) {
                    // Results are matched by permission name rather than position, because the
                    // request array holds only the permissions that were missing.
                    if( permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            m_bHavePermissionStorage = true;
                        } else {
                            m_bHavePermissionStorage = false;
                        }
                    }
                    if( permissions[i].equals(Manifest.permission.CAMERA) ) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            m_bHavePermissionCamera = true;
                        } else {
                            m_bHavePermissionCamera = false;
                        }
                    }
                    if( permissions[i].equals(Manifest.permission.RECORD_AUDIO) ) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            m_bHavePermissionMic = true;
                        } else {
                            m_bHavePermissionMic = false;
                        }
                    }
                }
            }
        }

        if( m_bHavePermissionStorage && m_bHavePermissionCamera && m_bHavePermissionMic ) {
            m_bHavePermission = true;
            PreFinish();
        } else {
            ++m_nPermissionRetryCount;
            // Trace: the first refusal makes the count 1 and the second makes it 2, and each of
            // these requests again; the third refusal makes it 3, and then the notice is shown.
            if( m_nPermissionRetryCount > 2 ) {
                showNotice(R.string.MLMSG_ERROR,
                           Utility.getString(this, R.string.err_msg_failed_to_permission),
                           true);
            } else {
                checkPermission();
            }
        }
    }
}
