/*
 * Gives HostAuthenticator implementations two host helpers and two nested value types. Host names
 * are resolved through DNS to all of their addresses, either to build address-and-port identifiers
 * or to test whether two hosts share an address. TokenBase pairs a username with a password hash
 * and derives tokens from them, while ServiceIdentifier keeps a cached hash code in step with its
 * address and port.
 */
package oracle.oats.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public abstract class AbstractHostAuthenticator implements HostAuthenticator
{
	private static Logger m_logger = Logger.getLogger(AbstractHostAuthenticator.class.getName());

	/**
	 * Pairs every resolved address with the same port, so a name with three addresses yields three
	 * identifiers; an unresolvable name throws UnknownHostException.
	 */
	protected Collection<ServiceIdentifier> resolveServices(String host,
			int iPort) throws UnknownHostException
	{
		Collection<ServiceIdentifier> result = new ArrayList<ServiceIdentifier>();
		InetAddress[] addrs = InetAddress.getAllByName(host);
		for (InetAddress addr : addrs)
		{
			result.add(new ServiceIdentifier(addr, iPort));
		}
		return result;
	}

	/**
	 * Returns true as soon as any address in hosts1 equals any address of host2, so hosts that
	 * share one of several addresses count as equal.
	 */
	protected boolean hostsEqual(InetAddress[] hosts1, String host2)
			throws UnknownHostException
	{
		InetAddress[] hosts2 = InetAddress.getAllByName(host2);
		for (InetAddress host1 : hosts1)
		{
			for (InetAddress host2Addr : hosts2)
			{
				if (host1.equals(host2Addr))
				{
					return true;
				}
			}
		}
		return false;
	}

	public class TokenBase
	{
		public String username;
		public String passwordHash;

		public TokenBase(String username, String passwordHash)
		{
			this.username = username;
			this.passwordHash = passwordHash;
		}

		/**
		 * Hashes the username joined directly to the hash, with no separator; logs and returns
		 * null if hashing fails.
		 */
		public String getToken()
		{
			try
			{
				return PasswordUtils
						.hashPassword(username + this.passwordHash);
			} catch (Exception e)
			{
				m_logger.error("Unable to create an authentication token", e);
				return null;
			}
		}

		public String getToken(byte[] salt)
		{
			try
			{
				return PasswordUtils.hashPassword(
						username + this.passwordHash, salt);
			} catch (Exception e)
			{
				m_logger.error("Unable to create an authentication token", e);
				return null;
			}
		}

		/**
		 * The password is compared to the stored hash exactly as given, not hashed; a null field
		 * throws inside the try, which is logged and gives false.
		 */
		public boolean tokenEquals(String testedUsername, String testPassword)
		{
			try
			{
				if (username.equals(testedUsername)
						&& passwordHash.equals(testPassword))
				{
					return true;
				}
			} catch (Exception e)
			{
				m_logger.error("Unable to verify authentication token", e);

			}
			return false;
		}
	}

	protected class ServiceIdentifier
	{
		private InetAddress addr = null;
		private int port = 0;
		private int hashCode = 0;

		public ServiceIdentifier(InetAddress addr, int port)
		{
			setAddr(addr);
			setPort(port);
		}

		/**
		 * A null address or zero port on this side matches any value on the other side.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof ServiceIdentifier)
			{
				ServiceIdentifier si = (ServiceIdentifier) o;
				if ((getAddr() != null && !getAddr().equals(si.getAddr()))
						|| (getPort() != 0 && getPort() != si.getPort()))
				{
					return false;
				}
				return true;
			}
			return false;
		}

		public int hashCode()
		{
			return hashCode;
		}

		/**
		 * Both setters call this so hashCode tracks the current fields; a null address gives 0
		 * whatever the port.
		 */
		private void recalcHashCode()
		{
			hashCode = addr == null ? 0 : addr.hashCode() + port;
		}

		public void setAddr(InetAddress addr)
		{
			this.addr = addr;
			recalcHashCode();
		}

		public InetAddress getAddr()
		{
			return addr;
		}

		public void setPort(int port)
		{
			this.port = port;
			recalcHashCode();
		}

		public int getPort()
		{
			return port;
		}
	}
}
