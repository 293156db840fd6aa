/*
 * Entry points for HTTP requests: each picks SslHttpClient or HttpClient by the URL's scheme and
 * turns a timeout of zero or less into 30000 ms. The text methods decode the raw response bytes
 * with the given charset, defaulting to utf-8.
 */
package org.dalneza;

import java.util.Map;

public class NetRequest
{
	public static String get(String url, int timeout, Map<String, String> headers)
	{
		return getText(url, timeout, "utf-8", headers);
	}

	public static String getText(String url, int timeout, String charset, Map<String, String> headers)
	{
		byte[] buffer = fetch(url, timeout, headers, null);

		// A failed GET comes back as an empty string, while postBytesText reports failure as the
		// text error.
		return buffer == null ? "" : TextUtil.decode(buffer, charset);
	}


	public static byte[] fetch(String url, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
	{
		// A null or empty url returns null without any network call.
		if (TextUtil.isEmpty(url)) return null;
		timeout = timeout > 0 ? timeout : 30 * 1000;

		return isHttps(url) ? SslHttpClient.get(url, timeout, headers, rsHeaders) : HttpClient.get(url, timeout, headers, rsHeaders);
	}


	public static String postString(String url, String data, int timeout, Map<String, String> headers)
	{
		// Null or empty data becomes a null body, so the POST is sent without writing any bytes.
		byte[] buffer = TextUtil.isEmpty(data) ? null : TextUtil.toBytes(data, "utf-8");

		return postBytesText(url, buffer, timeout, "utf-8", headers);
	}

	/**
	 * 获取字符串形式的无结构Post数据
	 * @param url
	 * @param data
	 * @param timeout
	 * @param charset
	 * @return
	 */
	public static String postBytesText(String url, byte[] data, int timeout, String charset, Map<String, String> headers)
	{
		byte[] rs = postBytes(url, data, timeout, headers, null);

		// The literal error marks a failed request, so callers must tell it apart from a real
		// response body.
		return rs == null ? "error" : TextUtil.decode(rs, charset);
	}



	/**
	 * 发送一个Post到Url请求
	 * @param url
	 *  请求的URL
	 * @param data
	 *  需要请求的数据[null-不需要发送数据，直接请求网络]
	 * @param timeout
	 *  超时时长
	 * @param headers
	 *  客户端请求头部
	 * @param rsHeaders
	 *  附带返回客户端返回的头部数据
	 * @return
	 *  null - 网络失败请求失败
	 *  [] - 网络连接成功
	 */
	public static byte[] postBytes(String url, byte[] data, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
	{
		//首先判断url有效性
		if (TextUtil.isEmpty(url)) return null;

		timeout = timeout > 0 ? timeout : 30 * 1000;

		return isHttps(url) ? SslHttpClient.post(url, data, timeout, headers, rsHeaders) : HttpClient.post(url, data, timeout, headers, rsHeaders);
	}

	/**
	 * 以字符串格式返回Mulipart的Post数据
	 * @param url
	 * @param headers
	 * @param fields
	 * @param files
	 * @param timeout
	 * @return
	 */
	public static String postMultipartText(String url,
												   Map<String, String> headers,
												   Map<String, Object> fields,
												   Map<String, Map<String, byte[]>> files,
												   int timeout)
	{
		return HttpClient.postMultipartText(url, headers, fields, files, timeout);
	}

	public static boolean isHttps(String url)
	{
		if (url.length() < 5) return false;
		return url.substring(0,5).toUpperCase().equals("HTTPS");
	}
}
