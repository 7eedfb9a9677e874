/*
 * Runs an Android VPN service that moves packets between a local tun interface and a gateway link
 * opened to a loopback proxy port obtained from SPLibBridge. onStartCommand copies the
 * SPNCDataInfo extra into fields and precomputes a route table on a fresh thread. startNC then
 * replaces any earlier worker with a thread running run(). run() loops while the static mRunning
 * flag is set: it handshakes to set the STATE_SSL bit of mState, then opens the tun to set
 * STATE_TUN, and once both are set it pumps framed packets both ways, retrying at least 3 seconds
 * apart after a failed step. Progress is published through the static mTunState, mErrorCode and
 * tunnelStatus and a local broadcast, and stopNC tears everything down from the lifecycle
 * callbacks or from the worker itself.
 */
package com.garvira.sportal.sdk.vpn;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.widget.Toast;

import com.garvira.comm.SPLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.net.SPIPRouteItem;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPIntentUtil;
import com.garvira.comm.utils.SPNetUtil;
import com.garvira.comm.utils.SPSystemUtil;
import com.garvira.sportal.entry.SPNCIFConfigInfo;
import com.garvira.sportal.entry.SPNetItemInfo;
import com.garvira.sportal.entry.SPServiceInfo;
import com.garvira.sportal.entry.SPTunStatus;
import com.garvira.sportal.gateway.GatewayAgentAuth;
import com.garvira.sportal.gateway.GatewayLink;
import com.garvira.sportal.gateway.msg.GatewayRsp;
import com.garvira.sportal.jni.SPLibBridge;
import com.garvira.sportal.sdk.app.SPNCConfigActivity;
import com.garvira.sportal.service.PortalSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p> VPN连接服务
 */
public class SPNCService extends VpnService implements Runnable {
	public static final String START_SERVICE = "startnc";
	public static final String NC_DATA = "ncdata";
	/**
	 * Static snapshot of the current tunnel (state, address, DNS, routes, byte counters) that
	 * openTun fills, publishState updates and closeTun and stopNC clear, so it outlives any one
	 * service instance.
	 */
	public static SPTunStatus tunnelStatus = new SPTunStatus();

	/**
	 * When true, openTun neither adds the system DNS servers nor lists them in routedDnsList, and
	 * the flag is also passed to SPLibBridge.setNCConfig.
	 */
	public static boolean DNS_GATEWAY = false;

	private static SPLog mLog = SPLog.getLogp("[NC]");
	/**
	 * Last published state, changed only through publishState: 0 disconnected, 1 connecting, 2
	 * connected, 3 retries exhausted, following the steps in run().
	 */
	private static AtomicInteger mTunState = new AtomicInteger(0);
	/**
	 * Holds the gateway's errcode from the last handshake, or a fixed code set when the tun or the
	 * link fails; reset to 0 after a successful connect.
	 */
	private static AtomicInteger mErrorCode = new AtomicInteger(0);
	/**
	 * Loop condition for run(); stopNC closes the link and tun only while it is set.
	 */
	private static AtomicBoolean mRunning = new AtomicBoolean(false);

	/**
	 * Clearing this from outside makes run() leave its loop at its next check and tear down.
	 */
	public static void setRunning(boolean running) {
		mRunning.set(running);
	}

	public static int getTunState() {
		return mTunState.get();
	}

	public static int getErrorCode() {
		return mErrorCode.get();
	}

	private String mVpnHost; //网关域名
	private String mVpnIP;
	private int mVpnPort;
	private byte[] mTicket; //登录票证
	private String mUsername; //用户名
	/**
	 * Bit set of STATE_SSL and STATE_TUN; the pump in run() works only while both bits are set,
	 * and any failure clears one of them.
	 */
	private int mState;
	/**
	 * Service ranges minus exclusions, used by openTun when the gateway sets routeAuto and
	 * blocking is off.
	 */
	private List<SPIPCIDR> mSvcRouteList = new ArrayList<SPIPCIDR>();
	private List<SPServiceInfo> mSvcList = new ArrayList<SPServiceInfo>(); //网关资源分配信息
	private boolean mLoginRenew = false;
	private boolean mToastMsg = true;//是否显示提示消息
	/**
	 * Set in parseUserData to errorTimes*2+1; a value of 2 or less disables the retry limit in
	 * run().
	 */
	private int mMaxErrorTimes = 0; //最大错误重连次数
	private SPNCIFConfigInfo mIFConfig; //接口参数配置信息
	private boolean mInetBlocking = false; //断网使能标志
	/**
	 * Full address range minus exclusions; openTun uses it in place of any other route set while
	 * blocking is on.
	 */
	private List<SPIPCIDR> mInetBlockingRouteList = new ArrayList<SPIPCIDR>();
	/**
	 * Service ranges, plus the gateway DNS servers added in handshake; filled only when blocking
	 * is on.
	 */
	private SPIPPool mInetBlockingBlackPool = new SPIPPool();

