/*
 * Helpers shared by the HTTP clients: readAll drains a response stream into a byte array, and
 * copyResponseHeaders refills the caller's map with one response's headers plus its status code.
 */
package org.dalneza;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpStreams
{
    public static void copyResponseHeaders(HttpURLConnection urlconn,
                                           Map<String, String> rsHeaders,
                                           int rspcode)
    {
        if (rsHeaders == null) return;

        if (urlconn == null || urlconn.getHeaderFields() == null) return;
        // The caller's map is cleared first, so it ends up holding only this response's headers.
        rsHeaders.clear();

        for (Map.Entry<String, List<String>> entry : urlconn.getHeaderFields().entrySet())
        {
            // The entry with a null key, the status line, is skipped.
            if (entry.getKey() == null) continue;

            if (entry.getValue() == null && entry.getValue().size() == 0)
            {
                String value = entry.getValue().get(0);
            }

            // Only the first value of each header is kept, so a header sent several times keeps
            // one value.
            rsHeaders.put(entry.getKey(), entry.getValue().get(0));
        }
        // The status code is stored as text under this extra key, after the real headers.
        rsHeaders.put("EtHttpResponseCode", String.valueOf(rspcode));
    }

    /**
     * 读取输入流的所有数据
     * @param stream
     * @return
     */
    public static byte[] readAll(InputStream stream)
    {
        if (stream == null) return null;

        List<Byte> bytes = new ArrayList<Byte>();

        // Reading stops at end of stream or once 10 MiB is collected; the limit is checked before
        // each 1024-byte read, so the result can exceed it by up to 1023 bytes.
        int MAX = 10 * 1024 * 1024;
        int len = 0;
        byte[] buffer = new byte[1024];

        boolean error = false;

        try
        {
            while (len < MAX)
            {
                int read = stream.read(buffer, 0, buffer.length);
                if (read < 0) break;

                len += read;

                for (int r = 0; r < read; r++)
                {
                    bytes.add(buffer[r]);
                }
            }
        }
        catch (Exception e)
        {
            error = true;
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                error = true;
            }
        }

        // Any read or close failure discards what was read and returns null; an empty stream gives
        // a zero-length array.
        byte[] rt = null;
        if (!error)
        {
            rt = new byte[len];
            for (int i = 0; i < len; i++)
            {
                rt[i] = bytes.get(i);
            }
        }

        return rt;
    }
}
