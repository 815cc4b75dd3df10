/*
 * Entry screen of the sign-up flow. Its sign-up image replaces this activity with
 * RegisterUserActivity, and the back key asks for confirmation before finishing.
 */
package com.mm.android.flir.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mm.logic.R;

public class WelcomFlirCloudActivity
  extends Activity
{
  private ImageView signUpImage;
  
  private void initView()
  {
    this.signUpImage = ((ImageView)findViewById(R.id.welcome_signup_img));
    this.signUpImage.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        WelcomFlirCloudActivity.this.startRegistorUser();
      }
    });
  }
  
  /**
   * This screen finishes after starting registration, so back from there does not return here. The
   * registration title's back image starts a fresh WelcomFlirCloudActivity instead.
   */
  private void startRegistorUser()
  {
    Intent intent = new Intent();
    intent.setClass(this, RegisterUserActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    finish();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.welcomeflircloud_layout);
    initView();
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back asks for confirmation before finishing; the dialog cannot be cancelled by
    // tapping outside it.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      new AlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          WelcomFlirCloudActivity.this.finish();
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
