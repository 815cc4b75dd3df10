/*
 * Shows two rows, one for sending an e-mail to a privacy contact and one for reading the privacy
 * policy, and fills them from a JSON settings file fetched over HTTPS. The first tap on either
 * row, with a network connection, shows a progress dialog and calls requestUrl. requestUrl
 * downloads the settings on a new thread, stores the policy link, consent texts and contact
 * address in fields, sets isNetAccessed and then opens the matching screen on the UI thread. Later
 * taps find isNetAccessed true and go straight to gotoEmail or goRead with the stored values. A
 * failed fetch closes the dialog and shows a timeout message instead.
 */
package com.mm.android.direct.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.tableItem.TableItem;
import com.mm.android.flir.cloud.GdprPolicyActivity;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.NetWorkUtility;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GDPRFragment extends BaseFragment {
	private TableItem mContact;
	private TableItem mRead;
	/**
	 * Request codes for requestUrl that select which screen opens once the settings have loaded.
	 */
	private final int CONTACT = 1;
	private final int READ = 2;
	private HintDialog netErrorDialog;
	private Activity mActivity;
	/**
	 * Set on the worker thread only after all four settings are parsed, and never cleared here, so
	 * one successful fetch serves every later tap.
	 */
	private boolean isNetAccessed=false;
	private String privacyURL;
	private String agreenContent;  
	private String cancelContent;
	private String Email;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.gdpr_eula_layout,
				container, false);
		InitUI(contentView);
		return contentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 comes from the mail chooser in gotoEmail, and its result is only
		// logged. The policy screen's code 999 is not handled.
		if (requestCode == 100) {
			Log.e("requestCode", resultCode + "");
		}
	}

	private void InitUI(View v) {
		
		View rootView = v.findViewById(R.id.title);

		rootView.findViewById(R.id.title_left_image).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						UIUtility.showLeftMainMenu(GDPRFragment.this);
					}
				});
		
		TextView titleView = (TextView) rootView.findViewById(R.id.title_center);
		titleView.setText(R.string.gdpr_menu);

		mContact = (TableItem) v.findViewById(R.id.contact);
		mRead = (TableItem) v.findViewById(R.id.read);

		mContact.setContentBackgroundRes(R.drawable.table_first_item);
		mRead.setContentBackgroundRes(R.drawable.table_last_item);

		mContact.setTitleText(R.string.gdpr_contact);
		mRead.setTitleText(R.string.gdpr_read);


		mContact.setIconVisibility(View.GONE);
		mRead.setIconVisibility(View.GONE);

		mContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UIUtility.isFastDoubleClick())
					return;
				if (!isNetAccessed) {
					if (!NetWorkUtility.checkNetworkInfo(mActivity)) {
						// The dialog is created on the first offline tap and reused after that.
						if (netErrorDialog == null) {
							netErrorDialog = new HintDialog(mActivity);
						}
						netErrorDialog.show();
					}else {
						showProgressDialog(R.string.common_msg_wait, false);
						requestUrl(CONTACT);
					}
				}else {
					gotoEmail();
				}
				
			}
		});

		mRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (UIUtility.isFastDoubleClick())
					return;
				if (!isNetAccessed) {
					if (!NetWorkUtility.checkNetworkInfo(mActivity)) {
						if (netErrorDialog == null) {
							netErrorDialog = new HintDialog(mActivity);
						}
						netErrorDialog.show();
					}else {
						showProgressDialog(R.string.common_msg_wait, false);
						requestUrl(READ);
					}
				}else {
					goRead();
				}
				
			}
		});
	}
	
	private void goRead(){
		// Closes the progress dialog that the tap showed before calling requestUrl, since
		// requestUrl hands over to this method on success.
		hindProgressDialog();
		Intent intent = new Intent();
		intent.putExtra("isRead", true);
		intent.putExtra("URL", privacyURL);
		intent.putExtra("Content", agreenContent);
		intent.putExtra("cancelContent", cancelContent);
		intent.setClass(mActivity, GdprPolicyActivity.class);
		startActivityForResult(intent, 999);
	}
	
	private void gotoEmail(){
		hindProgressDialog();
		Intent data=new Intent(Intent.ACTION_SENDTO);  
		// Addresses the mail to the contact e-mail from the settings and puts the text from
		// DeviceManager.getAllDeviceSnIp in the body.
		data.setData(Uri.parse("mailto:"+Email));  
		data.putExtra(Intent.EXTRA_SUBJECT, "FLIR Cloud – Privacy Policy & EULA");  
		data.putExtra(Intent.EXTRA_TEXT, DeviceManager.instance().getAllDeviceSnIp());    
		startActivityForResult(Intent.createChooser(data, "Send mail..."), 100);
	}

	// Fetches the privacy policy settings, then opens the mail or policy screen
	private void requestUrl(final int id){
		// The request runs off the UI thread; all dialog and screen changes go back through
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient mHttpClient = new DefaultHttpClient();
				HttpGet requestHttpGet = new HttpGet("https://static.vendor-services.example/marketing/app-config.json");  
				String text = null;  
				try {
					// Waits at most 3000 ms to connect and 2000 ms between reads; a timeout throws
					// and ends in the catch below.
					mHttpClient.getParams().setParameter("http.connection.timeout", 3000);
					mHttpClient.getParams().setParameter("http.socket.timeout", 2000);
					HttpResponse httpResponse = mHttpClient.execute(requestHttpGet);
					if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						HttpEntity entity= httpResponse.getEntity();
						text = EntityUtils.toString(entity,"utf-8");
						if(text!=null){
							// getString throws if a key is missing, which sends control to the
							// catch. Fields parsed before the missing key keep their new values,
							// but isNetAccessed stays false.
							JSONObject object = new JSONObject(text);
							privacyURL = object.getString("privacyPolicyLink"); 
							agreenContent=object.getString("privacyPolicyConsent");
							Email=object.getString("privacyPolicyContactEmail");
							cancelContent=object.getString("privacyPolicyConsentWithdrawal");
							
							isNetAccessed = true;
							
							if(id==CONTACT){
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										gotoEmail();
									}
								});
							}
							if(id==READ){
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										goRead();
									}
								});
							}
						}
					} else {
						// A status other than 200 is thrown so it takes the same path as a
						// timeout: the dialog is closed and the timeout message is shown.
						throw new java.io.IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hindProgressDialog();
							showToast(R.string.common_msg_request_timeout);
						}
					});

					e.printStackTrace();
				} finally {
					// Releases the client's connections whether the request succeeded or failed.
					mHttpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
}
