/*
 * Sends one request message to the VPN gateway over a GatewayLink and reads back one framed reply.
 * The six-argument request fills any missing host, port or SNI from PortalSession and can install
 * a client certificate through SPLibBridge. It then opens the link, runs the link-level exchange
 * and closes the link, and it always returns a GatewayRsp, filled with an error code when no reply
 * arrives. The link-level request writes req.build output, reads a 12-byte header, grows a buffer
 * for the body and hands it to GatewayRsp.parse. The callback form runs the same path on a new
 * thread, and every request id comes from one shared atomic counter.
 */
package com.garvira.sportal.gateway;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.sportal.gateway.msg.GatewayReq;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.gateway.msg.SacMsg;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.service.PortalSession;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * SPortal VPN网关请求处理端，用以和VPN服通讯的底层服务.<br/>
 * 注意：该类仅限于SDK内部使用.
 *
 */
public class GatewayAgent {
	/*
	 * 将VPN消息定义映射为Java类
	 */
	/**
	 * 【L3VPN】之H5地址.
	 */ 
	public static final int VPN_GET_PORTAL				= (0x02000000|0x0202); 
	/**
	 * 【NAC】之登录面能力
	 */
	public static final int VPN_LOGIN					= (0x02000000|0x0203); 
	/**
	 * 【NAC】之登录面能力,二次令牌回复
	 */
	public static final int VPN_LOGIN_CHOICE			= (0x02000000|0x0204);
	/**
	 * 【L3VPN】之更新Host绑定
	 */
	public static final int VPN_PUT_HOSTBIND			= (0x02000000|0x0206);
	/**
	 * 【NAC】之查询用户数据
	 */
	public static final int VPN_GET_USERDATA			= (0x02000000|0x0205);
	/**
	 * 【NAC】之申请服务
	 */
	public static final int VPN_APPLY_SERVICE			= (0x02000000|0x0208);
	/**
	 * 【NAC】之删除服务
	 */
	public static final int VPN_DELETE_SERVICE			= (0x02000000|0x0209);
	/**
	 * 【NAC】之会话保活
	 */
	public static final int VPN_HEARTBEAT				= (0x02000000|0x020A);
	/**
	 * 【NAC】应用端流量透传功能
	 */
	public static final int VPN_PROXY_ACCESS			= (0x01000001);  
	/**
	 * 【L3VPN】VPN网关Web访问代理功能
	 */
	public static final int VPN_NC_ACCESS				= (0x01000002);  
	/**
	 * 【NAC】之数据吞吐量推送
	 */
	public static final int VPN_PRD_DATA				= (0x0100000A);  
	/**
	 * 【L3VPN】之网络唤醒
	 */
	public static final int VPN_WOL						= (0x0200001B);  
	/**
	 * 【NAC】之更新用户密码
	 */
	public static final int VPN_UPDATE_PASSWD_JSON		= (0x02000000|0x020B);  
	/**
	 * 【NAC】之查询应用列表
	 */
	public static final int VPN_QUERY_APP_LIST 			= (0x02000000|0x020F);
	/**
	 * 【NAC】之评论应用
	 */
	public static final int VPN_QUERY_APP_COMMENT 		= (0x02000000|0x0210);
	/**
	 * 请求用户证书
	 */
	public static final int VPN_APPLY_USER_CERT			= (0x0013000F);
	/**
	 * 下载用户证书
	 */
	public static final int VPN_DOWNLOAD_USER_CERT		= (0x00130011);
	/**
	 * 获取用户证书下载状态
	 */
	public static final int VPN_DOWNLOAD_USER_CERT_STATUS = (0x00130020);
	/**
	 * NAC之子认证接口
	 */
	public static final int VPN_SUB_AUTH				= (0x02000000|0x020E); 
	/**
	 * 【NAC】之登陆口短信验证码
	 */
	public static final int VPN_SMS_SEND				= (0x02000000|0x020C);  
	/**
	 * 【NAC】之登陆口短信验证码校验
	 */
	public static final int VPN_SMS_VALIDATION			= (0x02000000|0x020D);  
	/**
	 * 首次初始化密码
	 */
	public static final int VPN_PASSWORD_INIT 			= (0x02000000|0x041A); 
	/**
	 * 修改密码
	 */
	public static final int VPN_PASSWORD_UPDATE 		= (0x02000000|0x041E);
	/**
	 * 密码即将过期
	 */
	public static final int VPN_PASSWORD_WILL_OVERDUE	= (0x02000000|0x0429);
	
	/**
	 * 注销请求 
	 */
	public static final int VPN_LOGOUT = (0x02000000|0x0207); 
	
	/**
	 * Shared by all threads. incrementAndGet hands out 2 first, and ids stay unique within the
	 * process.
	 */
	private static final AtomicLong REQ_SEED = new AtomicLong(1);
	
