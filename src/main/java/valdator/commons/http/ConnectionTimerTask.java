package valdator.commons.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

public class ConnectionTimerTask extends TimerTask
{

	public static long LIFE_TIME = (1000*60*10);	// 10 Minutes
	
	public void run()
	{
		ArrayList allConnections = ConnectionInfoBean.getListOfConnections();
		
		int len = allConnections.size();
		for (int i = 0; i < len; i++)
		{
			ConnectionInfoBean cib = (ConnectionInfoBean)allConnections.get(i);
			// An end time of 0 means never released, so open connections are never removed here.
			if (cib.endTime != 0)
			{
				// if the connection was released more than 10 minutes ago, we forget this one
				if ((new Date().getTime() - cib.endTime) > LIFE_TIME ) 
				{
					// Safe while looping because the list is a copy of the table.
					ConnectionInfoBean.forgetConnection(cib);
				}
			}
		}
		
	}

}
