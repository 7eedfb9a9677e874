/*
 * Holds the SDK start-up settings read from the assets file sportal.conf, which is in Java
 * properties format, and caches them in one static instance. load reads the asset text and
 * decrypts it with SPTripleDes when the plain key is absent. It then hands the Properties to
 * parse, which copies each key into a public field, applying defaults and fallbacks. Keys prefixed
 * extra_ go into extras so applications can pass their own values through.
 */
package com.garvira.sportal.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.comm.utils.SPTripleDes;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;

/**
 * SDK用于初始化的配置数据类.
 * 
 */
public class SPortalConf implements Serializable {

	/**
	 * Java序列化用唯一标识
	 */
	private static final long serialVersionUID = -613667851121344149L;
	
	/**
	 * 集成到Portal APP时的配置名.
	 */
	public static final String KEY_APP_IDENTIFY			= "app_identify";
	
	/**
	 * VPN的主机地址，必填项.
	 */
	public static final String KEY_VPN_HOST				= "vpn_host";
	/**
	 * VPN的端口号，必填项.
	 */
	public static final String KEY_VPN_PORT				= "vpn_port";
	/**
	 * VPN发起https TLS会话时的SNI标识，必填项.
	 */
	public static final String KEY_VPN_SNI				= "vpn_sni";
	/**
	 * 统一授权服名称，优先于auth_server读取.
	 */
	public static final String KEY_AUTH_NAME			= "auth_name";
	/**
	 * 统一授权服部分地址，必填项.
	 */
	public static final String KEY_AUTH_SERVER			= "auth_server";
	/**
	 * 统一授权服部署的三权环境标识，必填项.
	 */
	public static final String KEY_AUTH_EMARK			= "auth_emark";
	/**
	 * 登录模式.
	 */
	public static final String KEY_AUTH_MODE			= "auth_mode";
	/**
	 * 用户名，用户名密码方式时该密码有效,必填项.
	 */
	public static final String KEY_AUTH_USERNAME		= "auth_username";
	/**
	 * 密码，用户名密码方式时该密码有效，必填项.
	 */
	public static final String KEY_AUTH_PASSWORD		= "auth_password";	
	/**
	 * 证书认证时PKCS12文件名，证书模式有效.
	 */
	public static final String KEY_AUTH_CERT			= "auth_cert";
	/**
	 * 证书认证时PKCS12密码，证书模式有效.
	 */
	public static final String KEY_AUTH_CERT_PASS		= "auth_cert_pass";
	/**
	 * 自动自动登录标识，注册期间如用户赋值可使用该功能，必填项.
	 */
	public static final String KEY_AUTH_AUTOLOGIN		= "auth_autologin";
	/**
	 * 安全卡手机号.
	 */
	public static final String KEY_SKY_MOBILE			= "sky_mobile";	
	/**
	 * SDCard加密的密码，若为空则为无密码解密.
	 */
	public static final String KEY_SDCARD_PIN			= "sdcard_pin";	
	/**
	 * 登录成功后，SDK向应用端请求签名时采用的签名方法，必填项.
	 */
	public static final String KEY_AUTH_SIGN_METHOD		= "auth_sign_method";
	/**
	 * VPN的流量策略数据（JSON格式），确保是必填项
	 */
	public static final String KEY_APP_POLICY			= "app_policy";
	
	/**
	 * https TLS会话时SNI启动策略
	 */
	public static final String KEY_SNI_POLICY			= "sni_policy";
	

