/*
 * Null-tolerant string helpers: an emptiness test plus encoding and decoding with a named charset.
 */
package org.dalneza;

import java.io.UnsupportedEncodingException;

public class TextUtil
{
    public static  boolean isEmpty(String text)
    {
        if (text == null) return true;
        return text.length() == 0;
    }

    public static byte[] toBytes(String text, String charsetname)
    {
        // Null or empty text gives an empty array; an unknown charset gives null.
        if (isEmpty(text)) return new byte[]{};

        byte[] bytes = null;
        try
        {
            bytes = text.getBytes(charsetname);
        }
        catch (UnsupportedEncodingException e)
        {

        }

        return bytes;
    }


    public static String decode(byte[] buffer, String charset)
    {
        // Any failure, such as an unknown charset, yields an empty string.
        String rt = "";
        try
        {
            rt =  new String(buffer, charset);
        }
        catch (Exception e)
        {
        }
        return rt;
    }
}
