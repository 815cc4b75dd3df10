package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Device;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	/** Job 7 (the card's screen): the shown QR image reads back as the device list it was made of. */
	@Test
	public void qrImageReadsBackAsTheDeviceList() throws Exception {
		ArrayList<Device> card = new ArrayList<Device>();
		for (String ip : new String[] { "1.1.1.1", "192.0.2.10", "192.0.2.21" }) {
			Device device = new Device();
			device.setDeviceName("Device " + ip);
			device.setIp(ip);
			device.setPort("37777");
			device.setUserName("admin");
			device.setPassWord("Card1234");
			card.add(device);
		}
		Intent intent = new Intent().putExtra("encodeResult", DeviceModule.instance().creatQRCodeString(card));
		QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();

		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		List<Device> read = DeviceModule.instance().parseQRListResult(text, 0);
		assertEquals(3, read.size());
		assertEquals("Device 192.0.2.21", read.get(2).getDeviceName());
		assertEquals("Card1234", read.get(0).getPassWord());
	}
}
