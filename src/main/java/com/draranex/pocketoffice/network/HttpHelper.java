/*
 * Static helpers for HTTP calls. postBody writes a raw, optionally encrypted body over
 * HttpURLConnection and maps failures to numeric code strings. uploadFiles streams a multipart
 * form and reports percentage progress to an Android Handler. httpGet and httpPost build requests
 * for an Apache HttpClient created fresh by createClient, and can pack all parameters into one
 * string passed through RegistrationCrypto.encrypt. getText and postText sit on top of httpGet and
 * httpPost and turn the response entity into a String; no state is shared between calls.
 */
package com.draranex.pocketoffice.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.draranex.pocketoffice.domain.FormFile;
import com.draranex.pocketoffice.tools.registration.RegistrationCrypto;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP协议类
 * 
 *
 */
public class HttpHelper {

	/**
	 * Sends body as a POST and returns the response lines only when the status is 200; any other
	 * status yields an empty string. When isnetcrypt is true the body is encrypted first, and the
	 * UTF-8 bytes of the encrypted text are what is sent and counted.
	 */
	public static String postBody(String MyURL, String body, boolean isnetcrypt) {
		StringBuffer sBffMsg = new StringBuffer();
		try {
			// new一个URL对象
			URL url = new URL(MyURL);
			// 打开一个HttpURLConnection连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 设置是否向HttpURLConnection输出
			urlConn.setDoOutput(true);
			// 设置是否从HttpUrlConnection读入
			urlConn.setDoInput(true);
			// 设置是否使用缓存
			urlConn.setUseCaches(false);
			// 设置是POST还是GET方法
			urlConn.setRequestMethod("POST");
			// Both timeouts are 30000 ms, so a silent server can block this call for up to 30 s
			// while connecting and again on each read.
			urlConn.setReadTimeout(30000);
			urlConn.setConnectTimeout(30000);
			String requestBody = "";
			if (isnetcrypt) {
				requestBody = RegistrationCrypto.encrypt(body);
				Log.d("", requestBody.length() + "");
			} else {
				requestBody = body;
			}
			// 按UTF-8编码
			byte[] datas = requestBody.getBytes("UTF-8");
			int length = datas.length;

			// The length header is taken from the encoded bytes, not the string's char count,
			// because multibyte UTF-8 characters make the two differ.
			urlConn.setRequestProperty("Content-length", length + "");
			urlConn.setRequestProperty("Content-Type", "text/html");
			urlConn.setRequestProperty("Charset", "UTF-8");
			// 得到输出流
			OutputStream os = urlConn.getOutputStream();
			BufferedReader br = null;
			// 向网页写入数据
			os.write(datas);
			// The output stream is closed before getResponseCode, which completes the request and
			// waits for the server's reply or the read timeout.
			os.close();
			if (HttpURLConnection.HTTP_OK == urlConn.getResponseCode()) {
				// 取得返回的内容
				InputStreamReader isr = new InputStreamReader(
						urlConn.getInputStream(), "UTF-8");
				br = new BufferedReader(isr);
				String str;
				// readLine strips line terminators, so each line gets "\n" appended again,
				// including a trailing one after the last line.
				while ((str = br.readLine()) != null) {
					sBffMsg.append(str).append("\n");
				}
				br.close();
			}
		} catch (ConnectException e) {
			// Failures map to codes: ConnectException gives "-2", ConnectTimeoutException "-1",
			// UnsupportedEncodingException "-6" and any other IOException "-7". The specific
			// catches must stay before the IOException catch because all of them are IOException
			// subclasses.
			e.printStackTrace();
			return "-2";
		} catch (ConnectTimeoutException e) {
			// 连接超时
			e.printStackTrace();
			return "-1";
		} catch (ProtocolException e) {
			// A ProtocolException is only printed, so execution falls through and returns whatever
			// was read so far, normally an empty string.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "-6";
		} catch (IOException e) {
			e.printStackTrace();
			return "-7";
		}
		return sBffMsg.toString();
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param actionUrl
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param file
	 *            上传文件
	 */
	@SuppressWarnings("unused")
	public static String uploadFile(String actionUrl,
			Map<String, String> params, FormFile file, Handler handler,
			int what) throws IOException {

		// Wraps the single file in a one-element array, so behaviour, progress messages and return
		// value are those of uploadFiles.
		return uploadFiles(actionUrl, params, new FormFile[] { file }, handler,
				what);
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param actionUrl
	 *            上传路径
	 * @param params
	 *            请求参数 key为参数名 value为参数值
	 * @param file
	 *            上传文件
	 */
	public static String uploadFiles(String actionUrl,
			Map<String, String> params, FormFile[] file, Handler handler,
			int what) throws IOException {

		// Posts params and files as multipart/form-data and returns the response body, or null
		// when the status is not 200 or the body is empty; I/O errors reach the caller. params and
		// file must be non-null because both are iterated directly. When handler is non-null,
		// progress goes to it as Messages with what 2000, arg1 set to the caller's what and arg2 a
		// percentage of an estimated total.
		String newName = null;
		// The boundary comes from the current time, so it differs between calls. Every part
		// separator and the final terminator reuse this same value.
		String BOUNDARY = "---------------------------" + System.currentTimeMillis();
		URL url = new URL(actionUrl);
		/**
		 * 第一步：建立连接 通过 HttpURLConnection 发送 POST 请求 设置允许输入、允许输出、不使用缓存
		 * 设置HTTP 连接超时为30秒，设置传输分块存储
		 * 请求，即数据量大小不能计算出来，按照边读边发送的模式。如果不设置这种方式，默认是先把文件读入字节数组中，根据报文大小处理数据。数据量太大时，内存可能存不下.
		 */
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Content-Type", "multipart/form-data"
				+ "; boundary=" + BOUNDARY);
		con.setRequestProperty("Transfer-Encoding", "chunked");
		// Chunked streaming with 1024-byte chunks sends data as it is written instead of buffering
		// the whole body to compute a length. It must be set before getOutputStream is called.
		con.setChunkedStreamingMode(1024);
		/**
		 * 第二步：输出携带的参数 通过DataOutputStream 流向服务器请求
		 */
		DataOutputStream ds;
		int fileBytes = 0;
		StringBuilder s = new StringBuilder();

		// Each parameter becomes one part: "--" and the boundary, CRLF, a Content-Disposition line
		// naming the key, a blank line, the value and CRLF. All parameter parts are built first
		// and then written in a single call.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			s.append("--");
			s.append(BOUNDARY);
			s.append("\r\n");
			s.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\n\r\n");
			s.append(entry.getValue());
			s.append("\r\n");
		}
		ds = new DataOutputStream(con.getOutputStream());
		ds.write(s.toString().getBytes());
		// fileBytes starts the estimated total with the char count of the parameter section. It is
		// used only for progress percentages and is never sent as a header.
		fileBytes = s.toString().length();
		// 估算总长度，用于计算上传进度
		for (FormFile formFile : file) {
			// For each file, the estimate adds the header text, then the size of the file on disk
			// when getFile() is set or the length of getData() otherwise, then the trailing CRLF.
			String fname = "" + formFile.getParameterName() + "\";"
					+ "filename=\"" + formFile.getFilname() + "\"\r\n";
			String contentType = "Content-Type: " + formFile.getContentType() + "\r\n\r\n";
			fileBytes = fileBytes + (fname + contentType).length();
			if (formFile.getFile() != null) {
				// The long file length is cast to int, so the estimate assumes totals below
				// Integer.MAX_VALUE.
				fileBytes = (int) (fileBytes + formFile.getFile().length());
			} else {
				fileBytes = fileBytes + formFile.getData().length;
			}

			fileBytes += "\r\n".length();
		}
		// The closing delimiter is the boundary with "--" on both sides, and it is written once,
		// after the last part.
		String endData = "--" + BOUNDARY + "--\r\n";
		byte[] end_data = endData.getBytes();// 定义最后数据分隔线，即--
		fileBytes += end_data.toString().length();

		int currentLength = 0;
		// currentLength counts what has been written so far, starting with the parameter section,
		// and is the numerator of every progress value.
		currentLength = s.toString().length();
		if (handler != null) {
			// Worked example: 500 written of an estimated 2000 gives 500f / 2000f * 100 = 25, so
			// arg2 is 25. This first message is sent at once; every later one is posted with a 500
			// ms delay.
			Message message = new Message();
			message.what = 2000;

			message.arg1 = what;
			Float length2 = (float) currentLength;
			Float fileLength2 = (float) fileBytes;

			message.arg2 = (int) (length2 / fileLength2 * 100);
			handler.sendMessage(message);
		}
		/**
		 * 读取文件
		 */
		for (FormFile formFile : file) {
			// Each file part header repeats the estimated layout: a boundary line,
			// Content-Disposition with the parameter and file names, Content-Type, then a blank
			// line.
			StringBuilder sb1 = new StringBuilder();

			sb1.append("--");
			sb1.append(BOUNDARY);
			sb1.append("\r\n");
			sb1.append("Content-Disposition: form-data;name=\""
					+ formFile.getParameterName() + "\";" + "filename=\""
					+ formFile.getFilname() + "\"\r\n");
			sb1.append("Content-Type: " + formFile.getContentType()
					+ "\r\n\r\n");

			ds.write(sb1.toString().getBytes());

			currentLength += sb1.toString().length();

			if (handler != null) {
				Message message = new Message();
				message.what = 2000;

				message.arg1 = what;
				Float length2 = (float) currentLength;
				Float fileLength2 = ((float) fileBytes);

				message.arg2 = (int) (length2 / fileLength2 * 100);
				handler.sendMessageDelayed(message, 500);
			}

			// When an input stream is supplied, it is copied in reads of up to 1024 bytes and
			// closed after the copy. Otherwise the whole getData() array is written at once.
			if (formFile.getInStream() != null) {
				/**
				 * 这里重点注意： in 表示文件输入流，采用字节流的方式，具体参考文件IO流
				 */
				InputStream in = formFile.getInStream();

				int bytes = 0;
				byte[] bufferOut = new byte[1024];// 每次读取1024字节
				while ((bytes = in.read(bufferOut, 0, bufferOut.length)) != -1) {
					ds.write(bufferOut, 0, bytes);
					if (handler != null) {
						// Progress is counted only inside the handler check, so with no handler
						// currentLength stops advancing; nothing else reads it then.
						currentLength += bytes;

						Message message = new Message();
						message.what = 2000;
						message.arg1 = what;
						Float length2 = (float) currentLength;
						Float fileLength2 = (float) fileBytes;

						int arg2 = (int) (length2 / fileLength2 * 100);

						message.arg2 = arg2;
						handler.sendMessageDelayed(message, 500);
					}
				}

				in.close();
			} else {
				ds.write(formFile.getData(), 0, formFile.getData().length);
				if (handler != null) {

					currentLength += formFile.getData().length;

					Message message = new Message();
					message.what = 2000;
					message.arg1 = what;

					Float length2 = (float) currentLength;
					Float fileLength2 = (float) fileBytes;

					int arg2 = (int) (length2 / fileLength2 * 100);

					message.arg2 = arg2;
					handler.sendMessageDelayed(message, 500);
				}
			}

			// This CRLF ends the part body before the next boundary or the terminator.
			ds.write("\r\n".getBytes());
			if (handler != null) {

				currentLength += "\r\n".length();
				Message message = new Message();
				message.what = 2000;
				message.arg1 = what;
				Float length2 = (float) currentLength;
				Float fileLength2 = (float) fileBytes;

				message.arg2 = (int) (length2 / fileLength2 * 100);
				handler.sendMessageDelayed(message, 500);

			}
		}
		/**
		 * 第三步：将数据分隔线写入 DataOutputStream中
		 */

		ds.write(end_data);
		if (handler != null) {
			currentLength += end_data.length;
			Message message = new Message();
			message.what = 2000;
			message.arg1 = what;

			Float length2 = (float) currentLength;
			Float fileLength2 = (float) fileBytes;

			message.arg2 = (int) (length2 / fileLength2 * 100);
			handler.sendMessageDelayed(message, 500);
		}

		// Flushing and closing the stream finishes the chunked body, and only after that does
		// getResponseCode wait for the server's status.
		ds.flush();
		ds.close();

		/**
		 * 完成上传文件 获得返回客户端的数据
		 */
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(BOUNDARY);

		System.out.println("----time2"
				+ simpleDateFormat.format(new Date(System
						.currentTimeMillis())));
		int res = con.getResponseCode();
		System.out.println(res + "");
		if (res == 200) {
			InputStream input = con.getInputStream();

			System.out.println("----time3"
					+ simpleDateFormat.format(new Date(System
							.currentTimeMillis())));

			StringBuilder sb1 = new StringBuilder();
			InputStreamReader reader = new InputStreamReader(input, "UTF-8");
			int ss;
			// The body is decoded as UTF-8 and appended to the builder one char at a time until
			// end of stream.
			while ((ss = reader.read()) != -1) {
				sb1.append((char) ss);
			}
			newName = sb1.toString();
			input.close();
			con.disconnect();


			System.out.println("----time4"
					+ simpleDateFormat.format(new Date(System
							.currentTimeMillis())));

			// An empty body returns null, the same as a non-200 status, so callers cannot tell the
			// two apart.
			if (TextUtils.isEmpty(newName)) {
				return null;
			} else {
				return newName;
			}

		} else {

			return null;

		}
	}

