/*
 * Groups the data of one temp file: an id, the File, an expiration time and a
 * TempFileStreamHandler, which supplies a dynamic file's content. Every field starts as null or 0,
 * and each setter stores its value unchanged.
 */
package valdator.commons.utils;

import java.io.File;

public class TempFileInfoBean
{

	private long expirationTime = 0;

	private TempFileStreamHandler handler = null;

	private String id = null;

	private File tempFile = null;

	public long getExpirationTime()
	{
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime)
	{
		this.expirationTime = expirationTime;
	}

	public TempFileStreamHandler getHandler()
	{
		return handler;
	}

	public void setHandler(TempFileStreamHandler handler)
	{
		this.handler = handler;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public File getTempFile()
	{
		return tempFile;
	}

	public void setTempFile(File tempFile)
	{
		this.tempFile = tempFile;
	}

}
