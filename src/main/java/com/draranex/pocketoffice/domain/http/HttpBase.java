/*
 * Shared reply fields: a status code where 0 means success, an error message, and upgrade
 * information.
 */
package com.draranex.pocketoffice.domain.http;

import com.draranex.pocketoffice.domain.PackageModel;

import java.io.Serializable;

public class HttpBase implements Serializable {
	public int code;// 服务返回值 0 返回成功
	public String msg; // 服务返回的错误_msg
	public PackageModel packageInfo;//升级信息
}
