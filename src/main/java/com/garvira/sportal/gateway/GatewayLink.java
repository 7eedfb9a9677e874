package com.garvira.sportal.gateway;

import android.annotation.SuppressLint;
import android.net.VpnService;

import com.garvira.PLog;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class GatewayLink {
	public static final String SSL_ALG_RSA_SM4_SHA1		= "RSA-SM4-SHA1";
	public static final String SSL_ALG_RSA_SM1_SHA1		= "RSA-SM1-SHA1";
	public static final String SSL_ALG_ECC_SM1_SM3		= "ECC-SM1-SM3";
	public static final String SSL_ALG_ECC_SM4_SM3		= "ECC-SM4-SM3";
	
	/**
	 * Milliseconds (90 seconds), used as the connect timeout by both createSSLSocket and
	 * createSocket.
	 */
	public static final int TIMEOUT = 90*1000;
	
	private Socket socket = null;
	private OutputStream output = null;
	private InputStream input = null;

	/**
	 * Matches case-insensitively: RSA-SM4-SHA1 gives 4, either ECC name gives 2, and anything
	 * else, including RSA-SM1-SHA1 and null, gives 0.
	 */
	public static int getSSLSMXVersion(String smxAlgCipher) {
		int sslVersion = 0;		
		if (SSL_ALG_RSA_SM4_SHA1.equalsIgnoreCase(smxAlgCipher)) {
			sslVersion = 4;
		} else if (SSL_ALG_ECC_SM1_SM3.equalsIgnoreCase(smxAlgCipher)
				|| SSL_ALG_ECC_SM4_SM3.equalsIgnoreCase(smxAlgCipher)) {
			sslVersion = 2;
		}
		return sslVersion;
	}

	@SuppressLint("TrulyRandom")
	public static SSLSocket createSSLSocket(String ip, int port) {
		SSLSocket sslsocket = null;
		try {
			// This is a process-wide security property, so the 5-second DNS cache lifetime applies
			// to every later lookup, not just this socket.
			Security.setProperty("networkaddress.cache.ttl", "5");
			
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, new TrustManager[]{new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}
				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			}}, new SecureRandom());
			SSLSocketFactory fact=sslContext.getSocketFactory();
			
			Socket socket=new Socket();
			socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
			// Layers SSL over the already connected plain socket; passing true makes closing the
			// SSL socket close the plain one too.
			sslsocket = (SSLSocket) fact.createSocket(socket, ip, port, true);
			// Handshaking here means handshake errors land in the catch below and the caller gets
			// null.
			sslsocket.startHandshake();
		} catch (Exception ex) {
			PLog.i(ex.getLocalizedMessage());
			PLog.v(ex);
			if (sslsocket != null) {
				try {
					sslsocket.close();
				} catch (Exception e) {
					PLog.v(e);
				}
				sslsocket = null;
			}
		}
		return sslsocket;
	}
	
	public static Socket createSocket(String ip, int port)
	{
		return createSocket(ip, port, null, false, 0, null);
	}
	
	public static Socket createSocket(String ip, int port, String domain)
	{
		return createSocket(ip, port, domain, false, 0, null);
	}
	
	public static Socket createSocket(String ip, int port, String domain, boolean dualhost)
	{
		return createSocket(ip, port, domain, dualhost, 0, null);
	}
	
	public static Socket createSocket(String ip, int port, String domain, boolean dualhost, int forward, VpnService vpnservice)
	{
		Socket socket = null;
		try {
			PortalSession.setVpnAddress(ip, port, domain);
			
			socket = new Socket();
			
			// Port 0 picks an ephemeral port, so the local port exists before connecting and can
			// key setTunnelOptions.
			InetSocketAddress addr = new InetSocketAddress(0);
			socket.bind(addr);
			// For example, forward 0 with dualhost becomes 0x10, so tunnel options are still
			// registered.
			if (dualhost)
				forward |= 0x10;
			// register tunnel options for this local port before connecting to the native proxy
			if (forward != 0)
				SPLibBridge.setTunnelOptions(0, socket.getLocalPort(), forward, null);

			// Excludes this socket's traffic from the VPN interface.
			if (vpnservice != null)
				vpnservice.protect(socket);			

			// The socket always connects to the local proxy; the real ip and port reach it only
			// through setVpnAddress above.
			InetSocketAddress addr2 = new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort());
			socket.connect(addr2, TIMEOUT);
		} catch (Exception ex) {
			PLog.i(ex.getLocalizedMessage());
			PLog.v(ex);
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					PLog.v(e);
				}
				socket = null;
			}
		}
		return socket;
	}
	
	public GatewayLink() {
		socket = null;
		output = null;
		input = null;
	}
	
	/**
	 * If getting a stream throws, the exception is only logged and that stream stays null.
	 */
	public GatewayLink(Socket socket) {
		this.socket = socket;
		try {
			input = this.socket.getInputStream();
			output = this.socket.getOutputStream();
		} catch (Exception ex) {
			PLog.v(ex);
		}
	}
	
	public Socket socket() {
		return socket;
	}
	
	public boolean isClosed() {
		// A null socket counts as closed, so this is always true after close().
		return socket == null || socket.isClosed();
	}
	
	public boolean open(String ip, int port, String domain) {
		return open(ip, port, domain, false, 0, null);
	}
	
	public boolean open(String ip, int port, String domain, boolean dualhost) {
		return open(ip, port, domain, dualhost, 0, null);
	}
	
	public boolean open(String ip, int port, String domain, boolean dualhost, int forward, VpnService vpnservice) {
		boolean result = false;
		
		close();

		socket = createSocket(ip, port, domain, dualhost, forward, vpnservice);			
		if (socket != null) {
			try {
				input = socket.getInputStream();
				output = socket.getOutputStream();
				
				result = true;
			} catch (Exception ex) {
				result = false;
				PLog.v(ex);
				// Resets all three fields, so a failed open leaves isClosed() true.
				close();
			}
		}
		
		return result;
	}
	
	/**
	 * Each close error is ignored and every field is nulled, so calling this repeatedly is
	 * harmless.
	 */
	public void close() {
		if (input != null) {
			try {
				input.close();
			} catch (Exception ex) {
			}
			input = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (Exception ex) {
			}
			output = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception ex) {
			}
			socket = null;
		}
	}
	
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		output.write(buffer, byteOffset, byteCount);
		// Flushing after every write sends each call's bytes immediately.
		output.flush();
	}
	
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		// Blocks and returns the count read, or -1 at end of stream.
		return input.read(buffer, byteOffset, byteCount);
	}
}
