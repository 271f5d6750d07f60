/*
 * Keeps a process-wide registry of HTTP connections in a static Hashtable keyed by ident, each
 * entry a bean with public timing and state fields. createConnection lazily starts one daemon
 * Timer running ConnectionTimerTask, then registers the new bean. releaseConnection later stamps
 * endTime and moves a connected bean to not-connected. The timer task reads getListOfConnections
 * and calls forgetConnection for beans released longer than its LIFE_TIME ago, so an entry is
 * dropped only after it has been released.
 */
package valdator.commons.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import org.apache.commons.httpclient.HttpClient;

public class ConnectionInfoBean
{

	public static final int STATE_CONNECTED = 1;
	public static final int STATE_NOTCONNECTED = 2;
	public static final int STATE_ERROR = 3;
	
	public static final int ACTION_IDLE = 1;
	public static final int ACTION_CONNECTING = 2;
	public static final int ACTION_CONNECTED = 3;
	public static final int ACTION_SENDING = 4;
	public static final int ACTION_RECEIVING = 5;
	
	public String url = null;
	public int connectionTimeout = -1;
	public int soTimeout = -1;

	public long startTime = 0;
	public long endTime = 0;
	public int state = 0;
	public int action = 0;
	
	public String ident = null;
	public HttpClient httpClient = null;
	
	public static Timer timer = null;
	public static Object sync = new Object();
	public static Hashtable connections = new Hashtable();
	
	
	public String info = null;
	
	
		
	
	public static ConnectionInfoBean createConnection(HttpClient client, String url, int connectionTimeout, int soTimeout, String ident)
	{
		// Locking on sync makes the null check and the Timer creation one step, so concurrent
		// first calls start a single timer; the daemon flag keeps it from holding the JVM open.
		synchronized (sync)
		{
			if (timer == null)
			{
				timer = new Timer(true);
				ConnectionTimerTask tt = new ConnectionTimerTask();
				// The first sweep runs 10 seconds after the first creation.
				timer.schedule(tt, 10000, 10000);	// run every 10 seconds	
			}
		}
		
		ConnectionInfoBean cib = new ConnectionInfoBean();
		cib.httpClient = client;
		cib.ident = ident;
		cib.url = url;
		cib.connectionTimeout = connectionTimeout;
		cib.soTimeout = soTimeout;
		cib.startTime = new Date().getTime();
		cib.state = ConnectionInfoBean.STATE_CONNECTED;
		
		ConnectionInfoBean.rememberConnection(cib);
		
		return cib;
	}
	
	private static void rememberConnection(ConnectionInfoBean cib)
	{
		// A second create with the same ident replaces the earlier bean, which is then no longer
		// found or listed.
		synchronized (ConnectionInfoBean.connections)
		{
			if (ConnectionInfoBean.connections.containsKey(cib.ident))
				ConnectionInfoBean.connections.remove(cib.ident);
			ConnectionInfoBean.connections.put(cib.ident, cib);
		}
	}
	
	
	public static void killConnection(String ident)
	{
		ConnectionInfoBean cib = ConnectionInfoBean.getConnection(ident);
		if (cib != null)
		{
			if (cib.httpClient != null)
			{
				cib.httpClient.getHttpConnectionManager().getConnection(cib.httpClient.getHostConfiguration()).close();
			}
		}
	}
	
	public static void forgetConnection(ConnectionInfoBean cib)
	{
		synchronized (ConnectionInfoBean.connections)
		{
			// The two-argument remove drops the entry only while ident still maps to this exact
			// bean, so a newer bean under the same ident survives.
			ConnectionInfoBean.connections.remove(cib.ident, cib);
		}
	}
	
	public static ArrayList getListOfConnections()
	{
		ArrayList ret = null;
		// The copy is built under the lock, so callers like the timer iterate a snapshot while
		// other threads add or remove.
		synchronized (ConnectionInfoBean.connections)
		{
			ret = new ArrayList();
			Enumeration enumer = ConnectionInfoBean.connections.elements();
			while (enumer.hasMoreElements())
			{
				Object o = enumer.nextElement();
				ret.add(o);
			}
			
			ConnectionInfoSortComparator sort = new ConnectionInfoSortComparator();
			Collections.sort(ret, sort);
		}
		return ret;
	}
	
	public static ConnectionInfoBean getConnection(String ident)
	{
		ConnectionInfoBean cib = (ConnectionInfoBean)ConnectionInfoBean.connections.get(ident);
		// Never returns null: an unknown ident gets a fresh unregistered bean, so killConnection
		// does nothing (its httpClient is null) and releaseConnection only changes that throwaway
		// bean.
		if (cib == null)
			cib = new ConnectionInfoBean();
		return cib;
	}
		
	public static void releaseConnection(String ident)
	{
		ConnectionInfoBean cib = ConnectionInfoBean.getConnection(ident);
		if (cib != null)
		{
			cib.endTime = new Date().getTime();
			
			// Only connected becomes not-connected; an error state is kept.
			if (cib.state == ConnectionInfoBean.STATE_CONNECTED)
				cib.state = ConnectionInfoBean.STATE_NOTCONNECTED;

		}
	}
	
}
