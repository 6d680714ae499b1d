/*
 * Serializable bean describing a media file: ids, URL, local path, size, name and a numeric type.
 * Its getters and setters convert values on the way in and out. The type is stored as an Integer
 * but read and written as a String, and the URL getter replaces a missing value with a default.
 */
package com.draranex.pocketoffice.domain.msg;

import java.io.Serializable;

/**
 * 多媒体Domain
 * 
 *
 */
public class MultimediaDomain implements Serializable {

	private String mid;// fileID
	private String _id;// 文件id
	private String fileUrl;// 文件地址
	private String filePath;// 文件路径
	private String fileSize;// 文件大小
	private String fileName;// 文件名称
	private Integer fileType;// 文件类型

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getFileUrl() {
		if (fileUrl == null) {
			return "http://";
		}
		if (fileUrl.isEmpty()) {
			return "http://";
		} else {
			return fileUrl;
		}
	}

	public String getMid() {
		return mid;
	}

	/**
	 * String.valueOf on an unset Integer yields the text "null", not a null reference.
	 */
	public String getType() {
		return String.valueOf(fileType);
	}

	public String get_id() {
		return _id;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * A null argument leaves the type unchanged, and text that is not a number throws
	 * NumberFormatException from parseInt. For example, "3" stores 3.
	 */
	public void setType(String type) {
		if (type != null) {
			fileType = Integer.parseInt(type);
		}
	}

	public void set_id(String id) {
		this._id = id;
	}

	@Override
	public String toString() {
		// Labels mid as jid and leaves out _id and fileType.
		return "MultimediaDomain [jid=" + mid + ", fileUrl=" + fileUrl
				+ ", filePath=" + filePath + ", fileSize=" + fileSize
				+ ", fileName=" + fileName + "]";
	}

}
