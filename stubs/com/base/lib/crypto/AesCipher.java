package com.base.lib.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the maker's cipher class com.base.lib.crypto.AesCipher (its library can't be had).
 * AES/CBC/PKCS5Padding; the key is the key string's UTF-8 bytes (16 bytes, AES-128) and the IV is the same
 * 16 bytes; the output is standard Base64 without line breaks (java.util.Base64). The app encrypts with it
 * (AESCrypt, key from libwanfantian) and the stand-in server (stubs/server) decrypts with it.
 */
public class AesCipher
{
	public AesCipher()
	{
	}

	public String encrypt(String message, String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(message.getBytes("UTF-8")));
	}

	public String decrypt(String cipherText, String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(cipherText)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		byte[] k = key.getBytes("UTF-8");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
		return c;
	}
}
