/*
 * Pairs resolved InetAddress values with an absolute expiry time in epoch milliseconds and an id
 * string, so a cached lookup can later be tested for staleness.
 */
package oracle.oats.utilities;

import java.net.InetAddress;
import java.util.Date;

class HostNameExpiration {

    private InetAddress[] inetAddr = null;
    private long expiration = -1;
    String id = null;

    public HostNameExpiration(InetAddress[] inetAddr, long expiration, String id){
        this.inetAddr = inetAddr;
        this.expiration = expiration;
        this.id = id;
    }

    public HostNameExpiration(InetAddress inetAddr, long expiration, String id){
        this.inetAddr = new InetAddress[1];
        this.inetAddr[0] = inetAddr;
        this.expiration = expiration;
        this.id = id;
    }

    public InetAddress[] getInetAddress(){
        return inetAddr;
    }

    public long getExpiration(){
        return expiration;
    }

    public String getId(){
        return id;
    }

    /**
     * Strict comparison: an entry stays valid through the exact millisecond of its expiration and
     * lapses only after it.
     */
    public boolean isExpired(){
        if (new Date().getTime() > expiration){
            return true;
        }else{
            return false;
        }
    }
}
