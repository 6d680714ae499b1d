/*
 * Serializable description of one media file (id, mid, URL, numeric type, path, name and size),
 * read and written through accessors, with the type stored as an Integer but exposed as a String.
 */
package com.draranex.poffice.domain.msg;

import java.io.Serializable;

public class MultimediaDomain implements Serializable {

	private String _id;

	private String mid;

	private String fileUrl;

	private Integer fileType;

	private String filePath; // file path

	private String fileName; // file name

	private String fileSize;// 资源的大小

	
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
		return fileUrl == null ? "http://" : fileUrl.isEmpty() ? "http://"
				: fileUrl;
	}

	public String getMid() {
		return mid;
	}

	/**
	 * fileType is an Integer, so an unset type yields the text "null" rather than throwing.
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
	 * A null argument leaves the current type unchanged; "3" is stored as 3 and read back as "3",
	 * while non-numeric text throws NumberFormatException.
	 */
	public void setType(String type) {
		if (type != null) {
			this.fileType= Integer.parseInt(type);
		}
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * Labels mid as jid and leaves out _id and fileType.
	 */
	@Override
	public String toString() {
		return "MultimediaDomain [jid=" + mid + ", fileUrl=" + fileUrl
				+ ", filePath=" + filePath + ", fileSize=" + fileSize
				+ ", fileName=" + fileName + "]";
	}

}
