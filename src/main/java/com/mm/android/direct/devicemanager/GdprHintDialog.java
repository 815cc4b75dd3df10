/*
 * Shows a consent dialog whose confirm button works only after the user ticks a check image. The
 * check image's click handler flips three things together: the tick (the image's selected state),
 * whether OK is enabled, and the animation from UIUtility.changeAlpha() on OK. OK and cancel both
 * dismiss the dialog and put those three back to the unticked state, so a dialog that is shown
 * again starts unticked. After that they notify the optional callback. The caller sets the title
 * after construction.
 */
package com.mm.android.direct.devicemanager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

public class GdprHintDialog extends Dialog {
    private TextView title;
    private ImageView checkBtn;
    private TextView okBtn;
    private TextView cancelBtn;

    /**
     * The no-title feature is requested before setContentView because Android refuses window
     * feature requests once content has been added.
     */
    public GdprHintDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gdpr_hint_layout);

        initUI();
    }

    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        checkBtn = (ImageView) findViewById(R.id.checkBtn);
        okBtn = (TextView) findViewById(R.id.okBtn);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);

        // Starts unticked, with OK disabled and animated. This is the same state the OK and cancel
        // handlers restore.
        checkBtn.setSelected(false);

        okBtn.setEnabled(false);
        okBtn.setAnimation(UIUtility.changeAlpha());

        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image's selected flag is the tick. Unticking disables OK and puts the
                // animation back on it. Ticking enables OK and clears the animation.
                if (checkBtn.isSelected()) {
                    checkBtn.setSelected(false);
                    okBtn.setEnabled(false);
                    okBtn.setAnimation(UIUtility.changeAlpha());
                } else {
                    checkBtn.setSelected(true);
                    okBtn.setEnabled(true);
                    okBtn.clearAnimation();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset happens after dismiss so the next show() begins unticked. The callback
                // runs last, after the reset.
                dismiss();
                checkBtn.setSelected(false);
                okBtn.setEnabled(false);
                okBtn.setAnimation(UIUtility.changeAlpha());

                if (callback != null) {
                    callback.onCancelClickedResult();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                checkBtn.setSelected(false);
                okBtn.setEnabled(false);
                okBtn.setAnimation(UIUtility.changeAlpha());

                if (callback != null) {
                    callback.onOkBtnClickedResult();
                }
            }
        });
    }

    private GdprHintCallback callback;

    public interface GdprHintCallback {
        void onOkBtnClickedResult();

        void onCancelClickedResult();
    }

    /**
     * A null argument is ignored and any earlier callback stays in place, so this method cannot
     * clear the callback.
     */
    public void setCallback(GdprHintCallback c) {
        if (c != null) {
            callback = c;
        }
    }

    /**
     * Takes a String, so a String argument reaches this method rather than Dialog's CharSequence
     * version. The text goes into the layout's title view, because the window title was removed
     * with FEATURE_NO_TITLE.
     */
    public void setTitle(String txt) {
        if (title != null) {
            title.setText(txt);
        }
    }
}
