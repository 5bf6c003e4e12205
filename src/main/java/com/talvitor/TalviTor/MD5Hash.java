/*
 * Returns the MD5 digest of the login followed directly by the password, as 32 upper-case hex
 * digits, or an empty string if MD5 is unavailable.
 */
package com.talvitor.TalviTor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Hash {

	public static String md5(String login, String password) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update((login + password).getBytes());
			byte byteData[] = md.digest();
			//convert the byte to hex format method
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 and dropping the first digit keeps leading zeros: byte 0x0A gives
				// "10a", which becomes "0A".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1).toUpperCase());
			}
			return sb.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
