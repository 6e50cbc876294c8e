/*
 * Encrypts strings with AES through one shared AesCipher, taking the key from a native method. The
 * static block loads the native library when the class is first initialized, so getKey can be
 * called before any encrypt. getInstance creates the instance on its first call and returns that
 * same object afterwards.
 */
package com.mivara.wanfantian.untils;

import com.base.lib.crypto.AesCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * AES加密算法工具类(单例模式)
 */
public class AESCrypt
{
    /*
     * 由本地库提供的AES加密key
     */
    public static native String getKey();

    static
    {
        // This must run before getKey is called; if the library cannot be loaded, class
        // initialization fails with an error.
        System.loadLibrary("wanfantian");
    }

    private AesCipher crypto;

    private static AESCrypt instance;

    private AESCrypt()
    {
        crypto = new AesCipher();
    }

    public static AESCrypt getInstance()
    {
        if (instance == null)
        {
            instance = new AESCrypt();
        }
        return instance;
    }

    public String encrypt(String message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException
    {
        // The key is fetched from native code on every call rather than kept in a field.
        return crypto.encrypt(message, getKey());
    }
}