	private List<String> mAllowedPkgNames = new ArrayList<String>(); //Vpn模式下应用程序限定列表
	private List<String> mBypassPkgNames = new ArrayList<String>(); //Vpn模式下应用程序排除列表
	private List<String> mBypassIPs = new ArrayList<String>(); //Vpn模式下，额外处理的路由IP列表
	/**
	 * openTun may raise this to 1280 on some API 19 releases, and the raised value then stays for
	 * later tun rebuilds.
	 */
	private int mMTU = 1400;
	/**
	 * When true, readLocalTun rewrites the MSS of each outgoing packet; openTun sets it false only
	 * when isOEM_MPolicyZJ is true.
	 */
	private boolean mTunFixMSS = true;

	@Override
	public void onCreate() {
		mLog.d("SPNCService.onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLog.d("SPNCService.onStartCommand flags=%d, startId=%d", flags, startId);
		// Only a START_SERVICE action that carries an SPNCDataInfo extra starts a connection; any
		// other intent just goes to the superclass.
		if (intent != null) {
			final SPNCDataInfo ncdata = (SPNCDataInfo) intent.getSerializableExtra(NC_DATA);
			if (START_SERVICE.equals(intent.getAction()) && (ncdata != null)) {
				// startNC may join the previous worker thread, so parsing and starting run off the
				// main thread.
				new Thread() {
					@Override
					public void run() {
						parseUserData(ncdata);
						startNC();
					}
				}.start();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Removing the task tears the tunnel down through the same path as stopNC from the worker.
		stopNC();
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onRevoke() {
		mLog.d("SecVpnService.onRevoke");
		// Called when the system revokes the VPN; the link and tun are released and the service
		// stops.
		stopNC();
		super.onRevoke();
	}

	private void startKeepAlive() {
	}

	private void stopKeepAlive() {
	}

	/**
	 * Broadcasts the new state with the current error code; a repeated state is dropped, so
	 * listeners see each change once. Synchronized because the worker, the start thread and
	 * lifecycle callbacks all reach it.
	 */
	private synchronized void publishState(int state) {
		if (mTunState.get() != state) {
			mTunState.set(state);
			mLog.d("SPNCService.publishState %d", mTunState.get());

			tunnelStatus.status = state;

			Bundle intentExt = new Bundle();
			intentExt.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_STATE", mTunState.get());
			intentExt.putInt("com.garvira.sportal.sdk.vpn.MSG_EXTRA_ERRCODE", mErrorCode.get());
			// STATE_TUN equals 2, the connected state, so the tun address goes into the broadcast
			// only when connected; mIFConfig is set by then because state 2 follows openTun.
			if (mTunState.get() == STATE_TUN) {
				intentExt.putString("com.garvira.sportal.sdk.vpn.MSG_EXTRA_TUN_IP", mIFConfig.ipaddr);
			}
			SPIntentUtil.sendLocalBroadcast(this, "com.garvira.sportal.sdk.vpn.MSG_ACTION", intentExt);
		}
	}

	/**
	 * Copies the start request into fields and builds the route table for the requested mode,
	 * blocking or service-based, so openTun only has to pick one.
	 */
	private void parseUserData(SPNCDataInfo ncdata) {
		mLoginRenew = ncdata.autoLogin;
		mToastMsg = ncdata.toastMsg;
		mTicket = ncdata.ticket;
		mUsername = ncdata.username;
		mVpnHost = ncdata.vpn_host;
		mVpnIP = SPIPUtil.nameToIP(ncdata.vpn_host);
		mVpnPort = ncdata.vpn_port;

		mSvcList.clear();
		mSvcList.addAll(ncdata.svcList);
		mAllowedPkgNames.clear();
		mAllowedPkgNames.addAll(ncdata.allowedPkgNames);
		mBypassPkgNames.clear();
		mBypassPkgNames.addAll(ncdata.bypassPkgNames);
		mBypassIPs.clear();
		mBypassIPs.addAll(ncdata.bypassIPs);

		// Example: errorTimes 3 gives 7, so run() gives up on the 8th consecutive round that ends
		// unconnected; errorTimes 0 gives 1, which leaves retries unlimited.
		mMaxErrorTimes = ncdata.errorTimes * 2 + 1;

		// The VPN server, the bypass IPs and the system DNS servers are kept out of every route
		// table built here.
		SPIPPool expool = SPIPPool.exclusionPool();
		expool.pushIP(mVpnIP);
		for (String ipaddr : mBypassIPs) {
			expool.pushIP(ipaddr);
		}
		SPIPPool pool1 = new SPIPPool();
		Set<String> sysDnsList = SPIPUtil.getSystemDnsList();
		for (String dns : sysDnsList) {
			expool.pushIP(dns);
		}
		//断网排除列表中包含VPN服务器IP和系统DNS服务器IP
		mInetBlocking = ncdata.inetBlockingEnable;
		if (mInetBlocking) {
			for (SPIPRange iprange : ncdata.inetBlockingBlackList) {
				expool.pushIPRange(iprange.start, iprange.end);
			}
			pool1.setExclusions(expool.getIPRanges());
			// Blocking mode routes the whole range from 0 to 0xffffffff minus the exclusions,
			// which by now also hold the black-list ranges.
			pool1.pushIPRange(0, 0xffffffffL);
			mInetBlockingRouteList.clear();
			mInetBlockingRouteList.addAll(pool1.combine().makeRouteTable());
			mInetBlockingBlackPool.clear();
			// The black pool starts with the service ranges; handshake later adds the gateway's
			// DNS servers.
			for (SPServiceInfo svc : ncdata.svcList) {
				mInetBlockingBlackPool.pushIPRange(svc.ip_start, svc.ip_end);
			}
			mInetBlockingBlackPool.combine();
		}
		else {
			pool1.setExclusions(expool.getIPRanges());
			// Normal mode routes only the assigned service ranges, minus the exclusions.
			for (SPServiceInfo svc : ncdata.svcList) {
				pool1.pushIPRange(svc.ip_start, svc.ip_end);
			}
			mSvcRouteList.clear();
			mSvcRouteList.addAll(pool1.combine().makeRouteTable());
		}
	}

	/**
	 * Stops any running connection and waits for the old worker to finish, so the new worker does
	 * not start while the old one still uses the socket, tun and buffers.
	 */
	private void startNC() {
		stopNC();

		Thread worker = mWorker;
		if (worker != null) {
			try {
				worker.join();
			} catch (InterruptedException ignored) {
			}
		}

		// Set before the thread starts, so run() does not read a stale false and exit at once.
		mRunning.set(true);
		mWorker = new Thread(this);
		mWorker.start();
	}

	/**
	 * Only the first call after a start closes the link and tun, but every call stops the service,
	 * publishes state 0 and clears tunnelStatus.
	 */
	private void stopNC() {
		stopKeepAlive();

		if (mRunning.get()) {
			mRunning.set(false);
			mState = 0;
			closeRemote();
			closeTun();
		}

		stopSelf();

		publishState(0);
		tunnelStatus.clear();
	}

	private void toastMsg(final String text) {
		// A toast must be shown on the main thread, so the text is posted there; nothing is shown
		// when the request turned toasts off.
		if (mToastMsg) {
			SPIntentUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SPNCService.this, text, Toast.LENGTH_SHORT).show();
				}
			}, 0);
		}
	}

