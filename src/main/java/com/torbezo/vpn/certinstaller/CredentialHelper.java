/*
 * Loads a PKCS#12 file, takes the private key and certificate from its private-key entry, and
 * writes their encoded bytes as two files named mName under the certs directory of a base path.
 * setPath must run first, because it sets and creates the two directories that installCert writes
 * into. extractPkcs12 then loads the store, fills the shared static key and certificate fields,
 * and calls installCert.
 */
package com.torbezo.vpn.certinstaller;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CredentialHelper {

	private static final String TAG = "CredentialHelper";
	private static String mCertPath;
	private static String mPrivateKeyPath;
	public static final String mcertname = "test";
	private static String mName = mcertname;
	private static X509Certificate mUserCert;
	private static PrivateKey mUserKey;

	public static final String CERTS_FILE = "certs";
	public static final String PRIVATE_KEY_FILE = "private";
	public static final String CERT_FILE = "cert";

	/**
	 * Yields base/certs/cert and base/certs/private, and creates each directory if it is missing.
	 */
	public static void setPath(String packagepath) {
		mCertPath = packagepath + File.separator + CERTS_FILE + File.separator
				+ CERT_FILE;
		mPrivateKeyPath = packagepath + File.separator + CERTS_FILE
				+ File.separator + PRIVATE_KEY_FILE;
		Util.checkPath(mCertPath);
		Util.checkPath(mPrivateKeyPath);
	}

	private static boolean installCert() {

		boolean ret = false;
		// The key file is written before the certificate so that a certificate failure can remove
		// it; both files share the name mName.
		String PathName = mPrivateKeyPath + File.separator + mName;
		if (!Util.writeFile(PathName, mUserKey.getEncoded())) {
			Log.e(TAG, "write user key file failed:" + PathName);
		} else {
			String certPathName = mCertPath + File.separator + mName;
			byte[] certText;
			try {
				certText = mUserCert.getEncoded();
			} catch (CertificateEncodingException e) {
				Log.e(TAG, "Cert file geEncoded failed!");
				// drop the key file already written so no half install remains
				Util.deleteFile(new File(PathName));
				return ret;
			}
			if (!Util.writeFile(certPathName, certText)) {
				Log.e(TAG, "write user cert file failed:" + certPathName);
				Util.deleteFile(new File(PathName));
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Any exception, such as a wrong password, an unreadable file or a null password, is logged
	 * and reported as false.
	 */
	public static boolean extractPkcs12(String pkcs12File, String password) {
		boolean ok = false;
		try {
			ok = extractPkcs12Internal(pkcs12File, password);
		} catch (Exception e) {
			Log.w(TAG, "extractPkcs12(): " + e, e);
		}

		return ok;
	}

	private static boolean extractPkcs12Internal(String pkcs12File,
			String password) throws Exception {

		KeyStore ks = KeyStore.getInstance("PKCS12");
		// The same protection object both unlocks the store and reads each entry, so the entries
		// have to share the store password.
		KeyStore.PasswordProtection p1 = new KeyStore.PasswordProtection(
				password.toCharArray());
		ks.load(new ByteArrayInputStream(Util.readFile(new File(pkcs12File))),
				p1.getPassword());

		Enumeration<String> e = ks.aliases();
		// found records that a private-key entry was read. If several private-key entries exist,
		// the last one wins.
		boolean found = false;
		while (e.hasMoreElements()) {
			String alias = e.nextElement();
			KeyStore.Entry entry = ks.getEntry(alias, p1);
			Log.d(TAG,
					"extracted alias = " + alias + ", entry="
							+ String.valueOf(entry.getClass()));
			if (entry instanceof KeyStore.PrivateKeyEntry) {
				KeyStore.PrivateKeyEntry ke = (KeyStore.PrivateKeyEntry) entry;
				mUserKey = ke.getPrivateKey();
				mUserCert = (X509Certificate) ke.getCertificate();
				found = true;
			}
		}
		// Returns true only if a private-key entry was found and installCert succeeded.
		if (!found)
			return false;

		return installCert();
	}
}
