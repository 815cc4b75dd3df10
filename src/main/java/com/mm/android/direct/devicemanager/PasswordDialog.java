/*
 * Shows a password entry dialog with an optional confirm field and a show/hide toggle for each
 * field. OK passes both trimmed texts to the callback but leaves the dialog open, so the caller
 * decides when to dismiss. Cancel reports to the callback and then dismisses. dismiss is
 * overridden to clear both fields and mask them again, so each later show() starts empty and
 * hidden. show() makes the window full width, with side padding.
 */
package com.mm.android.direct.devicemanager;

import android.app.Dialog;
import android.content.Context;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.logic.R;

public class PasswordDialog extends Dialog {
    private TextView title;
    private LinearLayout confirmPwdLayout;
    private EditText pwd;
    private EditText confirmPwd;
    private ImageView eye;
    private ImageView confirmEye;
    private TextView okBtn;
    private TextView cancelBtn;

    public PasswordDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_dialog_layout);

        initUI(context);
    }

    private void initUI(Context context) {
        title = (TextView) findViewById(R.id.title);
        confirmPwdLayout = (LinearLayout) findViewById(R.id.confirmPwdLayout);
        pwd = (EditText) findViewById(R.id.password_new_text);
        confirmPwd = (EditText) findViewById(R.id.password_confirm_text);
        eye = (ImageView) findViewById(R.id.newPasswordEye);
        confirmEye = (ImageView) findViewById(R.id.confirmPasswordEye);

        okBtn = (TextView) findViewById(R.id.okBtn);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);

        // A selected eye means the password is shown as plain text. Swapping the transformation
        // method can reset the cursor, so the selection start is read first and restored
        // afterwards. For example, a cursor at position 3 stays at 3.
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = pwd.getSelectionStart();
                if (eye.isSelected()) {
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eye.setSelected(false);
                } else {
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eye.setSelected(true);
                }
                Selection.setSelection(pwd.getText(), index);
            }
        });

        // Works the same way as the first eye, but acts on the confirm field.
        confirmEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = confirmPwd.getSelectionStart();

                if (confirmEye.isSelected()) {
                    confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmEye.setSelected(false);
                } else {
                    confirmPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    confirmEye.setSelected(true);
                }
                Selection.setSelection(confirmPwd.getText(), index);
            }
        });

        // OK does not dismiss. The callback gets both texts trimmed, so "  abc " arrives as "abc".
        // With no callback set, the click does nothing.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.DialogOkClick(pwd.getText().toString().trim(), confirmPwd.getText()
                            .toString().trim());
                }
            }
        });

        // The callback runs before dismiss, so it sees the typed text still present. The
        // overridden dismiss clears that text.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.DialogCancelClick();
                }

                dismiss();
            }
        });
    }

    /**
     * Runs for cancel and for any caller that dismisses after OK. It also runs when the dialog is
     * cancelled, because Dialog.cancel ends in dismiss. It clears both fields and sets each
     * selected eye back to masked, so text and visibility never carry over to the next show.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        pwd.setText("");
        confirmPwd.setText("");

        if (eye.isSelected()) {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setSelected(false);
        }

        if (confirmEye.isSelected()) {
            confirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmEye.setSelected(false);
        }
    }

    public void setDialogTitle(String titleStr) {
        if (title != null) {
            title.setText(titleStr);
        }
    }

    public void setDialogTitle(int stringResId) {
        if (title != null) {
            title.setText(stringResId);
        }
    }

    /**
     * GONE removes the confirm row from the layout so it takes no space. OK still reads and sends
     * the confirm field's text either way.
     */
    public void setConfirmVisible(boolean visable) {
        if (visable) {
            confirmPwdLayout.setVisibility(View.VISIBLE);
        } else {
            confirmPwdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The window attributes are applied after super.show(). The dialog is centred, fills the width
     * and wraps its content in height. The decor view gets 20 px of padding on the left and right
     * so the dialog stays clear of the screen edges.
     */
    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView()
                .setPadding(20, 0, 20, 0);
        getWindow().setAttributes(layoutParams);
    }

    private PasswordDialogOnBtnClick callback;

    public interface PasswordDialogOnBtnClick {
        void DialogCancelClick();

        void DialogOkClick(String pwd, String pwdConfirm);
    }

    /**
     * Replaces any earlier callback, and null is accepted. With a null callback, OK does nothing
     * and cancel only dismisses.
     */
    public void setDialogBtnClick(PasswordDialogOnBtnClick c) {
        callback = c;
    }
}
