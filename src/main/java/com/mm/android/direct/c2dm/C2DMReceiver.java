package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mm.android.direct.gdmssphone.SplashActivity;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.utility.StringUtility;
import com.mm.logic.R;

/**
 * Takes an alarm push (action com.google.android.c2dm.intent.RECEIVE, the alarm in extra "msg"):
 * stores it, tells the listening screen and posts the notification that opens the app on it. The
 * notification id is R.string.app_name, which the main screen cancels.
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String alarm = intent.getStringExtra("msg");
		String msg = alarm == null ? null : PushMessageManager.instance(context).addMsg(alarm);
		if (msg == null) {
			return;
		}
		CCTVDataCenter.instance().notifyRecive();

		String[] m = msg.split("::");
		boolean noAnswerCall = "NoAnswerCall".equals(m[3]) || "CallNoAnswered".equals(m[3]);
		Intent open = new Intent(context, SplashActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("type", true);
		open.putExtra("msg", msg);
		open.putExtra("pushType", noAnswerCall ? 3 : Integer.parseInt(m[6]));
		open.putExtra("NoAnswerCall", noAnswerCall);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_warning)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(m[0] + " " + StringUtility.getAlarmStringByType(context, m[3]))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(R.string.app_name, notification);
	}
}
