/*
 * Shows a policy web page with a checkbox-style button, in one of two modes picked by the "isRead"
 * intent extra. In first-run mode the commit text stays disabled until the box is selected.
 * Committing records that registration is no longer needed and opens the main screen, while
 * leaving logs out, shuts down the network SDK and returns an "exitAll" result. In read mode the
 * box starts selected, and deselecting it opens a GdprHintDialog whose OK callback wipes local
 * data and exits, while its cancel callback reselects the box. Page-load errors pass through a
 * Handler that swaps the WebView for an error view. onCreate runs initData first because initUI
 * and initWebView read the fields it fills.
 */
package com.mm.android.flir.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.devicemanager.GdprHintDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@SuppressLint({"NewApi"})
public class GdprPolicyActivity
  extends BaseActivity
  implements GdprHintDialog.GdprHintCallback
{
  // The handler's message with the WebView's error description.
  private static final int ERROR = 101;
  // Page address from the "URL" extra, loaded by initWebView.
  private String URLLink;
  // Title of the wipe dialog, read from the intent only in read mode; the dialog is only built in
  // that mode.
  private String cancelString;
  private Button checkBox;
  private TextView checkContent;
  // Built on the first deselect in read mode and reused for later ones.
  private GdprHintDialog cleanDialog;
  private TextView commit;
  private String contentString;
  // False means first-run mode (accept or exit), true means the policy was already accepted (view,
  // or revoke and wipe).
  private boolean isRead = false;
  private TextView mErrorTextView;
  // The no-argument Handler binds to the looper of the thread that builds the activity, so the
  // view swap in handleMessage runs there.
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case ERROR: 
        GdprPolicyActivity.this.webView.setVisibility(View.GONE);
        GdprPolicyActivity.this.mErrorView.setVisibility(View.VISIBLE);
        GdprPolicyActivity.this.mErrorTextView.setText((String)message.obj);
        break;
      default: 
        break;
      }
    }
  };
  private View mErrorView;
  private LinearLayout polocyCommit;
  private ProgressBar progressBar;
  private WebView webView;
  
  // Deletes the app's shared_prefs, databases and cache folders, then an external log folder named
  // after the last package segment. For package "a.b.app" that is "<external>/app_log/<app name>".
  // It also deletes the external "snapshot" folder.
  private void clearAllCaches()
  {
    String dataDir = "/data/data/" + getPackageName();
    String packageName = getPackageName();
    UIUtility.DeleteFolder(dataDir + "/shared_prefs");
    UIUtility.DeleteFolder(dataDir + "/databases");
    UIUtility.DeleteFolder(getCacheDir().toString());
    String appSuffix = packageName.substring(packageName.lastIndexOf(".") + 1);
    UIUtility.DeleteFolder(Environment.getExternalStorageDirectory() + "/" + appSuffix + "_log" + "/" + getResources().getString(R.string.app_name));
    UIUtility.DeleteFolder(Environment.getExternalStorageDirectory().getPath() + "/snapshot");
    // These preference writes come after the folder deletes. They reset "lastPop" to -1 and set
    // "needRegister" to true, so registration is asked for again.
    SharedPreferences.Editor editor = getSharedPreferences("flir_register", MODE_PRIVATE).edit();
    getSharedPreferences("UpdateInfo", MODE_PRIVATE).edit().putLong("lastPop", -1L).commit();
    editor.putBoolean("needRegister", true);
    editor.commit();
    // Also drops every stored device record through DeviceManager.
    DeviceManager.instance().deleteAllDevices();
  }
  
  // Logs out all sessions, stops the pre-login service and cleans up INetSDK before returning. The
  // caller then receives RESULT_OK with an "exitAll" extra.
  private void exit()
  {
    LoginModule.instance().logOutAll();
    INameSolution.instance().stopPreLoginService();
    INetSDK.Cleanup();
    Intent intent = new Intent();
    intent.putExtra("exitAll", "exitAll");
    setResult(RESULT_OK, intent);
    finish();
  }
  
  private void initData()
  {
    this.isRead = getIntent().getBooleanExtra("isRead", false);
    this.URLLink = getIntent().getStringExtra("URL");
    this.contentString = getIntent().getStringExtra("Content");
    // The cancel text is only needed for the revoke dialog, which exists only in read mode.
    if (this.isRead) {
      this.cancelString = getIntent().getStringExtra("cancelContent");
    }
  }
  
  private void initErrorView()
  {
    this.mErrorView = findViewById(R.id.error_view);
    this.mErrorTextView = ((TextView)findViewById(R.id.error_text));
  }
  
  private void initUI()
  {
    this.polocyCommit = ((LinearLayout)findViewById(R.id.policy_commit));
    this.checkBox = ((Button)findViewById(R.id.check_btn));
    this.checkContent = ((TextView)findViewById(R.id.check_content));
    this.commit = ((TextView)findViewById(R.id.commit));
    View titleView = findViewById(R.id.title);
    View backView = titleView.findViewById(R.id.title_left_image);
    titleView.findViewById(R.id.title_right_image).setVisibility(View.GONE);
    ((TextView)titleView.findViewById(R.id.title_center)).setText(getResources().getString(R.string.gdpr_menu));
    // The title's left icon is a back arrow in read mode and an exit icon in first-run mode. Its
    // click follows the same split.
    if (this.isRead) {
      backView.setBackgroundResource(R.drawable.common_nav_back_n);
    } else {
      backView.setBackgroundResource(R.drawable.common_nav_exit_n);
    }
    backView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (GdprPolicyActivity.this.isRead)
        {
          GdprPolicyActivity.this.finish();
          return;
        }
        GdprPolicyActivity.this.exit();
      }
    });
    this.checkContent.setText(this.contentString);
    // Commit starts disabled and faded; only selecting the box in first-run mode enables it and
    // clears the fade.
    this.commit.setEnabled(false);
    this.commit.setAnimation(UIUtility.changeAlpha());
    if (this.isRead)
    {
      this.commit.setVisibility(View.GONE);
      this.checkBox.setSelected(true);
    }
    else
    {
      this.commit.setVisibility(View.VISIBLE);
      this.checkBox.setSelected(false);
    }
    this.checkBox.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // In first-run mode the box only toggles whether commit is usable.
        if (!GdprPolicyActivity.this.isRead)
        {
          if (GdprPolicyActivity.this.checkBox.isSelected())
          {
            GdprPolicyActivity.this.checkBox.setSelected(false);
            GdprPolicyActivity.this.commit.setEnabled(false);
            GdprPolicyActivity.this.commit.setAnimation(UIUtility.changeAlpha());
            return;
          }
          GdprPolicyActivity.this.checkBox.setSelected(true);
          GdprPolicyActivity.this.commit.setEnabled(true);
          GdprPolicyActivity.this.commit.clearAnimation();
          return;
        }
        // Unchecking an already accepted policy asks whether to wipe all local data
        if (GdprPolicyActivity.this.checkBox.isSelected())
        {
          // The box is cleared before the dialog opens. If the user cancels, onCancelClickedResult
          // selects it again; OK wipes the data and exits.
          GdprPolicyActivity.this.checkBox.setSelected(false);
          if (GdprPolicyActivity.this.cleanDialog == null)
          {
            GdprPolicyActivity.this.cleanDialog = new GdprHintDialog(GdprPolicyActivity.this);
            GdprPolicyActivity.this.cleanDialog.setTitle(GdprPolicyActivity.this.cancelString);
            GdprPolicyActivity.this.cleanDialog.setCallback(GdprPolicyActivity.this);
            GdprPolicyActivity.this.cleanDialog.setCanceledOnTouchOutside(false);
          }
          GdprPolicyActivity.this.cleanDialog.show();
          return;
        }
        GdprPolicyActivity.this.checkBox.setSelected(true);
      }
    });
    this.commit.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Accepting stores needRegister=false, then replaces this screen with CCTVMainActivity
        // using a zoom transition.
        SharedPreferences.Editor editor = GdprPolicyActivity.this.getSharedPreferences("flir_register", MODE_PRIVATE).edit();
        editor.putBoolean("needRegister", false);
        editor.commit();
        Intent intent = new Intent();
        intent.setClass(GdprPolicyActivity.this, CCTVMainActivity.class);
        GdprPolicyActivity.this.startActivity(intent);
        GdprPolicyActivity.this.finish();
        GdprPolicyActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
      }
    });
  }
  
  // Sets the WebView clients and settings right after calling loadUrl.
  private void initWebView()
  {
    this.webView = ((WebView)findViewById(R.id.webview));
    this.progressBar = ((ProgressBar)findViewById(R.id.progressBar));
    this.webView.loadUrl(this.URLLink);
    this.webView.setWebChromeClient(new MyWebChromeClient());
    this.webView.setWebViewClient(new MyWebViewClient());
    WebSettings webSettings = this.webView.getSettings();
    webSettings.setBuiltInZoomControls(false);
    webSettings.setAllowFileAccess(true);
    // Scales page text to 350 percent of normal.
    webSettings.setTextZoom(350);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    // This later call overrides the false set above, so the built-in zoom controls end up on.
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDomStorageEnabled(true);
  }
  
  // Dialog cancel: restores the selection that the checkbox click cleared.
  public void onCancelClickedResult()
  {
    this.checkBox.setSelected(true);
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gdpr_layout);
    initData();
    initUI();
    initErrorView();
    initWebView();
  }
  
  // Stops loading, hides the WebView and destroys it before the activity's own teardown.
  protected void onDestroy()
  {
    this.webView.stopLoading();
    this.webView.setVisibility(View.GONE);
    this.webView.destroy();
    super.onDestroy();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back does the same as the title back button.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (this.isRead) {
        finish();
      } else {
        exit();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  // Dialog OK: wipes local data first, then runs the same exit path as leaving in first-run mode.
  public void onOkBtnClickedResult()
  {
    clearAllCaches();
    exit();
  }
  
  class MyWebChromeClient
    extends WebChromeClient
  {
    public void onProgressChanged(WebView view, int progress)
    {
      // The bar is made visible on every update and hidden once progress reaches 100.
      GdprPolicyActivity.this.progressBar.setVisibility(View.VISIBLE);
      GdprPolicyActivity.this.progressBar.setProgress(progress);
      if (progress >= 100) {
        GdprPolicyActivity.this.progressBar.setVisibility(View.GONE);
      }
      super.onProgressChanged(view, progress);
    }
  }
  
  class MyWebViewClient
    extends WebViewClient
  {
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      // Stops the load and passes the error description to mHandler as an ERROR message.
      // handleMessage then shows that text in place of the page.
      view.stopLoading();
      Message message = GdprPolicyActivity.this.mHandler.obtainMessage(ERROR);
      message.obj = description;
      GdprPolicyActivity.this.mHandler.sendMessage(message);
    }
    
    // Links are opened outside the WebView
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Hands the URL to whichever app handles ACTION_VIEW, in a new document. Returning true
      // keeps the WebView from loading the URL itself.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
      intent.setData(Uri.parse(url));
      GdprPolicyActivity.this.startActivity(intent);
      return true;
    }
  }
}
