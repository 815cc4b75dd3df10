package com.mm.android.direct.devicemanager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

/**
 * The device card: shows the "encodeResult" text (a device list from
 * DeviceModule.creatQRCodeString) as a QR image for another phone to scan.
 */
public class QRCodeActivity extends BaseActivity {
	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_layout);
		((TextView) findViewById(R.id.title_center)).setText(R.string.dev_device_card_title);
		initBackButton();
		String content = getIntent().getStringExtra("encodeResult");
		Bitmap bitmap = content == null ? null : EncoderManager.encodeToQR(content, QR_SIZE);
		if (bitmap == null) {
			showToast(R.string.dev_qrcode_create_failed);
			return;
		}
		((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(bitmap);
	}
}