	/**
	 * 将VPN请求发送到指定的VPN服务器，类似于同步请求.<br/>
	 * 注意：该类仅限于SDK内部使用.
	 * @param req 请求描述对象
	 * @param vpn_host VPN服务器主机地址
	 * @param vpn_port VPN服务器端口
	 * @param vpn_sni VPN服务器SNI域名
	 * @return 返回响应对象.
	 */
	public static GatewayRsp request(final GatewayReq req, String vpn_host, int vpn_port, String vpn_sni) {
		return request(req, vpn_host, vpn_port, vpn_sni, null, null);
	}
	
	/**
	 * 将VPN请求发送到指定的VPN服务器，类似于同步请求.
	 * @param req 请求描述对象
	 * @param vpn_host VPN服务器主机地址
	 * @param vpn_port VPN服务器端口
	 * @param vpn_sni VPN服务器SNI域名
	 * @param certstr 设置的证书数据（base64）
	 * @param certpass 证书密码，若无密码则传NULL即可
	 * @return 返回响应对象.
	 */
	public static GatewayRsp request(final GatewayReq req, String vpn_host, int vpn_port, String vpn_sni, String certstr, String certpass) {
		// A caller-set nonzero id is kept; only 0 draws a new one.
		if( 0== req.reqid ) req.reqid = REQ_SEED.incrementAndGet();
		
		// 目标服务器
		if( TextUtils.isEmpty(vpn_host) ) 
			vpn_host = PortalSession.vpnHost();
		// Zero or a negative port selects the session port.
		if( vpn_port < 1 ) 
			vpn_port = PortalSession.vpnPort();
		if( TextUtils.isEmpty(vpn_sni) ) 
			vpn_sni = PortalSession.vpnSNI();
		
		PLog.v(String.format(Locale.ENGLISH, "VPNAgent.request(), dst=%s:%d, tag=0x%08X", 
				vpn_host, vpn_port, req.tag));
		
		GatewayRsp rsp = null;
		// A new link is made for each call and is closed once the reply has been read.
		GatewayLink conn = new GatewayLink();
		// 只尝试一次
		for( int resends=0; resends<1; ++resends ) {
			// A certificate is installed only when certstr is non-empty. A nonzero return builds
			// an error reply and skips connecting altogether.
			if( false==TextUtils.isEmpty(certstr) && SPLibBridge.setSSLCertificate(certstr, certpass, req.ssl_smx)!=0 ) {
				// 设置证书失败
				rsp = new GatewayRsp(req.msgid, req.reqid);
				rsp.errcode = 33555492;
				rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
				break;
			}
			// When open fails, rsp stays null, and the null check below builds the reply.
			if( !conn.open(vpn_host, vpn_port, vpn_sni, req.ssl_twoway, req.ssl_smx, null) ) {
				// 连接失败直接退出
				break;
			}
			
			// 获取请求的响应数据
			rsp = GatewayAgent.request(conn, req);
			// The link is closed before the result is checked, so nothing stays open after this
			// call.
			conn.close();
			if( rsp.errcode != 268435455 ) {
				break;
			}
		}
		
		// rsp is null only when the link could not be opened.
		if( null == rsp ) {
			// 建立连接失败后构件原因
			rsp = new GatewayRsp(req.msgid, req.reqid);
			rsp.errcode = 268435455;
			rsp.errmsg = GatewayErrorText.getErrMsg(rsp.errcode);
		}
		
		PLog.v(String.format(Locale.ENGLISH, "VPNAgent.request() error=0x%08X, errmsg=%s", rsp.errcode, rsp.errmsg));
		return rsp;
	}
	
	/**
	 * 以请求/响应方式向VPN发送消息（消息需要满足格式要求）(异步请求)
	 * @param req 请求描述对象
	 * @param resp 响应结果接收者
	 * @return 返回请求ID
	 */
	public static long request(GatewayReq req, OnResponser resp) {
		// Unlike the synchronous form, this always draws a new id. Because the synchronous path
		// keeps a nonzero id, the returned id matches the reply given to the callback.
		req.reqid = REQ_SEED.incrementAndGet();
		
		// Each call starts its own thread. The callback therefore runs on that worker thread, not
		// on the caller's.
		new Thread(new VPNRequestTask(req, resp)).start();
		return req.reqid;
	}	
	
