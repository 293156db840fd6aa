/*
 * HTTPS versions of GET and POST that mirror HttpClient's but attach a socket factory from
 * getSocketFactory to each connection. The factory is built once from a TLS SSLContext and kept in
 * a static field for later calls. Both methods return the response body or null on any failure,
 * copying response headers only on success.
 */
package org.dalneza;

import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.ox.core.SdkLogger;

public class SslHttpClient
{
	private static SSLSocketFactory socketFactory;

	public static byte[] get(String url, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
	{
		// Without a factory the request is not attempted; a failed build is not cached, so the
		// next call tries to build it again.
		SSLSocketFactory sslFactory = getSocketFactory();
		if (sslFactory == null)
		{
			Diagnostics.log("Exception on getSSLSocketFactory..., try again...");
			return null;
		}

		HttpsURLConnection urlconn = null;
		byte[] rt = null;
		try
		{
			URL u = new URL(url);
			urlconn = (HttpsURLConnection)u.openConnection();
			urlconn.setConnectTimeout(timeout / 5);
			urlconn.setReadTimeout(timeout);
			urlconn.setRequestMethod("GET");
			urlconn.setSSLSocketFactory(sslFactory);


			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					urlconn.setRequestProperty(header.getKey(), header.getValue());
				}
			}

			urlconn.connect();
			int rspcode = urlconn.getResponseCode();
			rt = HttpStreams.readAll(urlconn.getInputStream());

			HttpStreams.copyResponseHeaders(urlconn, rsHeaders, rspcode);
		}
		catch (Exception e)
		{
			rt = null;
		}
		finally
		{
			if (urlconn != null)
			{
				urlconn.disconnect();
			}
		}

		return rt;
	}

	public static byte[] post(String url, byte[] buffer, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
	{
		SSLSocketFactory sslFactory = getSocketFactory();
		if (sslFactory == null)
		{
			Diagnostics.log("Exception on getSSLSocketFactory, try again...");
			return null;
		}

		HttpsURLConnection urlconn = null;
		byte[] rt = null;
		try
		{
			URL u = new URL(url);
			urlconn = (HttpsURLConnection)u.openConnection();
			urlconn.setConnectTimeout(timeout / 5);
			urlconn.setReadTimeout(timeout);
			urlconn.setRequestMethod("POST");
			urlconn.setSSLSocketFactory(sslFactory);


			// headers
			if (headers != null)
			{
				for (Map.Entry<String, String> header : headers.entrySet())
				{
					urlconn.setRequestProperty(header.getKey(), header.getValue());
				}
			}


			urlconn.setDoOutput(true);
			urlconn.connect();


			if (buffer != null)
			{
				//发送请求数据
				OutputStream output = urlconn.getOutputStream();
				output.write(buffer);
				output.flush();
			}

			int rspcode = urlconn.getResponseCode();
			rt = HttpStreams.readAll(urlconn.getInputStream());

			HttpStreams.copyResponseHeaders(urlconn, rsHeaders, rspcode);
		}
		catch (Exception e)
		{
			// Unlike get, post logs the exception text before returning null.
			SdkLogger.debugTagged("ox", e.toString());
			rt = null;
		}
		finally
		{
			if (urlconn != null)
			{
				urlconn.disconnect();
			}
		}

		return rt;
	}


	//创建SSLSocketFactory，使用系统默认的证书校验
	public static SSLSocketFactory getSocketFactory()
	{
		if(socketFactory != null)
		{
			return socketFactory;
		}

		SSLContext sslcontext = null;
		try
		{
			sslcontext = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults, so server
			// certificates are checked against the default trust store.
			sslcontext.init(null, null, new SecureRandom());
			socketFactory = sslcontext.getSocketFactory();
			return socketFactory;
		}
		catch (Exception e)
		{
		}

		// Any failure while creating the context is swallowed and reported only as a null return.
		return null;
	}

}
