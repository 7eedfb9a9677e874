/*
 * Stand-in for the JDK-internal sun.misc.BASE64Encoder, which does not exist on Android or
 * Java 17. Only the member the app calls, doing real Base64 work through java.util.Base64
 * (a JVM class, so that the stand-in can also be patched into jdk.unsupported on JDK 17).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/** Base64 in lines of 76 characters, each ending with a newline (as the JDK class did) */
	public String encodeBuffer(byte[] data) {
		// The line break here is always "\n", while the JDK class ended each line with the system
		// line separator, which is "\r\n" on Windows.
		String s = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data);
		return s.isEmpty() ? s : s + "\n";
	}
}
