/* Stand-in for libandroidbridge of the VPN service com.torbezo.vpn: the service only loads it; the
 * work of the native side is in the TKHook stand-in (stubs/native/TKHook). An empty library. */
