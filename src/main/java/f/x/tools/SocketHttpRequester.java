/*
 * Sends form fields and an optional file as one multipart/form-data POST, built by hand over
 * HttpURLConnection under a fixed boundary. postAsy runs post on a new thread and reports the
 * outcome through the callback. post writes one part per parameter, then the file part, then the
 * closing delimiter, and returns the response body only for HTTP 200.
 */
package f.x.tools;

import f.x.api.NetCallbackListener;
import f.x.pojo.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传
 */
public class SocketHttpRequester {
	/**
	 * Sent bare in the header; each delimiter in the body is this value prefixed with "--", and
	 * the closing one also ends with "--". Any field value or file content that contains it would
	 * break the parts.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * 在新线程中上传参数和文件. 先回调onCreate(url), 返回200时onFinish(返回内容), 否则onError(原因)
	 */
	public static void postAsy(final String url, final Map<String, String> params, final FormFile file,
			final NetCallbackListener<String> callback) {
		new Thread() {
			@Override
			public void run() {
				// All callbacks run on the new thread, not on the caller's thread, and onCreate
				// always comes before exactly one of onFinish or onError.
				callback.onCreate(url);
				try {
					String result = post(url, params, file);
					callback.onFinish(result);
				} catch (Exception e) {
					// Any failure, including a non-200 status, reaches the callback as the
					// exception's toString, for example "java.lang.Exception: HTTP 500".
					callback.onError(e.toString());
				}
			}
		}.start();
	}

	private static String post(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only the connect step is bounded; reading the response has no timeout set.
		conn.setConnectTimeout(5000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// params must not be null. Each field becomes its own part, with the value sent as UTF-8
		// text.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		if (file != null) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getParameterName()
					+ "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
					+ "\r\n\r\n").getBytes("UTF-8"));
			// The file bytes are copied as they are, and the CRLF after them ends the part before
			// the next delimiter.
			InputStream in = new FileInputStream(file.getFile());
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		// The request body is complete once the stream is closed; getResponseCode then waits for
		// the server's status.
		out.close();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			body.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		// The whole response is buffered and decoded as UTF-8.
		return body.toString("UTF-8");
	}
}
