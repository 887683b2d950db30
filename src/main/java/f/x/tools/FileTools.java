/*
 * Groups file helpers: reading a key from the JSON config in the assets, copying a stream to a
 * path with progress callbacks, recursive delete, asset existence checks, storage space and state,
 * appending to the log file, listing the files in a directory, and MD5 of a file. Each helper
 * stands alone and keeps no shared state. Most of them turn failures into an empty or null result
 * instead of throwing.
 */
package f.x.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import f.x.AppManager;
import f.x.api.CopyFileListener;
import f.x.pojo.SettingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 文件辅助类
 */
public class FileTools {

	/**
	 * 读取assets中游戏配置(set.cfg, JSON)的值
	 * @return 没有时为""
	 */
	public static String GetAssetsGameConfig(Context context, String key) {
		// A null context, a missing asset, a read error, JSON that is not an object, or a missing
		// key all return "".
		if (context == null) {
			return "";
		}
		try {
			JSONObject json = JsonTools.inputStream2Json(context.getAssets().open(SettingInfo.GAME_SETCFG_NAME));
			return json == null ? "" : json.optString(key, "");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 拷贝文件(目标目录不存在时创建), 依次回调onCreate(总字节数), update(本次拷贝的字节数), onFinish; 出错时只回调onError
	 */
	public static void copyFile(InputStream in, String desPath, CopyFileListener<String> listener) {
		if (in == null) {
			// The listener must not be null; with no input it gets onError and nothing else.
			listener.onError("no input for " + desPath);
			return;
		}
		OutputStream out = null;
		try {
			// The size passed is whatever available() reports for the stream at this point.
			listener.onCreate(in.available(), desPath);
			// Creates any missing parent directories, so the copy also works when the target
			// folder does not exist yet.
			new File(desPath).getParentFile().mkdirs();
			out = new FileOutputStream(desPath);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				listener.update(len, desPath);
			}
			out.flush();
		} catch (IOException e) {
			// On failure the method returns after onError, so onFinish is never called; the
			// finally block still closes both streams.
			listener.onError(e.toString());
			return;
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listener.onFinish(desPath);
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		// Children are deleted first so that each directory is empty when its own delete runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static boolean existsFileInAssest(AssetManager am, String path) {
		try {
			// Opening and closing the asset is the check; any IOException, including a missing
			// asset, means false.
			am.open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return 游戏目录所在存储的可用空间(MB)
	 */
	public static int getAvailaleSize(Context context) {
		StatFs stat = new StatFs(getExternalStorageDirectory(context));
		// Bytes are divided by 1024 twice, so 5368709120 available bytes give 5120.
		return (int) (stat.getAvailableBytes() / 1024 / 1024);
	}

	/**
	 * @return 游戏目录所在的存储根目录
	 */
	public static String getExternalStorageDirectory(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * @return 0没有存储, 1可读写, 2只读
	 */
	public static int getExternalStorageState() {
		String state = Environment.getExternalStorageState();
		// Any other state, such as removed or unmounted, returns 0.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return 1;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return 2;
		}
		return 0;
	}

	/**
	 * 把内容追加到日志文件
	 */
	public static void logPrinter(String msg) {
		try {
			// Opened in append mode, so every call adds one line ended by CRLF; the writer is
			// closed even when the write fails.
			FileWriter writer = new FileWriter(AppManager.getAppManager().getSettingInfo().getLogFileName(), true);
			try {
				writer.write(msg);
				writer.write("\r\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 目录下的文件, 目录不存在时为null
	 */
	public static ArrayList<File> refreshFileList(String dir) {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		for (File file : files) {
			// Only plain files are kept; subdirectories are not entered.
			if (file.isFile()) {
				list.add(file);
			}
		}
		return list;
	}

	/**
	 * @return 小写十六进制MD5, 文件不存在时为""
	 */
	public static String getFileMD5(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					digest.update(buf, 0, len);
				}
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff keeps negative bytes positive, so byte -1 prints as "ff"; two
				// hex digits per byte give 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A read error or a missing algorithm also yields "", the same as a missing file.
			return "";
		}
	}
}