	/**
	 * 提交get方式请求并获取请求结果
	 * 
	 * @param url
	 *            提交URL路径
	 * @param parmMap
	 *            URL提交参数 key为参数名 value为参数值
	 * @param encrypt
	 *            是否加密提交
	 * @return
	 * @throws ConnectTimeoutException
	 *             超时
	 * @throws SocketTimeoutException
	 *             超时
	 * @throws HttpHostConnectException
	 *             连接失败
	 */
	public static HttpResponse httpGet(String url, Map<String, String> parmMap,
			boolean encrypt) throws ConnectTimeoutException,
			SocketTimeoutException, HttpHostConnectException {
		// Builds the query and runs a GET on a new client, returning the response whatever its
		// status. Timeouts and connection failures are rethrown; any other exception is printed
		// and leaves the result null. A null or empty url throws IllegalArgumentException.
		HttpResponse response = null;
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("server url shouldn`t be null!");
		}
		StringBuilder newUrl = new StringBuilder(url);
		String key = "";
		StringBuilder sb = new StringBuilder();
		// With no parameters the URL is used unchanged, without "?". Otherwise pairs are joined as
		// key=value& in the map's iteration order and the substring drops the last "&", so {a=1,
		// b=2} gives "?a=1&b=2".
		if (parmMap != null && parmMap.size() > 0) {
			newUrl.append("?");
			// In encrypted mode the values are not URL-encoded. The whole joined string goes to
			// RegistrationCrypto.encrypt, and its result is appended after "?" as it is.
			if (encrypt) {
				for (String parm : parmMap.keySet()) {
					sb.append(parm);
					sb.append("=");
					sb.append(parmMap.get(parm));
					sb.append("&");
				}
				key = RegistrationCrypto.encrypt(sb.substring(0, sb.length() - 1));
				key = "" + key;
			} else {
				for (String parm : parmMap.keySet()) {
					sb.append(parm);
					sb.append("=");
					// Unencrypted values are URL-encoded as UTF-8, and an unsupported charset
					// falls back to the raw value. Any other exception, such as one from a null
					// value, returns null before a request is sent.
					try {
						sb.append(URLEncoder.encode(parmMap.get(parm), HTTP.UTF_8));
					} catch (UnsupportedEncodingException e) {
						sb.append(parmMap.get(parm));
					}catch (Exception e) {
						return response;
					}
					sb.append("&");
				}

				key = sb.substring(0, sb.length() - 1);
			}

			newUrl.append(key);
		}
		Log.i("HttpHelper", newUrl.toString());
		HttpGet request = new HttpGet(newUrl.toString());
		try {
			// A new client with 30 s timeouts is created for each call; nothing is pooled or
			// reused.
			HttpClient client = createClient();
			response = client.execute(request);
			response.getStatusLine().getStatusCode();
		} catch (ConnectTimeoutException cte) {
			throw cte;
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (HttpHostConnectException hhce) {
			throw hhce;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return response;
	}

	/**
	 * Sets both the socket read timeout and the connection timeout to 30000 ms on a fresh
	 * DefaultHttpClient.
	 */
	public static HttpClient createClient() {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				30000);
		client.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		return client;
	}

