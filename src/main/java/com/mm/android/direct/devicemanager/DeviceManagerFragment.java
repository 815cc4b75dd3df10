/*
 * Shows the locally stored devices in a pull-to-refresh list and runs per-device actions from a
 * popup menu: rename, remote configuration, disk status, alarm outputs and delete. Rows come from
 * DeviceManager into devData, a list the adapter shares, so each reload clears and refills that
 * same list and then notifies the adapter. Disk and alarm-output queries are asynchronous:
 * onResume registers this fragment as the DiskModule and AlarmOutModule callback, a menu tap shows
 * a progress dialog, and the callback hides it and opens a detail screen for mCurDevice, the row
 * last tapped. A second "device card" mode swaps in a checkable list, and after a password dialog
 * its selection is encoded into a QR string. A cloud-account bar pulls devices from an account on
 * a worker thread and merges them into local storage.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.params.IN_PushAlarmStop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceManagerFragment extends BaseFragment  implements AlarmOutModule.AlarmOutCallBack , DiskModule.DiskCallBack, PasswordDialog.PasswordDialogOnBtnClick{

	private static final String PREFERENCE = "com.google.android.c2dm";//用于推送消息
	private static final String PREKEY = "dm_registration";//用于推送消息
	private static final String IS_FIRST_DEVICEMANAGER = "first_devicemanager";
	/**
	 * Request code shared by the add-device flow and the rename flow. onActivityResult reloads the
	 * list for it, or switches to live preview when the result code is REQUEST_STARTPREVIEW.
	 */
	private static final int ADDDEVICELOCAL = 100;
	/**
	 * Used in two roles: as a result code that the add flow returns to ask for live preview, and
	 * as the request code when AlarmOutActivity is opened.
	 */
	public  static final int REQUEST_STARTPREVIEW = 101;
	private static final int REQUEST_LOGIN_DDNS = 102;
	/**
	 * Message.what sent by the cloud refresh thread to mHandler. arg1 carries the error type that
	 * getDeviceListByAccount returned.
	 */
	private static final int REFREAHLIST = 103;
	/**
	 * Used here as the request code for DiskStateActivity. onActivityResult has no branch for it.
	 */
	public static final int FINISHSMARTCONFIG = 104;

	private PullToRefreshListView listView;
	private View guideDeviceManagerLayout;
	private View mDDNSButtom;
	private View mLoginView;
	private View mAccountView;
    private ProgressDialog mProgressDialog;
	private TextView mAccounText;
	private TextView titleText;
	private PopupWindow  mDetailWoWindow;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private ImageView rightBtnEx;
	private LinearLayout loginBtn;
	/**
	 * Built once in onCreateView around devData itself. setData must therefore change devData in
	 * place and never replace it.
	 */
	private myAdapter adapter;
	private Activity mActivity;
    private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private String mDDNSName;
	private String mDDNSPassword;
	private List<Device> devData;
	private SQLiteDatabase mDB;
	private int mDDNSDeviceType;
	private String mRegisterId = null;
	/**
	 * Device whose row was tapped last. Every popup action and every module callback acts on it,
	 * so it must be set before the popup is shown.
	 */
	private Device mCurDevice = null;
	private boolean mIsLogin = false;
	private boolean mAutoLogin = false;
	/**
	 * True while the checkable device-card list is shown. The left, right and login buttons change
	 * behavior on this flag.
	 */
	private boolean isDeviceCardMode = false;
	private PasswordDialog qrDialog;
	private CommonCheckAdapter mCommonCheckAdapter;
	private List<CommonItem> mItems;
	/**
	 * Adapter index of the row whose popup is open, or -1 when none is open. getView uses it to
	 * draw that row's arrow unfolded.
	 */
	private int mOpenPoistion = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// mActivity and mVersion are set before super.onCreate and before any view exists.
    	// onCreateView and initDetailMenuWindow read them.
    	mActivity = this.getActivity();
    	UIUtility.checkInit(mActivity);
    	mVersion = UIUtility.getVersion(mActivity);
    	mGuidConfig = this.getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();
    	super.onCreate(savedInstanceState);
    }
    
    /**
     * Version tag from UIUtility. When it equals "lite", the disk and remote-config menu entries
     * are hidden.
     */
    private String mVersion;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager, container, false);
		leftBtn = (ImageView) view.findViewById(R.id.title_left_image);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// In card mode the left button acts as cancel. It puts the plain adapter back
				// through initListView and restores the title, the buttons and the login bar
				// state. Otherwise it opens the side menu.
				if (isDeviceCardMode) {
					isDeviceCardMode = false;
					initListView();
					titleText.setText(R.string.fun_dev_manage);
					leftBtn.setBackgroundResource(R.drawable.title_menu_btn);
					rightBtnEx.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}else{
					UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
				}
			}
		});
		titleText = (TextView) view.findViewById(R.id.title_center);
		titleText.setText(R.string.fun_dev_manage);
		rightBtn = (ImageView) view.findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_add_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(), DeviceTypeNewActivity.class, ADDDEVICELOCAL);
			}
		});
		rightBtnEx = (ImageView) view.findViewById(R.id.title_rightex_image);
		rightBtnEx.setSelected(false);
		rightBtnEx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles select-all. The login button is enabled only while at least one item is
				// selected, and it gets the changeAlpha animation while disabled.
				if (rightBtnEx.isSelected()) {
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					mCommonCheckAdapter.changeAllSelect(false);
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				}else{
					rightBtnEx.setSelected(true);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					mCommonCheckAdapter.changeAllSelect(true);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}
			}
		});
		guideDeviceManagerLayout = view.findViewById(R.id.guide_devicemanager);
        mGuidConfig.getBoolean(IS_FIRST_DEVICEMANAGER, true);
        // The guide overlay starts hidden. Tapping it stores false under IS_FIRST_DEVICEMANAGER.
        guideDeviceManagerLayout.setVisibility(View.GONE);
        guideDeviceManagerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean(IS_FIRST_DEVICEMANAGER, false);
				mGuidEditor.commit();
				guideDeviceManagerLayout.setVisibility(View.GONE);
			}
		});
		mDDNSButtom = view.findViewById(R.id.buttom);
		mDDNSButtom.setVisibility(View.VISIBLE);
		mLoginView = mDDNSButtom.findViewById(R.id.login_layout);
		loginBtn = (LinearLayout) mLoginView.findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// First tap enters card mode and builds the checkable list. A later tap in card
				// mode opens the password dialog, which is created once and reused, with this
				// fragment as its button handler.
				if (isDeviceCardMode) {
					if (qrDialog == null) {
						qrDialog = new PasswordDialog(getActivity());
						qrDialog.setCanceledOnTouchOutside(false);
						qrDialog.setDialogBtnClick(DeviceManagerFragment.this);
					}
					qrDialog.show();
				}else{
					isDeviceCardMode = true;
					leftBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
					rightBtnEx.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.INVISIBLE);
					titleText.setText(R.string.dev_device_card_title);
					deviceCard();
				}
			}
		});
		
		mAccountView = mDDNSButtom.findViewById(R.id.account_layout);	
		ImageView mAccountBtn = (ImageView) mAccountView.findViewById(R.id.account);
		mAccountBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}

		});
	
		mAccounText = (TextView) mAccountView.findViewById(R.id.account_text);
		// Paint flags give the account name an underline. Both the text and the icon open
		// DDNSManagerActivity with "accountManger" set, for a REQUEST_LOGIN_DDNS result.
		mAccounText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		mAccounText.getPaint().setAntiAlias(true);//抗锯齿
		mAccounText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});
		
		ImageView mRefrashBtn = (ImageView) mAccountView.findViewById(R.id.refrash);
		mRefrashBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reflashCloudDevices();
			}
		});
		devData = new ArrayList<Device>();

		// Opened once, by the first view, and closed in onDestroy. The delete flow writes the
		// devices, channels and pushs tables through this handle.
		if (mDB == null) {
			mDB = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		}
		// Fills devData before the adapter wraps it, so the first layout already shows the stored
		// devices.
		setData();
		adapter = new myAdapter(mActivity, R.layout.device_item, devData);
		listView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
		initListView();
		return view;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the activity starts finishing, for example from the
			// refresh thread. They are dropped then, because the toast and the adapter need a live
			// activity.
			if (mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case REFREAHLIST:
				int textId = R.string.common_msg_request_timeout;
				// Maps arg1 to a toast: 0 shows the refresh text, 1 the empty-account text, 2 the
				// login-error text, and any other value keeps the timeout text. Only 0 reloads the
				// list; for example arg1 = 1 shows the toast and leaves the rows as they were.
				switch (msg.arg1) {
				case 0:
					textId = R.string.ddns_dev_refresh;
					break;
					case 1:
						textId = R.string.ddns_empty_dev;
						break;
					case 2:
						textId = R.string.common_msg_pwd_modify_login_error;
						break;
				}
				showToast(textId);
				if (msg.arg1 == 0) {
					setData();
					adapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};
	
	private boolean isZh() {
		// Tests the language code of the current configuration locale. "zh" gives true and "en"
		// gives false.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

    private void initListView() {
		// Reinstalls the plain device adapter and its click handler. Both calls are needed when
		// leaving card mode, because deviceCard replaced both.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one from adapter indexes, so position 1 selects
				// devData item 0. The same index becomes mOpenPoistion so that row draws as open.
				mCurDevice = (Device) adapter.getItem(position - 1);
				mOpenPoistion = position -1;
				if (mDetailWoWindow == null) {
					initDetailMenuWindow();
				}
				int screenHeight = DeviceManagerFragment.this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		        int[] xy = new int[2];
		        view.getLocationInWindow(xy);
		        int space = UIUtility.dip2px(DeviceManagerFragment.this.getActivity(), 10);
		        int menuHeight = UIUtility.dip2px(DeviceManagerFragment.this.getActivity(), 60);
		        boolean isUp = true;
		        // The popup goes just below the row, overlapping it by 10dp. If it would run past
		        // the screen bottom, it goes above the row instead. Example: screen 1920px,
		        // density 3 (space 30px, menu 180px), row at y=1700 and 150px tall gives 1820 >
		        // 1740, so the popup moves to 1700-180+30 = 1550 with its arrow pointing down.
		        int height = xy[1] + view.getHeight() - space;
		        if(height > screenHeight - menuHeight){
		            //popupWindow显示在上方
		        	isUp = false;
		        	height = xy[1] - menuHeight + space;
		        }else{
		        	isUp = true;
		        }
		        switchBackGround(mDetailWoWindow.getContentView(), isUp);
		        mDetailWoWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, height);  
		        // Redraws the rows so the tapped row's arrow shows its unfolded state.
		        if (adapter != null) {
		        	adapter.notifyDataSetChanged();
				}
			}
		});
	}
    
    private void setData(){
    	// Reads all devices stored under type 0. Clearing and refilling devData, instead of
    	// assigning a new list, keeps the adapter's reference valid; callers still have to call
    	// notifyDataSetChanged.
    	List<Device> lsit = DeviceManager.instance().getAllDevice(0);
		devData.clear();
		devData.addAll(lsit);

    }
    /**
     * Row adapter over the shared devData list. It reuses row views through a ViewHolder kept in
     * the view tag.
     */
    private class myAdapter extends BaseAdapter{

    	private LayoutInflater mInflater;
    	private int mResouce;
    	private List<Device> mList;
    	
		public myAdapter(Context context, int resouce, List<Device> list) {
			mInflater=LayoutInflater.from(context);
			mResouce=resouce;
			mList=list;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			ImageView 	deviceImage;
			TextView 	deviceName;
			ImageView   deleteImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(mResouce, null);
				holder.deviceImage = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			Device deviceNode = mList.get(position);
			// Rows with a non-empty user name get the normal icon. A null or empty user name gets
			// the error icon.
			if (deviceNode.getUserName()!=null&&!"".equals(deviceNode.getUserName())) {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
			}else {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_error_select);
			}
			
			holder.deviceName.setText(deviceNode.getDeviceName());
			// Only the row at mOpenPoistion shows the unfolded arrow, so with -1 every row shows
			// the folded one.
			if (position != mOpenPoistion) {
				holder.deleteImage.setBackgroundResource(R.drawable.cameralist_body_dividefold_h);
			}else {
				holder.deleteImage.setBackgroundResource(R.drawable.cameralist_body_divideunfold_h);
			}
			return convertView;
		}
    }
    
    private void initDetailMenuWindow(){
        // Built lazily on the first row tap and then reused. Each menu action reads mCurDevice at
        // click time, not at build time.
        View menuView = View.inflate(mActivity, R.layout.device_manager_menu, null);
        mDetailWoWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focus lets the popup take focus and close on outside
        // touches. On dismiss, mOpenPoistion goes back to -1 so the arrow folds again.
        mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
        mDetailWoWindow.setFocusable(true);
        mDetailWoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mOpenPoistion = -1;
				adapter.notifyDataSetChanged();
			}
		});
        
        LinearLayout diskLayout = (LinearLayout)menuView.findViewById(R.id.devicemanager_disk);
        if ("lite".equals(mVersion)) {
        	diskLayout.setVisibility(View.GONE);
		}
        diskLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the disk query and leaves the progress dialog up. onQueryDiskInfo hides
				// it and opens the disk screen.
				showProgressDialog(R.string.common_msg_wait, false);
				DiskModule.instance().queryDiskInfo(mCurDevice);
			}
		});
        
        LinearLayout modifyLayout = (LinearLayout)menuView.findViewById(R.id.devicemanager_rename);
        modifyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("type", "edit");
				intent.putExtra("id", mCurDevice.getId());
				intent.putExtra("name", mCurDevice.getDeviceName());
				// Opens the edit screen under ADDDEVICELOCAL, so a RESULT_OK return reloads the
				// list.
				startActivity(intent, FlirDeviceDetailActivity.class, ADDDEVICELOCAL);
				mDetailWoWindow.dismiss();
			}
		});
        
        LinearLayout telConfigLayout = (LinearLayout)menuView.findViewById(R.id.devicemanager_remote);
        if ("lite".equals(mVersion)) {
        	telConfigLayout.setVisibility(View.GONE);
		}
        telConfigLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Devices that isDHDemo reports get a no-permission toast and the popup stays
				// open. Others open remote configuration with request code 2, which
				// onActivityResult does not handle.
				if (DeviceManager.instance().isDHDemo(mCurDevice)) {
					showToast(R.string.common_msg_no_permission);
				}else {
					Intent intent = new Intent();
	                intent.putExtra("id", mCurDevice.getId());
					startActivity(intent, TeleConfigListActivity.class, 2);
                    mDetailWoWindow.dismiss();
				}
			}
		});
        LinearLayout syncLayout = (LinearLayout)menuView.findViewById(R.id.devicemanager_alarm);
        syncLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First step of a chain: queryAlarmOutMode calls back onQueryAlarmTriggerMode,
				// that queries the states, and onQueryStates finally hides this dialog.
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmOutModule.instance().queryAlarmOutMode(mCurDevice);
			}
		});
        

        LinearLayout deleteLayout = (LinearLayout)menuView.findViewById(R.id.devicemanager_delete);
        deleteLayout.setOnClickListener(new DeleteListener());
    }
    
    private void switchBackGround(View menuView, boolean isUp){
    	// isUp puts the triangle at the top, pointing up, with the 60dp body below it. Otherwise
    	// the body sits at the top with a downward triangle under it. Fresh layout params replace
    	// the old rules each time, so rules from an earlier call do not carry over.
    	View body = menuView.findViewById(R.id.body);
    	View triangle = menuView.findViewById(R.id.triangle);
    	// Expects the triangle view to be a LinearLayout whose first child is the arrow image.
    	ImageView triangleImg = (ImageView)((LinearLayout)triangle).getChildAt(0);
    	RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtility.dip2px(getActivity(), 60));
    	RelativeLayout.LayoutParams triangleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (isUp) {
			triangleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			param.addRule(RelativeLayout.BELOW, R.id.triangle);
			triangleImg.setBackgroundResource(R.drawable.devicemanager_triangle);
		}else{
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			triangleParam.addRule(RelativeLayout.BELOW, R.id.body);
			triangleImg.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}
		body.setLayoutParams(param);
		triangle.setLayoutParams(triangleParam);
		
    }

	/**
	 * Asks for confirmation, then removes mCurDevice from the devices, channels and pushs tables
	 * in one transaction, deletes its stored push messages, logs it out and reloads the list.
	 */
	private class DeleteListener implements View.OnClickListener{    
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(mActivity)
                .setMessage(R.string.dev_msg_delete)
                .setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rows in pushs mean push alarms were set up for this device. The device
                        // must then tell the push server to stop, which is a network call, before
                        // the local rows go away.
                        Cursor cursor = mDB.rawQuery("select id from pushs where deviceId = ?", new String[]{String.valueOf(mCurDevice.getId())});
                        if(cursor.getCount() > 0){
                            mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                	        mProgressDialog.setCancelable(false);//让它关不了
                            // The registration id stored under PREKEY is sent so that the server
                            // stops pushes for this install.
                            SharedPreferences prefs = mActivity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);//用于推送消息
                            mRegisterId = prefs.getString(PREKEY, null);
                            new Thread(){
                        		public void run() {
                        			long loginHandle = LoginModule.instance().getLoginHandle(mCurDevice).handle;
                        			IN_PushAlarmStop inParam = new IN_PushAlarmStop();//取消
                        	        inParam.strRegisterID = mRegisterId;
                    		        PushConfigServer.instance().stopPushAlarm(loginHandle, inParam);
                                    // The database delete and the list reload are posted to the UI
                                    // thread. devData and the adapter are then only changed there,
                                    // while the network calls stay on the worker thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDB.beginTransaction();
                                            try {
                                                mDB.delete("devices", "id=?", new String[] {String.valueOf(mCurDevice.getId())});
                                                mDB.delete("channels", "did=?", new String[] {String.valueOf(mCurDevice.getId())});
                                                mDB.delete("pushs", "deviceId=?", new String[] {String.valueOf(mCurDevice.getId())});
                                                mDB.setTransactionSuccessful();
                                            }finally{
                                                mDB.endTransaction();
                                            }

                                            PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());

                                            setData();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                        			// Logout and removal of the pre-login entry run after the stop
                        			// request. The progress dialog closes only when all of these
                        			// have finished.
                        			LoginModule.instance().logOut(mCurDevice.getId());
                        			INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
                        			dismissDialog();
                        		};
                            }.start();
                        } else {
                            // Without push rows there is nothing to stop on the server. Logout
                            // runs in the background while the local delete and reload happen
                            // right away on the UI thread.
                            new Thread(){
                                public void run() {
                                    LoginModule.instance().logOut(mCurDevice.getId());
                                    INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
                                };
                            }.start();

                            // The three deletes commit together or not at all. endTransaction in
                            // finally rolls back if any delete throws before
                            // setTransactionSuccessful.
                            mDB.beginTransaction();
                            try {
                                mDB.delete("devices", "id=?", new String[] {String.valueOf(mCurDevice.getId())});
                                mDB.delete("channels", "did=?", new String[] {String.valueOf(mCurDevice.getId())});
                                mDB.delete("pushs", "deviceId=?", new String[] {String.valueOf(mCurDevice.getId())});
                                mDB.setTransactionSuccessful();
                            }finally{
                                mDB.endTransaction();
                            }
                            
                            PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());

                            setData();
                            adapter.notifyDataSetChanged();
                        }

                        // The cursor is closed on both branches after its row count was read. The
                        // popup is dismissed right away, even while the push-stop thread is still
                        // running.
                        if (cursor != null && !cursor.isClosed())
                            cursor.close();
                        mDetailWoWindow.dismiss();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mDetailWoWindow.dismiss();
                    }
                })
                .show();
		}
	}
    
    private void dismissDialog() {
    	// Nulls the field after dismissing so a second call does nothing. It is called from
    	// onDestroy and from the delete worker thread.
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}   
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add flow and the account screen may report imported devices through
		// "DeviceScan" and "DeviceScanNum". The count, 0 if absent, fills dev_import_num in a
		// one-button alert. The list is reloaded in either case.
		if ((requestCode == ADDDEVICELOCAL || requestCode == REQUEST_LOGIN_DDNS) && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean isNeedShow = data.getBooleanExtra("DeviceScan", false);
				int nScanDevNum = data.getIntExtra("DeviceScanNum", 0);
				if (isNeedShow) {
					String msg =  String.format(getResources().getString(R.string.dev_import_num) ,nScanDevNum );
					new AlertDialog.Builder(getActivity())
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setMessage(msg)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface idialog, int iwhichButton) {
							idialog.dismiss();								
						}
					})
					.show();
				}
			}
			setData();
			adapter.notifyDataSetChanged();
		}else if(requestCode ==  ADDDEVICELOCAL && resultCode ==  REQUEST_STARTPREVIEW){
			Fragment livePreviewFragment = new LivePreviewFragment();
			livePreviewFragment.setArguments(data.getExtras());
			if( mActivity instanceof CCTVMainActivity){
				((CCTVMainActivity) mActivity).switchContent(livePreviewFragment);
			}
			CCTVMainActivity.instance.setSelectedMenu(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}
	
	private void reflashCloudDevices() {
		// Shows a non-cancelable wait dialog and fetches the account's device list on a worker
		// thread. The result reaches the UI through mHandler as a REFREAHLIST message.
		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		new Thread(){
			public void run() {
				List<Device> list = new ArrayList<Device>();
				// Uses the account name, password and type that setCloudLayout loaded from
				// "dss_config". The returned errorType becomes arg1 and picks the toast in
				// mHandler.
				int errorType = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, list);
				Iterator<Device> it = list.iterator();
				Device device = null;
				while (it.hasNext()) {
					device = it.next();
					// A cloud device is inserted only if both its name and its ip/port pair are
					// new among type-0 devices. A device matching either one is skipped, so
					// running refresh twice adds nothing new the second time.
					if (!DeviceManager.instance().isNameExist(device.getDeviceName(),0) 
							&& !DeviceManager.instance().isDevExist(device.getIp(), String.valueOf(device.getPort()),0)) {
						DeviceManager.instance().insertCloudDevice(device,getString(R.string.remote_chn_num),getString(R.string.fun_alarm_out));
					}
				}
				Message msg = new Message();
				msg.what = REFREAHLIST;
				msg.arg1 = errorType;
				mHandler.sendMessage(msg);
				mProgressDialog.dismiss();			
			};
		}.start();
	}

    /**
     * Every screen opened through this helper is started for a result and uses the zoom
     * transition. The one-argument startActivity in DialogOkClick is the Fragment's own method and
     * gets neither.
     */
    private void startActivity(Intent intent, Class<?> cls, int requestCode){
    	intent.setClass(mActivity, cls);
    	startActivityForResult(intent, requestCode);
    	mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] states) {
		// The progress dialog is hidden before the visibility check, so it never stays up after
		// the fragment leaves the screen.
		hindProgressDialog();
		if (!isVisible()) {
			return;
		}
		
		if (result == 0) {
			if (states.length > 0) {
				List<AlarmChannel> list = null;
				if (states != null) {
					// Each returned ALARM_CONTROL becomes an AlarmChannel with its index and
					// state. The device's stored channels are updated with remote_alarm_out as the
					// name text, then read back, so the list sent to AlarmOutActivity is the
					// stored version.
					List<AlarmChannel> alarmOutList = new ArrayList<AlarmChannel>();
					for (int i = 0; i < states.length; i++) {
						AlarmChannel channel = new AlarmChannel();
						channel.setNum(states[i].index);
						channel.setState(states[i].state);
						alarmOutList.add(channel);
					}
					
					AlarmChannelManager.instance().updateAlarmChannlsByDev(mCurDevice.getId(), alarmOutList, getString(R.string.remote_alarm_out));
					list = AlarmChannelManager.instance().getAlarmChannelsByDev(mCurDevice.getId());
				}
				
				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("alarmout_channel", (Serializable) list);
				intent.putExtra("alarmstate", "alarmstate");
				startActivity(intent, AlarmOutActivity.class, REQUEST_STARTPREVIEW);
				mDetailWoWindow.dismiss();
			}else{
				showToast(getString(R.string.remote_no_alarm_out));
			}
		}else if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003,getActivity()));
		}else{
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003,getActivity()));
		}
	}
	
	@Override
	public void onIOContril(int success, ALARM_CONTROL[] states) {
	}
	
	private void setCloudLayout() {
		// Loads the cloud account state. Logged out with no auto-login shows the login bar; any
		// other case shows the account bar with the stored name, and the refresh button there uses
		// the credentials read here.
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		mAutoLogin = sharedPreferences.getBoolean("ddnsAutoLogin", false);
		mIsLogin = sharedPreferences.getBoolean("ddnsLogined",true);
		mDDNSName = sharedPreferences.getString("ddnsName", "");
		mDDNSPassword = sharedPreferences.getString("ddnsPassword", "");
		mDDNSDeviceType = sharedPreferences.getInt("ddnsType", 0);
		if (!mIsLogin && !mAutoLogin) {
			mLoginView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		}else{
			mLoginView.setVisibility(View.GONE);
			mAccountView.setVisibility(View.VISIBLE);
			mAccounText.setText(mDDNSName);
		}
	}
	
	@Override
	public void onResume() {
		// The callbacks are re-registered on every resume, so module results go to this fragment.
		// The list is reloaded in case another screen changed the stored devices.
		AlarmOutModule.instance().setCallback(this);
		DiskModule.instance().setCallback(this);
		// Until a cloud account has signed in, the layout's device-card bar stays: setCloudLayout
		// reads a missing "ddnsLogined" as signed in.
		if (mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE).contains("ddnsLogined")) {
			setCloudLayout();
		}

		setData();
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The field is set to null after close so that a new view opens a fresh handle through the
		// null check in onCreateView.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		if(null != mDetailWoWindow){
			mDetailWoWindow.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
		// The trigger-mode result is not read; it only moves the alarm-output chain on to the
		// state query, whose answer comes to onQueryStates.
		AlarmOutModule.instance().queryStates(mCurDevice);
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}

	@Override
	public void onQueryDiskInfo(int errorid, SDK_HARDDISK_STATE diskInfo) {
		// When the fragment is not visible only the dialog is hidden, and no screen is started for
		// a stale tap.
		if (!isVisible()) {
			hindProgressDialog();
			return;
		}
		
		if (errorid == 0) {
			// A disk count of zero or less gives a toast. Otherwise the whole disk state goes as
			// an extra to DiskStateActivity for mCurDevice.
			if (diskInfo.dwDiskNum <= 0) {
				hindProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
			}else{
				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("disk_info", diskInfo);
				startActivity(intent, DiskStateActivity.class, FINISHSMARTCONFIG);
				mDetailWoWindow.dismiss();
				hindProgressDialog();
			}
		}else{
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003,getActivity()));
		}
	}
	
	private void deviceCard() {
		// Reloads devData first, then builds one CommonItem per device with its id and name, in
		// devData order. DialogOkClick relies on that order when it looks up selected indexes in
		// devData.
		setData();
		mItems = new ArrayList<CommonItem>();
		for (Device device : devData) {
			CommonItem item = new CommonItem(device.getId(), device.getDeviceName());
			mItems.add(item);
		}
		mCommonCheckAdapter = new CommonCheckAdapter(mItems,true,true,getActivity());
		listView.setAdapter(mCommonCheckAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Uses the same position offset of one as the plain list. After each toggle the
				// select-all button and the login button are brought in line with the new
				// selection.
				mCommonCheckAdapter.changeItemSelect(position-1);
				boolean allSelected = mCommonCheckAdapter.isAllSelected();
				rightBtnEx.setSelected(allSelected);
				if (allSelected) {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
				}else {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
				}
				
				if (mCommonCheckAdapter.getSeletedList().size() == 0) {
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				}else {
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}
			}
		});
		// Card mode starts with nothing selected, so login starts disabled and faded.
		loginBtn.setEnabled(false);
		loginBtn.setAnimation(UIUtility.changeAlpha());
		mCommonCheckAdapter.notifyDataSetChanged();
	}

	/**
	 * Both entries must be non-empty and equal. At most 30 devices may be selected. The QR list
	 * begins with one fixed device whose password is the entered one, followed by the selected
	 * devices, for up to 31 entries.
	 */
	@Override
	public void DialogOkClick(String dPassword, String cPassword) {
		if (dPassword != null && cPassword != null && !dPassword.equals("") && dPassword.equals(cPassword)){
			// Selected entries are used as indexes into devData. The list must therefore not be
			// reloaded between deviceCard and this call.
			ArrayList<Integer> selectList = mCommonCheckAdapter.getSeletedList();
			if (!selectList.isEmpty()) {
				if (selectList.size() > 30) {
					showToast(R.string.dev_ouput_max);
				}else{
					ArrayList<Device> deviceList = new ArrayList<Device>();
					Device device = new Device();
					device.setDeviceType(0);
					device.setIp("1.1.1.1");
					device.setPort("3777");
					device.setDeviceName("test");
					device.setUserName("admin");
					device.setPassWord(dPassword);
					device.setPreviewType(1);
					device.setPlaybackType(1);
					deviceList.add(device);
					// Selected devices follow the fixed first entry in selection order.
					// DeviceModule turns the whole list into one string, which QRCodeActivity
					// receives as "encodeResult".
					for (int i = 0; i < selectList.size(); i++) {
						Device selectedDevice = devData.get(selectList.get(i));
						deviceList.add(selectedDevice);
					}
					qrDialog.dismiss();
					String qrString = DeviceModule.instance().creatQRCodeString(deviceList);
					Intent intent = new Intent(getActivity(), QRCodeActivity.class);
					intent.putExtra("encodeResult",qrString);
					startActivity(intent);
				}
			}
		}else if (dPassword != null  && cPassword != null && !dPassword.equals("") && !cPassword.equals("")){
			showToast(R.string.common_msg_pwd_modify_dif_pwd);
		}else {
			showToast(R.string.common_msg_pwd_modify_pwd_not_null);
		}
	}
	@Override
	public void DialogCancelClick() {
		
	}
}
