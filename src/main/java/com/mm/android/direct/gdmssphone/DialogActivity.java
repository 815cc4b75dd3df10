package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mm.android.direct.localsetting.NewPasswordChangeActivity;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog-styled activity. The "type" extra picks what it does; subclasses such as
 * PasswordChangeActivity start it without a type and show their own content.
 * Type 1 checks the app PIN given in "password": NewPasswordChangeActivity does the check
 * (its password_type 2) and its result is passed back as this activity's result.
 * Type 5 names a new favourite group that holds the channel "channel_id"; RESULT_OK once it is
 * stored.
 */
public class DialogActivity extends Activity {
	public static final int TYPE_CHECK_PIN = 1;
	public static final int TYPE_NEW_GROUP = 5;
	private static final int REQUEST_CHECK_PIN = 1;

	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		switch (mType) {
		case TYPE_CHECK_PIN:
			if (savedInstanceState == null) {
				Intent intent = new Intent(this, NewPasswordChangeActivity.class);
				intent.putExtra("password_type", SplashActivity.PASSWORD_INPUT_TYPE);
				intent.putExtra("password", getIntent().getStringExtra("password"));
				startActivityForResult(intent, REQUEST_CHECK_PIN);
			}
			break;
		case TYPE_NEW_GROUP:
			showNewGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * Type 5: the group needs a name no other group has.
	 */
	private void showNewGroup() {
		setContentView(R.layout.dialog_new_group);
		final EditText name = (EditText) findViewById(R.id.new_group_name);
		findViewById(R.id.new_group_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.new_group_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String groupName = name.getText().toString().trim();
				if (groupName.length() == 0) {
					Toast.makeText(DialogActivity.this, R.string.fav_group_name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				for (Group group : GroupManager.instance().getAllGroups()) {
					if (groupName.equals(group.getName())) {
						Toast.makeText(DialogActivity.this, R.string.fav_group_name_exists, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Group group = GroupManager.instance().createGroup(groupName);
				List<Integer> channels = new ArrayList<Integer>();
				channels.add(getIntent().getIntExtra("channel_id", -1));
				GroupManager.instance().addChannelsToGroup(group, channels);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mType == TYPE_CHECK_PIN && requestCode == REQUEST_CHECK_PIN) {
			setResult(resultCode, data);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
