package valdator.commons.utils;

import java.io.Serializable;

/**
 * Entry of an AccessOrderHashtable. The links are transient, so serializing an entry writes only
 * its key, object and time stamp, not the whole access chain.
 */
public class AccessOrderHashEntry implements Serializable
{

	/**
	 * These fields are package-private. Code outside valdator.commons.utils only gets the
	 * read-only getters.
	 */
	Object key = null;

	Object storedObject = null;

	long timeStamp = 0;

	transient AccessOrderHashEntry nextEntry = null;

	/**
	 * After deserialization, both links are null.
	 */
	transient AccessOrderHashEntry previousEntry = null;

	public Object getKey()
	{
		return key;
	}

	public Object getStoredObject()
	{
		return storedObject;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public AccessOrderHashEntry getNextEntry()
	{
		return nextEntry;
	}

}
