package valdator.commons.utils;

import valdator.commons.cache.CacheRemoveCallback;
import valdator.commons.cache.GenericCache;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable that also keeps its entries in a doubly linked list ordered by access, most recent at
 * firstEntry, so the tail can be evicted when maxItems is set.
 */
public class AccessOrderHashtable extends Hashtable
{

	private AccessOrderHashEntry firstEntry = null;

	private AccessOrderHashEntry lastEntry = null;

	/**
	 * -1 means no size limit.
	 */
	private int maxItems = -1;
	
	public Object syncer = new Object();

	public AccessOrderHashtable()
	{

	}

	/**
	 * 
	 * @param maxItems maxItems, default -1
	 */
	public AccessOrderHashtable(int maxItems)
	{
		this.maxItems = maxItems;
	}

	public void clear()
	{
		firstEntry = null;
		lastEntry = null;
		super.clear();
	}

	/**
	 * Putting object with key. In this case we must secure the java class Key, and the extended key (WCM-Object-Key)
	 * 
	 * @param key java class Key
	 * @param extendedKey extended key (WCM-Object-Key)
	 * @param object cached Object
	 * 
	 */
	public Object putWithExtendedKey(Object key, Object extendedKey, Object object, CacheRemoveCallback cacheRemoveCallback)
	{
		// The extended key is stored as the value of the class key, and the object under the
		// extended key; both entries count toward maxItems.
		this.put(key, extendedKey, cacheRemoveCallback);
		return this.put(extendedKey, object, cacheRemoveCallback);
	}

	/**
	 * Putting object with key.
	 * 
	 * @param key java class Key
	 * @param object cached Object
	 * 
	 */
	public Object put(Object key, Object object, CacheRemoveCallback cacheRemoveCallback)
	{
		if (GenericCache.doLog) GenericCache.logGC("AccessOrderHash.put: "+key+", "+object, null);
		// create entry element
		AccessOrderHashEntry entry = new AccessOrderHashEntry();

		// A re-put first unlinks the old entry so the key is never in the list twice; the new
		// entry then goes to the front.
		if (super.containsKey(key)) remove(key);

		// remove element if maxElements is reached.
		if (maxItems > -1 && super.size() > maxItems)
		{
			if (GenericCache.doLog) GenericCache.logGC("AccessOrderHash.put: maxItems Exceeded: "+super.size()+">"+maxItems, null);
			try
			{
				// The callback is told before the least recently accessed entry is dropped; any
				// exception it throws is swallowed so the put still completes.
				cacheRemoveCallback.removeFromCacheCallback(lastEntry.key, lastEntry.getStoredObject(), false, true);
			} catch (Exception e)
			{
			}
			// lastEntry is the tail of the access list, i.e. the entry least recently read or
			// written.
			remove(lastEntry.key);
		}

		// List links are changed under syncer, while the hashtable itself is updated outside it by
		// super.put.
		synchronized (syncer)
		{
			// setting correct order for first element
			if (firstEntry != null)
			{
				entry.nextEntry = firstEntry;
				entry.previousEntry = null;
				firstEntry.previousEntry = entry;
			} else
			{
				// An empty list makes the new entry both head and tail.
				lastEntry = entry;
			}
			firstEntry = entry;
			// storing object within AccessOrderHashEntry
			entry.storedObject = object;
			entry.key = key;
			if (lastEntry == null) lastEntry = entry;
			entry.timeStamp = System.currentTimeMillis();
		}
		// The table stores the wrapping entry, not the object; plain super.get callers see
		// AccessOrderHashEntry values.
		return super.put(key, entry);
	}

	/**
	 * getting Object with extended key (WCM-Object-Key)
	 * 
	 * @param key is the external Key/WCM-Object-Key of the object
	 * @return The object itself, NULL If Object not found.
	 */
	public Object getWithExtendedKey(Object key)
	{
		// Two lookups: the class key yields the extended key, which yields the object; each lookup
		// moves its entry to the front.
		Object extendedKey = this.get(key);
		if (extendedKey == null) return null;
		return this.get(extendedKey);
	}

	/**
	 * getting Object with original java class key/class name
	 * 
	 * @param key is the original java class Key of the object
	 * @return The object itself, NULL If Object not found.
	 */
	public Object get(Object key)
	{
		AccessOrderHashEntry entry = (AccessOrderHashEntry) super.get(key);
		synchronized (syncer)
		{
			if (entry != null)
			{
				// An entry with no predecessor is already the head and is left in place; only its
				// timestamp changes.
				if (entry.previousEntry != null)
				{
					entry.previousEntry.nextEntry = entry.nextEntry;

					if (entry.nextEntry == null)
					{// we are at the end of the access list
						lastEntry = entry.previousEntry;
					} else
					{
						entry.nextEntry.previousEntry = entry.previousEntry;
					}
					entry.previousEntry = null;
					entry.nextEntry = firstEntry;
					firstEntry.previousEntry = entry;
					firstEntry = entry;
				}
				entry.timeStamp = System.currentTimeMillis();
				return entry.storedObject;
			}
			return null;
		}
	}

	/**
	 * Returns the raw entry without moving it in the access order.
	 */
	public AccessOrderHashEntry getDirect(Object key)
	{
		return (AccessOrderHashEntry) super.get(key);
	}

