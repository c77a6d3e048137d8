package oracle.oats.utilities;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Static lookup caches; each entry lives for timeout milliseconds, and each map is guarded by
 * synchronizing on the map itself.
 */
public class HostNameResolver {
    //
    // map from Name to HostNameExpiration when getAllByName is called
    //
    static HashMap<Serializable, HostNameExpiration> nameToHNE = new HashMap<Serializable, HostNameExpiration>();
    /**
     * Inserts into the map since its last sweep; reset to 0 after each sweep.
     */
    static int newNameToHNE = 0;

    //
    // map from raw address to HostNameExpiration when getByAddress is called
    //
    static HashMap<Serializable, HostNameExpiration> ipToHNE = new HashMap<Serializable, HostNameExpiration>();
    static int newIpToHNE = 0;

    //
    // map from InetAddress to HostNameExpiration when getHostName is called
    //
    static HashMap<Serializable, HostNameExpiration> inetToHNEName = new HashMap<Serializable, HostNameExpiration>();
    static int newInetToHNEName = 0;

    //
    // map from InetAddress to HostNameExpiration when getHostAddress is called
    //
    static HashMap<Serializable, HostNameExpiration> inetToHNEIP = new HashMap<Serializable, HostNameExpiration>();
    static int newInetToHNEIP = 0;

    static HostNameExpiration localHost = null;

    static long timeout = -1;
    /**
     * Every checkNum-th insert into a map sweeps all its expired entries, so keys never requested
     * again do not stay forever.
     */
    static int checkNum = 10;

    static {
        // Long.getLong returns the 300000 default when the property is unset or not a number. With
        // 300000 ms the JVM DNS cache TTL below becomes 300 seconds.
        try {
            // default timeout 300 seconds
            timeout = Long.getLong("oracle.hostnameresolver.timeout", 300000);
        } catch (Exception ex) {
            timeout = 300000;
        }
        
        // setting the java.security TTL value to match our HostNameResolver TTL.
        Security.setProperty("networkaddress.cache.ttl", new Long(timeout/1000).toString());
    }

