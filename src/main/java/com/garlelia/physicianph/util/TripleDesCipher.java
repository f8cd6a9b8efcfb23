package com.garlelia.physicianph.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Purpose of this class is to hold the key and methods for encrypting and decrypting a string using
 * <Security: 3DES Algorithm>
 */
public final class TripleDesCipher
{
	/**
	 * Its bytes under the default charset form the DESede key, and its first 8 characters form the
	 * IV. decrypt uses the same value.
	 */
	private static String secretKey="REPLACE_WITH_24_BYTE_KEY";
	
	public  static String encrypt(String str) throws UnsupportedEncodingException,
	InvalidAlgorithmParameterException,
	InvalidKeyException,
	NoSuchAlgorithmException,
	BadPaddingException,
	IllegalBlockSizeException,
	NoSuchPaddingException
	{
		// Encoded as UTF-8 so that bytesToString in decrypt reverses it.
		byte[] clearText = str.getBytes("UTF-8");
		
		byte[] keyBytes = secretKey.getBytes();
		// The first 8 bytes of the key are used as the IV.
		byte[] ivBytes = secretKey.substring(0,8).getBytes();

		// PKCS5 pads to 8-byte blocks: 5 input bytes give 8, and 8 input bytes give 16.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		// Creates a temporary key.

		SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
    	IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

		cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

		byte[] encrypted = cipher.doFinal(clearText);
		// Base64-encode the cipher text so it can be returned as a String.
		
		byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);

        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline. Decoding with
        // DEFAULT accepts both.
        String encryptedStr = new String(encoded, "UTF-8");
		return encryptedStr;	

	}

	
	private static String bytesToString(byte[] bytes)
	{
		// The clear text is UTF-8, as encrypt writes it.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public  static String decrypt(String str) throws InvalidAlgorithmParameterException,
	InvalidKeyException,
	NoSuchAlgorithmException,
	BadPaddingException,
	IllegalBlockSizeException,
	NoSuchPaddingException
	   {
			String decryptedStr ="";
			// Null or empty input returns "" without touching the cipher.
			if((str != null) && (!str.equalsIgnoreCase("")))
			{
			    // The key and IV must match encrypt exactly, or doFinal fails on padding or yields
			    // different bytes.
			    byte[] keyBytes = secretKey.getBytes();
				byte[] ivBytes = secretKey.substring(0,8).getBytes();

				Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
		    	IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
				cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

				// Malformed Base64 throws IllegalArgumentException, which is unchecked and not
				// declared.
				byte[] encoded = Base64.decode(str, Base64.DEFAULT);
				byte[] clearTextDecoded = cipher.doFinal(encoded);
				
				decryptedStr = bytesToString(clearTextDecoded);
	 	   }
			return decryptedStr;
	   }	
}
