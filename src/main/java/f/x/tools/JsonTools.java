/*
 * Reads a whole stream into memory, decodes it as UTF-8 and parses it as one JSON object. The
 * stream is always closed. An IOException reaches the caller, while text that is not a JSON object
 * gives null.
 */
package f.x.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON辅助类
 */
public class JsonTools {

	/**
	 * 读取整个流并解析为JSONObject, 流会被关闭
	 * @return 不是JSON对象时为null
	 */
	public static JSONObject inputStream2Json(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		try {
			return new JSONObject(out.toString("UTF-8"));
		} catch (JSONException e) {
			return null;
		}
	}
}
