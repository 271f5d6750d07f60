/*
 * Checks TempFile against a JUnit temporary folder. Files created with a lifetime land in the
 * configured folder, and a cleanup pass deletes only those whose lifetime has passed. A second
 * test registers stream handlers by id: a -1 handler serves once, a positive lifetime serves
 * repeatedly, and unknown ids give null.
 */
package valdator.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valdator.commons.string.StringUtils;

public class TempFileTest
{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void createTempFileAndExpiry() throws Exception
	{
		File tmp = new File(folder.getRoot(), "tmp");
		TempFile.setTempFolder(tmp.getPath());
		// A lifetime of 0 ms makes this file due at the next cleanup, while 60000 ms keeps the
		// other for a minute.
		File expiring = TempFile.createTempFile(0);
		File kept = TempFile.createTempFile(60000);
		assertEquals(tmp, expiring.getParentFile());
		// createTempFile only hands out a path, so both files are created on disk below to give
		// the cleanup something to judge.
		assertFalse(expiring.exists());
		assertFalse(expiring.equals(kept));
		expiring.createNewFile();
		kept.createNewFile();
		// The 20 ms pause makes sure the zero lifetime has surely passed when the cleanup runs.
		Thread.sleep(20);
		// Runs the cleanup pass synchronously on the test thread.
		TempFile.tempFileInstance.run();
		assertFalse(expiring.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void dynamicTempFileStreams() throws Exception
	{
		TempFileStreamHandler handler = new TempFileStreamHandler()
		{
			public InputStream getInputStream()
			{
				return new ByteArrayInputStream("data".getBytes());
			}
		};
		String once = TempFile.createDynamicTempFile(handler, -1);
		String repeated = TempFile.createDynamicTempFile(handler, 60000);
		assertEquals("data", new StringUtils().streamToString(TempFile.getTempFileStreamById(once)));
		// The first read consumed the -1 registration, so the same id now yields null.
		assertNull(TempFile.getTempFileStreamById(once));
		assertNotNull(TempFile.getTempFileStreamById(repeated));
		assertNotNull(TempFile.getTempFileStreamById(repeated));
		assertNull(TempFile.getTempFileStreamById("unknown"));
	}
}
