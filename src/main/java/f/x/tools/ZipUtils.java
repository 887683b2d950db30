/*
 * Writes a flat zip archive from a list of files, streaming each file's bytes into its own entry
 * through one reused buffer.
 */
package f.x.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

	/**
	 * 把文件列表压缩到zip文件中, 每个文件以文件名为条目
	 */
	public static void zipFiles(ArrayList<File> files, File zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buf = new byte[4096];
			for (File file : files) {
				// Only the bare file name is used, so two files with the same name from different
				// folders make ZipOutputStream throw on the duplicate entry.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			// Closed even after a failure, which can leave a partial archive at the target.
			out.close();
		}
	}
}
