/*
 * Sets the admin password of a found device that is not yet initialised, with an optional phone or
 * email contact, through INetSDK.InitDevAccount. The device info and serial arrive as intent
 * extras, and the contact kind is read from the device info before the views are set up. Pressing
 * confirm either checks the input locally or, when the fromAlarmBox extra is set, first fetches
 * the device's password rules by MAC and checks against them in onGetPwdSpecificationMacResult.
 * Both paths run the init call on a new thread and report to mHandler on the main thread. On
 * success, mHandler returns the serial and password as a CLOSE_DEVICE_INIT result and closes the
 * screen.
 */
package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PwdStrengthBar;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationMacListener;
import com.mm.buss.pwdspecifiaction.GetPwdSpecificationMacTask;
import com.mm.logic.R;

public class DeviceInitActivity extends BaseActivity implements View.OnClickListener,GetPwdSpecificationMacListener
{
	
	private CustomEditText contact;

	private TextView mSure;
	
	private final static int INIT_SUCCESS = 1;
	private final static int INIT_FAILD = 2;
	/** Size of the init call's mail buffer, its terminating zero included. */
	private final static int MAIL_LENGTH = 64;
	
	private CustomEditText newPwd;
	private CustomEditText confirmPwd;
	private PwdStrengthBar confirmPwdBar;
	private PwdStrengthBar newPwdBar;
	private String sn;
	/**
	 * Result code for both the close button and a successful init; the close-button result carries
	 * only sn, while a success also carries code.
	 */
	public final static int CLOSE_DEVICE_INIT = 40004;
	/**
	 * Set once in onCreate before initView, which picks the hint, input type and length filter
	 * from it; the checks and the init thread also read it.
	 */
	private int contactType;// 0:手机，1：邮箱 默认为 0
	private DEVICE_NET_INFO_EX devicNetInfo;
	
