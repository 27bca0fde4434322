/*
 * A process-wide singleton that holds a reusable ServicesWebView and uploads single images with
 * progress shown in that view, plus static helpers that decode, downscale, rotate and save bitmaps
 * to an upload cache. Upload results are written only to the held web view, so getWebView must run
 * first for them to appear. startUpload hands work to ImageUploadThread, and uploadFile sends
 * files within the size limit to /upload/image, with results returning through the UploadCallback
 * methods. uploadCachedImages resends a path stored by AvatarStore through CrashHandler.
 */
package com.bralaro.sdks.game.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.norretro.view.ServicesWebView;
import com.bralaro.account.AccountManager;
import com.bralaro.define.AvatarStore;
import com.bralaro.define.DeviceInfo;
import com.bralaro.net.ApiConfig;
import com.bralaro.net.CrashHandler;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.SignUtil;
import com.bralaro.sdks.upload.FileUploadTask;
import com.bralaro.sdks.game.BralaRoSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class UploadManager implements com.bralaro.sdks.upload.UploadCallback {
	private static UploadManager instance;
	/**
	 * Starting at -1 guarantees that the first progress value differs and is shown.
	 */
	private int lastProgress = -1;
	private FileUploadTask uploadRequest;

	ServicesWebView webView;

	private UploadManager() {
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			// Created on the first call and reused after that.
			instance = new UploadManager();
		}
		return instance;
	}

	public ServicesWebView getWebView(final Activity activity) {
		if (webView == null) {
			webView = new ServicesWebView(activity);
		}

		// Each fetch rebinds the view to the latest activity and calls release, ignoring any
		// exception it throws.
		webView.setActivity(activity);
		try {
			webView.release();
		} catch (final Exception ex) {
			// do nothing
		}
		return webView;
	}

	public void releaseWebView() {
		if (webView != null) {
			webView.destroy();
			// After this, the next getWebView builds a new view.
			webView = null;
		}
	}

	public void cancelUpload() {
		if (uploadRequest != null) {
			uploadRequest.cancel();
			// Dropping the reference makes later cancelUpload calls do nothing until another
			// upload starts.
			uploadRequest = null;
		}
	}

	public static Bitmap scaleBitmap(final Bitmap bm, final String filePath) {
		int maxSize;
		// edgeLength is the shorter side of the image, and maxSize becomes the shorter side of the
		// screen, capped at 720.
		int edgeLength = bm.getWidth();
		if (bm.getWidth() > bm.getHeight()) {
			edgeLength = bm.getHeight();
		}
		final DeviceInfo deviceInfo = DeviceInfo.getInstance(null);
		maxSize = deviceInfo.getScreenWidth();
		if (deviceInfo.getScreenWidth() > deviceInfo.getScreenHeight()) {
			maxSize = deviceInfo.getScreenHeight();
		}
		maxSize = maxSize > 720 ? 720 : maxSize;
		// For example, a 1080x1920 screen gives maxSize 720, and a 3000x4000 photo has a shorter
		// edge of 3000, so the scale is 0.24 and the result is 720x960 before rotation.
		if (maxSize < edgeLength) {
			final float scale = (float) maxSize / edgeLength;
			Bitmap resizedBitmap = null;
			// 创建操作图片用的matrix对象
			final Matrix matrix = new Matrix();

			int degree = 0;

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filePath);
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// EXIF orientations of 90, 180 and 270 rotate the image; any other value, or EXIF that
			// cannot be read, leaves it unrotated.
			if (exif != null) {
				// 读取图片中相机方向信息
				final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (ori) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
				}
			}

			// 缩放图片动作
			matrix.postScale(scale, scale);
			if (degree != 0) {
				// 旋转图片动作
				matrix.postRotate(degree);
			}
			// Applies the scale and then the rotation, with filtering.
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			// The RGB_565 copy drops alpha. bm is recycled, so a caller must not reuse the bitmap
			// it passed in when scaling happened; when no scaling is needed, the same bitmap comes
			// back.
			final Bitmap temp = resizedBitmap.copy(Bitmap.Config.RGB_565, false);
			bm.recycle();
			System.gc();
			return temp;
		} else {
			return bm;
		}
	}

	public void clearUploadCache() {
		// This is the internal files directory, the same place saveBitmapToUploadCache writes to.
		final String path = BralaRoSDK.getInstance().getActivity().getFilesDir().toString();
		final File f = new File(path + "" + "/uploadCache/");
		deleteRecursively(f);
	}

	public static void deleteRecursively(final File f) {
		// Only files are deleted; directories, including the starting one, are left in place.
		if (f.isDirectory()) {
			for (final File c : f.listFiles()) {
				deleteRecursively(c);
			}
		} else {
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public static File createUploadFile(final String imagePath) {
		File ret;
		// The name is the path's signature, an underscore, the current milliseconds and ".png". It
		// lives under external storage, unlike saveBitmapToUploadCache, and the method returns
		// null if the file cannot be created.
		final String newFileName = SignUtil.sign(imagePath) + "_" + System.currentTimeMillis() + ".png";
		final String sdcard = Environment.getExternalStorageDirectory().toString();
		final File f = new File(sdcard + "" + "/uploadCache/");
		if (!f.exists()) {
			f.mkdir();
		}

		ret = new File(sdcard + "" + "/uploadCache/" + newFileName);
		try {
			ret.createNewFile();
		} catch (final IOException e) {
			ret = null;
			e.printStackTrace();
		}
		return ret;
	}

	public static void clearExternalUploadCache() {
		final String sdcard = Environment.getExternalStorageDirectory().toString();
		File f = new File(sdcard + "" + "/uploadCache/");
		deleteRecursively(f);
	}

	@SuppressLint("SdCardPath")
	public static File saveBitmapToUploadCache(final Bitmap bitmap, final String imagePath) {
		File file;
		// The saved file keeps the source file's name after the last '/', so saving the same image
		// twice overwrites the earlier copy; the output is always PNG.
		final String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		final String path = BralaRoSDK.getInstance().getActivity().getFilesDir().toString();
		final File f = new File(path + "" + "/uploadCache/");
		if (!f.exists()) {
			f.mkdir();
		}

		file = new File(path + "" + "/uploadCache/" + fileName);
		try {
			file.createNewFile();
			final FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (final IOException e) {
			// Returns null when writing fails.
			file = null;
			e.printStackTrace();
		}
		return file;
	}

	public void startUpload(final String imagePath, final int maxUploadSize) {
		new ImageUploadThread(this, imagePath, maxUploadSize).start();
	}

	public static Bitmap decodeBitmapSafely(final String imagePath) {
		Bitmap tmpBitmap = null;
		try {
			// Decodes at full size; on an out-of-memory error, one garbage collection and one
			// retry follow, and null comes back if both fail.
			tmpBitmap = BitmapFactory.decodeFile(imagePath);
		} catch (final OutOfMemoryError e) {
			System.gc();
			try {
				tmpBitmap = BitmapFactory.decodeFile(imagePath);
			} catch (final OutOfMemoryError e1) {
				System.gc();
			}
		}
		return tmpBitmap;
	}

	public void uploadFile(final File uploadImg, final int maxUploadSize) {
		if ((uploadImg != null) && uploadImg.exists()) {
			// A file that is null, missing or larger than maxUploadSize starts nothing and
			// produces no callback.
			if (uploadImg.length() <= maxUploadSize) {
				uploadRequest = new FileUploadTask(ApiConfig.getUploadUrl(), "/upload/image", "file", uploadImg, this);
				uploadRequest.setDeviceInfo(DeviceInfo.getInstance(null));
				uploadRequest.startAsync();
				if(webView != null) webView.showUploadProgress();
			}
		}
	}

	@Override
	public void onUploadSuccess(final NetworkRequest request, final String response) {
		try {
			final JSONObject json = new JSONObject(response);
			// This endpoint reports through "ret" and "msg" rather than "status" and "data".
			final int status = json.optInt("ret");
			final String data = json.optString("msg");
			if (null != webView) {
				webView.onUploadResult(status, data);
			}
		} catch (final Exception e) {
			if (null != webView) {
				webView.onUploadResult(0, "");
			}
		}
	}

	@Override
	public void onUploadStart(final NetworkRequest request) {
	}

	@Override
	public void onUploadFailed(final NetworkRequest request) {
		if (null != webView) {
			webView.onUploadResult(0, "");
		}
	}

	@Override
	public void onUploadProgress(final NetworkRequest request, final long totalSize, final long uploadedSize) {
		// For example, 250 of 1000 bytes sent gives 25.
		final int progress = (int) (100 * uploadedSize / totalSize);
		if (lastProgress != progress) {
			if (webView != null) {
				webView.setUploadProgress(progress);
			}
		}
		lastProgress = progress;
	}

	public void uploadCachedImages(final Context context) {
		final String path = AvatarStore.getPendingUpload(context);
		// Only a non-empty stored path is sent.
		if ((path != null) && (path.length() > 0)) {
			CrashHandler.getInstance().sendCrashReport(path, new CachedImageCallback(this, context));
		}
	}
}
