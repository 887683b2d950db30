/*
 * Holds one file to be sent as a form part: the name to report for it, the file whose bytes are
 * sent, the form field it belongs to, and its content type, which defaults to
 * application/octet-stream.
 */
package f.x.pojo;

import java.io.File;

/**
 * 上传的文件: 文件名, 文件, 表单字段名, 内容类型
 */
public class FormFile {
	private String fileName;
	private File file;
	private String parameterName;
	private String contentType = "application/octet-stream";

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		// A null content type keeps the application/octet-stream default, so getContentType never
		// returns null.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
