/*
 * Reads environment-related values: environment variables through System.getenv, the user's home
 * directory with forward slashes, and a coarse operating-system label from the os.name property.
 * Two private helpers run an echo command in a child process and collect its standard output as a
 * string, and main prints one variable to standard error.
 */
package valdator.commons.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EnvTools {

	/**
	 * method for solving the parameter
	 * @param varName
	 * @return
	 * @throws Exception
	 */
	public String getEnvParameter(String varName) throws Exception
    {
		// Returns null when the variable is not defined.
		return System.getenv(varName);
    }

	public String getHomeDir() throws Exception
    {
		String homeDir = System.getProperty("user.home");
		// The regex matches one backslash, so C:\Users\x becomes C:/Users/x.
		if (homeDir != null) homeDir = homeDir.replaceAll("\\\\","/");
	
		return homeDir;
    }
	
	public static String getOs()
	{
		String os = System.getProperty("os.name");
	
		try
		{
			// Prefix match on os.name; any other system yields null, and an unset property lands
			// in the catch.
			if (os.startsWith("Windows")) return "WINDOWS";
	
			else if (os.startsWith("Linux")) return "LINUX";

			else if (os.startsWith("Mac OS X")) return "MAC";
	
			else return null;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	
	}
	
	private String windowsRunEcho(String varName) throws IOException
	{
	    Process p = Runtime.getRuntime().exec("cmd /c echo %"+varName+"%");
	    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
	    
	    StringBuffer buffer = new StringBuffer();
	    // Reads until end of stream, casting each byte to a char; the result keeps the trailing
	    // line break that echo prints.
	    for (;;) {
	      int c = stdoutStream.read();
	      if (c == -1)
	    	  break;
	      buffer.append((char)c);
	    }
	    String outputText = buffer.toString();
	    stdoutStream.close();
	    p.destroy();
	
		return outputText;
	}
	
	private String linuxMacRunEcho(String varName) throws IOException
	{
	    Process p = Runtime.getRuntime().exec("echo ${"+varName+"}");
	    InputStream stdoutStream = new BufferedInputStream(p.getInputStream());
	
	    StringBuffer buffer = new StringBuffer();
	    for (;;) {
	      int c = stdoutStream.read();
	      if (c == -1)
	    	  break;
	      buffer.append((char)c);
	    }
	    String outputText = buffer.toString();
	    stdoutStream.close();
	
		return outputText;
	}
	
	public static void main(String[] args)
	{
	    try
	    {
	    	EnvTools envTools = new EnvTools();
	    	System.err.println(envTools.getEnvParameter("USERNAME"));
	    }catch (Exception e)
	    {
	    	e.printStackTrace(System.err);
	    }
		
	}
}
