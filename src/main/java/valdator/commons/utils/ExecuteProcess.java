package valdator.commons.utils;

import valdator.commons.string.StringUtils;

public class ExecuteProcess
{

	/**
	 * Runs the command; env is passed on as in Runtime.exec(String[], String[]), null inherits
	 * this process's environment.
	 */
	public void execute(String[] cmd, String[] env, boolean waitFor) throws Exception
	{
		// When waitFor is false, the streams stay unread and the method returns at once.
		Process p = Runtime.getRuntime().exec(cmd, env);
		if (waitFor)
		{
			// the output is read to its end before waiting, so a full pipe does not hold the process
			StringUtils su = new StringUtils();
			su.streamToByteArray(p.getInputStream());
			su.streamToByteArray(p.getErrorStream());
			// The exit value is discarded, so a failing command does not throw here.
			p.waitFor();
		}
	}

}