	/**
	 * Bits of mState; STATE_RUN (3) means both the gateway link and the tun are up.
	 */
	private static final int STATE_SSL = 1;
	private static final int STATE_TUN = 2;
	private static final int STATE_RUN = STATE_SSL | STATE_TUN;

	private FileInputStream mTunIns;
	private FileOutputStream mTunOuts;
	private SocketChannel mSSLConn;
	private ParcelFileDescriptor mTunFD;
	private PendingIntent mPendingIntent;
	private Thread mWorker;

	/**
	 * Receive buffer for gateway frames; mSSLLen counts the bytes held, which can include a
	 * partial frame kept for the next read.
	 */
	private byte[] mSSLData;
	private int mSSLLen;
	/**
	 * Tun read buffer whose first 12 bytes are left free for the frame header, so each packet is
	 * sent without copying.
	 */
	private byte[] mTunData;

	/**
	 * Connection state machine on the worker thread: each round either pumps data or advances one
	 * step, and rounds that end unconnected are counted against mMaxErrorTimes.
	 */
	@Override
	public void run() {
		int erroceTimes = 0;
		long nextNCTime = 0;

		mState = 0;
		mErrorCode.set(0);
		mSSLData = new byte[65536];
		mTunData = new byte[16384];

		//1、通知连接状态-断开
		publishState(0);
		while (mRunning.get()) {
			//2、检查是否已连接，如果已连接，只读取并处理数据，如有无数据则休眠1ms
			if ((mState & STATE_RUN) == STATE_RUN) {
				// Both directions are polled without blocking; either read may clear a bit of
				// mState on failure, which sends the next round into the reconnect steps below.
				int rlen = readRemoteGateway();
				if ((readLocalTun() == 0) && (rlen == 0)) {
					SPSystemUtil.sleepEx(1, 0);
				}
				continue;
			}

			//3、检查是否运行，如果不运行则跳出循环
			if (!mRunning.get()) {
				break;
			}

			//4、发送连接状态-连接中
			publishState(1);

			//5、检查连接间隔
			if ((System.currentTimeMillis() - nextNCTime) < 3000) {
				// nextNCTime is nonzero only after a failed step, so a retry waits; after a
				// successful step it is 0 and the next step runs at once.
				SPSystemUtil.sleepEx(3000);
			}

			//6、检查是否运行，如果已停止则跳出循环
			if (!mRunning.get()) {
				break;
			}
			mLog.v("SecVpnService.state = 0x%04X", mState);

			//7、如果未握手，则进行握手处理
			int lcstate = 0xFF;
			// One step per round: a handshake, or the tun once the link is up; handshake clears
			// STATE_TUN when the assigned address changes, so the tun is rebuilt next round.
			if ((mState & STATE_SSL) == 0) {
				toastMsg("正在连接VPN服务器");
				handshake();
				lcstate = STATE_SSL;
			}
			//8、如果已握手，开启本地接口
			else if ((mState & STATE_TUN) == 0) {
				lcstate = STATE_TUN;
				openTun();
			}

			//9、如果已连接，清除错误代码、通知连接状态-已连接、启动心跳
			if ((mState & STATE_RUN) == STATE_RUN) {
				mErrorCode.set(0);
				publishState(2);
				startKeepAlive();
				toastMsg("连接VPN服务器成功");
			}

			//10、如果未连接，记录连接时间
			if ((mState & lcstate) == 0) {
				// The step's bit is still clear, meaning it failed, so the next round waits before
				// retrying.
				nextNCTime = System.currentTimeMillis();
			} else {
				nextNCTime = 0;
			}

			//11、如果已连接，使错误计数为0;未连接，错误计数+1
			if ((mState & STATE_RUN) == STATE_RUN) {
				erroceTimes = 0;
			} else {
				// A full reconnect takes two rounds, handshake then tun, and the handshake round
				// also counts here.
				erroceTimes++;
			}
			mLog.d("errorTimes=%d, mMaxErrorTimes=%d", erroceTimes, mMaxErrorTimes);

			//12、如果错误次数超过上限，通知错误状态并停止运行
			if ((mMaxErrorTimes > 2) && (erroceTimes > mMaxErrorTimes)) {
				toastMsg("连接VPN失败：错误超过重试次数");
				publishState(3);
				mRunning.set(false);
				SPSystemUtil.sleepEx(500);
			}
		}
		// stopNC also publishes 0, which replaces the 3 published when giving up.
		closeRemote();
		closeTun();
		stopNC();
		toastMsg("VPN连接退出");
	}

