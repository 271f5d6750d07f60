/*
 * Checks that EnvTools reads environment variables like System.getenv, turns backslashes in
 * user.home into slashes, and reports LINUX, so this test passes only on Linux.
 */
package valdator.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnvToolsTest
{

	@Test
	public void environmentHomeDirAndOs() throws Exception
	{
		EnvTools env = new EnvTools();
		assertEquals(System.getenv("PATH"), env.getEnvParameter("PATH"));
		assertNull(env.getEnvParameter("VALDATOR_UNSET_VARIABLE"));
		String home = System.getProperty("user.home");
		// user.home is changed only for this check, and finally restores it so later code sees the
		// real value.
		System.setProperty("user.home", "C:\\Users\\x");
		try
		{
			assertEquals("C:/Users/x", env.getHomeDir());
		} finally
		{
			System.setProperty("user.home", home);
		}
		assertEquals("LINUX", EnvTools.getOs());
	}
}
