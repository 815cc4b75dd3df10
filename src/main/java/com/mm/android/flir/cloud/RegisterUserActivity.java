/*
 * The sign-up click validates input on the UI thread, builds a JSON body and shows a
 * non-cancelable progress dialog. It then runs executeHttpPost on a new thread. On success the
 * worker stores the registration and login flags in two preference files, and insert then goCCTV
 * open the main screen with this activity's extras and remove them afterwards. mProgressDialog is
 * shared by the UI thread and the worker, and dismissDialog clears it. The title's back image
 * returns to WelcomFlirCloudActivity, and the show-password image uses its view tag as on/off
 * state.
 */
package com.mm.android.flir.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.logic.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form. It checks the email and password locally, posts them as JSON to the cloud service,
 * then, once the service created the account, opens the main screen.
 */
public class RegisterUserActivity
  extends Activity
{
  /**
   * Account-creation endpoint passed to executeHttpPost by the sign-up worker.
   */
  private final String URL = "https://cs.vendor.example/rest/bean/Vendor/v1/CloudServices/createNewUser";
  /**
   * Non-null only while a dialog from the sign-up click exists; dismissDialog resets it.
   */
  private ProgressDialog mProgressDialog = null;
  private ImageView showPasswordImage;
  private ImageView signupImage;
  private ImageView titleLeftImage;
  private EditText emailAddressEdit;
  private EditText passwordEdit;
  
  /**
   * Removes five extras from this activity's own intent after goCCTV has copied them into the
   * main-screen intent.
   */
  private void clearBundle()
  {
    getIntent().removeExtra("type");
    getIntent().removeExtra("msg");
    getIntent().removeExtra("pushType");
    getIntent().removeExtra("source");
    getIntent().removeExtra("NoAnswerCall");
  }
  
  /**
   * Dismisses only a showing dialog and then forgets it, so a second call does nothing.
   */
  private void dismissDialog()
  {
    if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing()))
    {
      this.mProgressDialog.dismiss();
      this.mProgressDialog = null;
    }
  }
  
  /**
   * Returns true only when the server answers HTTP 200. A malformed URL, a connection or protocol
   * failure, an I/O error or any other status returns false.
   */
  private boolean executeHttpPost(String jsonParams, String urlString, String charset)
  {
    // String concatenation turns a null argument into the text "null" instead of failing.
    String body = "" + jsonParams;
    byte[] bodyBytes = body.getBytes();
    URL url;
    try
    {
      url = new URL(urlString);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      return false;
    }
    HttpsURLConnection connection;
    try
    {
      connection = (HttpsURLConnection)url.openConnection();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    connection.setDoInput(true);
    connection.setDoOutput(true);
    SSLContext sslContext;
    try
    {
      connection.setRequestMethod("POST");
      sslContext = null;
    }
    catch (ProtocolException e)
    {
      e.printStackTrace();
      return false;
    }
    try
    {
      // Builds a TLS context. Passing null key and trust managers to init makes JSSE use its
      // defaults, with a new SecureRandom.
      sslContext = SSLContext.getInstance("TLS");
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }
    try
    {
      sslContext.init(null, null, new SecureRandom());
    }
    catch (KeyManagementException e)
    {
      e.printStackTrace();
    }
    connection.setSSLSocketFactory(sslContext.getSocketFactory());
    connection.setRequestProperty("Content-Type", "application/json");
    connection.setRequestProperty("Charset", "utf-8");
    // A connect timeout and a read timeout of 10000 ms (10 s).
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    // Content-Length is the byte count, not the character count; "é" is one character but two
    // bytes in UTF-8.
    connection.setRequestProperty("Content-Length", String.valueOf(bodyBytes.length));
    try
    {
      OutputStream outputStream = connection.getOutputStream();
      outputStream.write(bodyBytes);
      outputStream.flush();
      outputStream.close();
      // Only 200 counts as success, so a 201 or any redirect status also returns false.
      if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK)
      {
        Log.d("RegisterUser", "resopne == 200!");
        return true;
      }
      return false;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      // Runs on every path after the connection opened, including the early returns inside the
      // try.
      connection.disconnect();
    }
  }
  
  /**
   * Copies all incoming extras, if any, into the main-screen intent and starts it. It finishes
   * this activity and then strips the copied extras from its own intent.
   */
  private void goCCTV()
  {
    Intent intent = new Intent();
    intent.setClass(this, CCTVMainActivity.class);
    if (getIntent().getExtras() != null) {
      intent.putExtras(getIntent().getExtras());
    }
    startActivity(intent);
    finish();
    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    clearBundle();
  }
  
  private void insert()
  {
    // Marks the user as logged in before moving to the main screen.
    SharedPreferences.Editor editor = getSharedPreferences("dss_password", MODE_PRIVATE).edit();
    editor.putBoolean("IsLogin", true);
    editor.commit();
    goCCTV();
  }
  
  void initUI()
  {
    this.emailAddressEdit = ((EditText)findViewById(R.id.signup_user_address));
    this.passwordEdit = ((EditText)findViewById(R.id.signup_user_password));
    this.signupImage = ((ImageView)findViewById(R.id.signup_image));
    this.showPasswordImage = ((ImageView)findViewById(R.id.register_show_password));
    this.titleLeftImage = ((ImageView)findViewById(R.id.title_left));
    this.titleLeftImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Intent intent = new Intent();
        intent.setClass(RegisterUserActivity.this, WelcomFlirCloudActivity.class);
        RegisterUserActivity.this.startActivity(intent);
        RegisterUserActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        RegisterUserActivity.this.finish();
      }
    });
    this.showPasswordImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // setInputType can move the caret, so its position is saved here and restored after the
        // type change.
        int selectionStart = RegisterUserActivity.this.passwordEdit.getSelectionStart();
        // Tag "on" means the password is visible now, so this branch hides it and flips the tag to
        // "off".
        if (view.getTag().equals("on"))
        {
          RegisterUserActivity.this.showPasswordImage.setImageResource(R.drawable.switch_off);
          view.setTag("off");
          // 129 is text plus password variation (1 | 0x80), which hides the text. 145 is text plus
          // visible-password variation (1 | 0x90).
          RegisterUserActivity.this.passwordEdit.setInputType(129);
        }
        else
        {
          RegisterUserActivity.this.passwordEdit.setInputType(145);
          view.setTag("on");
          RegisterUserActivity.this.showPasswordImage.setImageResource(R.drawable.switch_on);
        }
        Selection.setSelection(RegisterUserActivity.this.passwordEdit.getText(), selectionStart);
      }
    });
    this.signupImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        final String email = RegisterUserActivity.this.emailAddressEdit.getText().toString();
        final String password = RegisterUserActivity.this.passwordEdit.getText().toString();
        // The checks run in order and stop at the first failure. An email needs only an "@". A
        // password needs at least 6 characters and must not be one of six listed common values.
        // For example, "abc12" fails the length check, while "123456" passes it but is rejected
        // here.
        if (!email.contains("@"))
        {
          RegisterUserActivity.this.emailAddressEdit.setError(RegisterUserActivity.this.getResources().getString(R.string.welcome_email_invalid));
          return;
        }
        if (password.length() < 6)
        {
          RegisterUserActivity.this.passwordEdit.setError(RegisterUserActivity.this.getResources().getString(R.string.password_len_error));
          return;
        }
        if ((password.equals("111111")) || (password.equals("000000")) || (password.equals("123456")) || (password.equals("qwerty")) || (password.equals("12345678")) || (password.equals("password")))
        {
          RegisterUserActivity.this.passwordEdit.setError(RegisterUserActivity.this.getResources().getString(R.string.welcome_password_insecure));
          return;
        }
        // The body has five keys: email, two "Default" values, password and "C".
        JSONObject jsonObject = new JSONObject();
        try
        {
          jsonObject.put("arg1", email);
          jsonObject.put("arg2", "Default");
          jsonObject.put("arg3", "Default");
          jsonObject.put("arg4", password);
          jsonObject.put("arg5", "C");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        // The dialog is shown before the worker starts and cannot be cancelled, so the form is
        // blocked until the worker dismisses it.
        RegisterUserActivity.this.mProgressDialog = ProgressDialog.show(RegisterUserActivity.this, RegisterUserActivity.this.getString(R.string.common_msg_wait), RegisterUserActivity.this.getString(R.string.common_msg_connecting));
        RegisterUserActivity.this.mProgressDialog.setCancelable(false);
        final String jsonParams = jsonObject.toString();
        // Only an account the server created (HTTP 200) takes the user on to the main screen;
        // otherwise the form stays with an error, for another try.
        new Thread(new Runnable()
        {
          public void run()
          {
            boolean created = RegisterUserActivity.this.executeHttpPost(jsonParams, URL, "utf-8");
            Log.d("RegisterUser", "result:" + created);
            if (!created)
            {
              // On failure the dialog is closed and a short toast is posted to the UI thread; the
              // form keeps its input.
              RegisterUserActivity.this.dismissDialog();
              RegisterUserActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  Toast.makeText(RegisterUserActivity.this, R.string.error_request_failed, Toast.LENGTH_SHORT).show();
                }
              });
              return;
            }
            // On success the registration flag is cleared, then insert sets the login flag and
            // opens the main screen, and only then is the progress dialog closed.
            SharedPreferences.Editor editor = RegisterUserActivity.this.getSharedPreferences("flir_register", MODE_PRIVATE).edit();
            editor.putBoolean("needRegister", false);
            editor.commit();
            RegisterUserActivity.this.insert();
            RegisterUserActivity.this.dismissDialog();
          }
        }).start();
      }
    });
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register_user_layout);
    initUI();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back asks for confirmation before closing; tapping outside the dialog does not close it.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      new AlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          RegisterUserActivity.this.finish();
        }
      }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      }).show();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