	/**
	 * 用于集成到Portal的应用端配置项，用于标识应用端对应的唯一ID.
	 */
	public String app_identify 	= "";
	/**
	 * VPN的主机地址.
	 */
	public String vpn_host		= "";
	/**
	 * VPN的端口号.
	 */
	public int vpn_port			= 443;
	/**
	 * VPN服务器的SNI域名字段
	 */
	public String vpn_sni		= ""; 
	/**
	 * 统一授权服地址.
	 */
	public String auth_server	= ""; 
	/**
	 * 三权环境标识.
	 */
	public String auth_emark	= "";	
	/**
	 * 登录模式.
	 */
	public int auth_mode		= 0;
	/**
	 * 自动自动登录标识.
	 */
	public boolean auth_autologin = false;
	/**
	 * 用户名，用户名密码方式时该密码有效.
	 */
	public String auth_username	= "";
	/**
	 * 密码，用户名密码方式时该密码有效
	 */
	public String auth_password = "";		
	/**
	 * SDCard加密的密码，若为空则为无密码解密.
	 */
	public String sdcard_pin = "";
	/**
	 * 安全卡手机号.
	 */
	public boolean sky_mobile = false;
	/**
	 * 统一身份认证成功后，向应用端请求签名时采用签名摘要算法.
	 */
	public String auth_sign_method = "";	
	/**
	 * 单实例VPN网关对应的应用策略描述（JSON字段,UTF8编码)，用以控制应用端的流量策略.
	 */
	public String app_policy = "{}";
	/**
	 * 应用定义的其它附加参数
	 */
	public SPLiteBundle extras = new SPLiteBundle();
	
	/**
	 * 配置信息单例
	 */
	private static SPortalConf _instance = null;
	
	/**
	 * 从Assets目录中加载和解析SPortal的配置文件.<br/>
	 * 首次调用会从assets目录加载并解析，后面会返回内部已解析好的对象.
	 * @param context 应用CTX句柄.
	 * @return 返回配置项
	 */
	public synchronized static SPortalConf load(Context context) {
		// Once set, the cached object is returned without touching the asset again, even if it is
		// the default object built after a failure. Because the method is synchronized, concurrent
		// first calls load and parse only once.
		if( null!=_instance ) 
			return _instance;
		
		try {
			Properties props = new Properties();
			
			// load sportal.conf file from assets directory
			String data = SPFileUtil.readAssetsText(context, "sportal.conf");
			// Plaintext is detected by the substring "vpn_host=". A plain file must therefore
			// contain the vpn_host key, or its whole text is sent through decrypt.
			if( -1==data.indexOf(KEY_VPN_HOST + "=") ) {
				// encrypt->decrypt
				data = SPTripleDes.decrypt(data);
			}
			// Turns the text back into bytes and reads them through a UTF-8 reader.
			// Properties.load then keeps non-ASCII values instead of using the ISO-8859-1 decoding
			// of the InputStream overload.
			props.load(new InputStreamReader(new ByteArrayInputStream(data.getBytes()), "UTF-8"));
			_instance = parse(props);
		}
		catch(Exception e) {
			// Any exception, such as a missing asset, a decrypt error or a parse error, leaves an
			// all-default object: empty strings, port 443, mode 0 and app_policy "{}". Because it
			// is cached, later calls never retry the load.
			_instance = new SPortalConf();
		}
		return _instance;
	}
	
