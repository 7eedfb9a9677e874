/*
 * Exchanges one message with the native library's local proxy over a fresh loopback TCP connection
 * per call. A request is framed as "PMSG", a 4-byte big-endian length and the text "msgid,json".
 * The reply is a 4-byte big-endian length followed by that many bytes of JSON. Failures come back
 * as error JSON strings, not exceptions. close(true) also asks the native side to drop the tunnel
 * tied to this connection's local port.
 */
package com.garvira.sportal.gateway;

import com.garvira.PLog;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * 网关连接实现类
 */
public class GatewayBrokerConn {
	/**
	 * Applies only to connect; no read timeout is set here, so a read waits for as long as the
	 * socket's default allows.
	 */
	public final static int TIMEOUT = 60*1000;

	/**
	 * 发送并收取网关响应
	 */
	public static String pingPongMsg(String msgid, String data) {
		String rspjson = null;
		try {
			// Only the constructor can throw here, because sendAndRecv catches its own errors.
			GatewayBrokerConn conn = new GatewayBrokerConn();
			rspjson = conn.sendAndRecv(msgid, data);
			conn.close(false);
		} catch (Exception ex) {
			PLog.v(ex);
			rspjson = "{\"errcode\":\""+ GatewayBroker.SP_ERR_NETWORK +"\",\"errmsg\":\"未知错误\",\"data\":{}}";
		}
		return rspjson;
	}

	private InputStream input;
	private OutputStream output;
	private int app_port = 0;
	private Socket socket = new Socket();

	/**
	 * 连接
	 */
	private GatewayBrokerConn() throws IOException {
		socket.connect(new InetSocketAddress("127.0.0.1", SPLibBridge.getProxyPort()), TIMEOUT);
		// The local port identifies this connection to the native side when close(true) drops its
		// tunnel.
		app_port = socket.getLocalPort();
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	/**
	 * 发送请求并转入等待状态
	 */
	public String sendAndRecv(String msgid, String data) {
		String rsp = null;
		byte[] bytes = data.getBytes();
		try {
			// 发送请求
			StringBuilder req = new StringBuilder();
			// For example, msgid "sac_heartbeat" with data "{}" gives the 16-byte payload
			// "sac_heartbeat,{}", sent as a 24-byte frame: 4 magic bytes, the length 16, then the
			// payload.
			req.append(msgid).append(",").append(data);
			bytes = req.toString().getBytes();
			ByteBuffer buffer = ByteBuffer.allocate(8 + bytes.length).order(ByteOrder.BIG_ENDIAN);
			buffer.put(("PMSG").getBytes()).putInt(bytes.length).put(bytes);
			write(buffer.array(), 0, buffer.array().length);

			// 接收头部实体
			bytes = new byte[2048];
			// The response header is only a 4-byte big-endian length; short reads are retried
			// until all four bytes arrive.
			int got = 0;
			// A read may return fewer than four bytes, so reading repeats until the whole length
			// header has arrived.
			while (got < 4) {
				int n = read(bytes, got, 4 - got);
				if (n <= 0) {
					throw new Exception("网络故障，请重新连接或联系管理员");
				}
				got += n;
			}
			// The request buffer is reused to decode the length; its capacity is at least 8, so
			// four bytes always fit.
			buffer.clear();
			buffer.put(bytes, 0, 4).rewind();
			int left = buffer.getInt();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(left, bytes.length));
			while (left > 0) {
				int len = read(bytes, 0, Math.min(left, bytes.length));
				// Early end of stream stops the loop and leaves left above zero, which is reported
				// below as an error.
				if (len <= 0) break;
				left -= len;
				baos.write(bytes, 0, len);
			}
			if (left > 0) {
				throw new Exception("网络故障，请重新连接或联系管理员");
			}
			rsp = new String(baos.toString());
		} catch (Exception ex) {
			PLog.d(ex);
			// The "-1" error code makes GatewayBroker treat the exchange as a network failure.
			rsp = "{\"errcode\":\"-1\",\"errmsg\":\""+ ex.getMessage() +"\",\"data\":{}}";
		}
		return rsp;
	}

	/**
	 * 发送数据
	 */
	public void write(byte[] buffer, int offset, int count) throws IOException {
		output.write(buffer, offset, count);
		output.flush();
	}

	/**
	 * 读取数据
	 */
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		return input.read(buffer, byteOffset, byteCount);
	}

	/**
	 * 关闭请求
	 */
	public void close(boolean abort) {
		// Each stream is closed on its own with errors ignored, then nulled, so a second call
		// skips resources already closed.
		if (null != input) {
			try {
				input.close();
			} catch (Exception ex) {}
			input = null;
		}
		if (null != output) {
			try {
				output.close();
			} catch (Exception ex) {}
			output = null;
		}
		if (null != socket) {
			try {
				socket.close();
			} catch (Exception ex) {}
			socket = null;
		}
		// On abort, the native side is asked on a separate thread to drop the tunnel for this
		// local port.
		if (abort && app_port > 0) {
			final JSONObject json = new JSONObject();
			SPJSONUtil.put(json, "app_port", app_port);
			new Thread() {
				@Override
				public void run() {
					SPLibBridge.loopbackExeCmdEx("sys_drop_tunnel", json.toString());
				}
			}.start();
		}
		// Clearing the port stops a repeated close from sending the drop command again.
		app_port = 0;
	}
}
