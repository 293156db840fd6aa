/*
 * Sends plain HTTP GET and POST requests and multipart uploads through HttpURLConnection and
 * returns the raw response body. get and post set timeouts and request headers, read the body with
 * HttpStreams.readAll, then copy response headers into the caller's map; any exception yields
 * null. postMultipart builds the whole form body in memory, optionally over TLS with
 * SslHttpClient's socket factory, and the postMultipartText overloads decode its result.
 */
package org.dalneza;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.ox.core.SdkLogger;

public class HttpClient
{
    /**
     * post 字节流
     * @param url
     * @return
     */
    public static byte[] post(String url, byte[] buffer, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
    {
        byte[] rt = null;

        HttpURLConnection urlconn = null;

        try
        {
            URL u = new URL(url);
            urlconn = (HttpURLConnection)u.openConnection();
            // The connect timeout is a fifth of the overall one: 30000 gives 6000 ms to connect
            // and 30000 ms per read; a timeout below 5 gives 0, which HttpURLConnection treats as
            // no limit.
            urlconn.setConnectTimeout(timeout / 5);
            urlconn.setReadTimeout(timeout);
            urlconn.setRequestMethod("POST");

            // headers
            if (headers != null)
            {
                for (Map.Entry<String, String> header : headers.entrySet())
                {
                    urlconn.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            // Output must be enabled before connect; a null buffer sends a POST with no body.
            urlconn.setDoOutput(true);
            urlconn.connect();

            if (buffer != null)
            {
                OutputStream output = urlconn.getOutputStream();
                output.write(buffer);
                output.flush();
            }

            // getInputStream throws for status 400 and above, so error responses end in the catch
            // and return null with rsHeaders left unchanged.
            int rspcode = urlconn.getResponseCode();
            rt = HttpStreams.readAll(urlconn.getInputStream());

            // Headers and the status code are copied only after the body was read without an
            // exception.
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


    /**
     * 发送GET请求
     * @param url
     */
    public static byte[] get(String url, int timeout, Map<String, String> headers, Map<String, String> rsHeaders)
    {
        byte[] rt = null;

        HttpURLConnection urlconn = null;

        try
        {
            URL u = new URL(url);
            urlconn = (HttpURLConnection)u.openConnection();
            urlconn.setConnectTimeout(timeout / 5);
            urlconn.setReadTimeout(timeout);
            urlconn.setRequestMethod("GET");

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


    public static byte[] postMultipart(String url,
                                       Map<String, String> headers,
                                       Map<String, Object> fields,
                                       Map<String, Map<String, byte[]>> files,
                                       int timeout,
                                       boolean useSsl)
    {
        // Early exits for an empty url or files return an empty array, not null; null comes back
        // only when the TLS socket factory cannot be built.
        byte[] rt = new byte[]{};

        if (TextUtil.isEmpty(url)) return rt;
        if (MapUtil.isEmpty(files)) return rt;


        // A negative timeout falls back to 10000 ms; zero is kept and means no limit on connect or
        // read.
        if (timeout < 0) timeout = 10 * 1000;

        final String newline = "\r\n";
        final String charset = "utf-8";
        final byte[] newlinebytes = TextUtil.toBytes(newline, charset);
        // Each part opens with two dashes plus this boundary and the body closes with the boundary
        // followed by two dashes, so it must match the Content-Type value set below.
        final String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW";

        HttpURLConnection urlconn = null;

        try
        {
            URL u = new URL(url);

            if (useSsl)
            {
                SSLSocketFactory sslFactory = SslHttpClient.getSocketFactory();
                if (sslFactory == null)
                {
                    Diagnostics.log("Exception on getSSLSocketFactory..., try again...");
                    return null;
                }
                HttpsURLConnection sslurlconn = (HttpsURLConnection)u.openConnection();
                urlconn = sslurlconn;
                sslurlconn.setSSLSocketFactory(sslFactory);
            }
            else
            {
                urlconn = (HttpURLConnection)u.openConnection();
            }

            urlconn.setConnectTimeout(timeout);
            urlconn.setReadTimeout(timeout);
            urlconn.setDoInput(true);
            urlconn.setDoOutput(true);
            urlconn.setRequestProperty("Connection", "Keep-Alive");
            urlconn.setRequestMethod("POST");
            // Caller headers are applied after this one, so a caller-supplied Content-Type
            // replaces it; headers and fields are iterated without null checks, so both must be
            // non-null maps.
            urlconn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" +BOUNDARY);

            //设置headers
            for (String headerkey : headers.keySet())
            {
                urlconn.setRequestProperty(headerkey, headers.get(headerkey));
            }


            DataOutputStream ds = new DataOutputStream(urlconn.getOutputStream());

            List<byte[]> bytesList = new ArrayList<byte[]>();

            StringBuilder content = new StringBuilder();


            for (String name : fields.keySet())
            {
                content.setLength(0);
                content.append("--").append(BOUNDARY).append(newline);
                // A field part is the boundary line, the Content-Disposition line, a blank line,
                // then the value's text, followed by CRLF.
                content.append("Content-Disposition: form-data; name=\"" +name+ "\"").append(newline+newline).append(fields.get(name));
                bytesList.add(TextUtil.toBytes(content.toString(), charset));
                bytesList.add(newlinebytes);
            }


            for (String contentType : files.keySet())
            {
                Map<String, byte[]> typelist = files.get(contentType);
                for (String filename : typelist.keySet())
                {
                    content.setLength(0);
                    content.append("--").append(BOUNDARY).append(newline);
                    // files is keyed by content type and then by filename, and the content type
                    // also serves as each file part's form field name.
                    content.append("Content-Disposition: form-data; name=\"" + contentType + "\"; filename=\"" + filename + "\"" + newline);
                    content.append("Content-Type:" + contentType).append(newline+newline);

                    bytesList.add(TextUtil.toBytes(content.toString(), charset));
                    bytesList.add(typelist.get(filename));
                    bytesList.add(newlinebytes);
                }
            }

            bytesList.add(TextUtil.toBytes("--"+BOUNDARY +"--", charset));

            // The whole body is joined into one array before writing, so memory use grows with the
            // total file size.
            byte[] buffer = ByteUtil.join(bytesList);

            ds.write(buffer, 0, buffer.length);
            ds.flush();

            // Only the body is returned; on any exception, including an error status, the
            // exception is logged and the initial empty array is returned.
            rt = HttpStreams.readAll(urlconn.getInputStream());
        }
        catch (Exception e)
        {
            SdkLogger.writeInner("ox", e.toString());
            e.printStackTrace();
        }
        finally
        {
            if (urlconn != null) urlconn.disconnect();
        }

        return rt;
    }

    public static String postMultipartText(String url,
                               Map<String, String> headers,
                               Map<String, Object> fields,
                               Map<String, Map<String, byte[]>> files,
                               int timeout,
                               String charset)
    {
        // The TLS choice comes from the URL prefix; a null or empty result from any postMultipart
        // path becomes an empty string.
        byte[] rs = postMultipart(url, headers, fields, files, timeout, NetRequest.isHttps(url));
        if (rs == null || rs.length <= 0)  return "";


       return TextUtil.decode(rs, charset);
    }

    /**
     * 字符串形式的Post, 模式: Multipart/form
     * @param url
     * @param headers
     * @param fields
     * @param files
     * @param timeout
     * @return
     */
    public static String postMultipartText(String url, Map<String, String> headers, Map<String, Object> fields, Map<String, Map<String, byte[]>> files, int timeout)
    {
       // Defaults the response charset to utf-8.
       return postMultipartText(url, headers, fields, files, timeout, "utf-8");
    }

}
