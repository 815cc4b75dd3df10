/*
 * Shows a message dialog with either a lone OK button or an OK/cancel pair, chosen by isOnBtn.
 * initUI runs inside the constructor, so text and button mode set afterwards are written straight
 * to the views by setContent and setCancelBtnVisable. Those methods also keep the values in
 * fields. Every button calls the optional callback first and then dismisses. Both OK buttons
 * report through the same callback method.
 */
package com.mm.android.direct.devicemanager;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.logic.R;

public class HintDialog extends Dialog {
    /**
     * Message text last given to setContent. It is null until setContent is called.
     */
    private String titleString = null;
    private TextView title;
    private TextView okBtn;
    private LinearLayout twoBtnLayout;
    private TextView okBtnTwo;
    private TextView cancelBtnTwo;
    /**
     * True means one-button mode, so a new dialog shows only the lone OK button until
     * setCancelBtnVisable(true) is called.
     */
    private boolean isOnBtn = true;

    public HintDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hint_dialog_layout);
        initUI();
    }

    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        okBtn = (TextView) findViewById(R.id.okBtn);
        // LinkMovementMethod lets links inside the message text respond to taps.
        title.setMovementMethod(LinkMovementMethod.getInstance());

        if (titleString != null) {
            title.setText(titleString);
        }
        twoBtnLayout = (LinearLayout) findViewById(R.id.twoBtnLayout);
        okBtnTwo = (TextView) findViewById(R.id.okBtn_two);
        cancelBtnTwo = (TextView) findViewById(R.id.cancelBtn_two);
        // Exactly one button area is visible: either the lone OK button or the two-button row.
        if (isOnBtn) {
            twoBtnLayout.setVisibility(View.GONE);
            okBtn.setVisibility(View.VISIBLE);
        } else {
            twoBtnLayout.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.GONE);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing, and dismiss follows. With
                // no callback set, a click only dismisses.
                if (callback != null) {
                    callback.DialogOkClick();
                }
                dismiss();
            }
        });

        okBtnTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.DialogOkClick();
                }
                dismiss();
            }
        });
        cancelBtnTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.DialogCancelClick();
                }
                dismiss();
            }
        });
    }

    private PasswordDialogOnBtnClick callback;

    /**
     * Both OK buttons report through DialogOkClick. The cancel button in the pair reports through
     * DialogCancelClick.
     */
    public interface PasswordDialogOnBtnClick {
        void DialogCancelClick();

        void DialogOkClick();
    }

    public void setCallback(PasswordDialogOnBtnClick c) {
        callback = c;
    }

    /**
     * true shows the OK/cancel row and hides the lone OK button, and false does the reverse.
     * isOnBtn is always updated, and the views are changed only if they are already bound.
     */
    public void setCancelBtnVisable(boolean visable) {
        isOnBtn = !visable;
        if (visable) {
            if (twoBtnLayout != null) {
                twoBtnLayout.setVisibility(View.VISIBLE);
            }
            if (okBtn != null) {
                okBtn.setVisibility(View.GONE);
            }
        } else {
            if (twoBtnLayout != null) {
                twoBtnLayout.setVisibility(View.GONE);
            }
            if (okBtn != null) {
                okBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setContent(String str) {
        titleString = str;
        if (title != null) {
            title.setText(str);
        }
    }

    /**
     * Writes a string resource into the same text view that setContent fills, replacing any
     * message there. titleString is left unchanged.
     */
    public void setDialogTitle(int stringResId) {
        title.setText(stringResId);
    }

}