	/**
	 * Connects to the local proxy and authorizes with the ticket and user name; on errcode 0 it
	 * sets STATE_SSL, stores the interface settings and builds the server route table, while an
	 * auth failure or exception closes the link.
	 */
	private void handshake() {
		mLog.d("SecVpnService.handshake");
		boolean isNetAvl = SPNetUtil.isNetworkAvailable(this);
		try {
			if (isNetAvl) {
				//连接本地SSL代理服务器
				int relay_port = SPLibBridge.getProxyPort();
				mSSLConn = SocketChannel.open(new InetSocketAddress("127.0.0.1", relay_port));
				// Blocking mode for the request/response authorization; it switches to
				// non-blocking once authorized so the pump in run() can poll.
				mSSLConn.configureBlocking(true);
				GatewayLink glink = new GatewayLink(mSSLConn.socket());
				GatewayRsp rsp = GatewayAgentAuth.ncAuthorize(glink, mTicket, mUsername);
				mLog.v("SecVpnService.handshake app_port=%d, server-rsp=%08X", mSSLConn.socket().getLocalPort(), rsp.errcode);
				mErrorCode.set(rsp.errcode);
				if (rsp.errcode == 0) {
					mState |= STATE_SSL;
					// Drops any bytes left from the previous link so frame parsing starts clean.
					mSSLLen = 0;
					mSSLConn.configureBlocking(false);

					SPNCIFConfigInfo ifconfig = (SPNCIFConfigInfo) rsp.getData();
					// A first or changed tun address forces run() to reopen the tun with it; an
					// unchanged address keeps the existing tun.
					if ((mIFConfig == null) || !mIFConfig.ipaddr.equals(ifconfig.ipaddr)) {
						mState &= ~STATE_TUN;
					}
					mIFConfig = ifconfig;
					tunnelStatus.ipaddr = mIFConfig.ipaddr;
					mLog.v("SecVpnService.handshake ip=%s", mIFConfig.ipaddr);

					SPIPPool expool = SPIPPool.exclusionPool();
					expool.pushIP(mVpnIP);
					for (String sysdns : SPIPUtil.getSystemDnsList()) {
						expool.pushIP(sysdns);
					}
					SPIPPool pool1 = new SPIPPool();
					pool1.setExclusions(expool.getIPRanges());
					// Each route holds a start address and a second value that ipToLong converts
					// and getEndAddress uses to compute the range end; the combined ranges minus
					// exclusions form the vpn-server route mode.
					for (String[] route : mIFConfig.routes) {
						long startIp = SPIPUtil.ipToLong(route[0]);
						long endIp = SPIPUtil.getEndAddress(startIp, SPIPUtil.ipToLong(route[1]));
						pool1.pushIPRange(startIp, endIp);
					}
					mIFConfig.routeList.clear();
					mIFConfig.routeList.addAll(pool1.combine().makeRouteTable());
					// In blocking mode the gateway's DNS servers join the black pool too.
					if (mInetBlocking) {
						for (String dnsServer : mIFConfig.dns) {
							mInetBlockingBlackPool.pushIP(dnsServer);
						}
						mInetBlockingBlackPool.combine();
						mLog.v("mInetBlockingBlackPool %s", mInetBlockingBlackPool.toString());
					}
					return;
				}
				// Low 16 bits 0x0404: either log in again through loginRenew, or stop, which
				// clears mRunning so run() exits.
				if ((rsp.errcode & 0xffff) == 0x0404) {
					if (mLoginRenew) {
						GatewayAgentAuth.loginRenew(mVpnIP, mVpnPort, null, PortalSession.instance(this).makeLoginJSon());
					} else {
						toastMsg("连接VPN失败：用户已下线");
						stopNC();
					}
				}
			} else {
				// No network: return without connecting; run() counts the round as failed and
				// retries after the delay.
				return;
			}
		} catch (Exception ex) {
			mLog.i(ex);
		}
		closeRemote();
	}

