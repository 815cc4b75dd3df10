/*
 * Shows a dialog-styled screen that changes a device's login password. The device comes from a
 * static field of FlirDeviceDetailActivity. The two entered passwords are checked on the UI thread
 * with StringUtility.checkDevPwd. If they pass, a worker thread logs the device out, asks
 * LoginModule for a login handle and sends the change through INetSDK.OperateUserInfoNew. On
 * success the UI thread stores the new password through DeviceManager, returns it to the caller
 * and finishes the screen. Pressing back logs the device out before leaving.
 */
package com.mm.android.direct.devicemanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

public class PasswordChangeActivity extends DialogActivity {
    private ProgressDialog mProgressDialog;
    private Button buttonC;
    private Button buttonP;
    private Device mDevice;
    private EditText newP;
    private EditText confirmP;
    private TextView textHint;
    /**
     * Result code passed to setResult when the change succeeds.
     */
    private final static int PASSWORD = 1;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dailog_password);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wLayout = getWindow().getAttributes();
        // The window is 80% of the display width. For example, a 1080 px wide display gives an 864
        // px wide dialog.
        wLayout.width = (int) (display.getWidth() * 0.8);

        getWindow().setAttributes(wLayout);
        newP = (EditText) findViewById(R.id.newpassword_edit);
        confirmP = (EditText) findViewById(R.id.confirmpassword_edit);
        // Read from a static field of FlirDeviceDetailActivity, which must be set before this
        // screen starts, because the change path dereferences mDevice.
        mDevice = FlirDeviceDetailActivity.deviceForChangePassword;

        textHint = (TextView) findViewById(R.id.textHint);
        buttonC = (Button) findViewById(R.id.password_button_cancel);
        buttonC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonP = (Button) findViewById(R.id.password_button);
        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation writes any problem into textHint. Only a passing pair shows the
                // non-cancelable progress dialog and starts the network thread.
                if (true == adjustPassword(newP, confirmP)) {
                    mProgressDialog = ProgressDialog.show(PasswordChangeActivity.this,
                            getString(R.string.common_msg_wait),
                            getString(R.string.common_msg_connecting));
                    mProgressDialog.setCancelable(false);

                    new Thread() {
                        public void run() {
                            // The SDK call blocks, so it runs on this thread, and the success
                            // steps are posted back through runOnUiThread.
                            if (modifyDefaultPassword(mDevice, newP, confirmP)) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The trimmed new password is stored on the device and
                                        // returned to the caller in the intent extra "dev" with
                                        // result code PASSWORD.
                                        mDevice.setPassWord(newP.getText().toString()
                                                .trim());
                                        DeviceManager.instance().updateDevice(mDevice);
                                        mProgressDialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("dev", newP.getText().toString()
                                                .trim());
                                        setResult(PASSWORD, intent);
                                        showToast(R.string.change_password_success);
                                        finish();
                                    }

                                });
                            } else {
                                // showToast posts to the UI thread itself, so it can be called
                                // from this worker thread.
                                showToast(R.string.change_password_failed);
                            }

                            mProgressDialog.dismiss();
                        };
                    }.start();
                }
            }
        });

    }

    /**
     * Maps checkDevPwd's error codes to hint text. Both inputs are trimmed first, so leading and
     * trailing spaces never count. Code 60001 shows the passwords-differ message and 60002 shows
     * the password rule. Code 60003 shows the length rule, except that a new password of "000000"
     * shows login_psw_error instead. Any other code returns true and leaves textHint as it was.
     */
    private boolean adjustPassword(EditText newP, EditText confirmP) {
        boolean flag = false;
        String newPassword = newP.getText().toString().trim();
        String confirmPassword = confirmP.getText().toString().trim();
        int errorCode = StringUtility.checkDevPwd(newPassword, confirmPassword);

        if (60001 == errorCode) {
            textHint.setText(getString(R.string.common_msg_pwd_modify_dif_pwd));
        } else if (60002 == errorCode) {
            textHint.setText(getString(R.string.device_password_rule));
        } else if (60003 == errorCode) {
            if (newPassword.equals("000000")) {
                textHint.setText(getString(R.string.login_psw_error));
            } else {
                textHint.setText(getString(R.string.device_password_rule_length));
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Logs the device out, then asks LoginModule for a login handle. A handle of 0 returns false
     * without calling the SDK. Otherwise the stored user name and old password, and the trimmed
     * new password, are turned into UTF-8 char arrays inside two USER_INFO_NEW records. If
     * OperateUserInfoNew returns true, the new password is saved on the device and through
     * DeviceManager before returning true.
     */
    private boolean modifyDefaultPassword(Device mDevice, EditText newP, EditText confirmP) {
        LoginModule.instance().logOut(mDevice.getId());
        long handle = LoginModule.instance().getLoginHandle(mDevice).handle;
        if (handle == 0) {
            return false;
        }
        // Only the old record carries the user name. The new record carries only the new password.
        USER_INFO_NEW pswInfo_old = new USER_INFO_NEW();
        USER_INFO_NEW pswInfo_new = new USER_INFO_NEW();
        char[] npassword_old = com.mm.logic.utility.StringUtility.StringToCharArray(mDevice
                .getPassWord().trim(), "UTF-8");
        char[] npassword_new = com.mm.logic.utility.StringUtility.StringToCharArray(newP.getText()
                .toString().trim(), "UTF-8");

        pswInfo_old.name = com.mm.logic.utility.StringUtility.StringToCharArray(
                mDevice.getUserName(), "UTF-8");
        pswInfo_old.passWord = npassword_old;
        pswInfo_new.passWord = npassword_new;

        if (true == INetSDK.OperateUserInfoNew(handle, 6, pswInfo_new, pswInfo_old, 5000)) {
            mDevice.setPassWord(newP.getText().toString().trim());

            DeviceManager.instance().updateDevice(mDevice);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the device out of LoginModule, then passes the key on to the default back handling,
        // which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDevice != null) {
                LoginModule.instance().logOut(mDevice.getId());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A single Toast is reused. It is created on the first call, and later calls only replace its
     * text, so quick messages replace each other instead of queueing.
     */
    private void showToast(final int stringId) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(PasswordChangeActivity.this, stringId,
                            Toast.LENGTH_SHORT);
                }
                mToast.setText(stringId);
                mToast.show();
            }
        });
    }

}