	/**
	 * Always false, so value lookups never match, whatever is stored.
	 */
	public boolean contains(Object object)
	{
		return false;

	}

	public boolean containsValue(Object object)
	{
		return false;

	}

	/**
	 * returning all elements BUT without positioning within the cache list.
	 * 
	 * @return enumeration of the stored objects, most recently accessed first.
	 */
	public Enumeration elements()
	{
		// The enumeration walks the live links without locking; changes during iteration alter
		// what it visits.
		return new AccessOrderEnumerationElements(firstEntry);
	}

	/**
	 * returning all keys BUT without positioning within the cache list.
	 * 
	 * @return enumeration of the keys, most recently accessed first.
	 */
	public Enumeration keys()
	{
		return new AccessOrderEnumerationKeys(firstEntry);
	}

	/**
	 * Walks from the least recently accessed entry toward the newest and yields the entries
	 * themselves.
	 */
	public Enumeration entriesReversed()
	{
		return new AccessOrderEnumerationEntriesReversed(lastEntry);
	}

	/**
	 * removing an object from cache.
	 * 
	 * @param key key of the object to remove
	 * @return The old object.
	 */
	public synchronized Object remove(Object key)
	{

		AccessOrderHashEntry entry = (AccessOrderHashEntry) super.get(key);
		Object removeKey = null;

		synchronized (syncer)
		{
			if (entry != null)
			{

				// setting correct last Element
				if (entry.previousEntry != null)
				{
					entry.previousEntry.nextEntry = entry.nextEntry;

					// A predecessor left with no successor means the removed entry was the tail.
					if (entry.previousEntry.nextEntry == null) lastEntry = entry.previousEntry;
				}
				// setting correct first Element
				if (entry.nextEntry != null)
				{
					entry.nextEntry.previousEntry = entry.previousEntry;

					if (entry.nextEntry.previousEntry == null) firstEntry = entry.nextEntry;
				}
				// An entry with neither neighbour was the only one, so the list becomes empty.
				if (entry.previousEntry == null && entry.nextEntry == null)
				{
					lastEntry = null;
					firstEntry = null;
				}
				removeKey = key;
			}
		}
		// Returns the stored entry wrapper, or null when the key was absent.
		if (removeKey != null) return super.remove(removeKey);
		return null;

	}

	/**
	 * returning the last AccessOrderHashEntry
	 * 
	 * @return last entry.
	 */
	public AccessOrderHashEntry getLastEntry()
	{
		return lastEntry;
	}

	/**
	 * setzt den Zeiger auf das Element, das als nächstes entfernt werden soll
	 */
	public void setLastEntry(AccessOrderHashEntry lastEntry)
	{
		// Replacing the tail pointer changes which entry the next eviction takes; the links are
		// not adjusted.
		this.lastEntry = lastEntry;
	}

	/**
	 * Enumeration for all AccessOrderHashEntry.elements BUT without positioning within the cache list.
	 */
	private class AccessOrderEnumerationElements implements Enumeration
	{

		/** actual Object */
		private AccessOrderHashEntry actualEntry = null;

		/**
		 * set reference for first access entry.
		 * 
		 * @param firstEntry
		 */
		private AccessOrderEnumerationElements(AccessOrderHashEntry firstEntry)
		{
			actualEntry = firstEntry;
		}

		/** Whether more entries remain within the cache list. */
		public boolean hasMoreElements()
		{
			return actualEntry != null;
		}

		/** Getting next Element BUT without positioning within the cache list. */
		public Object nextElement()
		{
			Object objRet = actualEntry.storedObject;
			actualEntry = actualEntry.nextEntry;
			return objRet;
		}

	}

	/**
	 * Enumeration for all AccessOrderHashEntry.keys BUT without positioning within the cache list.
	 */
	private class AccessOrderEnumerationKeys implements Enumeration
	{

		/** actual Object */
		private AccessOrderHashEntry actualEntry = null;

		/**
		 * set reference for first access entry.
		 * 
		 * @param firstEntry
		 */
		private AccessOrderEnumerationKeys(AccessOrderHashEntry firstEntry)
		{
			actualEntry = firstEntry;
		}

		/** Whether more entries remain within the cache list. */
		public boolean hasMoreElements()
		{
			return actualEntry != null;
		}

		/** Getting next Key BUT without positioning within the cache list. */
		public Object nextElement()
		{
			Object objRet = actualEntry.key;
			actualEntry = actualEntry.nextEntry;
			return objRet;
		}

	}

	/**
	 * Enumeration for all AccessOrderHashEntry objects in reverse access order BUT without positioning within the cache list.
	 */
	private class AccessOrderEnumerationEntriesReversed implements Enumeration
	{

		/** actual Object */
		private AccessOrderHashEntry actualEntry = null;

		/**
		 * set reference for last access entry.
		 * 
		 * @param lastEntry
		 */
		private AccessOrderEnumerationEntriesReversed(AccessOrderHashEntry lastEntry)
		{
			actualEntry = lastEntry;
		}

		/** Whether more entries remain within the cache list. */
		public boolean hasMoreElements()
		{
			return actualEntry != null;
		}

		/** Getting next Entry BUT without positioning within the cache list. */
		public Object nextElement()
		{
			AccessOrderHashEntry entry = actualEntry;
			actualEntry = actualEntry.previousEntry;
			return entry;
		}

	}

}
