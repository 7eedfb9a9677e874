/*
 * Stores a protocol code and a port span, and orders spans by start port and then by end port. It
 * renders a span as text such as "tcp:80-90;". The constructor swaps its two ports when they
 * arrive high-first, so from is not above to right after construction. The fields are public and
 * can still be changed later.
 */
package com.garvira.comm.net;

import java.io.Serializable;

/**
 * 端口信息
 */
public class SPPortRange implements Comparable<SPPortRange>, Serializable {
    private static final long serialVersionUID = 1926521600259308772L;
    public static final int PROTO_ANY = 0;
    public static final int PROTO_TCP = 1;
    public static final int PROTO_UDP = 2;
    public static final int PROTO_ICMP = 3;
    public int proto = 0;
    public int from = 0;
    public int to = 0;

    /**
     * constructor
     */
    public SPPortRange() {
        this(0, 0, 0);
    }

    /**
     * constructor
     * @param port1 start port
     * @param port2 end port
     * @param protocol protocol type
     */
    public SPPortRange(int port1, int port2, int protocol) {
        this.proto = protocol;
        // Ports given high-first are swapped, so (90, 80, PROTO_TCP) stores from=80 and to=90.
        if (port1 > port2) {
            this.from = port2;
            this.to = port1;
        } else {
            this.from = port1;
            this.to = port2;
        }
    }

    @Override
    public int compareTo(SPPortRange another) {
        // Only from and to are compared and proto is ignored, so tcp:80-90 and udp:80-90 compare
        // as equal (0).
        int i = -1;
        if (this.from == another.from) {
            if (this.to < another.to) {
                i = -1;
            } else if (this.to == another.to) {
                i = 0;
            } else {
                i = 1;
            }
        } else if (this.from < another.from) {
            i = -1;
        } else {
            i = 1;
        }
        return i;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        switch (this.proto) {
            case PROTO_TCP:
                sb.append("tcp");
                break;
            case PROTO_UDP:
                sb.append("udp");
                break;
            case PROTO_ICMP:
                sb.append("icmp");
                break;
            // Any proto outside 1 to 3, including PROTO_ANY, prints as "any".
            default:
                sb.append("any");
                break;
        }
        // For example, proto=2, from=53, to=53 gives "udp:53-53;".
        sb.append(":").append(this.from).append("-").append(this.to).append(";");
        return sb.toString();
    }
}
