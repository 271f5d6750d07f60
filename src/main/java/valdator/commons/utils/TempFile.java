package valdator.commons.utils;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Hands out temp files and stream ids; a timer task, once started, deletes expired entries every
 * minute.
 */
public class TempFile extends TimerTask
{
	public static String tempFolder = null;

	public static long counter = 0;

	private static Vector rememberedFiles = new Vector();
	
	public static TempFile tempFileInstance = null;
	
	public static Hashtable tempFileIds = new Hashtable(); // id -> TempFileInfoBean

	/**
	 * private constructor for the TempFile class
	 */
	private TempFile()
	{
		Timer timer = new Timer();
		// First run after one minute, then every minute, on a non-daemon timer thread.
		timer.schedule(this, 60000, 60000);
	}

	/**
	 * creates a dynamic temporary file in order to provide it to services
	 * @param expirationTime time until the file is removed
	 * @return id of the dynamic temp file
	 */
	public static synchronized String createDynamicTempFile(TempFileStreamHandler handler, long expirationTime)
	{
		counter++;
		String id = ""+counter;
		TempFileInfoBean tfib = new TempFileInfoBean();
		// -1 means no expiry: the entry is not remembered for cleanup and is removed on first
		// read.
		if (expirationTime == -1)
		{
			tfib.setExpirationTime(expirationTime);
		} else
		{
			tfib.setExpirationTime(System.currentTimeMillis() + expirationTime);
			rememberedFiles.add(tfib);
		}
		tfib.setHandler(handler);
		tfib.setId(id);
		tempFileIds.put(id, tfib);
		return id;
	}
	
	/**
	 * get the correct InputStream for a dynamic temp file (without expiration it may be accessed only once)
	 * @param id
	 * @return the stream, or null if the id is unknown
	 */
	public static InputStream getTempFileStreamById(String id)
	{
		TempFileInfoBean tfib = (TempFileInfoBean) tempFileIds.get(id);
		if (tfib != null)
		{
			if (tfib.getExpirationTime() == -1)
			{
				tempFileIds.remove(id);
			}
			// Each call asks the handler for a stream again; ids with an expiry may be read
			// repeatedly until cleanup.
			return tfib.getHandler().getInputStream();
		}
		return null;

	}

	/**
	 * persistent temporary file, accessible by filehandle
	 * @param expirationTime time until the file is removed
	 * @return file
	 */
	public static synchronized File createTempFile(long expirationTime)
	{
		// only for first time
		if (tempFileInstance == null)
		{
			// Creating the instance starts the cleanup timer; createDynamicTempFile alone does
			// not.
			tempFileInstance = new TempFile();
		}
		File tmpFolder = null;
		if (tempFolder == null)
		{
			String serverHome = System.getProperty("jboss.server.home.dir");
			if (serverHome != null && serverHome.length() > 0)
			{
				tempFolder = serverHome + "/ngfstmp";
			}
			else 
			{
				if (File.separator.equals("/"))
				{
					tempFolder = "/tmp/ngfstmp";
				} else
				{
					tempFolder = "c:\\temp\\ngfstmp";
				}
			}
			tmpFolder = new File(tempFolder);
			tmpFolder.mkdirs();
		} else
		{
			tmpFolder = new File(tempFolder);
		}

		File tmpFile = null;
		// Loops until a name not yet on disk is found; the file itself is not created.
		while (tmpFile == null || tmpFile.exists())
		{
			// the counter keeps names unique within the same millisecond
			counter++;
			tmpFile = new File(tmpFolder, "tmpFile_" + System.currentTimeMillis() + "_" + counter);
		}

		TempFileInfoBean tfib = new TempFileInfoBean();
		// With -1 the file is not tracked, but the folder sweep still deletes it once a day old.
		if (expirationTime == -1)
		{

			tfib.setExpirationTime(expirationTime);
		} else
		{
			tfib.setExpirationTime(System.currentTimeMillis() + expirationTime);
			rememberedFiles.add(tfib);
		}
		tfib.setTempFile(tmpFile);
		return tmpFile;
	}

	/**
	 * set folder for temporary files
	 * @param tmpFolder
	 */
	public static synchronized void setTempFolder(String tmpFolder)
	{
		tempFolder = tmpFolder;
		File tFolder = new File(tempFolder);
		tFolder.mkdirs();
	}

	public void run()
	{
		synchronized (rememberedFiles)
		{
			int len = rememberedFiles.size();
			TempFileInfoBean tfib;
			int pos = 0;
			// pos only advances when an item stays, because removing at pos shifts the next item
			// into it; len shrinks to match.
			for (int i = 0; i < len; i++)
			{
				tfib = null;
				try
				{
					tfib = (TempFileInfoBean) rememberedFiles.elementAt(pos);
					// no dynamic Temp Files
					if (tfib.getExpirationTime() >= 0)
					{

						// delete the old ones
						if (System.currentTimeMillis() > tfib.getExpirationTime())
						{
							File tFile = tfib.getTempFile();
							if (tFile != null)
							{
								if (tFile.exists())
								{
									tFile.delete();
								}
							}
							rememberedFiles.removeElementAt(pos);
							if (tfib.getId() != null)
								tempFileIds.remove(tfib.getId());
							len--;
						} else
							pos++;
					}
				} catch (Exception e)
				{
					e.printStackTrace(System.err);
				}
			}
		}
		//
		// now delete all files in temp folder (only if they are one day old...)
		//
		long oneDay = 1000*60*60*24;
		// Sweeps every file in the folder unmodified for over a day, tracked or not.
		if (TempFile.tempFolder != null)
		{
			File tFolder = new File(TempFile.tempFolder);
			File[] subFiles = tFolder.listFiles();
			if (subFiles != null)
			{
				int len = subFiles.length;
				for (int i = 0; i < len; i++)
				{
					if (subFiles[i].lastModified() + oneDay < System.currentTimeMillis())
					{
						subFiles[i].delete();
					}
				}
			}
		}
	}

}
