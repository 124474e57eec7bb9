/*
 * Downloads a URL into a local file by streaming the HTTP response into a sibling ".tmp" file,
 * then renaming it to the target path once the stream ends without cancellation. start() resets
 * the cancel flag and runs the download on the calling thread. cancel() sets a volatile flag that
 * the read loop checks, so another thread can call it. Results reach the optional DownloadCallback
 * through the notify helpers: success, error with an HTTP status or -1, cancel, or throttled
 * progress. An existing target file counts as success at once unless forceDownload is set.
 */
package app.download.task;

import android.content.Context;

import app.net.client.HttpClientFactory;
import app.net.client.HttpStack;
import app.net.request.DownloadRequest;
import app.net.request.HeaderRequest;
import app.http.response.HttpResponse;

import com.evtanix.plat.kaihu.util.FileUtilsInternal;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;


public class DownloadTask2 {

	Map<String, String> headers;
	DownloadCallback callback;
	boolean forceDownload;
	String url;
	String filePath;
	boolean resumable;
	HttpStack httpClient;
	Context context;
	volatile boolean canceled;
	int lastProgress;

	/**
	 * Throws if url is null or empty. A null client is replaced by the factory default, and a null
	 * or empty filePath by a file that FileUtilsInternal picks for the url.
	 */
	public DownloadTask2(Context c, String url, HttpStack client,
			String filePath) {

		if (url == null || url.length() == 0)
			throw new NullPointerException("Url must not be null!");

		this.url = url;
		this.context = c;
		if (client == null) {
			httpClient = createClient(c);
		} else {
			httpClient = client;
		}

		if (filePath == null || filePath.length() == 0) {
			File targetFile = FileUtilsInternal.getDownloadFileByHash(context,
					url);
			this.filePath = targetFile.getPath();
		} else {
			this.filePath = filePath;
		}
	}

	/**
	 * filePath must contain File.separator; otherwise substring(0, -1) throws, and start() reports
	 * that as error -1.
	 */
	private void ensureDirectory() {
		int lastIndex = filePath.lastIndexOf(File.separator);

		String dir = filePath.substring(0, lastIndex);
		File dirFile = new File(dir);
		if (dirFile.exists() == false) {
			dirFile.mkdirs();
		}
	}

	private void notifyCancel() {
		if (callback != null) {
			callback.onCancel();
		}
	}

	public void cancel() {
		canceled = true;
	}

	public void start() {
		try {
			canceled = false;
			// Passing false makes failures inside the request go to notifyError instead of being
			// rethrown. Exceptions raised before the request, such as from ensureDirectory, land
			// in the catch below.
			download(false);
		} catch (Exception e) {
			e.printStackTrace();
			notifyError(-1, e.getMessage());
		}
	}

	public void setForceDownload(boolean forceDownload) {
		this.forceDownload = forceDownload;
	}

	public void setCallback(DownloadCallback cb) {
		this.callback = cb;
	}

	private void handleFailure(boolean rethrow, Exception e) throws Exception {
		if (rethrow) {
			throw e;
		} else {
			notifyError(-1, e.getMessage());
		}
	}

	private void download(boolean rethrow) throws Exception {

		ensureDirectory();

		File file = new File(filePath);
		if (file.exists() && !forceDownload) {
			notifySuccess(file.getPath());
			return;
		}

		String realUrl = url;
		File tmp = new File(filePath + ".tmp");
		DownloadRequest req = new DownloadRequest(realUrl);
		InputStream stream = null;
		FileOutputStream os = null;
		applyHeaders(req);
		// Must run after the existence check. It either deletes a stale tmp file or, when
		// resumable, asks only for the remainder, e.g. a 4096-byte tmp file gives "bytes=4096-".
		prepareFile(tmp, req);

		try {
			HttpResponse resp = httpClient.execute(req);
			int statusCode = resp.getStatusCode();

			if (statusCode == 200 || statusCode == 206) {
				stream = resp.getInputStream();

				// 被取消
				if (canceled) {
					stream.close();
					notifyCancel();
					return;
				}

				// 总数据量大小
				int contentLength = (int) resp.getContentLength();
				KaiHuLogger.debug("Download", "content len: " + contentLength);

				// A 206 reply carries only the requested range, so the stream appends to the
				// existing tmp file; a 200 reply overwrites it.
				os = new FileOutputStream(tmp, statusCode == 206);
				int len = 0;
				int downloaded = 0;
				byte[] buffer = new byte[2048];

				while ((len = stream.read(buffer)) != -1) {

					if (contentLength > 0 && downloaded > contentLength) {
						break;
					}
					if (canceled) {
						break;
					}

					downloaded += len;
					os.write(buffer, 0, len);
					os.flush();
					// The 100L makes the product a long, so large files don't overflow int; 512000
					// of 1024000 bytes gives 50.
					if (contentLength != 0)
						notifyProgress((int) (downloaded * 100L / contentLength));
				}

				stream.close();
				os.close();

				if (canceled) {
					notifyCancel();
					return;
				}

				// Only reached when the loop ended without a cancel, so after a cancel the partial
				// tmp file stays for a later resumed request.
				tmp.renameTo(file);
				notifySuccess(file.getPath());

			} else {
				notifyError(statusCode, null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handleFailure(rethrow, e);
		} catch (Exception e) {
			e.printStackTrace();
			handleFailure(rethrow, e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void prepareFile(File file, HeaderRequest req) {
		if (resumable) {
			if (file.exists()) {
				req.addHeader("RANGE", "bytes=" + file.length() + "-");
			}
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void applyHeaders(HeaderRequest req) {
		if (headers != null && headers.size() != 0) {
			for (String key : headers.keySet()) {
				req.addHeader(key, headers.get(key));
			}
		}
	}

	private void notifySuccess(String file) {
		if (callback != null) {
			callback.onSuccess(file);
		}
	}

	private void notifyError(int encode, String msg) {
		if (callback != null) {
			callback.onError(encode, msg);
		}
	}

	private void notifyProgress(int progress) {
		// Reports only when progress has risen by more than 5 points since the last report, e.g.
		// from 10 to 16 but not from 10 to 15.
		if (progress - lastProgress > 5) {
			lastProgress = progress;
			if (callback != null) {
				callback.onProgress(progress);
			}
		}
	}

	public interface DownloadCallback {

		void onError(int code, String msg);

		void onCancel();

		void onProgress(int progress);

		void onSuccess(String file);
	}

	public static abstract class EmptyCallback implements DownloadCallback {

		@Override
		public void onCancel() {
		}

		@Override
		public void onSuccess(String file) {
		}
	}

	private HttpStack createClient(Context c) {
		return HttpClientFactory.createClient(c, false);
	}
}
