/*
 * Holds device and app policy switches, with two parsers for two JSON layouts. fromBrokerJSON
 * reads flat broker keys plus a "policy" object; parseFromJSON reads a "mpolicy" object whose
 * "vspace" and "control" values are JSON text parsed again. Both call initialize first, then fill
 * only the groups that are switched on, so a disabled group keeps its reset values. initialize
 * leaves vspaceAlgo, both vspace lists and pkgappSSOTemplate untouched, so a reused instance keeps
 * earlier values for them.
 */
package com.garvira.sportal.entry;

import android.text.TextUtils;

import com.garvira.PLog;
import com.garvira.comm.net.SPIPRange;
import com.garvira.comm.utils.SPIPUtil;
import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.sportal.gateway.GatewayLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SPUserPolicy implements Serializable {

	private static final long serialVersionUID = 5470728710999922280L;

	public boolean vspaceEnable = false;
	public boolean vspaceEraseOnUninstall = false;
	public boolean vspaceEraseOnRooted = false;
	public int vspaceEraseOnTimeout = 0;
	public String vspaceAlgo = "aes";
	public String vspaceWhiteList = "";
	public String vspaceBlackList = "";
	
	public int gestureExpires = 0;
	public boolean gestureLogin = false;

	public boolean dmEnable = false;
	public boolean dmCameraEnable = true;
	public int dmPasswordType = 0;
	public int dmPasswordLen = 0;
	public int dmLockScreen = 0;

    public boolean inetBlockingEnable = false;
    public List<SPIPRange> inetBlockingBlackList = new ArrayList<SPIPRange>();

    public boolean pkgappNotifyEnable = false;
	public boolean pkgappNCEnable = false;
	public int pkgappUpgrade = 0;
	public String pkgappSSOTemplate = "";

	public static SPUserPolicy fromBrokerJSON(JSONObject json) {
        SPUserPolicy policy = new SPUserPolicy();
        // The fields already hold initializer values here; the call keeps both parsers starting
        // from the same reset state.
        policy.initialize();

        // 上网阻断及例外地址
        policy.inetBlockingEnable = json.optInt("inet_blocking") > 0;
        String s = json.optString("inet_blocking_exceptions");
        // The range list is built only when blocking is on and the rules string is non-empty; the
        // trimmed string is split on "|" into a pool, combined, and returned as a list of ranges.
        if (policy.inetBlockingEnable && !TextUtils.isEmpty(s)) {
        	// 以 "|" 分隔的 IP 规则 -> IPRanges
        	policy.inetBlockingBlackList = SPIPUtil.ipRulesToPool(s.trim(), "|").combine().getIPRanges();
        }

        JSONObject mpolicy = json.optJSONObject("policy");
        if (mpolicy != null) {

            policy.gestureLogin = mpolicy.optInt("gesture_login") > 0;
			policy.gestureExpires = mpolicy.optInt("gesture_expires");

            policy.vspaceEnable = mpolicy.optInt("vspace_enable") > 0;
            // Vspace details are read only when enabled; otherwise they stay as reset.
            if (policy.vspaceEnable) {
                policy.vspaceAlgo = mpolicy.optString("vspace_algo");
                // Only "RSA-SM4-SHA1", matched without case, gives "sm4"; any other text,
                // including the empty string from a missing key, gives "aes".
                policy.vspaceAlgo = policy.vspaceAlgo.equalsIgnoreCase("RSA-SM4-SHA1") ? "sm4" : "aes";
                policy.vspaceEraseOnUninstall = mpolicy.optInt("vspace_erase_uninstall") > 0;
                policy.vspaceEraseOnRooted = mpolicy.optInt("vspace_erase_rooted") > 0;
                policy.vspaceEraseOnTimeout = mpolicy.optInt("vspace_erase_timeout");
            }

            policy.dmEnable = mpolicy.optInt("mdm_enable") > 0;
            if (policy.dmEnable) {
                // A missing mdm_camera key gives 0 and so disables the camera, unlike the true
                // default used when mdm is off.
                policy.dmCameraEnable = mpolicy.optInt("mdm_camera") > 0;
                policy.dmPasswordType = mpolicy.optInt("mdm_pass_type");
                policy.dmPasswordLen = mpolicy.optInt("mdm_pass_len");
                // Stored unscaled, whereas parseFromJSON multiplies its lock_time by 60.
                policy.dmLockScreen = mpolicy.optInt("mdm_lock_seconds");
            }
        }

        return policy;
	}

	public void parseFromJSON(JSONObject userdata) {
		// Clears values from any earlier parse before this reused instance is refilled.
		this.initialize();

		JSONObject mpolicy = userdata.optJSONObject("mpolicy");
		if (mpolicy != null) {
			PLog.v("mpolicy=%s", SPJSONUtil.toString(mpolicy));

			if (mpolicy.optInt("gesture_enable") > 0) {
				// Forced to at least 1, so the > 0 test on the next line always passes and
				// gestureLogin depends only on gesture_login; e.g. gesture_expires 0 becomes 1.
				this.gestureExpires = Math.max(1, mpolicy.optInt("gesture_expires"));
				this.gestureLogin = (this.gestureExpires > 0 && mpolicy.optInt("gesture_login", 0) != 0);
			}

			// The vspace settings arrive as a JSON string inside mpolicy; when parsing yields
			// null, all vspace fields stay as reset.
			JSONObject vspace = SPJSONUtil.parseObject(mpolicy.optString("vspace"));
			if (vspace != null) {
				this.vspaceEnable = (vspace.optInt("enable_encrypt") != 0);
				if (this.vspaceEnable) {
					this.vspaceEraseOnUninstall = (vspace.optInt("remove_type1") != 0);
					this.vspaceEraseOnRooted = (vspace.optInt("remove_type2") != 0);
					// The timeout counts only when remove_type3 is positive; e.g. remove_type3 1
					// and timeout 30 give 30, remove_type3 0 gives 0.
					this.vspaceEraseOnTimeout = vspace.optInt("remove_type3") > 0 ? vspace.optInt("timeout") : 0;
					this.vspaceWhiteList = vspace.optString("white_list", "");
					this.vspaceBlackList = vspace.optString("blank_list", "");
					// 版本 4 对应 SM4，其余按 AES
					this.vspaceAlgo = (GatewayLink.getSSLSMXVersion(vspace.optString("encrypt_algorithm", "aes")) == 4) ? "sm4" : "aes";
				}
			}

			// Enabled from app_device_mdm, then turned off again below if the "control" text does
			// not parse to an object.
			this.dmEnable = mpolicy.optInt("app_device_mdm", 0) != 0;
			if (this.dmEnable) {
				JSONObject dm = SPJSONUtil.parseObject(mpolicy.optString("control"));
				if (dm != null) {
					this.dmEnable = true;
					// The camera stays allowed unless disable_camera is non-zero.
					this.dmCameraEnable = dm.optInt("disable_camera") == 0;
					if (dm.optInt("enable_pass_policy") > 0) {
						this.dmPasswordType = dm.optInt("pass_policy_type");
						this.dmPasswordLen = dm.optInt("pass_length");
						// lock_time is scaled by 60 when lock_screen is at least 1; e.g.
						// lock_screen 1 and lock_time 5 give 300, lock_screen 0 gives 0.
						this.dmLockScreen = (dm.optInt("lock_screen") < 1 ? 0 : dm.optInt("lock_time")) * 60;
					}
				} else {
					this.dmEnable = false;
				}
			}
		}
		
		// Here the blocking switch and rule list come from the split_tunnel keys rather than the
		// inet_blocking keys fromBrokerJSON uses.
		this.inetBlockingEnable = userdata.optInt("split_tunnel_open", 0) != 0;
		String s = userdata.optString("split_tunnel_list");
        // Same rule as in fromBrokerJSON: the list is rebuilt only when blocking is on and the
        // string is non-empty; otherwise it stays as cleared by initialize.
        if (inetBlockingEnable & !TextUtils.isEmpty(s)) {
        	this.inetBlockingBlackList = SPIPUtil.ipRulesToPool(s.trim(), "|").combine().getIPRanges();
        }

		PLog.v(this.toString());
	}
	
	/**
	 * Resets the switches to their initializer values; vspaceAlgo, vspaceWhiteList,
	 * vspaceBlackList and pkgappSSOTemplate are not touched.
	 */
	private void initialize() {
		this.vspaceEnable = false;
		this.vspaceEraseOnUninstall = false;
		this.vspaceEraseOnRooted = false;
		this.vspaceEraseOnTimeout = 0;
		this.gestureExpires = 0;
		this.gestureLogin = false;

        this.inetBlockingEnable = false;
        // Clears the current list in place; a parser may later replace it with a new list from
        // getIPRanges.
        this.inetBlockingBlackList.clear();

        this.dmEnable = false;
		this.dmCameraEnable = true;
		this.dmPasswordType = 0;
		this.dmPasswordLen = 0;
		this.dmLockScreen = 0;
		
		this.pkgappNotifyEnable = false;
		this.pkgappUpgrade = 0;
		this.pkgappNCEnable = false;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("UserPolicy[");
		sb.append("vspaceEnable=").append(this.vspaceEnable);
		sb.append(", vspaceEraseOnUninstall=").append(this.vspaceEraseOnUninstall);
		sb.append(", vspaceEraseOnRooted=").append(this.vspaceEraseOnRooted);
		sb.append(", vspaceEraseOnTimeout=").append(this.vspaceEraseOnTimeout);
		sb.append(", gestureExpires=").append(this.gestureExpires);
		sb.append(", gestureLogin=").append(this.gestureLogin);
		sb.append(", inetBlocking=").append(this.inetBlockingEnable);
		sb.append(", inetBlockingBlackList=").append(this.inetBlockingBlackList.toString());
		sb.append(", dmEnable=").append(this.dmEnable);
		sb.append(", dmCameraEnable=").append(this.dmCameraEnable);
		sb.append(", dmPasswordType=").append(this.dmPasswordType);
		sb.append(", dmPasswordLen=").append(this.dmPasswordLen);
		sb.append(", dmLockScreen=").append(this.dmLockScreen);
		sb.append(", pkgappNotifyEnable=").append(this.pkgappNotifyEnable);
		sb.append(", pkgappNCEnable=").append(this.pkgappNCEnable);
		sb.append(", pkgappUpgrade=").append(this.pkgappUpgrade);
		sb.append("]");
		return sb.toString();
	}

}
