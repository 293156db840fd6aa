/*
 * Builds and sends one HTTP request: callers pick get or post with a URL, add headers and a plain,
 * JSON or encrypted body on the same instance, then call execute with a RequestCallback. execute
 * checks its inputs, keeps the callback and calls start, and the call override runs doRequest and
 * turns its string into onSuccess or onFailure. URL, method, body and headers are per-instance
 * state set by the chained methods, while the timeouts are static and shared by all instances.
 */
package org.ox.core.net;

import java.util.HashMap;
import java.util.Map;

import org.dalneza.BackgroundTask;
import org.dalneza.NetRequest;
import org.ox.core.SdkLogger;
import org.ox.core2.SdkManager;
import org.ox.core.util.codec.CryptoUtils;

/**
 * HttpClient backgroup call
 */
public class HttpClient extends BackgroundTask {
	public static int connectTimeout = 3000;// 3s
	/**
	 * HttpClient copies SdkManager.timeout into this field once, when HttpClient is initialized,
	 * so a SdkManager.setTimeout2 call made after that does not change it; doRequest uses it for
	 * POST.
	 */
	public static int readTimeout = SdkManager.timeout;
	public static int writeTimeout = 20000;//20s
	private String url;
	private String method = "POST";
	private String body;
	private RequestCallback requestCallback;
	/**
	 * put replaces an existing key, so a later set*Body call overwrites the Content-Type and
	 * Accept headers written by an earlier one.
	 */
	private Map<String, String> headers = new HashMap<>();

	public HttpClient get(String url) {
		this.url = url;
		this.method = "GET";
		return this;
	}

	public HttpClient post(String url) {
		this.url = url;
		this.method = "POST";
		return this;
	}

	public HttpClient addHeader(String key, String value) {
		headers.put(key, value);
		return this;
	}

	public HttpClient setJsonBody(String body) {
		this.body = body;
		addHeader("Content-Type", "application/json;charset=utf-8");
		addHeader("Accept", "application/json");
		return this;
	}

	public HttpClient setTextBody(String body) {
		this.body = body;
		addHeader("Content-Type", "text/plain;charset=utf-8");
		addHeader("Accept", "text/plain");
		return this;
	}

	/**
	 * 加密请求
	 */
	public HttpClient encryptBody(String body) {
		// isEncrypted is set only after both the uid prefix and the ciphertext are appended, so an
		// exception part way leaves it false and the plain body goes out as JSON instead.
		boolean isEncrypted = false;
		StringBuilder stringBuilder = new StringBuilder();
		try {
			if (SdkManager.getInstance().isEnabled()) {
				String aesKey = SdkManager.getInstance().getAesKey();
				if (null != aesKey && aesKey.length() > 0) {
					stringBuilder.append(SdkManager.getValue("uid")); //用uid 作为前缀
					stringBuilder.append(CryptoUtils.encryptAes(body, aesKey, "AES/ECB/PKCS5Padding"));
					isEncrypted = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isEncrypted) {
			SdkLogger.debugTagged("OxHttpClient", "加密请求 >>>");
			setTextBody(stringBuilder.toString());
			this.url = appendEncryptFlag(url);
		} else {
			setJsonBody(body);
		}
		return this;
	}

	/**
	 * Execute the request in the background
	 *
	 * @param callback receives the result of the request
	 */
	public void execute(RequestCallback callback) {
		if (callback == null) {
			throw new NullPointerException("OxRequestCallBack Can't be empty!");
		}
		if (this.url == null) {
			throw new IllegalStateException("url == null");
		}
		this.requestCallback = callback;
		start();
	}

	@Override
	public void call(Object params) {
		String result = doRequest();
		// Null, empty and the literal text "error" from doRequest are all reported as failure with
		// the fixed code "10110".
		if (result != null && !result.equals("") && !result.equals("error")) {
			requestCallback.onSuccess(result);
		} else {
			requestCallback.onFailure("10110", "request error.");
		}
	}

	/**
	 * <pre>
	 * 执行网络请求
	 * </pre>
	 */
	public String doRequest() {
		long requestTimeStart = System.currentTimeMillis();
		// GET sends no body and uses connectTimeout; POST sends the body with readTimeout; any
		// other method leaves result empty, which call reports as failure.
		boolean isGet = method.equals("GET");
		String outputBody = "";
		String result = "";
		if (isGet) {
			result = NetRequest.get(url, connectTimeout, headers);
		} else if (this.method.equals("POST")) {
			outputBody = this.body;
			result = NetRequest.postString(url, outputBody, readTimeout, headers);
		}
		long requestTimeEnd = System.currentTimeMillis();
		SdkLogger.writeInner("OxHttpClient", "[" + this.method + "] url:" + url + "\n"
			+ " param: " + outputBody + ";\n"
			+ " run time：" + (requestTimeEnd - requestTimeStart)
			+ "\n result:" + result);
		return result;
	}

	/**
	 * 请求地址拼接加密标志
	 */
	public String appendEncryptFlag(String url) {
		StringBuilder stringBuilder = new StringBuilder(url);
		if (url.contains("?")) {
			// A URL with one "?" and text after it gets "&": "/p?a=1" becomes "/p?a=1&encrypt=1";
			// "/p?" splits into one piece, so nothing is inserted and it becomes "/p?encrypt=1";
			// "/p" gets "?" and becomes "/p?encrypt=1".
			if (url.split("\\?").length == 2) {
				stringBuilder.append("&");
			}
		} else {
			stringBuilder.append("?");
		}
		stringBuilder.append("encrypt=1");//append 加密
		return stringBuilder.toString();
	}

}
