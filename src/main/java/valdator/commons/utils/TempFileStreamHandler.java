package valdator.commons.utils;

import java.io.InputStream;

/**
 * Supplies the content of a dynamic temp file created with TempFile.createDynamicTempFile.
 */
public interface TempFileStreamHandler
{

	/**
	 * Declares no checked exception, so implementations must wrap I/O failures.
	 */
	public InputStream getInputStream();

}
