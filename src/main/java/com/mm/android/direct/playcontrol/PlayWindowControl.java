package com.mm.android.direct.playcontrol;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mm.logic.R;
import com.mm.uc.IWindowComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * The control layer of one live-preview window, laid over its cell by the PlayWindow (CustomPolicy
 * makes it): a text in the middle of the cell that says what the window does ("+" to open a
 * channel, opening, the channel's name while it plays, the failure with "tap to try again"),
 * with a line for playback and one for talk.
 */
public class PlayWindowControl implements IWindowComponent {
	/** What the window shows: no channel, opening, waiting for its turn, playing, failed or stopped. */
	public enum WIN_STATES {
		OPEN, PROGRESS, WAITING, PLAYING, REFRESH
	}

	private final Context mContext;
	private final TextView mView;
	private WIN_STATES mState = WIN_STATES.OPEN;
	private String mText;
	private boolean mIsPlayBack = false;
	private boolean mIsTalking = false;

	public PlayWindowControl(Context context) {
		mContext = context;
		mView = new TextView(context);
		mView.setGravity(Gravity.CENTER);
		mView.setTextSize(12);
		show();
	}

	@Override
	public View getView() {
		return mView;
	}

	/**
	 * Shows state with text (the channel's name, or the failure); a null text keeps the one shown
	 * before. OPEN shows its text in place of the hint, and drops the marks.
	 */
	public void setState(WIN_STATES state, String text) {
		mState = state;
		if (state == WIN_STATES.OPEN) {
			mText = text;
			mIsPlayBack = false;
			mIsTalking = false;
		} else if (text != null) {
			mText = text;
		}
		show();
	}

	public WIN_STATES getState() {
		return mState;
	}

	/** Marks the window as playing back recordings instead of the live stream. */
	public void setPlayBack(boolean isPlayBack) {
		mIsPlayBack = isPlayBack;
		show();
	}

	public void setTalking(boolean isTalking) {
		mIsTalking = isTalking;
		show();
	}

	private void show() {
		List<String> lines = new ArrayList<String>();
		int color = Color.LTGRAY;
		if (mState == WIN_STATES.OPEN) {
			lines.add("+");
			lines.add(hasText() ? mText : mContext.getString(R.string.player_window_open));
		} else if (hasText()) {
			lines.add(mText);
		}
		switch (mState) {
		case PROGRESS:
			lines.add(mContext.getString(R.string.player_window_opening));
			break;
		case WAITING:
			lines.add(mContext.getString(R.string.player_window_waiting));
			break;
		case PLAYING:
			color = Color.WHITE;
			break;
		case REFRESH:
			lines.add(mContext.getString(R.string.player_window_retry));
			color = Color.rgb(255, 128, 128);
			break;
		default:
			break;
		}
		if (mIsPlayBack) {
			lines.add(mContext.getString(R.string.player_window_playback));
		}
		if (mIsTalking) {
			lines.add(mContext.getString(R.string.player_window_talking));
		}
		mView.setTextColor(color);
		mView.setText(TextUtils.join("\n", lines));
	}

	private boolean hasText() {
		return mText != null && mText.length() > 0;
	}
}
