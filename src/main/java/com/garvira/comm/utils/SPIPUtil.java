/*
 * Converts IPv4 addresses between dotted strings, byte arrays and unsigned 32-bit values held in a
 * long, and builds netmask, CIDR and range arithmetic on that numeric form. ipRulesToPool splits a
 * rule string into single addresses, address/mask pairs and ranges and pushes them into an
 * SPIPPool, while ipRangeToCIDR and cidrToRoute turn a numeric range into route entries. The
 * packet helpers read raw IPv4 bytes at a caller-given offset: IPHeader.parse decodes the fixed
 * header and ports, getDstIP reads the destination, and fixIPPacketMSS rewrites the MSS of TCP SYN
 * packets and recomputes the TCP checksum. getSystemDnsList reads DNS servers from system
 * properties.
 */
package com.garvira.comm.utils;

import android.text.TextUtils;

import com.garvira.comm.net.SPIPCIDR;
import com.garvira.comm.net.SPIPPool;
import com.garvira.comm.net.SPIPRouteItem;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class SPIPUtil {

    /**
     * Resolves the host through InetAddress, where a literal address needs no lookup, and returns
     * its textual address; if resolution fails the input comes back unchanged, so the result may
     * still be a name.
     */
    public static String nameToIP(String host) {
        try {
            InetAddress address = InetAddress.getByName(host);
            host = address.getHostAddress();
        } catch (Exception e) {
        }
        return host;
    }

    public static boolean isIPv4(String host) {
        boolean result = false;
        try {
            // The limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts, one of
            // them empty, and fails to parse instead of passing; a null host, a non-numeric part
            // or a count other than four also gives false.
            String[] ps = host.split("\\.", -1);
            int count = ps.length;
            if (count == 4) {
                for (String p : ps) {
                    int n = Integer.parseInt(p);
                    if (n < 0 || n > 255) {
                        return result;
                    }
                }
                return true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns 0 for null or for any array that is not exactly four bytes; the bytes 192,168,1,1
     * give 0xC0A80101, that is 3232235777.
     */
    public static long bytesToLong(byte[] b) {
        long s = 0;
        if (b != null && b.length == 4) {
            // Bytes are signed, so each one is masked to its unsigned value before shifting; the
            // final mask keeps only the low 32 bits.
            s = s + ((long) (b[0] & 0xFF) << 24);
            s = s + ((long) (b[1] & 0xFF) << 16);
            s = s + ((long) (b[2] & 0xFF) << 8);
            s = s + (long) (b[3] & 0xFF);
        }
        return s & 0xFFFFFFFFL;
    }

    public static long ipToLong(String ipAddress) {
        long result = 0;
        try {
            String[] ipAddressInArray = ipAddress.split("\\.");
            result = result + (Long.parseLong(ipAddressInArray[0]) << 24);
            result = result + (Integer.parseInt(ipAddressInArray[1]) << 16);
            result = result + (Integer.parseInt(ipAddressInArray[2]) << 8);
            result = result + Integer.parseInt(ipAddressInArray[3]);
        } catch (Exception e) {
            result = -1;
        }
        return result & 0xFFFFFFFFL;
    }

    public static int maskToLen(String netmask) {
        long lmask = ipToLong(netmask) + 0x100000000L;
        int lenzero = 0;
        while ((lmask & 1) == 0) {
            lmask >>= 1;
            ++lenzero;
        }
        if (lmask != (0x1FFFFFFFFL >> lenzero)) {
            return 32;
        }
        return 32 - lenzero;
    }

    public static String lenToMask(int netmasklen) {
        long ipAddress = 0xFFFFFFFFL;
        ipAddress = ipAddress & ~(0xFFFFFFFFL >> netmasklen);
        return longToIP(ipAddress);
    }

    public static byte[] ipToBytes(String ipAddr) {
        // The array gets one entry per dotted part with no count check, and each value is cast to
        // a signed byte, so 200 is stored as -56.
        String ipAddressInArray[] = ipAddr.split("\\.");
        byte ipAddress[] = new byte[ipAddressInArray.length];
        for (int i = 0; i < ipAddressInArray.length; i++) {
            ipAddress[i] = (byte) Integer.parseInt(ipAddressInArray[i]);
        }
        return ipAddress;
    }

    public static String longToIP(long longIp) {
        StringBuilder sb = new StringBuilder();
        sb.append(longIp >> 24 & 0xFF).append(".");
        sb.append(longIp >> 16 & 0xFF).append(".");
        sb.append(longIp >> 8 & 0xFF).append(".");
        sb.append(longIp & 0xFF);
        return sb.toString();
    }

    /**
     * Splits the inclusive range start..end, with start not above end, into aligned CIDR blocks
     * taken from start, appending each to list and recursing on the rest. The block doubles while
     * start stays aligned to it and the doubled block still fits the remaining count. For start 4
     * and end 10 this yields 4/30 covering 4 to 7, then 8/31 covering 8 to 9, then 10/32.
     */
    public static void ipRangeToCIDR(List<SPIPCIDR> list, long start, long end) {
        int prefix = 32;
        long block = 1;
        long addr = start;
        long remain = end - start + 1;
        while ((addr & 1) == 0 && block * 2 <= remain) {
            block <<= 1;
            addr = addr >> 1;
            prefix--;
        }
        list.add(new SPIPCIDR(start, prefix));
        addr = start + block;
        if (addr <= end) {
            ipRangeToCIDR(list, addr, end);
        }
    }

    public static SPIPRouteItem cidrToRoute(SPIPCIDR cidr) {
        SPIPRouteItem ri = new SPIPRouteItem();
        // The address is converted as stored, without masking it to the prefix.
        ri.network = SPIPUtil.longToIP(cidr.address);
        ri.mask = SPIPUtil.lenToMask(cidr.prefix);
        return ri;
    }

    public static SPIPPool ipRulesToPool(String rules, String delimiter) {
        SPIPPool pool = new SPIPPool();
        String[] items = rules.split(Pattern.quote(delimiter));
        for (String item : items) {
            item = item.trim();
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            int npos = item.indexOf("/");
            if (npos != -1) {
                String ip = item.substring(0, npos);
                String masklen = item.substring(npos + 1);
                pool.pushIPMask(ip, masklen);
            } else if ((npos = item.indexOf("-")) != -1) {
                String startip = item.substring(0, npos);
                String endip = item.substring(npos + 1);
                pool.pushIPRange(startip, endip);
            } else {
                long iip = SPIPUtil.ipToLong(item);
                // 0 and 0xFFFFFFFF are dropped, and the latter also covers items that ipToLong
                // could not parse.
                if (iip > 0 && iip < 0xFFFFFFFFL) {
                    pool.pushIP(iip);
                }
            }
        }
        return pool;
    }

    public static long getStartAddress(long address, long mask) {
        return (address & mask);
    }

    public static long getEndAddress(long address, long mask) {
        return ((address & mask) | (mask ^ 0xFFFFFFFFFFFFFFFFL)) & 0xFFFFFFFFL;
    }

    /**
     * Fields of an IPv4 header plus the TCP or UDP ports, filled by parse.
     */
    public static class IPHeader {
        public int version;
        public int headerLength;
        public int serviceType;
        public int packetLength;

        public int id;
        public int flag;
        public int offset;

        public int ttl;
        public int protocol;
        public String protocolName;
        public int checksum;

        public String src_ip;
        public String dst_ip;

        public int src_port;
        public int dst_port;


        public static IPHeader parse(byte[] data, int off) {
            ByteBuffer buffer = ByteBuffer.allocate(24);
            // Copies at most 24 bytes, a 20-byte header plus four port bytes, into a fresh
            // zero-filled buffer, so a short input reads as zeros past its end; off must not
            // exceed data.length.
            buffer.put(data, off, Math.min(data.length - off, 24));
            buffer.rewind();

            IPHeader udpHeader = new IPHeader();
            int vl = buffer.get();

            udpHeader.version = vl >> 4 & 0xF;
            // headerLength counts 32-bit words, so 5 means 20 bytes.
            udpHeader.headerLength = vl & 0x0F;
            udpHeader.serviceType = buffer.get() & 0xFF;
            udpHeader.packetLength = buffer.getShort() & 0xFFFF;
            udpHeader.id = buffer.getShort() & 0xFFFF;

            int flagoffset = buffer.getShort();

            udpHeader.flag = flagoffset >> 13 & 0xF;
            // The low 13 bits are the fragment offset, and the bits above them hold the flags.
            udpHeader.offset = flagoffset & 0x1FFF;

            udpHeader.ttl = buffer.get() & 0xFF;
            udpHeader.protocol = buffer.get() & 0xFF;

            if (udpHeader.protocol == 6) {
                udpHeader.protocolName = "TCP";
            } else if (udpHeader.protocol == 17) {
                udpHeader.protocolName = "UDP";
            } else {
                udpHeader.protocolName = String.valueOf(udpHeader.protocol);
            }

            udpHeader.checksum = buffer.getShort() & 0xFFFF;

            // Each ip2Str call consumes four bytes, so the source address at bytes 12 to 15 must
            // be read before the destination at 16 to 19.
            udpHeader.src_ip = udpHeader.ip2Str(buffer);
            udpHeader.dst_ip = udpHeader.ip2Str(buffer);

            // Ports are read from bytes 20 to 23, directly after a 20-byte header; headerLength is
            // not used to locate them.
            if (udpHeader.protocol == 6 || udpHeader.protocol == 17) {
                udpHeader.src_port = buffer.getShort();
                udpHeader.dst_port = buffer.getShort();
            }
            return udpHeader;
        }

        public void str2IP(ByteBuffer buffer, String str_ip) {
            // Writes four octets at the buffer's position and advances it by four; the string
            // needs at least four numeric parts.
            String[] items = str_ip.split("\\.");
            for (int i = 0; i < 4; i++) {
                buffer.put((byte) Integer.parseInt(items[i]));
            }
        }

        public String ip2Str(ByteBuffer buffer) {
            // Java evaluates the arguments left to right, so the four get() calls print the octets
            // in buffer order.
            return String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                    buffer.get() & 0xFF,
                    buffer.get() & 0xFF,
                    buffer.get() & 0xFF,
                    buffer.get() & 0xFF
            );
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("IPHeader[").append(this.protocolName).append(" ");
            sb.append(this.src_ip).append("->").append(this.dst_ip).append("]");
            return sb.toString();
        }
    }

    public static String logIPHead(byte[] data, int off) {
        return IPHeader.parse(data, off).toString();
    }

    public static boolean isLoopback(long address) {
        return address >= 0x7F000000L && address <= 0x7FFFFFFFL;
    }

    public static boolean isMulticast(long address) {
        return address >= 0xE0000000L && address <= 0xEFFFFFFFL;
    }

    public static Set<String> getSystemDnsList() {
        Set<String> lst = new HashSet<>();
        try {
            // SystemProperties is reached by reflection, and its get(String) is static, so invoke
            // gets a null receiver. If the class or method cannot be found, the set stays empty.
            Class systemproperties = Class.forName("android.os.SystemProperties");
            Method method = systemproperties.getMethod("get", new Class[]{String.class});
            String[] netdns = {"net.dns1", "net.dns2", "net.eth0.dns1", "net.eth0.dns2", "net.rmnet0.dns1",
                    "net.rmnet0.dns2", "dhcp.tiwlan0.dns1", "dhcp.tiwlan0.dns2"
            };
            for (String dnsname : netdns) {
                // Each property is read in its own try, so one failure does not skip the rest; the
                // HashSet drops duplicates and keeps no property order.
                try {
                    String dns = (String) method.invoke(null, dnsname);
                    dns = SPStringUtil.opt(dns);
                    if (dns.length() > 0) {
                        if (!lst.contains(dns)) {
                            lst.add(dns);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return lst;
    }

    public static long getDstIP(byte[] data, int offset) {
        long ips[] = new long[]{data[offset + 16] & 0xFF, data[offset + 17] & 0xFF,
                data[offset + 18] & 0xFF, data[offset + 19] & 0xFF
        };
        return (ips[0] << 24) + (ips[1] << 16) + (ips[2] << 8) + ips[3];
    }

    /**
     * Clamps the TCP MSS in an IPv4 SYN packet of length rlen: a value above 1400 becomes 1360 and
     * the TCP checksum is rebuilt. Packets of 48 bytes or fewer are left as they are.
     */
    public static void fixIPPacketMSS(byte[] data, int offset, int rlen) {
        if (rlen > 48) {
            ByteBuffer ipbuf = ByteBuffer.wrap(data, offset, rlen);
            int version = (data[offset] >> 4) & 0xF;
            int ip_len = (data[offset] & 0x0F) * 4;
            int protocol = data[offset + 9] & 0xFF;
            // Byte 13 of the TCP header holds the flags, and bit 0x02 is SYN, the segment that
            // carries the MSS option.
            int flags = data[offset + ip_len + 13] & 0x0F;
            if (version == 4 && protocol == 6 && ((flags & 2) > 0)) {
                // positions are absolute indexes into data
                int msspos = offset + ip_len + 22;
                int chksumpos = offset + ip_len + 16;
                ipbuf.position(msspos);
                if (ipbuf.getShort() > 1400) {
                    short new_val = 1360;
                    ipbuf.position(msspos);
                    ipbuf.putShort(new_val);
                    // The checksum field is zeroed before summing, and the new MSS is already
                    // written, so the sum covers the final segment.
                    new_val = 0;
                    ipbuf.position(chksumpos);
                    ipbuf.putShort(new_val);
                    // Summing starts at IP byte 12, so the source and destination addresses of the
                    // pseudo-header are included, and it runs to the buffer limit at offset +
                    // rlen.
                    ipbuf.position(offset + 12);
                    new_val = checksum(ipbuf, rlen, ip_len);
                    ipbuf.position(chksumpos);
                    ipbuf.putShort(new_val);
                }
            }
        }
    }

    /**
     * Sums 16-bit big-endian words up to the buffer limit and pads an odd last byte with a zero
     * low byte. The rest of the pseudo-header, the TCP length (bytes - iplen) plus protocol 6, is
     * added as one constant: rlen 60 with a 20-byte IP header adds 46. Carries are folded back
     * into 16 bits and the one's complement is returned.
     */
    private static short checksum(ByteBuffer buf, int bytes, int iplen) {
        int check = 0;
        while (buf.remaining() > 1) {
            check += (((buf.get() << 8) & 0xFF00) + (buf.get() & 0xFF));
        }
        if (buf.remaining() > 0) {
            check += (((buf.get() << 8) & 0xFF00));
        }
        check += (bytes - iplen + 6);
        while (check >> 16 > 0) {
            check = (check >> 16) + (check & 0xFFFF);
        }
        check = (~check) & 0xFFFF;
        return (short) check;
    }
}
