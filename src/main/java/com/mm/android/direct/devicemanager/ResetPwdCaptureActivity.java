/*
 * Runs a QR scanning screen for password reset. ZxingView drives the camera and decoding and calls
 * handleDecode, which sends any non-empty text to ResetPwdTask behind a progress dialog.
 * onResetPwdResult receives the outcome and hides the progress dialog. On success it shows an
 * alert that finishes the screen. On failure it shows a message and restarts decoding, either
 * after a delay or at once. The camera view follows the activity's resume, pause and destroy, and
 * a title-bar button toggles the flashlight.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.ResetPwdTask;
import com.mm.logic.utility.ParseUtil;
import com.mm.logic.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdCaptureActivity extends BaseActivity
        implements
            IHandleDecodeListener,
            ResetPwdTask.ResetPwdListener {

    private ZxingView zxingView;
    private TextView sentResult;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_capture_layout);

        zxingView = (ZxingView) findViewById(R.id.zxing_view);
        zxingView.init(this, this);
        init();
    }

    private void init() {
        sentResult = (TextView) findViewById(R.id.sent_result);
        View mTitleView = findViewById(R.id.titie_layout);
        TextView tv = (TextView) mTitleView.findViewById(R.id.title_center);
        ImageView backLeftBtn = (ImageView) mTitleView.findViewById(R.id.title_left_image);
        final ImageView rightBtn = (ImageView) mTitleView.findViewById(R.id.title_right_image);
        tv.setText(getResources().getString(R.string.dev_scan));
        backLeftBtn.setBackgroundResource(R.drawable.title_manage_back_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);

        backLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The icon is chosen from flashHandler's return value, which reports whether the light is
        // now on, so the icon follows that reported state and not a local flag.
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isFlashlightOn = zxingView.getCameraManager().flashHandler();
                int resId = isFlashlightOn
                                           ? R.drawable.common_nav_flashlight_selector
                                           : R.drawable.common_nav_flashlight_close_selector;
                rightBtn.setBackgroundResource(resId);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner view is resumed and paused together with the activity, so the camera follows
        // the screen's visibility.
        zxingView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        zxingView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first stops a scheduled decode restart from running against a
        // destroyed scanner view.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (zxingView != null) {
            zxingView.onDestroy();
        }
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
        String resultStr = result.getText();
        // An empty decode result resumes scanning at once; any other goes to ResetPwdTask.
        if (!TextUtils.isEmpty(resultStr)) {
            showProgressDialog("", false);
            // The scanned text is passed on unchanged, and the outcome arrives in
            // onResetPwdResult.
            new ResetPwdTask(this, resultStr).execute();
        } else {
            zxingView.getCaptureHandler().restartPreviewAndDecode();
        }
    }

    @Override
    public void onResetPwdResult(int ret, String devName) {
        // The progress dialog is hidden for every result. A ret of 1 counts as success, and
        // ParseUtil.REQUEST_FAILED gets the delayed restart. Any other value is reported as a
        // failed scan and decoding restarts at once.
        hindProgressDialog();
        if (ret == 1) {
            // reset request sent: tell the user and close on confirm
            String sendGuide = String.format(getResources().getString(R.string.me_settings_reset_pwd_tip), devName);
            new AlertDialog.Builder(this).setMessage(sendGuide).setTitle(R.string.common_msg_title)
                    .setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else if (ret == ParseUtil.REQUEST_FAILED) {
            // For this result the failure text stays on screen and scanning resumes after a
            // one-second delay. Any other failure resumes at once. One timer at a time is kept,
            // and it is cancelled when the screen is destroyed.
            showToast(R.string.device_pwd_reset_send_fail);
            sentResult.setText(getString(R.string.device_pwd_reset_send_fail));
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not on the UI thread.
                    zxingView.getCaptureHandler().restartPreviewAndDecode();

                }
            };
            // The delay is 1000 ms, so the failure message is shown for a second before scanning
            // resumes.
            mTimer.schedule(task, 1000);
        } else {
            // The message appears both as a toast and in sentResult, and it stays there while the
            // next scan runs.
            showToast(getString(R.string.add_devices_scan_code_failed));
            sentResult.setText(getString(R.string.add_devices_scan_code_failed));
            zxingView.getCaptureHandler().restartPreviewAndDecode();
        }
    }
}