	/**
	 * Builds the tun from mIFConfig and the chosen route mode, passes the settings to SPLibBridge
	 * and fills tunnelStatus; STATE_TUN is set only when establish returns a descriptor.
	 */
	private void openTun() {
		mLog.d("SecVpnService.openTun");
		try {
			// The connection list is read before the old tun is closed; in blocking mode the
			// processes in it are killed at the end.
			List<SPNetItemInfo> connList = SPNetItemInfo.loadNetConnList(this, false);
			closeTun();

			/**
			 * OEM定制需求：接口参数不强制设置最大包长
			 */
			List<String> routeTable = new ArrayList<String>();
			if (SPApplication.isOEM_MPolicyZJ()) {
				mTunFixMSS = false;
			} else {
				mTunFixMSS = true;
			}

			StringBuilder logmsg = new StringBuilder(); //日志内容
			logmsg.append("NCTunnel: SSLVPN-").append(mIFConfig.ipaddr);
			logmsg.append("\nAddr: ").append(mIFConfig.ipaddr).append("/").append(32);
			logmsg.append("\nMtu: ").append(mMTU);
			Builder builder = new Builder();
			String release = Build.VERSION.RELEASE;
			// Matches API 19 releases not starting with 4.4.3 to 4.4.6; with the default 1400 the
			// 1280 floor changes nothing.
			if ((Build.VERSION.SDK_INT == 19) && !release.startsWith("4.4.3") && !release.startsWith("4.4.4") && !release.startsWith("4.4.5") && !release.startsWith("4.4.6")) {
				//Workaround for the mtu size limit on early Android 4.4 releases
				if (mMTU < 1280) {
					mLog.d("SecVpnService.openTun, Forcing MTU to 1280 instead of %d to workaround Android Bug #70916", mMTU);
					mMTU = 1280;
				}
			}
			builder.setMtu(mMTU);
			// Address
			builder.addAddress(mIFConfig.ipaddr, 32);

			//路由表
			List<SPIPCIDR> routes;
			// Route source by priority: blocking routes, then service routes when the gateway sets
			// routeAuto, otherwise the gateway's own routes.
			if (mInetBlocking) {
				logmsg.append("\nrouteMode: internet blocking");
				routes = mInetBlockingRouteList;
			} else if (mIFConfig.routeAuto) {
				logmsg.append("\nrouteMode: by services");
				routes = mSvcRouteList;
			} else {
				logmsg.append("\nrouteMode: vpn-server");
				routes = mIFConfig.routeList;
			}
			for (SPIPCIDR cidr : routes) {
				String ip = SPIPUtil.longToIP(cidr.address);
				try {
					// A route the builder rejects is logged and skipped, so one bad entry does not
					// abort the tun.
					builder.addRoute(ip, cidr.prefix);
					mLog.v("Add route: %s/%d (%s)", ip, cidr.prefix, SPIPUtil.cidrToRoute(cidr));
				} catch (Exception ex) {
					mLog.d(ex);
				}
			}

			//DNS处理
			Set<String> sysDnsList = SPIPUtil.getSystemDnsList();
			List<String> routedDnsList = new ArrayList<String>();
			if ((mIFConfig.dns != null) && (mIFConfig.dns.length > 0)) {
				for (String dns : mIFConfig.dns) {
					logmsg.append("\ndns: ").append(dns);
					// Gateway DNS servers are routed into the tunnel as /32 hosts, except one
					// equal to the VPN server address, which stays outside as in the exclusion
					// pools.
					if (!dns.equals(mVpnIP)) {
						builder.addRoute(dns, 32);
						routedDnsList.add(dns);
					}
					builder.addDnsServer(dns);
					// Afterwards sysDnsList holds only the system servers the gateway did not
					// supply.
					sysDnsList.remove(dns);
				}
				if (!DNS_GATEWAY) {
					// These servers go into routedDnsList on every API level, even where the
					// builder skips them.
					for (String dns : sysDnsList) {
						//Android 7.1及以上不添加系统DNS服务器地址
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1) {
							logmsg.append("\ndns: ").append(dns);
							builder.addDnsServer(dns);
						}

						routedDnsList.add(dns);
					}
				}
			}

			//Android 5.0以上可设置应用程序
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				setNonBlocking(builder);
				allowAFFamilies(builder);
				// Allowed and disallowed apps cannot be mixed on one Builder, so the bypass list
				// is applied only when no allowed package was added.
				if (!setAllowedPckageNames(builder)) {
					setBypassPackageNames(builder);
				}
				if (!DNS_GATEWAY && "samsung".equalsIgnoreCase(android.os.Build.BRAND)) {
					for (String dns : sysDnsList) {
						mLog.v("Samsung Android 5.0+ devices ignore DNS servers outside the VPN range. To enable DNS resolution a route to your DNS Server (%s) has been added.", dns);
						routedDnsList.add(dns);
					}
				}
			}

