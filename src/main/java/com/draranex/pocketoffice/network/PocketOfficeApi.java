/*
 * Static helpers that send the app's requests to several server path groups: user and account
 * calls under /eas, call control under /ccs, recharge and payment under /ocs, and message pulls
 * under /mnc. Most methods build a URL with ServiceAddresses.buildUrl, send either a JSON body or
 * a parameter map through HttpHelper, and parse the reply with Gson into a domain type. When that
 * parse throws, a bare integer reply becomes the domain's code, and any other text becomes -99.
 * Many results then pass through HttpResultHandler.handleResult or handleLoginResult, while most
 * /ccs methods return the raw reply text. Methods share no state; each one creates its own Gson,
 * so calls can be made in any order.
 */
package com.draranex.pocketoffice.network;

import android.content.Context;
import android.text.TextUtils;

import com.draranex.pocketoffice.dial.domain.RechargeActionDomain;
import com.draranex.pocketoffice.domain.AliOrder;
import com.draranex.pocketoffice.domain.FormFile;
import com.draranex.pocketoffice.domain.ServiceAddresses;
import com.draranex.pocketoffice.domain.User;
import com.draranex.pocketoffice.domain.YiLianOrder;
import com.draranex.pocketoffice.domain.http.HangUpMemberDomain;
import com.draranex.pocketoffice.domain.http.HttpBannerPicsDomain;
import com.draranex.pocketoffice.domain.http.HttpBase;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetDomain;
import com.draranex.pocketoffice.domain.http.HttpFastPayOrderGetResult;
import com.draranex.pocketoffice.domain.http.HttpGetUrlDomain;
import com.draranex.pocketoffice.domain.http.HttpLoginDomain;
import com.draranex.pocketoffice.domain.http.HttpPassWordResetDataDomain;
import com.draranex.pocketoffice.domain.http.HttpPay19Fu;
import com.draranex.pocketoffice.domain.http.HttpRandomCodeDomain;
import com.draranex.pocketoffice.domain.http.HttpUserDomain;
import com.draranex.poffice.domain.FeeDomain;
import com.draranex.pocketoffice.domain.http.HttpUserProfileDomain;
import com.draranex.pocketoffice.domain.http.HttpWechatPayRspDomain;
import com.draranex.pocketoffice.domain.http.MsgChargeDomain;
import com.draranex.pocketoffice.domain.http.OPDomain;
import com.draranex.pocketoffice.domain.http.ResetPasswdRequestDataDomain;
import com.draranex.pocketoffice.domain.http.SetPasswdRequestDataDomain;
import com.draranex.pocketoffice.domain.msg.BindingRequestDataDomain;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static request methods. Callers receive either a parsed domain object, which
 * can be null when the reply was empty, or the raw response string.
 */
public class PocketOfficeApi {

