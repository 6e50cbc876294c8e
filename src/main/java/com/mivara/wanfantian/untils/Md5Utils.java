/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters. It returns null if the algorithm or the charset is unavailable.
 */
package com.mivara.wanfantian.untils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{

    /**
     * md5加密 32位小写
     */
    public static String md5(String pass)
    {
        String rtnStr = null;
        byte[] btInput;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            btInput = digest.digest(pass.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return rtnStr;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return rtnStr;
        }

        StringBuilder md5code = new StringBuilder(2 * btInput.length);
        for (int i = 0; i < btInput.length; i++)
        {
            // Masking with 0xFF turns a signed byte into a value from 0 to 255; for example, byte
            // -1 becomes 255, which is "ff".
            int tmp = btInput[i] & 0xFF;
            // Values below 0x10 get a leading zero so each byte yields exactly two characters; for
            // example, 10 becomes "0a".
            if (tmp < 0x10)
            {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(tmp));
        }
        rtnStr = md5code.toString();
        return rtnStr;
    }
}
