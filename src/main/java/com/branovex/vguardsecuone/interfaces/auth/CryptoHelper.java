/*
 * Decrypts hex-encoded ciphertext strings and computes MD5 hex digests. The key, the algorithm
 * name and the transformation are each kept as arrays of byte fragments, which joinParts
 * concatenates into strings. The key string is then parsed as hex into raw key bytes. decrypt and
 * md5Hex catch their checked exceptions, log them and return an empty string, so callers get ""
 * instead of an exception.
 */
package com.branovex.vguardsecuone.interfaces.auth;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * This class is a crypto helper class for android library
 * 
 */
class CryptoHelper {
	
	// Placeholder key: hex digits of the AES key, split into two-character parts
	public static final byte[][] keyBytes = {
		{(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, 
		{(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, 
		{(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, 
		{(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}, {(byte)48,(byte)48}
	};

	/**
	 * Fragments joined by joinParts into the algorithm name given to SecretKeySpec.
	 */
	public static final byte[][] algorithmName = {
		{(byte)65,(byte)69}, {(byte)83}
	};
	
	/**
	 * Fragments joined by joinParts into the transformation string given to Cipher.getInstance.
	 */
	public static final byte[][] transformation = {
		{(byte)65,(byte)69}, {(byte)83,(byte)47}, {(byte)69,(byte)67}, {(byte)66,(byte)47}, 
		{(byte)80,(byte)75}, {(byte)67,(byte)83}, {(byte)53,(byte)80}, {(byte)97,(byte)100}, 
		{(byte)100,(byte)105}, {(byte)110,(byte)103}
	};

	/**
	 * Reads two hex digits per byte, so "0aff" gives {10, -1}. An odd final digit is dropped, null
	 * or empty input gives null, and a non-hex pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(final String hexString) {

		if (hexString == null || hexString.length() == 0)
			return null;

		byte[] ba = new byte[hexString.length() / 2];

		for (int i = 0; i < ba.length; i++)
			ba[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);

		return ba;
	}
	
	/**
	 * Sixteen two-character fragments give 32 hex digits, which become 16 key bytes.
	 */
	private static byte[] decodeKeyBytes(final byte[][] rawKeyForBAA) {
		return hexToBytes(joinParts(rawKeyForBAA));
	}
	
	/**
	 * Decodes each fragment as UTF-8 and appends it in order; on an encoding error it logs and
	 * returns what was appended so far.
	 */
	public static String joinParts(final byte[][] byteArrayString) {

		StringBuilder sb = null;

		try {

			sb = new StringBuilder();

			for (byte[] pieceOfKey : byteArrayString)
				sb.append(new String(pieceOfKey, "utf-8"));
			
		} catch (UnsupportedEncodingException ue) {
			System.out.println("[VGsecuOneCTL - Encrypt] [decDBA] CheckPhase  error : " + ue.getMessage());
		}
		
		return sb.toString();
	}

	/**
	 * Converts hex to bytes, decrypts, then decodes the result as UTF-8. Every caught failure
	 * leaves the "" result.
	 */
	public static String decrypt(final String data) {

		String dec_data = "";

		try {

			SecretKeySpec skeySpec = new SecretKeySpec(decodeKeyBytes(keyBytes), joinParts(algorithmName));								

			Cipher cipher = Cipher.getInstance(joinParts(transformation));
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			byte[] stringBytes = hexToBytes(data);
			byte[] decData = cipher.doFinal(stringBytes);

			dec_data = new String(decData, "utf-8");

		} catch (NoSuchPaddingException npe) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 1 error : " + npe.getMessage());
		} catch (IllegalBlockSizeException ibse) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 2 error : " + ibse.getMessage());
		} catch (UnsupportedEncodingException uee) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 3 error : " + uee.getMessage());
		} catch (NoSuchAlgorithmException e) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 4 error : " + e.getMessage());
		} catch (BadPaddingException e) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 5 error : " + e.getMessage());
		} catch (InvalidKeyException e) {
			System.out.println("[VGsecuOneCTL - Encrypt] [dec] CheckPhase 6 error : " + e.getMessage());
		}

		return dec_data;
	}
	
	/**
	 * Returns 32 lowercase hex characters for the MD5 of the UTF-8 bytes, or "" for null, empty or
	 * failing input.
	 */
	public static String md5Hex(final String strData) {
		
		if (strData == null || strData.equals(""))
			return "";
		
		try {
			
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(strData.getBytes("utf-8"));
			byte[] messageDigest = digest.digest();

			StringBuilder hexString = new StringBuilder();

			for (byte b : messageDigest) {
				// Masking turns a signed byte such as -1 into 255, so it formats as "ff" and not
				// as a negative number.
				Integer integer = b & 0xFF;
				String md5Char = String.format("%02x", integer);
				hexString.append(md5Char);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			System.out.println("[VGsecuOneCTL - Encrypt] [MD] CheckPhase 1 error : " + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			System.out.println("[VGsecuOneCTL - Encrypt] [MD] CheckPhase 2 error : " + e.getMessage());
		}
		
		return "";
	}
}