	/**
	 * 登录接口
	 */
	public static HttpLoginDomain loginUser(User user) {
		String jsonResult = "";
		HttpLoginDomain result = null;
		Gson gson = new Gson();
		// The whole User object is serialized as the POST body, so every non-null field Gson sees
		// on it is sent.
		String params = gson.toJson(user);
		String url = ServiceAddresses.buildUrl("/eas/c/user/login", 3, 1);
		jsonResult = HttpHelper.postBody(url, params, true);
		// Gson returns null without throwing for an empty reply, so result can reach the return
		// still null. A non-JSON reply such as "500" instead yields a new domain with code 500,
		// and text like "error" yields code -99.
		try {
			result = gson.fromJson(jsonResult, HttpLoginDomain.class);
		} catch (Exception e) {
			result = new HttpLoginDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		// Only the length of the serialized user is printed, not its content.
		System.out.println("Http params length:" + params.length());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpLoginDomain result:"
					+ result.toString());
		}
		// Returned as parsed, without going through HttpResultHandler, unlike getUserInfo.
		return result;
	}

	/**
	 * 获取用户信息
	 */
	public static HttpUserDomain getUserInfo(String token, String userId) {
		String jsonResult = "";
		HttpUserDomain result = null;
		Gson gson = new Gson();
		// Token and userId travel as request parameters on a GET, not as a JSON body.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("userId", userId);
		String url = ServiceAddresses.buildUrl("/eas/c/user/userInfo", 3, 1);
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, HttpUserDomain.class);
		} catch (Exception e) {
			result = new HttpUserDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpUserDomain result:"
					+ result.toString());
		}
		// Routed through handleLoginResult rather than handleResult; the same applies to
		// getFirstFee and pullMessage.
		return HttpResultHandler.handleLoginResult(result);
	}

	/**
	 * 获取轮播图片列表
	 */
	public static HttpBannerPicsDomain getBannerPics() {
		HttpBannerPicsDomain result = null;
		Gson gson = new Gson();
		String url = ServiceAddresses.buildUrl("/eas/c/banner/bannerList", 3, 1);
		// An empty parameter map is passed, so the banner list request carries no token.
		String jsonResult = HttpHelper.getText(url,
				new HashMap<String, String>(), false);
		try {
			result = gson.fromJson(jsonResult, HttpBannerPicsDomain.class);
		} catch (Exception e) {
			result = new HttpBannerPicsDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpBannerPicsDomain result:"
					+ result.toString());
		}
		// Returned as parsed, with no HttpResultHandler step.
		return result;
	}

	/**
	 * 绑定用户 /eas/c/user/bind
	 */
	public static HttpBase bindUser(String uid, String cid, String token,
			Context context, String extra) {
		HttpBase result = null;
		Gson gson = new Gson();
		// Only cid and uid go into the JSON body; the token is sent separately in the query
		// string.
		BindingRequestDataDomain domain = new BindingRequestDataDomain();
		domain.cid = cid;
		domain.uid = uid;
		String json = gson.toJson(domain);
		// The token is concatenated onto the URL as is, without URL-encoding, so characters such
		// as '&' in it would split the query.
		String jsonResult = HttpHelper.postBody(
				ServiceAddresses.buildUrl("/eas/c/user/bind", 3, 1)
						+ "?token=" + token, json, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		// Returned without HttpResultHandler, so callers must check code themselves.
		return result;
	}

	/**
	 * 拨打国际电话接口 /ccs/callinternational
	 */
	public static HttpBase callInternational(String action, String callee,
			String caller, String token, String sid) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		// The JSON body is assembled by hand, with each value passed through gson.toJson so that
		// it is quoted and escaped. For example, callee "123" becomes "callees":["123"], and a
		// null value becomes the literal null. The version field is fixed at "2.0.0".
		jsonResult = "{\"action\":" + gson.toJson(action) + ",\"callees\":["
				+ gson.toJson(callee) + "],\"caller\":" + gson.toJson(caller)
				+ ",\"sid\":" + gson.toJson(sid) + ",\"token\":"
				+ gson.toJson(token) + ",\"version\":\"2.0.0\"}";
		// Uses the same buildUrl argument pair as the other /ccs methods in this class.
		String url = ServiceAddresses.buildUrl("/ccs/callinternational", 1, 1);
		// jsonResult is reused: it held the request body and now holds the response.
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 上传文件
	 */
	public static HttpBase uploadFormFile(String path,
			Map<String, String> params, File file) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		FormFile formFile = null;
		// A missing, unreadable or non-regular file skips the upload, leaving jsonResult as "".
		if (file.exists() && file.isFile() && file.canRead()) {
			// The file is attached under the form field name "fileData", with its own file name.
			formFile = new FormFile(file.getName(), file, "fileData", null);
			try {
				// An IOException is only printed, again leaving jsonResult as "".
				jsonResult = HttpHelper.uploadFile(path, params, formFile, null, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// There is no integer or -99 fallback here. An empty reply or a skipped upload makes Gson
		// return null, and a parse failure leaves result null after the stack trace, so callers
		// must handle a null return.
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取费用接口 /eas/c/fee/firstFee
	 */
	public static FeeDomain getFirstFee(String token, String userId) {
		String jsonResult = "";
		FeeDomain result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("userId", userId);
		// Same GET shape as getUserInfo, but the reply is parsed into FeeDomain.
		String url = ServiceAddresses.buildUrl("/eas/c/fee/firstFee", 3, 1);
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, FeeDomain.class);
		} catch (Exception e) {
			result = new FeeDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpUserFeeDomain result:"
					+ result.toString());
		}
		// Routed through handleLoginResult like getUserInfo.
		return HttpResultHandler.handleLoginResult(result);
	}

	/**
	 * 微信支付下单 /eas/c/pay/weixinpay
	 */
	public static HttpWechatPayRspDomain payWechat(String token,
			String rechargePhone, String spbill_create_ip, String totalFee) {
		String jsonResult = "";
		HttpWechatPayRspDomain result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		// All four values go as GET parameters; totalFee is passed as text exactly as the caller
		// formatted it.
		parms.put("token", token);
		parms.put("rechargePhone", rechargePhone);
		parms.put("spbill_create_ip", spbill_create_ip);
		parms.put("totalFee", totalFee);
		String url = ServiceAddresses.buildUrl("/eas/c/pay/weixinpay", 3, 1);
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, HttpWechatPayRspDomain.class);
		} catch (JsonParseException e) {
			result = new HttpWechatPayRspDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (NumberFormatException e2) {
				result.code = -99;
			}
		}
		// Needed because Gson returns null for an empty reply without throwing. This turns that
		// case into code -99 before handleResult sees it.
		if (result == null) {
			result = new HttpWechatPayRspDomain();
			result.code = -99;
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson AliOrder result:" + result.toString());
		}
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 上传文件，返回原始响应
	 */
	public static String uploadFile(String path, Map<String, String> params,
			File file) {
		// Unlike uploadFormFile, this returns the raw response text without parsing. It is null
		// when the file cannot be read or the upload throws.
		String jsonResult = null;
		FormFile formFile = null;
		if (file.exists() && file.isFile() && file.canRead()) {
			formFile = new FormFile(file.getName(), file, "fileData", null);
			try {
				jsonResult = HttpHelper.uploadFile(path, params, formFile, null, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonResult;
	}

	/**
	 * 充值卡充值接口 /ocs/19payrecharge
	 */
	public static HttpBase rechargeCard19(String rechNumber, String cardnum,
			String password, String cardType, String token,
			RechargeActionDomain rechargeAction) {
		// activityId and amount are derived from the recharge action. amount is made text by
		// concatenation, so a numeric 50 becomes "50".
		String activityId = rechargeAction.id;
		String amount = rechargeAction.rechAmount + "";
		try {
			// Re-decodes the id's default-charset bytes as UTF-8. If that fails, the unchanged id
			// from above is kept.
			activityId = new String(rechargeAction.id.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("rechNumber", rechNumber);
		parms.put("cardnum", cardnum);
		parms.put("password", password);
		parms.put("cardType", cardType);
		parms.put("activityId", activityId);
		parms.put("amount", amount);
		parms.put("token", token);
		// Uses the /ocs argument pair shared by the other recharge calls.
		String url = ServiceAddresses.buildUrl("/ocs/19payrecharge", 6, 1);
		// The outer try also covers postText. If the request throws, result stays null and
		// jsonResult stays "", and that null goes to handleResult.
		try {
			jsonResult = HttpHelper.postText(url, parms, false);
			try {
				result = gson.fromJson(jsonResult, HttpBase.class);
			} catch (Exception e) {
				result = new HttpBase();
				try {
					// A non-empty, non-JSON reply is tried as an integer code. If parsing fails,
					// code becomes -99.
					if (!TextUtils.isEmpty(jsonResult)) {
						result.code = Integer.parseInt(jsonResult);
					}
				} catch (Exception e2) {
					result.code = -99;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http result:" + jsonResult);
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 充值卡充值接口 /ocs/yuantelrecharge
	 */
	public static HttpBase rechargeYuantel(String token, String cardnum,
			String password, String cardType, String rechargeNum) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		// Hand-built JSON body with each value escaped through gson.toJson. Note that the key is
		// lowercase "rechargenum" while the parameter is rechargeNum.
		jsonResult = "{\"token\":" + gson.toJson(token) + ",\"cardnum\":"
				+ gson.toJson(cardnum) + ",\"password\":" + gson.toJson(password)
				+ ",\"cardType\":" + gson.toJson(cardType) + ",\"rechargenum\":"
				+ gson.toJson(rechargeNum) + "}";
		String url = ServiceAddresses.buildUrl("/ocs/yuantelrecharge", 6, 1);
		// The request body string is replaced by the response text.
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpPassWordResetDataDomain result:"
					+ result.toString());
		}

		// A null result, from an empty reply, is passed on to handleResult unchanged.
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 支付宝充值接口 /ocs/alipayrecharge
	 */
	public static AliOrder aliPayRecharge(String token, String rechNumber,
			String activityId, String amount) {
		String jsonResult = "";
		AliOrder result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("rechNumber", rechNumber);
		parms.put("activityId", activityId);
		parms.put("amount", amount);
		// A constant flag of "1" is always added alongside the caller's values.
		parms.put("flag", "1");
		String url = ServiceAddresses.buildUrl("/ocs/alipayrecharge", 6, 1);
		// Sent as a GET with parameters, and the reply is parsed straight into an AliOrder.
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, AliOrder.class);
		} catch (Exception e) {
			result = new AliOrder();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson AliOrder result:" + result.toString());
		}
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 银联充值接口 /ocs/unionpayrecharge
	 */
	public static YiLianOrder unionPayRecharge(String token, String rechNumber,
			String activityId, String amount) {
		String jsonResult = "";
		YiLianOrder result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("rechNumber", rechNumber);
		parms.put("activityId", activityId);
		parms.put("amount", amount);
		// Same parameters as aliPayRecharge except for the flag, and the reply is parsed into
		// YiLianOrder.
		String url = ServiceAddresses.buildUrl("/ocs/unionpayrecharge", 6, 1);
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, YiLianOrder.class);
		} catch (Exception e) {
			result = new YiLianOrder();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson YiLianOrder result:"
					+ result.toString());
		}
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 快捷支付下单 /ocs/quickpay19pay
	 */
	public static HttpBase quickPay19Pay(HttpPay19Fu domain) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		// The caller's HttpPay19Fu is serialized as the entire POST body.
		String params = gson.toJson(domain);
		String url = ServiceAddresses.buildUrl("/ocs/quickpay19pay", 6, 1);
		jsonResult = HttpHelper.postBody(url, params, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (JsonParseException e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (NumberFormatException e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http params:" + params);
		System.out.println("Http result:" + jsonResult);
		return HttpResultHandler.handleResult(result);
	}

	/**
	 * 获取快捷支付订单 /ocs/quickpay19orderGet
	 */
	public static HttpFastPayOrderGetResult getFastPayOrder(
			HttpFastPayOrderGetDomain domain) {
		String jsonResult = "";
		HttpFastPayOrderGetResult result = null;
		Gson gson = new Gson();
		// The request domain is serialized whole, and the reply is parsed into the separate result
		// type.
		String params = gson.toJson(domain);
		String url = ServiceAddresses.buildUrl("/ocs/quickpay19orderGet", 6, 1);
		jsonResult = HttpHelper.postBody(url, params, true);
		try {
			result = gson.fromJson(jsonResult, HttpFastPayOrderGetResult.class);
		} catch (JsonParseException e) {
			result = new HttpFastPayOrderGetResult();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (NumberFormatException e2) {
				result.code = -99;
			}
		}

		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http params:" + params);
		System.out.println("Http result:" + jsonResult);
		// As in quickPay19Pay, an empty reply reaches handleResult as null.
		return HttpResultHandler.handleResult(result);
	}

	// 发送通话控制请求，返回原始响应
	public static String getCallControl(String jsonString) {
		// The caller supplies the complete JSON body; the reply is returned unparsed for the
		// caller to interpret.
		String post = HttpHelper.postBody(
				ServiceAddresses.buildUrl("/ccs/callControl", 1, 1),
				jsonString, true);
		// Only the reply length is logged, and a null reply is skipped so length() is not called
		// on it.
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	public static String getPlayPartyCount(String token, String sid,
			String version) {
		// token, sid and version are sent as GET parameters; the raw reply text is returned.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("sid", sid);
		parms.put("version", version);
		String url = ServiceAddresses.buildUrl("/ccs/playPartyCount", 1, 1);
		String post = HttpHelper.getText(url, parms, false);
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	public static String callOfflineMember(String token, String sid,
			String version, List<OPDomain> opList) {
		Gson gson = new Gson();
		// The same HangUpMemberDomain body shape is used by hangUpMember; the two differ only in
		// the target path.
		HangUpMemberDomain domain = new HangUpMemberDomain();
		domain.token = token;
		domain.sid = sid;
		domain.version = version;
		// The caller's list is assigned by reference and serialized as the opList array in the
		// body.
		domain.opList = opList;
		String json = gson.toJson(domain);
		String post = HttpHelper
				.postBody(
						ServiceAddresses.buildUrl("/ccs/callOfflineMember", 1,
								1), json, true);
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	public static String hangUpMember(String token, String sid, String version,
			List<OPDomain> opList) {
		Gson gson = new Gson();
		// Same body as callOfflineMember, posted to /ccs/hangupMember.
		HangUpMemberDomain domain = new HangUpMemberDomain();
		domain.token = token;
		domain.sid = sid;
		domain.version = version;
		domain.opList = opList;
		String json = gson.toJson(domain);
		String post = HttpHelper.postBody(
				ServiceAddresses.buildUrl("/ccs/hangupMember", 1, 1), json,
				true);
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	public static String setConfMute(String token, String sid, String version,
			String option) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("sid", sid);
		parms.put("version", version);
		// option is passed through as text; its accepted values are decided by the server, not
		// checked here.
		parms.put("option", option);
		String url = ServiceAddresses.buildUrl("/ccs/setConfMute", 1, 1);
		String post = HttpHelper.getText(url, parms, false);
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	public static String setConfRecord(String token, String sid,
			String version, String option) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		parms.put("sid", sid);
		parms.put("version", version);
		// Same parameter set as setConfMute, sent to /ccs/setConfRecord.
		parms.put("option", option);
		String url = ServiceAddresses.buildUrl("/ccs/setConfRecord", 1, 1);
		String post = HttpHelper.getText(url, parms, false);
		if (post != null) {
			System.out.println("--data length:" + post.length());
		}
		return post;
	}

	/**
	 * 发起呼叫 /ccs/call，dial_back 非空时作为回拨参数附带
	 */
	public static String makeCall(String userName, String token, String action,
			String callee, String sid, String dial_back) {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("userName", userName);
		parms.put("action", action);
		parms.put("callee", callee);
		parms.put("sid", sid);
		parms.put("token", token);
		// A null or empty dial_back omits the argument parameter entirely. Otherwise it is wrapped
		// as a JSON object; for example, "1" becomes {"dial_back":"1"}.
		if (!TextUtils.isEmpty(dial_back)) {
			String arg = "{\"dial_back\":" + new Gson().toJson(dial_back) + "}";
			parms.put("argument", arg);
		}
		String url = ServiceAddresses.buildUrl("/ccs/call", 1, 1);
		// Unlike most getText calls in this class, the third argument here is true.
		String result = HttpHelper.getText(url, parms, true);
		if (result != null) {
			System.out.println("--date length:" + result.length());
		}
		return result;
	}

	/**
	 * The caller's map is forwarded unchanged as the request parameters, so the caller must put in
	 * everything the endpoint needs.
	 */
	public static String getCallStatus(Map<String, String> params) {
		String result = HttpHelper.getText(
				ServiceAddresses.buildUrl("/ccs/callStatus", 1, 1), params,
				true);
		if (result != null) {
			System.out.println("--data length:" + result.length());
		}
		return result;
	}

	// 获取验证码
	public static HttpRandomCodeDomain getAuthCode(String userId) {
		String jsonResult = "";
		HttpRandomCodeDomain result = null;
		Gson gson = new Gson();
		Map<String, String> parms = new HashMap<String, String>();
		// Only userId is sent; this request carries no token.
		parms.put("userId", userId);
		String url = ServiceAddresses.buildUrl("/eas/c/user/authCode", 3, 1);
		jsonResult = HttpHelper.getText(url, parms, false);
		try {
			result = gson.fromJson(jsonResult, HttpRandomCodeDomain.class);
		} catch (Exception e) {
			result = new HttpRandomCodeDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + parms.toString());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson httpRandomCodeDomain result:"
					+ result.toString());
		}
		// A null result from an empty reply is handed to handleResult as is.
		return HttpResultHandler.handleResult(result);
	}

	// 设置密码
	public static HttpBase setPassword(String token, String userId,
			String newPwd1, String newPwd2) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		// The body carries userId and both copies of the new password, while the token goes in the
		// query string.
		SetPasswdRequestDataDomain domain = new SetPasswdRequestDataDomain();
		domain.userId = userId;
		domain.newPwd1 = newPwd1;
		domain.newPwd2 = newPwd2;
		jsonResult = gson.toJson(domain);
		// The token is appended unencoded, as in bindUser.
		String url = ServiceAddresses.buildUrl("/eas/c/user/setPwd", 3, 1)
				+ "?token=" + token;
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		// The method label printed here does not match the postBody call above it.
		System.out.println("Http method:GET");
		System.out.println("Http result:" + jsonResult);
		return HttpResultHandler.handleResult(result);
	}

	// 用户主动请求修改密码
	public static HttpBase modifyPassword(String token, String oldPwd,
			String newPwd1, String newPwd2) {
		String jsonResult = "";
		HttpBase result = null;
		Gson gson = new Gson();
		// The old password and both copies of the new one go in the JSON body; the user is
		// identified only by the token in the query.
		ResetPasswdRequestDataDomain domain = new ResetPasswdRequestDataDomain();
		domain.oldPwd = oldPwd;
		domain.newPwd1 = newPwd1;
		domain.newPwd2 = newPwd2;
		jsonResult = gson.toJson(domain);
		String url = ServiceAddresses.buildUrl("/eas/c/user/modPwd", 3, 1)
				+ "?token=" + token;
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult, HttpBase.class);
		} catch (Exception e) {
			result = new HttpBase();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http params:" + token);
		System.out.println("Http result:" + jsonResult);
		return HttpResultHandler.handleResult(result);
	}

	// 忘记密码重置
	public static HttpPassWordResetDataDomain resetPassword(String userId,
			String authCode, String newPwd1, String newPwd2) {
		String jsonResult = "";
		HttpPassWordResetDataDomain result = null;
		Gson gson = new Gson();
		// Hand-built, escaped JSON body. There is no token, since this path identifies the user by
		// userId plus the authCode from getAuthCode.
		jsonResult = "{\"userId\":" + gson.toJson(userId) + ",\"authCode\":"
				+ gson.toJson(authCode) + ",\"newPwd1\":" + gson.toJson(newPwd1)
				+ ",\"newPwd2\":" + gson.toJson(newPwd2) + "}";
		String url = ServiceAddresses.buildUrl("/eas/c/user/resetPwd", 3, 1);
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult,
					HttpPassWordResetDataDomain.class);
		} catch (Exception e) {
			result = new HttpPassWordResetDataDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out
					.println("Http Gson HttpPassWordResetDataDomain result:"
							+ result.toString());
		}
		return HttpResultHandler.handleResult(result);
	}

	public static HttpGetUrlDomain getUserUrl(String token) {
		String jsonResult = "";
		HttpGetUrlDomain result = null;
		Gson gson = new Gson();
		// The token is sent twice: as the only field of the JSON body and again in the query
		// string.
		jsonResult = "{\"token\":" + gson.toJson(token) + "}";
		String url = ServiceAddresses.buildUrl("/eas/c/user/getUrl", 3, 1)
				+ "?token=" + token;
		jsonResult = HttpHelper.postBody(url, jsonResult, true);
		try {
			result = gson.fromJson(jsonResult, HttpGetUrlDomain.class);
		} catch (Exception e) {
			result = new HttpGetUrlDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:GET");
		System.out.println("Http result:" + jsonResult);
		return HttpResultHandler.handleResult(result);
	}

	// 验证码登录
	public static HttpLoginDomain loginByCode(User user) {
		String jsonResult = "";
		HttpLoginDomain result = null;
		Gson gson = new Gson();
		// Same flow as loginUser but posted to /eas/c/user/codeLogin. The User object should
		// already carry the code expected by that endpoint.
		String params = gson.toJson(user);
		String url = ServiceAddresses.buildUrl("/eas/c/user/codeLogin", 3, 1);
		jsonResult = HttpHelper.postBody(url, params, true);
		try {
			result = gson.fromJson(jsonResult, HttpLoginDomain.class);
		} catch (Exception e) {
			result = new HttpLoginDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http url:" + url);
		System.out.println("Http method:POST");
		System.out.println("Http params length:" + params.length());
		System.out.println("Http result:" + jsonResult);
		if (result != null) {
			System.out.println("Http Gson HttpLoginDomain result:"
					+ result.toString());
		}
		// Returned without HttpResultHandler, matching loginUser.
		return result;
	}

	// 拉取推送消息内容
	public static MsgChargeDomain pullMessage(String token, String msgtype,
			String msgId) {
		Gson gson = new Gson();
		MsgChargeDomain result = null;
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("token", token);
		// Parameter keys differ from the argument names: msgtype is sent as "type" and msgId as
		// "id".
		parms.put("type", msgtype);
		parms.put("id", msgId);

		// This is the only method here that targets the /mnc path group.
		String url = ServiceAddresses.buildUrl("/mnc/c/user/pull", 9, 1);
		String jsonResult = HttpHelper.getText(url, parms, false);

		try {
			result = gson.fromJson(jsonResult, MsgChargeDomain.class);
		} catch (Exception e) {
			result = new MsgChargeDomain();
			try {
				result.code = Integer.parseInt(jsonResult);

			} catch (Exception e2) {
				result.code = -99;
			}
		}

		// Nothing is logged for this request. The result goes through handleLoginResult, as in
		// getUserInfo.
		return HttpResultHandler.handleLoginResult(result);
	}

	public static HttpUserProfileDomain updateProfile(
			HttpUserProfileDomain domain) {
		String jsonResult = "";
		HttpUserProfileDomain result = null;
		Gson gson = new Gson();
		// The profile domain is both the request body and the type the reply is parsed into.
		String params = gson.toJson(domain);
		String url = ServiceAddresses.buildUrl("/eas/c/user/material", 3, 1);
		jsonResult = HttpHelper.postBody(url, params, true);
		try {
			result = gson.fromJson(jsonResult, HttpUserProfileDomain.class);
		} catch (Exception e) {
			result = new HttpUserProfileDomain();
			try {
				result.code = Integer.parseInt(jsonResult);
			} catch (Exception e2) {
				result.code = -99;
			}
		}
		System.out.println("Http params:" + params);
		System.out.println("Http method:POST");
		System.out.println("Http result:" + jsonResult);
		System.out.println("Http url:" + url);
		if (result != null) {
			System.out.println(result.toString());
		}
		// Returned as parsed, with no HttpResultHandler step, so a null result from an empty reply
		// reaches the caller.
		return result;
	}

}
