package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the face picture of an alarm from the device into bigPicFile, makes its 64x64
 * thumbnail smallPicFile and shows the thumbnail in the row's image if that still carries the
 * row's tag. The listener gets the row position, or -1 when the picture could not be had.
 */
public class DownFacePictureTask extends AsyncTask<Void, Void, Boolean> {

	public interface OnDownLoadFacePicListener {
		void OnDownLoadFacePic(int position, String bigFilePath, String bigFileName);
	}

	private int mRangeSeconds;
	private ImageView mImageView;
	private Device mDevice;
	private int mChannel;
	private String mPosition;
	private String mDirPath;
	private String mBigPicFile;
	private String mSmallPicFile;
	private String mAlarmTime;
	private OnDownLoadFacePicListener mListener;

	/**
	 * rangeSeconds: how far from alarmTime the device looks for the picture; channel is 0-based.
	 */
	public DownFacePictureTask(int rangeSeconds, ImageView imageView, Device device, int channel, String position,
			String dirPath, String bigPicFile, String smallPicFile, String alarmTime,
			OnDownLoadFacePicListener listener) {
		mRangeSeconds = rangeSeconds;
		mImageView = imageView;
		mDevice = device;
		mChannel = channel;
		mPosition = position;
		mDirPath = dirPath;
		mBigPicFile = bigPicFile;
		mSmallPicFile = smallPicFile;
		mAlarmTime = alarmTime;
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (mDevice == null) {
			return false;
		}
		LoginHandle handle = LoginModule.instance().getLoginHandle(mDevice);
		boolean ok = handle.handle != 0 && (new File(mDirPath).isDirectory() || new File(mDirPath).mkdirs())
				&& INetSDK.DownloadFacePicture(handle.handle, mChannel, mAlarmTime, mRangeSeconds, mBigPicFile, 10000);
		LoginManager.instance().release(String.valueOf(mDevice.getId()));
		Bitmap picture = ok ? BitmapFactory.decodeFile(mBigPicFile) : null;
		if (picture == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(mSmallPicFile)) {
			return Bitmap.createScaledBitmap(picture, 64, 64, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok && mPosition.equals(mImageView.getTag())) {
			mImageView.setImageBitmap(BitmapFactory.decodeFile(mSmallPicFile));
		}
		mListener.OnDownLoadFacePic(ok ? Integer.parseInt(mPosition) : -1, mDirPath,
				new File(mBigPicFile).getName());
	}
}
