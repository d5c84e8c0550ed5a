package net.pelsarix.lrs.Checkpoint.services;

import android.util.Base64;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC {
	private static final String CHARACTER_SET = "UTF8";
	/**
	 * MD5-based HMAC; the server must use the same algorithm and encoding for the codes to match.
	 */
	private static final String ENCRYPTION_ALGO = "HmacMD5";
	private String nonce;
	private final String privateKey;
	private final String timeStamp;

	/**
	 * The timestamp is fixed at construction in the device's default time zone with no zone
	 * marker, so every code from one instance signs the same nonce.
	 */
	public HMAC(String key) {
		privateKey = key;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeStamp = s.format(new Date());
	}

	/**
	 * Also sets the nonce as a side effect; call this before getNonce, which returns null until
	 * then.
	 */
	public String getHmacMD5() {
		// Returns the Base64 HmacMD5 of the nonce, keyed with the private key

		try {

			// ---- Build the key from the private key bytes ----
			byte[] keyBytes = privateKey.getBytes();
			// Uses the platform default charset for the key bytes, unlike the UTF8 used for the
			// nonce.
			SecretKeySpec key = new SecretKeySpec(keyBytes, ENCRYPTION_ALGO);

			// ---- Create the HMAC ----
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);

			// the nonce is the Base64 encoded timestamp
			nonce = Base64.encodeToString(timeStamp.getBytes(CHARACTER_SET),Base64.NO_WRAP);

			// NO_WRAP keeps the output on one line so it can go into a header.
			String authCode = Base64.encodeToString(mac.doFinal(nonce.getBytes(CHARACTER_SET)), Base64.NO_WRAP);
			return authCode;

		} catch (Exception ex) {
			// Every failure, including a null key, is rethrown unchecked after logging.
			Log.e("Checkpoint", "Failed to ENCRYPT: " + ex);
			throw new RuntimeException(ex);
		}
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
}