	/**
	 * 填充和解析基本信息
	 * @param props 输入的参数数组
	 * @return 返回解析后的对象
	 */
	public static SPortalConf parse(Properties props) {
		// A null input returns null, not a default object, so callers of parse must check the
		// result.
		if( null==props ) return null;
		
		SPortalConf conf = new SPortalConf();
		// A missing key yields "" after trim, so string fields are never null when built here.
		conf.app_identify	= props.getProperty(KEY_APP_IDENTIFY, "").trim();
		
		// initialize vpn-service configs
		conf.vpn_host	= props.getProperty(KEY_VPN_HOST, "").trim();
		conf.vpn_port	= SPStringUtil.propOptInt(props, KEY_VPN_PORT, 443);
		conf.vpn_sni	= props.getProperty(KEY_VPN_SNI, "").trim();
		// The emark is read before the SNI fallback below, because that fallback copies it.
		conf.auth_emark	= props.getProperty(KEY_AUTH_EMARK, "").trim();
		
		// 未配置SNI时使用emark作为SNI域名
		if( TextUtils.isEmpty(conf.vpn_sni) ) 
			conf.vpn_sni = conf.auth_emark;
		
		// auth_name wins and is stored in the auth_server field. For example, auth_name=a with
		// auth_server=b gives auth_server "a"; auth_server is read only when auth_name is empty
		// after trimming.
		conf.auth_server	= props.getProperty(KEY_AUTH_NAME, "").trim();
		
		
		if( conf.auth_server.length()<1 ) {
			// 未配置auth_name时，读取auth_server作为统一授权服地址
			conf.auth_server	= props.getProperty(KEY_AUTH_SERVER, "").trim();
		}
		
		// 用户名密码必填
		conf.auth_mode		= SPStringUtil.propOptInt(props, KEY_AUTH_MODE, 0);
		// Any nonzero integer enables the flag, so 1 or -1 gives true, while 0 or a missing key
		// gives false. sky_mobile below follows the same rule.
		conf.auth_autologin	= 0!=SPStringUtil.propOptInt(props, KEY_AUTH_AUTOLOGIN, 0);
		conf.auth_username	= props.getProperty(KEY_AUTH_USERNAME, "").trim();
		conf.sky_mobile	= 0!=SPStringUtil.propOptInt(props, KEY_SKY_MOBILE, 0);
		// An empty username switches to the certificate keys, which fill the same username and
		// password fields. The password values are not trimmed, so surrounding spaces are kept.
		if( TextUtils.isEmpty(conf.auth_username) ) {
			// username is empty try to read certificate password
			conf.auth_username	= props.getProperty(KEY_AUTH_CERT, "").trim();
			conf.auth_password	= props.getProperty(KEY_AUTH_CERT_PASS, "");			
		}
		else {
			conf.auth_password	= props.getProperty(KEY_AUTH_PASSWORD, "");			
		}
		conf.sdcard_pin = props.getProperty(KEY_SDCARD_PIN, "").trim();
		conf.auth_sign_method	= props.getProperty(KEY_AUTH_SIGN_METHOD, "").trim();
		
		// A missing key stores "", replacing the field default "{}".
		conf.app_policy = props.getProperty(KEY_APP_POLICY, "").trim();
		if( false==TextUtils.isEmpty(conf.app_policy) ) {
			// 将APP_POLICY的base64编码字符串转回原始JSON字符串
			if( !conf.app_policy.startsWith("{") || !conf.app_policy.endsWith("}") ) {
				try {
					conf.app_policy = new String(Base64.decode(conf.app_policy, Base64.NO_WRAP));
				}
				catch(Exception e) { 
					// ignore here
				}
			}
		}
		
		// 处理一些应用自定义的参数，方便VPN SDK和应用端传递
		for( Object K : props.keySet() ) {
			// Extra keys keep their prefix, so extra_theme is stored under "extra_theme".
			// Properties keys are unique, so each name is put once.
			String name = K.toString();
			if( !name.startsWith("extra_") ) continue;
			conf.extras.put(name, props.getProperty(name, "").trim());
		}
		return conf;
	}
	
	@Override
	public String toString() {
		// The summary labels app_identify as app_idname. It leaves out vpn_sni, sky_mobile and
		// extras.
		StringBuilder sb = new StringBuilder("SPortalConf[");
		
		sb.append("app_idname=").append(app_identify);
		sb.append(", vpn_host=").append(vpn_host);
		sb.append(", vpn_port=").append(vpn_port);
		sb.append(", auth_emark=").append(auth_emark);
		sb.append(", auth_server=").append(auth_server);
		sb.append(", auth_mode=").append(auth_mode);
		sb.append(", auth_autologin=").append(auth_autologin);
		sb.append(", auth_username=").append(vpn_host);
		sb.append(", auth_password=").append(vpn_host);
		sb.append(", sdcard_pin=").append(sdcard_pin);
		sb.append(", auth_sign_method=").append(auth_sign_method);
		sb.append(", app_policy=").append(app_policy);
		sb.append("]");
		
		return sb.toString();
	}
}
