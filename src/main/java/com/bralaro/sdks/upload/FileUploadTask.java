/*
 * Builds a multipart POST from the signed parameters GamesRequest produces plus the file. It
 * relays start, success, failure and per-chunk progress to an UploadCallback. Progress goes
 * through a static main-looper Handler, so onUploadProgress always runs on the main thread,
 * whichever thread writes the body.
 */
package com.bralaro.sdks.upload;

import android.os.Handler;
import android.os.Looper;

import com.bralaro.net.core.GamesRequest;
import com.bralaro.net.core.NetworkRequest;
import com.bralaro.net.core.RequestCallback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * Posts one file to uploadHost + path as multipart form data: the request's signed parameters as
 * fields and the file under fileField. The UploadCallback hears it on the main thread, with the
 * bytes sent so far while the file goes out.
 */
public class FileUploadTask extends GamesRequest {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String fileField;
	private File file;
	private final UploadCallback callback;

	public FileUploadTask(String uploadHost, String path, String fileField, File file, final UploadCallback callback) {
		super("POST", uploadHost, path);
		this.fileField = fileField;
		this.file = file;
		this.callback = callback;
		// Adapts GamesRequest's listener calls to the UploadCallback method names, passing the
		// request through unchanged.
		setListener(new RequestCallback() {
			@Override
			public void onStart(NetworkRequest request) {
				callback.onUploadStart(request);
			}

			@Override
			public void onSuccess(NetworkRequest request, String response) {
				callback.onUploadSuccess(request, response);
			}

			@Override
			public void onFailure(NetworkRequest request) {
				callback.onUploadFailed(request);
			}
		});
	}

	/**
	 * ProgressBody reads the file field when the body is sized and written, so a new path must be
	 * set before the request is sent.
	 */
	public void setFilePath(String filePath) {
		file = new File(filePath);
	}

	public void setParams(Map<String, String> params) {
		addParams(params);
	}

	@Override
	public RequestBody buildRequestBody() {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		try {
			Buffer signed = new Buffer();
			// The parent's body is written into a buffer and parsed as a JSON object, so each
			// signed parameter becomes its own form field. A body that is not a JSON object, or a
			// write error, becomes an IllegalStateException.
			super.buildRequestBody().writeTo(signed);
			JSONObject fields = new JSONObject(signed.readUtf8());
			for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
				String key = keys.next();
				builder.addFormDataPart(key, fields.getString(key));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		builder.addFormDataPart(fileField, file.getName(), new ProgressBody());
		return builder.build();
	}

	/** The file's bytes, reporting the progress after each chunk. */
	class ProgressBody extends RequestBody {
		@Override
		public MediaType contentType() {
			return MediaType.parse("application/octet-stream");
		}

		@Override
		public long contentLength() {
			return file.length();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			final long total = file.length();
			long sent = 0;
			byte[] chunk = new byte[8192];
			InputStream in = new FileInputStream(file);
			try {
				// Example: a 20000-byte file normally goes out as 8192, 8192 and 3616 bytes,
				// reporting 8192, 16384 and 20000 of 20000.
				for (int n; (n = in.read(chunk)) > 0;) {
					sink.write(chunk, 0, n);
					sent += n;
					// The running count is copied into a final local, because the posted Runnable
					// runs later and must see this chunk's value.
					final long uploaded = sent;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onUploadProgress(FileUploadTask.this, total, uploaded);
						}
					});
				}
			} finally {
				in.close();
			}
		}
	}
}
