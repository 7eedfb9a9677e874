/*
 * Injects hostname-to-IPv4 mappings into the Java runtime's own address cache by reflection, so
 * later InetAddress lookups in this process return those addresses. The constructor finds the
 * static addressCache field: on InetAddress before Android N, on Inet6AddressImpl from N on. It
 * then finds the cache's put method in either its two-argument or three-argument form. If any step
 * fails, both method fields stay null and later puts do nothing. localCache keeps one address
 * array per hostname for reuse, and clear empties only that map, not the runtime cache.
 */
package com.garvira.comm.utils;

import android.os.Build;

import com.garvira.PLog;
import com.garvira.sportal.entry.IPHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class SPHostsCache
{
    /**
     * Runtime cache instance read from the static field; stays null if reflection fails.
     */
    private Object                addressCache = null ;
    /**
     * At most one of put1 and put2 is set, depending on which signature the cache class declares.
     */
    private Method                put1 = null ;
    private Method                put2 = null ;
    private Map<String, InetAddress[]>        localCache ;

    public SPHostsCache()
    {
        try
        {
            localCache = new HashMap<String, InetAddress[]>() ;

            Field faddressCache ;
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
                faddressCache = InetAddress.class.getDeclaredField("addressCache");
            else
            {
                Class	klass = Class.forName( "java.net.Inet6AddressImpl" ) ;
                faddressCache = klass.getDeclaredField( "addressCache" ) ;
            }
            faddressCache.setAccessible( true );

            // The field is static, so it is read with a null receiver.
            addressCache = faddressCache.get( null ) ;

            Class<? extends Object>    cacheKlass = addressCache.getClass() ;
            try
            {
                put1 = cacheKlass.getDeclaredMethod("put",
                        String.class, InetAddress[].class);
            } catch (NoSuchMethodException e)
            {
                put2 = cacheKlass.getDeclaredMethod("put",
                        String.class, int.class, InetAddress[].class);
            }
        } catch ( Exception ex )
        {
            PLog.i( ex.getLocalizedMessage() ) ;
            PLog.v( ex ) ;
        }
    }
    /**
     * 将指定列表的数据缓存到本地系统。
     */
    public void    flushCache( List<IPHost> iphosts )
    {
        // iphosts must not be null. Each entry is written through the public put, so localCache
        // reuse applies.
        for ( IPHost iphost : iphosts )
            put( iphost.host, iphost.ip );
    }
    /**
     * 将指定的IP与主机写入DNS Cache。
     * @param hostname 要缓存的主机名。
     * @param ip 要缓存的主机对应的IP地址。
     */
    public void put( String hostname, String ip)
    {
        InetAddress[]        addr = localCache.get( hostname ) ;
        if ( addr == null )
        {
            addr = new InetAddress[] { SPNetUtil.buildInet4Address( hostname, ip ) } ;
            localCache.put(hostname, addr );
        }
        // The array is written to the runtime cache on every call, even when it came from
        // localCache.
        put( hostname, addr ) ;
    }
    /**
     * 清理自定义的本地主机缓存。
     */
    public void    clear()
    {
        // Only forgets the stored arrays; entries already written into the runtime cache stay.
        localCache.clear() ;
    }

    private void put( String hostname, InetAddress[] addresses )
    {
        try
        {
            if (put1 != null)
                put1.invoke( addressCache, hostname, addresses );
            else if (put2 != null)
                put2.invoke( addressCache, hostname, 0, addresses );
        } catch ( Exception ex )
        {
            PLog.i( ex.getLocalizedMessage() ) ;
            PLog.v( ex ) ;
        }
    }
}
