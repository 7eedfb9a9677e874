-- Debian's prosody set up for the IM module (com.lorvinia) on this machine: loopback only, XMPP
-- domain gsqzf, plain password login without TLS (the app connects with TLS off and legacy
-- jabber:iq:auth), the group component linktimegroup.gsqzf (standin.GroupComponent) and the
-- history recorder of mod_linktime_history. standin.Prosody starts it with the environment
-- PROSODY_DATA (data, pid and log folder), PROSODY_STUBS (this folder), XMPP_PORT and
-- XMPP_COMPONENT_PORT, and STUB_PORT (the stand-in server's port).
data_path = ENV_PROSODY_DATA
pidfile = ENV_PROSODY_DATA .. "/prosody.pid"
log = { info = ENV_PROSODY_DATA .. "/prosody.log" }
run_as_root = true
plugin_paths = { ENV_PROSODY_STUBS }
certificates = ENV_PROSODY_DATA

interfaces = { "127.0.0.1" }
c2s_ports = { ENV_XMPP_PORT }
component_interfaces = { "127.0.0.1" }
component_ports = { ENV_XMPP_COMPONENT_PORT }
modules_enabled = { "roster", "saslauth", "legacyauth", "disco", "ping", "posix", "offline", "linktime_history" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
linktime_history_url = "http://127.0.0.1:" .. ENV_STUB_PORT .. "/plugins/linktimechathistory/linktimechathistory"

VirtualHost "gsqzf"

Component "linktimegroup.gsqzf"
	component_secret = "linktimegroup"