	/**
	 * Built during construction on the main thread, so messages are handled there and worker
	 * threads never touch views; messages that arrive once finishing has begun are dropped.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (!DeviceInitActivity.this.isFinishing())
			{
				hindProgressDialog();

				switch (msg.what)
				{

				case INIT_SUCCESS:
					showToast(getResources().getString(R.string.device_init_succeed));
					Intent data = new Intent();
					data.putExtra("sn", sn);
					// The code extra is the confirmation field as it stands when the message is
					// handled, trimmed, not the string passed to the init call.
					data.putExtra("code", confirmPwd.getText().toString().trim());
					setResult(CLOSE_DEVICE_INIT, data);
					DeviceInitActivity.this.finish();
					break;

				case INIT_FAILD:
					// The toast appends the message object: the SDK's last error, or -404 when no
					// device info was passed.
					showToast(getResources().getString(R.string.device_init_failed) + "msg" + msg.obj);
					break;

				default:
					break;
				}
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_init_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		devicNetInfo = (DEVICE_NET_INFO_EX) getIntent().getSerializableExtra("devicNetInfo");
		if (devicNetInfo != null)
		{
			// The second-to-last entry of the array built from byPwdResetWay chooses the contact
			// kind: 1 selects email, and anything else selects phone. An array of two or fewer
			// entries keeps phone.
			byte[] pwdResetWay = StringUtility.getByteArray(devicNetInfo.byPwdResetWay);
			if (pwdResetWay.length > 2 && pwdResetWay[pwdResetWay.length - 2] == 1)
			{
				contactType = 1;
			}
			else
			{
				contactType = 0;
			}
		}

		sn = getIntent().getStringExtra("sn");

		// initView must come after contactType is chosen, because it configures the contact field
		// from it.
		initView();
		initTitle();
		
	}
	private void getPwdSpecificationMac()
	{
		if (devicNetInfo != null)
		{
			// trim also strips the zero bytes padding the MAC buffer, since String.trim removes
			// leading and trailing chars up to U+0020. The result comes back through
			// onGetPwdSpecificationMacResult.
			new GetPwdSpecificationMacTask(new String(devicNetInfo.szMac).trim(),this).execute("");
		}
	}



	private void initTitle()
	{
		TextView title_center = (TextView) findViewById(R.id.title_center);
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		title_center.setText(getResources().getString(R.string.add_devices_init));
		title_left_image.setVisibility(View.INVISIBLE);
		title_right_image.setVisibility(View.VISIBLE);
		title_right_image.setBackgroundResource(R.drawable.common_title_close);
		// The close button is the right title image; onClick finds it by id.
		title_right_image.setOnClickListener(this);
	}

	private void initView()
	{

		contact = (CustomEditText) findViewById(R.id.device_init_contact);
		mSure = (TextView) findViewById(R.id.device_init_sure);
		newPwd = (CustomEditText) findViewById(R.id.device_init_password);
		confirmPwd = (CustomEditText) findViewById(R.id.password_confirm);
		confirmPwdBar = (PwdStrengthBar) findViewById(R.id.device_confirm_pwd_strength);
		newPwdBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
		mSure.setOnClickListener(this);

		confirmPwdBar.setVisibility(View.GONE);
		newPwdBar.setVisibility(View.GONE);
		// Phone entry gets the phone keyboard and an 11-char cap; email keeps the layout's input
		// type with no length filter.
		if (contactType == 1)
		{
			contact.setHint(getResources().getString(R.string.device_init_email));
		}
		else
		{
			contact.setInputType(InputType.TYPE_CLASS_PHONE);
			contact.setHint(getResources().getString(R.string.device_init_phone));
			contact.setFilters(new InputFilter[] { new  InputFilter.LengthFilter(11) });
		}
	}

	@Override
	public void onClick(View v)
	{
		// Quick repeat taps are dropped, so a second init thread or rule request is not started by
		// a double tap.
		if (UIUtility.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId())
		{
		case R.id.title_right_image:
			// Closing returns CLOSE_DEVICE_INIT with only the serial and no code.
			Intent data = new Intent();
			data.putExtra("sn", sn);
			setResult(CLOSE_DEVICE_INIT, data);
			DeviceInitActivity.this.finish();
			break;
		case R.id.device_init_sure:

			hindSoftKeyboard();
			boolean isAlarmBox = getIntent().getBooleanExtra("fromAlarmBox", false);
			// Alarm-box devices are checked against rules fetched from the device; the dialog
			// shown here is hidden when the rule result arrives.
			if (isAlarmBox)
			{
				showProgressDialog(R.string.common_msg_wait, false);
				getPwdSpecificationMac();
			}
			else
			{
			String pwd = newPwd.getText().toString();
			
			String confirmPswd = confirmPwd.getText().toString();
			// A password of 000000 is refused before the general check runs.
			if(pwd.equals("000000"))
			{
				showToast(getResources().getString(R.string.login_psw_error));
				return;
			}
			// checkDevPwd returns a code: 60001, 60002 and 60003 each pick their own message, and
			// any other value lets the flow continue.
			int checkDevPwd=  StringUtility.checkDevPwd(pwd,confirmPswd);
			if (checkDevPwd==60001)
			{
				showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
				return;
			}
			
			if (checkDevPwd==60002)
			{
				showToast(getResources().getString(R.string.device_password_rule));
				return;
			}
			
			if (checkDevPwd==60003)
			{
				showToast(getResources().getString(R.string.device_password_rule_length));
				return;
			}

			// An empty contact is allowed. A non-empty email must pass checkEmail and stay under
			// MAIL_LENGTH bytes in the default charset, so 63 bytes pass and 64 fail.
			if (contact.getText().toString().length() > 0 && contactType == 1)
			{
				boolean correct = StringUtility.checkEmail(contact.getText().toString())
						&& contact.getText().toString().getBytes().length < MAIL_LENGTH;
				if(!correct)
				{
					showToast(getResources().getString(R.string.ddns_invalid_email));
					return;
				}
			}
			// 中国的手机号只能为11位
			if (contactType!=1)
			{
				// Only lengths 1 to 10 are refused, and the filter caps input at 11, so a phone
				// contact is either empty or exactly 11 chars; for example, 7 digits show the tip.
				if (contact.getText().toString().length()<11 && contact.getText().toString().length() >0)
				{
					showToast(getResources().getString(R.string.device_init_china_tips));
					return;
				}
			}
			showProgressDialog(getResources().getString(R.string.device_init_initializing), false);

			// Field text is read here on the main thread and handed to the worker as final
			// strings.
			final String strContact = contact.getText().toString();
			final String strPwd = newPwd.getText().toString();
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					if (devicNetInfo != null)
					{

						// The request carries the device's init status and MAC, the new password,
						// the fixed user name admin, and the contact. The contact goes in the mail
						// or phone buffer according to contactType, and an empty contact leaves
						// both buffers untouched.
						NET_IN_INIT_DEVICE_ACCOUNT lpInitDeivceParam = new NET_IN_INIT_DEVICE_ACCOUNT();
						lpInitDeivceParam.byInitStatus = devicNetInfo.byInitStatus;
						System.arraycopy(devicNetInfo.szMac, 0, lpInitDeivceParam.szMac, 0, devicNetInfo.szMac.length);
						System.arraycopy(strPwd.getBytes(), 0, lpInitDeivceParam.szPwd, 0, strPwd.getBytes().length);
						System.arraycopy("admin".getBytes(), 0, lpInitDeivceParam.szUserName, 0, "admin".getBytes().length);
						if (strContact.length() != 0)
						{
							if (contactType == 1)
							{
								System.arraycopy(strContact.getBytes(), 0, lpInitDeivceParam.szMail, 0, strContact.getBytes().length);
							}
							else
							{
								System.arraycopy(strContact.getBytes(), 0, lpInitDeivceParam.szCellPhone, 0, strContact.getBytes().length);
							}

						}

						NET_OUT_INIT_DEVICE_ACCOUNT lpOutDeviceParam = new NET_OUT_INIT_DEVICE_ACCOUNT();

						// A blocking SDK call, hence the separate thread; its outcome is posted to
						// mHandler.
						boolean isInitSuccess = INetSDK.InitDevAccount(lpInitDeivceParam, lpOutDeviceParam, 20000, null);

						if (isInitSuccess)
						{
							mHandler.obtainMessage(INIT_SUCCESS).sendToTarget();
						}
						else
						{
							Message message = mHandler.obtainMessage(INIT_FAILD,INetSDK.GetLastError());
							mHandler.sendMessage(message); 
						}
					}
					else
					{
						// Without device info, no call is made and a failure with -404 is posted.
						Message message = mHandler.obtainMessage(INIT_FAILD,-404);
						mHandler.sendMessage(message); 
					}

				}
			}).start();

			}

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed, so it never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs when the rule request started in onClick returns. It checks the input according to the
	 * result and, if every check passes, starts the same init worker as the plain path.
	 */
	@Override
	public void onGetPwdSpecificationMacResult(int resultID, NET_OUT_PWD_SPECI pwdSept)
	{
		Log.i("info","resultCode="+resultID);
		hindProgressDialog();
		String pwd = newPwd.getText().toString();
		String confirmPswd = confirmPwd.getText().toString();
		// Result 20000 applies the device's rules in order: both entries equal, no Chinese
		// characters, length within nMinPwdLen to nMaxPwdLen, then a per-character check.
		if(resultID==20000)
		{
			Log.i("info","get rule ok");
			
				Log.i("info","max="+pwdSept.nMaxPwdLen);
				Log.i("info","min="+pwdSept.nMinPwdLen);
				Log.i("info","charlist="+new String(pwdSept.szCharList).trim());
				Log.i("info","type="+new String(pwdSept.szType).trim());
				
				if(!pwd.equals(confirmPswd))
				{
					showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
					return;
				}
				if(StringUtility.isChineseStr(pwd))
				{
					showToast(getResources().getString(R.string.device_password_rule));
					return;
				}
				if(pwd.length()<pwdSept.nMinPwdLen)
				{
					showToast(String.format(getResources().getString(R.string.device_pwd_rule_min),pwdSept.nMinPwdLen));
					return;
				}
				if(pwd.length()>pwdSept.nMaxPwdLen)
				{
					showToast(String.format(getResources().getString(R.string.device_pwd_rule_max),pwdSept.nMaxPwdLen));
					return;
				}
				char[] pwdArray = pwd.toCharArray();
				char[] charList =  new String(pwdSept.szCharList).trim().toCharArray();
				 String type =  new String(pwdSept.szType).trim();
				 // Example: with a type containing Lower and Number and a char list of "!@", the
				 // password "ab1!" passes. In "ab1#", the '#' is outside the letter and digit
				 // classes and matches neither list entry, so it is refused.
				 for(int i=0;i<pwdArray.length;i++)
				 {
		            
					 if((type.contains("Lower")&& pwdArray[i]>='a'&&pwdArray[i]<='z')||(type.contains("Upper")&& pwdArray[i]>='A'&&pwdArray[i]<='Z')||(type.contains("Number")&& pwdArray[i]>='0'&&pwdArray[i]<='9'))
					 {
						 continue;
					 }
					 // An empty char list allows only the classes named in type.
					 if(charList.length==0)
					 {
						 showToast(getResources().getString(R.string.device_password_rule));
						 return;
					 }
					 
					 // A match breaks out of the loop; reaching the last index without a match
					 // refuses the password.
					 for(int j=0;j<charList.length;j++)
					 {
						 if (pwdArray[i]==charList[j])
						 {
							 break;
						 }
						 if(j==charList.length-1)
						 {
							 showToast(getResources().getString(R.string.device_password_rule));
							 return;
						 }
					 }
				 }
				// The contact checks are the same as in onClick.
				if (contact.getText().toString().length() > 0 && contactType == 1)
				{
					boolean correct = StringUtility.checkEmail(contact.getText().toString())
							&& contact.getText().toString().getBytes().length < MAIL_LENGTH;
					if(!correct)
					{
						showToast(getResources().getString(R.string.ddns_invalid_email));
						return;
					}
				}
				if (contactType!=1)
				{
					if (contact.getText().toString().length()<11 && contact.getText().toString().length() >0)
					{
						showToast(getResources().getString(R.string.device_init_china_tips));
						return;
					}
				}
		}
		else if(resultID== 0x8000004F)
		{
			// Result 0x8000004F, logged as unsupported, falls back to the same local checks as the
			// non-alarm path in onClick.
			Log.i("info","get rule ok-NET_UNSUPPORTED");
			
			if(pwd.equals("000000"))
			{
				showToast(getResources().getString(R.string.login_psw_error));
				return;
			}
			int checkDevPwd=  StringUtility.checkDevPwd(pwd,confirmPswd);
			if (checkDevPwd==60001)
			{
				showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
				return;
			}
			
			if (checkDevPwd==60002)
			{
				showToast(getResources().getString(R.string.device_password_rule));
				return;
			}
			
			if (checkDevPwd==60003)
			{
				showToast(getResources().getString(R.string.device_password_rule_length));
				return;
			}

			if (contact.getText().toString().length() > 0 && contactType == 1)
			{
				boolean correct = StringUtility.checkEmail(contact.getText().toString())
						&& contact.getText().toString().getBytes().length < MAIL_LENGTH;
				if(!correct)
				{
					showToast(getResources().getString(R.string.ddns_invalid_email));
					return;
				}
			}
			// 中国的手机号只能为11位
			if (contactType!=1)
			{
				if (contact.getText().toString().length()<11 && contact.getText().toString().length() >0)
				{
					showToast(getResources().getString(R.string.device_init_china_tips));
					return;
				}
			}
			
		}
		else
		{
			// Any other result ends with a failure toast and no init.
			Log.i("info","get rule error");
			showToast(getResources().getString(R.string.device_init_failed));
			return;
		}
		
		
		// Reached only after one of the two branches above has passed all of its checks.
		showProgressDialog(getResources().getString(R.string.device_init_initializing), false);

		final String strContact = contact.getText().toString();
		final String strPwd = newPwd.getText().toString();
		// Same worker as in onClick: it builds the request, calls InitDevAccount and posts success
		// or the last error to mHandler.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				if (devicNetInfo != null)
				{

					NET_IN_INIT_DEVICE_ACCOUNT lpInitDeivceParam = new NET_IN_INIT_DEVICE_ACCOUNT();
					lpInitDeivceParam.byInitStatus = devicNetInfo.byInitStatus;
					System.arraycopy(devicNetInfo.szMac, 0, lpInitDeivceParam.szMac, 0, devicNetInfo.szMac.length);
					System.arraycopy(strPwd.getBytes(), 0, lpInitDeivceParam.szPwd, 0, strPwd.getBytes().length);
					System.arraycopy("admin".getBytes(), 0, lpInitDeivceParam.szUserName, 0, "admin".getBytes().length);
					if (strContact.length() != 0)
					{
						if (contactType == 1)
						{
							System.arraycopy(strContact.getBytes(), 0, lpInitDeivceParam.szMail, 0, strContact.getBytes().length);
						}
						else
						{
							System.arraycopy(strContact.getBytes(), 0, lpInitDeivceParam.szCellPhone, 0, strContact.getBytes().length);
						}

					}

					NET_OUT_INIT_DEVICE_ACCOUNT lpOutDeviceParam = new NET_OUT_INIT_DEVICE_ACCOUNT();

					boolean isInitSuccess = INetSDK.InitDevAccount(lpInitDeivceParam, lpOutDeviceParam, 20000, null);

					if (isInitSuccess)
					{
						mHandler.obtainMessage(INIT_SUCCESS).sendToTarget();
					}
					else
					{
						Message message = mHandler.obtainMessage(INIT_FAILD,INetSDK.GetLastError());
						mHandler.sendMessage(message); 
					}
				}
				else
				{
					Message message = mHandler.obtainMessage(INIT_FAILD,-404);
					mHandler.sendMessage(message); 
				}

			}
		}).start();
	
	}

}
