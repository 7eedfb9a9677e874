/*
 * Stand-in for the JDK-internal sun.misc.BASE64Decoder, which does not exist on Android or
 * Java 17. Only the member the app calls, doing real Base64 work through java.util.Base64
 * (a JVM class, so that the stand-in can also be patched into jdk.unsupported on JDK 17).
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/** Decodes Base64 text, line breaks allowed; malformed input throws IOException */
	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
