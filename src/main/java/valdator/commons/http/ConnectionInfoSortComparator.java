/*
 * Orders ConnectionInfoBean objects for getListOfConnections, newest first.
 */
package valdator.commons.http;

import java.util.Comparator;

public class ConnectionInfoSortComparator implements Comparator
{

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2)
	{
		ConnectionInfoBean cib1 = (ConnectionInfoBean)o1;
		ConnectionInfoBean cib2 = (ConnectionInfoBean)o2;
		
		// Arguments are swapped, so startTime 2000 sorts before startTime 1000.
		return new Long(cib2.startTime).compareTo(new Long(cib1.startTime));
	}

}