    /**
     * if the cached name didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static InetAddress[] getAllByName(String host) throws UnknownHostException, SecurityException {
        HostNameExpiration hne = null;
        // The lookup runs outside the lock so a slow DNS query does not block other threads; two
        // threads may resolve the same host and the later put wins.
        synchronized (nameToHNE) {
            hne = nameToHNE.get(host);
            // An expired entry is dropped on read so the code below resolves it again.
            if (hne != null) if (hne.isExpired()) {
                nameToHNE.remove(host);
                hne = null;
            }
        }
        if (hne == null) {
            // An UnknownHostException propagates and nothing is cached for this host.
            InetAddress[] inetAddr = InetAddress.getAllByName(host);
            hne = new HostNameExpiration(inetAddr, new Date().getTime() + timeout, host);
            synchronized (nameToHNE) {
                if (++newNameToHNE >= checkNum) {
                    checkExpiration(nameToHNE);
                    newNameToHNE = 0;
                }
                nameToHNE.put(host, hne);
            }
        }
        return hne.getInetAddress();
    }

    /**
     * if the cached ip didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static InetAddress getByAddress(byte[] addr) throws UnknownHostException {
        // ISO-8859-1 maps each byte to exactly one char, so the key is lossless; a 4-byte address
        // gives a 4-char key.
        String s = new String(addr, java.nio.charset.StandardCharsets.ISO_8859_1);
        HostNameExpiration hne = null;
        synchronized (ipToHNE) {
            hne = ipToHNE.get(s);
            if (hne != null) if (hne.isExpired()) {
                ipToHNE.remove(s);
                hne = null;
            }
        }
        if (hne == null) {
            // No lookup happens here; this throws only for an illegal address length.
            InetAddress inetAddr = InetAddress.getByAddress(addr);
            hne = new HostNameExpiration(inetAddr, new Date().getTime() + timeout, s);
            synchronized (ipToHNE) {
                if (++newIpToHNE >= checkNum) {
                    checkExpiration(ipToHNE);
                    newIpToHNE = 0;
                }
                ipToHNE.put(s, hne);
            }
        }
        return hne.getInetAddress()[0];
    }

    /**
     * if the cached name didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static InetAddress getByName(String host) throws UnknownHostException, SecurityException {
        // getAllByName returns at least one address or throws, so index 0 is present.
        return getAllByName(host)[0];
    }

    /**
     * if the cached InetAddress didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static String getHostAddress(InetAddress inetAddr){
        HostNameExpiration hne = null;
        synchronized (inetToHNEIP) {
            hne = inetToHNEIP.get(inetAddr);
            if (hne != null) if (hne.isExpired()) {
                inetToHNEIP.remove(inetAddr);
                hne = null;
            }
        }
        if (hne == null) {
            // The textual address is computed without a lookup; the id field carries the cached
            // result.
            hne = new HostNameExpiration(inetAddr, new Date().getTime() + timeout, inetAddr.getHostAddress());
            synchronized (inetToHNEIP) {
                if (++newInetToHNEIP >= checkNum) {
                    checkExpiration(inetToHNEIP);
                    newInetToHNEIP = 0;
                }
                inetToHNEIP.put(inetAddr, hne);
            }
        }
        return hne.getId();
    }

    /**
     * if the cached InetAddress didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static String getHostName(InetAddress inetAddr) {
        HostNameExpiration hne = null;
        synchronized (inetToHNEName) {
            hne = inetToHNEName.get(inetAddr);
            if (hne != null) if (hne.isExpired()) {
                inetToHNEName.remove(inetAddr);
                hne = null;
            }
        }
        if (hne == null) {
            // If the reverse lookup fails, this yields the textual address, and that value is
            // cached for the full timeout too.
            String hostName = inetAddr.getHostName();
            hne = new HostNameExpiration(inetAddr, new Date().getTime() + timeout, hostName);
            synchronized (inetToHNEName) {
                if (++newInetToHNEName >= checkNum) {
                    checkExpiration(inetToHNEName);
                    newInetToHNEName = 0;
                }
                inetToHNEName.put(inetAddr, hne);
            }
        }
        return hne.getId();
    }

    /**
     * if the cached localhost didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static InetAddress getLocalHost() throws UnknownHostException {
        // This single entry is refreshed after timeout like the map entries but is not stored in
        // any map.
        if (localHost == null || localHost.isExpired()) {
            InetAddress hostAddr = InetAddress.getLocalHost();
            localHost = new HostNameExpiration(hostAddr, new Date().getTime() + timeout, "");
        }
        return localHost.getInetAddress()[0];
    }

    /**
     * if the cached localhost name didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static String getLocalHostName() {
        String hostName = null;
        try {
            hostName = getHostName(getLocalHost());
        } catch (UnknownHostException e) {
            // Fallback when the local host cannot be resolved.
            hostName = "localhost";
        }
        return hostName;
    }

    /**
     * if the cached localhost ip didn't expired
     * return the cached value
     * else fetch again and cache it
     */
    public static String getLocalHostAddress() {
        String hostAddress = null;
        try {
            hostAddress = getHostAddress(getLocalHost());
        } catch (UnknownHostException e) {
            // Fallback loopback address when the local host cannot be resolved.
            hostAddress = "127.0.0.1";
        }
        return hostAddress;
    }

    /**
     * Keys are collected first and removed afterwards, because removing from a HashMap while
     * iterating its entry set throws ConcurrentModificationException. Callers hold the map's lock.
     */
    private static void checkExpiration(HashMap<Serializable, HostNameExpiration> map) {
        LinkedList<Serializable> list = new LinkedList<Serializable>();
        Set<Map.Entry<Serializable, HostNameExpiration>> entries = map.entrySet();
        Iterator<Map.Entry<Serializable, HostNameExpiration>> it = entries.iterator();
        while (it.hasNext()) {
            Map.Entry<Serializable, HostNameExpiration> entry = it.next();
            HostNameExpiration hne = entry.getValue();
            if (hne.isExpired()) {
                list.add(entry.getKey());
            }
        }

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            map.remove(iter.next());
        }
    }

}
