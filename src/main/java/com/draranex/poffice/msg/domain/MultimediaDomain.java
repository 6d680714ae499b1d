/*
 * Describes one media file behind getters and setters: ids, url, local path, size, name and a
 * numeric type. The url getter substitutes a bare scheme when no url is set. The type is stored as
 * an Integer but read and written as a string.
 */
package com.draranex.poffice.msg.domain;

import java.io.Serializable;

public class MultimediaDomain implements Serializable {

	private String _id;
	private String mid;
	private String fileUrl;
	private String filePath;
	private String fileSize;
	private String fileName;
	private Integer fileType; // 文件类型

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
		} else {
			if (fileUrl.isEmpty()) {
				return "http://";
			} else {
				return fileUrl;
			}
		}
	}

	public String getMid() {
		return mid;
	}

	/**
	 * When no type was set, String.valueOf on the null Integer yields the text "null", not null.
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
	 * A null argument leaves the current type unchanged. "3" stores 3, which getType returns as
	 * "3". A non-numeric string such as "abc" makes Integer.parseInt throw NumberFormatException.
	 */
	public void setType(String type) {
		if (type != null) {
			this.fileType = Integer.parseInt(type);
		}
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * Labels mid as jid and leaves out _id and the file type.
	 */
	@Override
	public String toString() {
		return "MultimediaDomain [jid=" + mid + ", fileUrl=" + fileUrl
				+ ", filePath=" + filePath + ", fileSize=" + fileSize
				+ ", fileName=" + fileName + "]";
	}
}