	/**
	 * 提交post方式请求并获取请求结果
	 * 
	 * @param url
	 *            提交URL路径
	 * @param parmMap
	 *            URL提交参数 key为参数名 value为参数值
	 * @param encrypt
	 *            是否加密提交
	 * @return
	 * @throws ConnectTimeoutException
	 *             超时
	 * @throws SocketTimeoutException
	 *             超时
	 * @throws HttpHostConnectException
	 *             连接失败
	 * @throws UnknownHostException
	 *             未知主机
	 */
	public static HttpResponse httpPost(String url,
			Map<String, String> parmMap, boolean encrypt)
			throws ConnectTimeoutException, SocketTimeoutException,
			HttpHostConnectException, UnknownHostException {
		// Sends the parameters as a UTF-8 form body and returns the response only for status 200;
		// any other status, or an unexpected exception, returns null. Timeouts, connection
		// failures and unknown hosts are rethrown, and a null parmMap sends an empty form.
		HttpResponse response = null;
		if (url == null || url.length() == 0) {
			throw new IllegalArgumentException("server url shouldn`t be null!");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String key = "";
		if (parmMap != null) {
			if (encrypt) {
				// Encrypted mode joins "key=" with the key=value& pairs, drops the final "&" and
				// encrypts the result. It sends that as one form field named key whose value is
				// "key=" plus the ciphertext; for example, {a=1} encrypts "key=a=1".
				StringBuilder sb = new StringBuilder();
				sb.append("key");
				sb.append("=");

				for (String parm : parmMap.keySet()) {
					sb.append(parm);
					sb.append("=");
					sb.append(parmMap.get(parm));
					sb.append("&");
				}
				key = RegistrationCrypto.encrypt(sb.substring(0,
						sb.length() - 1));
				params.add(new BasicNameValuePair("key", "key=" + key));
				
			} else {
				// Unencrypted mode sends each map entry as its own form field, and
				// UrlEncodedFormEntity does the encoding.
				for (String parm : parmMap.keySet()) {
					params.add(new BasicNameValuePair(parm, parmMap.get(parm)));
				}
			}
		}
		HttpPost request = new HttpPost(url);
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = createClient();
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return response;
			}
		} catch (ConnectTimeoutException cte) {
			throw cte;
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (HttpHostConnectException hhce) {
			throw hhce;
		} catch (UnknownHostException uhe) {
			throw uhe;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}

	public static String getText(String URL, Map<String, String> parmMap,
			boolean encrypt) {
		// Returns the GET response body, "" for the caught network, parse and I/O failures, or
		// null when httpGet returned no response. The body is read whatever the status code,
		// because httpGet does not filter on status.
		String result = null;
		try {
			HttpResponse response = httpGet(URL, parmMap, encrypt);
			if (response != null) {
				HttpEntity entity = response.getEntity();
				// EntityUtils.toString decodes with the entity's declared charset and falls back
				// to ISO-8859-1.
				result = EntityUtils.toString(entity);
			}
		} catch (UnknownHostException ue) {
			result = "";
			ue.printStackTrace();
		} catch (HttpHostConnectException hhce) {
			result = "";
			hhce.printStackTrace();
		} catch (ConnectTimeoutException cte) {
			result = "";
			cte.printStackTrace();
		} catch (SocketTimeoutException ste) {
			result = "";
			ste.printStackTrace();
		} catch (ParseException pe) {
			result = "";
			pe.printStackTrace();
		} catch (IOException ioe) {
			result = "";
			ioe.printStackTrace();
		}
		return result;
	}

	public static String postText(String URL,
			Map<String, String> parmMap, boolean encrypt)
			throws ConnectTimeoutException, SocketTimeoutException,
			HttpHostConnectException, UnknownHostException {
		// Returns the body of a 200 POST response, or null otherwise.
		String result = null;
		HttpResponse response;
		// httpPost is called outside the try, so its declared exceptions reach the caller
		// directly. When it returns null, the getEntity call fails inside the try and the generic
		// catch leaves result null, so null covers both non-200 statuses and read failures.
		response = httpPost(URL, parmMap, encrypt);
		try {
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
		} catch (ConnectTimeoutException cte) {
			throw cte;
		} catch (SocketTimeoutException ste) {
			throw ste;
		} catch (HttpHostConnectException hhce) {
			throw hhce;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

}