	/**
	 * 发送VPN请求数据，并等待VPN回复，失败情况下错误信息写入响应对象.
	 * 注意：该类接口仅限于SDK内部使用.
	 */
	public static GatewayRsp request(GatewayLink conn, final GatewayReq req) {
		SPNetUtil.networkOnMainThreadException();
		
		GatewayRsp resp = new GatewayRsp(req.msgid, req.reqid);
		resp.reqid = req.reqid;
		// This code stays set when an exception is thrown, so exceptional returns carry it
		// together with the exception message.
		resp.errcode = 268435455;
		try {
			// 发送请求
			ByteBuffer sndbuf = req.build(null);
			// Only bytes up to limit are sent, not the whole backing array.
			conn.write(sndbuf.array(), 0, sndbuf.limit());
			
			// 先读头部12字节（tag、len、errcode）
			int N, P, remain;
			SacMsg parser;
			((Buffer) sndbuf).clear();
			// The send buffer's array is reused for receiving, so it must hold at least 12 bytes.
			// A short header read of any length other than 12 is treated as a failure; there is no
			// second read.
			N = conn.read(sndbuf.array(), 0, 12);
			if( N==12 ) {
				parser = SacMsg.wrap(sndbuf);
				resp.tag = parser.getInt();
				resp.len = parser.getInt();
				resp.errcode = parser.getInt();
				// The high bit of the reply tag is masked off before comparing. For example,
				// request tag 0x0200020F matches reply tag 0x8200020F.
				if( (resp.tag&0x7FFFFFFF) != req.tag ) {
					// 非请求消息，属于脏数据错误
					resp.errcode = 268435441;
					resp.errmsg = GatewayErrorText.getErrMsg(resp.errcode);
				}
				else if( resp.len < 4 || resp.len > Integer.MAX_VALUE - 16 ) {
					// 数据包长度不合法，属于脏数据错误
					resp.errcode = 268435441;
					resp.errmsg = GatewayErrorText.getErrMsg(resp.errcode);
				}
				else if( resp.errcode == 0 ) {
					// tag、len、errcode为12字节，多读后再生成json_string和data_block字段
					// 缓存大小随实际读到的数据扩容
					remain = resp.len - 4;
					// P is the next write offset in the array, just past the header already read.
					P = 12;
					// Stops when everything has arrived or read returns -1. A read of 0 simply
					// loops again.
					while( remain>0 && N!=-1 ) {
						// The buffer grows only when it is full. The parser is rewrapped because
						// the old buffer is dropped.
						if( P >= sndbuf.capacity() ) {
							// 需要操作容量
							sndbuf = growBuffer(sndbuf, P, resp.len + 8);
							parser = SacMsg.wrap(sndbuf);
						}
						// Each read asks for no more than the bytes still owed and no more than
						// the free space left.
						N = conn.read(sndbuf.array(), P, Math.min(remain, sndbuf.capacity() - P));
						if( N!=-1 ) {
							remain -= N;
							P += N;
						}
					}
					
					// The link ended before len + 8 bytes arrived.
					if( remain>0 ) {
						// 连接提前关闭，数据包不完整
						resp.errcode = 268435455;
						resp.errmsg = GatewayErrorText.getErrMsg(resp.errcode);
						return resp;
					}
					
					// 将数据后端设置为最后数据位置（扩容为上面保证了一个完整的TLV结构包）
					((Buffer) sndbuf).limit(resp.len + 8);
					
					// 继续解析后续的内容数据
					resp.parse(parser, req.isJSON());
				}
				else {
					// 服务器端发生了错误
					resp.errmsg = GatewayErrorText.getErrMsg(resp.errcode);
				}
			}
			else {
				// 读取数据包头出错 
				resp.errcode = 268435455;
				resp.errmsg = GatewayErrorText.getErrMsg(resp.errcode);
			}			
		}
		catch(Exception e) {
			PLog.i(e.getLocalizedMessage());
			PLog.v(e);
			
			// The request tag is filled in when the failure happened before any header was read,
			// so callers can still match the reply.
			if (resp.tag == 0) 
				resp.tag = req.tag;
			resp.errmsg = e.getMessage();
		}
		return resp;
	}
	
	/**
	 * 扩充接收缓存，保留已读数据，位置置于包头之后.
	 */
	private static ByteBuffer growBuffer(ByteBuffer buf, int used, int total) {
		// Doubles the capacity, capped at total + 8, which is len + 16. For example, capacity 64
		// with len 1000 grows to 128, then 256, 512 and 1024, and finally stops at 1016.
		int cap = (int) Math.min((long) total + 8, 2L * buf.capacity());
		ByteBuffer nb = ByteBuffer.allocate(cap);
		// Copies the bytes already received, header included, into the new buffer.
		nb.put(buf.array(), 0, used);
		((Buffer) nb).position(12);
		return nb;
	}
	
	/**
	 * 获取VPN发出请求后的响应接口.
	 * 注意：该类接口仅限于SDK内部使用.
	 *
	 */
	public interface OnResponser {
		/**
		 * 请求VPN后获取响应结果
		 * @param resp 接收到的响应对象
		 */
		void onAgentResponse(GatewayRsp resp);
	}

	/*
	 * 发送VPN请求类
	 */
	private static class VPNRequestTask implements Runnable {
		public VPNRequestTask(GatewayReq req, OnResponser resp) {
			_req = req;
			_resp = resp;
		}
		
		@Override
		public void run() {
			// Passing null host, port 0 and null SNI makes the request use the session's gateway.
			GatewayRsp rsp = request(_req, null, 0, null);
			if( null!=_resp ) 
				_resp.onAgentResponse(rsp);
		}
		
		GatewayReq _req;
		OnResponser _resp;	
	}
}