			builder.setSession("SSLVPN - " + mIFConfig.ipaddr);

			// Intent to start the config activity when the user clicks on the VPN notification
			if (mPendingIntent == null) {
				Intent intent = new Intent(getBaseContext(), SPNCConfigActivity.class);
				mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			builder.setConfigureIntent(mPendingIntent);

			// establish() returns null when the app lacks VPN permission, which takes the failure
			// branch below without setting STATE_TUN.
			mTunFD = builder.establish();
			if (mTunFD != null) {
				mTunIns = new FileInputStream(mTunFD.getFileDescriptor());
				mTunOuts = new FileOutputStream(mTunFD.getFileDescriptor());
				mLog.i(logmsg.toString());
				mState |= STATE_TUN;

				//设置容器的网络接口参数
				SPLibBridge.setNCConfig(mVpnHost, mVpnPort, mIFConfig.ipaddr, DNS_GATEWAY, mSvcList, routedDnsList, routeTable);

				mErrorCode.set(0);
				tunnelStatus.clear();
				tunnelStatus.vpn_host = mVpnHost;
				tunnelStatus.vpn_port = mVpnPort;
				tunnelStatus.ipaddr = mIFConfig.ipaddr;
				tunnelStatus.mtu = mMTU;
				tunnelStatus.ctime = System.currentTimeMillis();
				tunnelStatus.dns.addAll(routedDnsList);
				// tunnelStatus lists the active routes plus each routed DNS server as a host
				// route.
				for (SPIPCIDR cidr : routes) {
					tunnelStatus.routes.add(SPIPUtil.cidrToRoute(cidr));
				}
				for (String dns : routedDnsList) {
					tunnelStatus.routes.add(new SPIPRouteItem(dns, "255.255.255.255"));
				}
			} else {
				// Same code the pump sets when the tun fails; STATE_TUN stays clear, so run()
				// retries.
				mErrorCode.set(251789315);
				toastMsg("启动NC失败");
				mLog.i("Build VpnService failed.");
				mLog.v(logmsg.toString());
			}

			// In blocking mode each listed process except this app's own pid and package is
			// killed.
			if (mInetBlocking) {
				int mypid = android.os.Process.myPid();
				String mypkgname = getPackageName();
				for (SPNetItemInfo item : connList) {
					if ((item.pid != mypid) && !mypkgname.equals(item.pkgname)) {
						SPSystemUtil.killProcess(this, item.pid, item.pkgname);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception here closes the tun and reports the same tun error code.
			mErrorCode.set(251789315);
			toastMsg("启动NC失败");
			mLog.d(ex);
			closeTun();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setNonBlocking(Builder builder) {
		// A non-blocking tun lets readLocalTun return when no packet is waiting instead of
		// stalling the pump loop.
		builder.setBlocking(false);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void allowAFFamilies(Builder builder) {
		builder.allowFamily(OsConstants.AF_INET);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean setBypassPackageNames(Builder builder) {
		boolean successed = false;
		if ((mBypassPkgNames != null) && (mBypassPkgNames.size() > 0)) {
			for (String pkgName : mBypassPkgNames) {
				try {
					builder.addDisallowedApplication(pkgName);
					successed = true;
				} catch (Exception ex) {
				}
			}
		}
		return successed;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean setAllowedPckageNames(Builder builder) {
		boolean successed = false;
		if ((mAllowedPkgNames != null) && (mAllowedPkgNames.size() > 0)) {
			for (String pkgName : mAllowedPkgNames) {
				try {
					builder.addAllowedApplication(pkgName);
					successed = true;
				} catch (Exception ex) {
				}
			}
		}
		return successed;
	}

	private void closeTun() {
		mLog.i("closeTun");
		// Clears the tun address on the native side before closing the descriptor; runs even when
		// no tun is open.
		SPLibBridge.setNCConfig(mVpnHost, mVpnPort, "", false, null, null, null);

		if (mTunFD != null) {
			try {
				mTunFD.close();
			} catch (Exception ignored) {
			}
			mTunFD = null;
		}
		mTunIns = null;
		mTunOuts = null;
		tunnelStatus.clear();
	}

	private void closeRemote() {
		mLog.i("closeRemote");

		//Close the SSL connection.
		if (mSSLConn != null) {
			try {
				mSSLConn.close();
			} catch (Exception ignored) {
			}
			// Nulling the field lets the next handshake open a new channel and makes repeated
			// calls do nothing.
			mSSLConn = null;
		}
	}

	/**
	 * Drains every packet waiting on the tun, wraps each in a 12-byte header and writes it to the
	 * gateway; returns the packet bytes read, 0 if none, or -1 after clearing STATE_SSL on a write
	 * failure or STATE_TUN on a read failure.
	 */
	private int readLocalTun() {
		try {
			while (true) {
				int tcount = 0;
				while (true) {
					// Reads at offset 12 with at most 16372 bytes, so header plus packet fit the
					// 16384-byte buffer.
					int count = mTunIns.read(mTunData, 12, 16372);
					if (count < 1)
						break;

					tcount += count;

					ByteBuffer buffer = ByteBuffer.wrap(mTunData);
					if (mTunFixMSS) {
						SPIPUtil.fixIPPacketMSS(mTunData, 12, count);
					}
					buffer.position(0);
					// Header: a fixed tag word, the packet length plus 4, and a zero word.
					// Example: a 100-byte packet gives length field 104 and a 112-byte frame.
					buffer.putInt(0x01000000 | 0x0A);
					buffer.putInt(4 + count);
					buffer.putInt(0);
					buffer.position(0).limit(12 + count);
					try {
						// The non-blocking channel may accept only part of the frame per call, so
						// writing repeats until the buffer is empty.
						while (buffer.hasRemaining()) {
							mSSLConn.write(buffer);
						}
						tunnelStatus.bytesUp.addAndGet(12 + count);
						continue;
					} catch (Exception exx) {
						mLog.v(exx);
						mLog.d("SSL write exception");
						mState &= ~STATE_SSL;
						mErrorCode.set(251789313);
						return -1;
					}
				}
				if (tcount < 0) {
					break;
				}
				return tcount;
			}
		} catch (Exception ex) {
			mLog.v(ex);
		}
		// Reached on a tun read exception: the tun is marked down so run() reopens it.
		mState &= ~STATE_TUN;
		mErrorCode.set(251789315);
		return -1;
	}

	/**
	 * Reads new bytes after those already held, writes each complete frame's payload to the tun
	 * and keeps a trailing partial frame; returns the bytes read this call, 0 if none, or -1 after
	 * clearing a state bit.
	 */
	private int readRemoteGateway() {
		int len = 0;
		try {
			ByteBuffer buffer = ByteBuffer.wrap(mSSLData, mSSLLen, mSSLData.length - mSSLLen);
			int rlen = mSSLConn.read(buffer);
			if (rlen > 0) {
				mSSLLen += rlen;
				// Frames match the outgoing format: the second header word is the payload length
				// plus 4, and the payload starts at offset 12.
				while (mRunning.get() && (mSSLLen >= 12)) {
					buffer.position(0);
					int tag = buffer.getInt();
					len = buffer.getInt() - 4;
					// A length word below 4 cannot describe a frame, so the link is treated as
					// broken.
					if (len < 0) {
						mLog.d("runReadRemote, mRLen=%d, tag=0x%08x, len=%d", mSSLLen, tag, len);
						mLog.d("SSL read error");
						mState &= ~STATE_SSL;
						return -1;
					} else if (len > mSSLLen - 12) {
						len = rlen;
						break;
					}
					try {
						mTunOuts.write(mSSLData, 12, len);
						tunnelStatus.bytesDown.addAndGet(12 + len);
					} catch (Exception exx) {
						mLog.v(exx);
						mState &= ~STATE_TUN;
						mErrorCode.set(251789315);
						return -1;
					}
					// Example: 30 bytes held, length word 20, so a 16-byte payload; 28 bytes are
					// consumed, the 2 left move to the front and mSSLLen becomes 2.
					buffer.position(12 + len);
					buffer.limit(mSSLLen);
					buffer.compact();
					mSSLLen -= 12 + len;
				}
				len = rlen;
			} else if (rlen == 0) {
				len = 0;
			} else {
				mLog.d("SSL read error count=%d", rlen);
				mState &= ~STATE_SSL;
				len = -1;
				mErrorCode.set(251789313);
			}
		} catch (Exception ex) {
			mLog.v(ex);
			mState &= ~STATE_SSL;
			len = -1;
			mErrorCode.set(251789313);
		}
		return len;
	}

}
