package valdator.commons.cache;

import valdator.commons.utils.AccessOrderHashEntry;
import valdator.commons.utils.AccessOrderHashtable;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple cache which reorganizes the access order on certain operations and stores it
 * in a double linked list. This makes it possible to remove the oldest accessed
 * elements based on certain timings and/or the amount of the elements in the cache.
 * A thread is used to frequently monitor and maintain the timings
 *  @file       GenericCache.java
 */
public class GenericCache {
	/**
	 *  Stores all created cache instances
	 */
	private static Hashtable cacheInstances = new Hashtable();
	
	/**
	 *  Hashtable
	 */
	private AccessOrderHashtable accessOrderHash = null;
	
	/**
	 * Default values used by getInstance(Object)
	 */
	private static int MAX_ITEMS = 1000;
	private static int PURGE_CACHE_INTERVAL = 5000;
	private static int CACHE_ENTRY_LIFE_TIME = 600000;
	
	/**
	 *  Allows to suspend and resume the cache
	 */
	private boolean suspended = false;
	
	/**
	 *  Lock object for all access to the hashtable
	 */
	public Object synchronizer = new Object();
	
	public static long instanceCounter = 0;
	
	private Timer timer = null;
	private Object cacheKey = null;
	private static long counter = 0;
	private CacheRemoveCallback cacheRemoveCallback = new DefaultCacheRemoveCallback();
	private CacheTimerTask timerTask = null;
	public static boolean doLog = false;
	public int cc = 0;
	
	private static long mailSent = 0;
	
	public static boolean simulateError = false;
	
	/**
	 * Creates the cache got by synchronized access using getInstance(...)
	 * @param maxItems
	 * @param purgeCacheInterval
	 * @param cacheEntryLifeTime
	 * @param cacheKey
	 */
	private GenericCache(Object cacheKey, int maxItems, int purgeCacheInterval, long cacheEntryLifeTime){
		GenericCache.logGC("Starting cache: ",cacheKey);
		
		// maxItems is fixed for the life of this instance.
		accessOrderHash = new AccessOrderHashtable(maxItems);
		timerTask = new CacheTimerTask(this, accessOrderHash, cacheEntryLifeTime, cacheKey);
		this.cacheKey = cacheKey;
		timer = new Timer(true); // daemon thread
		// The first purge runs one interval after creation, then repeats every interval; the timer
		// thread is a daemon so it does not keep the JVM alive.
		timer.schedule(timerTask, purgeCacheInterval, purgeCacheInterval);
		instanceCounter++;
	}
	
	public static String getCacheStatistic(boolean withSerialize){
		StringBuffer sRet = new StringBuffer();
		long cacheAmount = 0;
		long totalAmount = 0;
		long totalBytes = 0;
		// Each cache is enumerated while others may be added or removed; entries are counted least
		// recently accessed first.
		Enumeration enu = cacheInstances.elements();
		while(enu.hasMoreElements()){
			cacheAmount++;
			long bytes = 0;
			GenericCache gc = (GenericCache)enu.nextElement();
			Enumeration enu2 = gc.getCacheEntries();
			long entryAmount = 0;
			while(enu2.hasMoreElements()){
				entryAmount++;
				totalAmount++;
				Object o = enu2.nextElement();
				if(withSerialize){
					try{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(baos);
						// Serializing is only used to measure size; objects that cannot be
						// serialized print a stack trace and add no bytes.
						oos.writeObject(o);
						totalBytes += baos.toByteArray().length;
						bytes += baos.toByteArray().length;
						baos.close();
					}catch(Exception e){
						e.printStackTrace(System.err);
					}
				}
			}
			sRet.append(""+gc.getCacheKey()+": "+entryAmount+", bytes: "+bytes+"\n");
		}
		return "TotalAmount: "+cacheAmount+", "+totalAmount+", bytes: "+totalBytes+"\n"+sRet.toString();
	}
	
	public Object getCacheKey(){
		return cacheKey;
	}
	
	/**
	 * Restarts the timer with the specified purge interval and sets the
	 * new life time of the cache entries.
	 * @param maxItems
	 * @param purgeCacheInterval
	 * @param cacheEntryLifeTime
	 */
	public void reSetTimings(int maxItems, int purgeCacheInterval, long cacheEntryLifeTime){
		timer.cancel();
		// A TimerTask cannot be rescheduled once cancelled, so a fresh task is built for the new
		// timer; the old task's cancellation comes from timer.cancel() above. maxItems is not
		// applied here, the hashtable keeps the size it was created with.
		timerTask = new CacheTimerTask(this, accessOrderHash, cacheEntryLifeTime, cacheKey); // a TimerTask can only be scheduled once
		timerTask.resetTimer();
		timerTask.setCacheEntryLifeTime(cacheEntryLifeTime);
		timer = new Timer(true); // daemon thread
		timer.schedule(timerTask, purgeCacheInterval, purgeCacheInterval);
		return;
	}
	
	public static synchronized void logGC(String msg, Object cacheKey){
		if(doLog){
			try{
				RandomAccessFile raf = new RandomAccessFile("GenericCache.log", "rw");		
				raf.seek(raf.length());
				// A null cacheKey is logged as an empty string.
				raf.write( ("CacheLog ["+new Date()+"]: ("+(cacheKey==null?"":cacheKey)+") "+msg+" ("+instanceCounter+") "+"\n").getBytes() );
				raf.close();
			}catch(Exception e){ }
		}
		return;
	}
	
	/**
	 * Returns the instance of this cache with the specified cacheKey
	 * The cacheKey should allow multiple
	 * threads to access this cache. This cache supports consistent modification of the
	 * instance (modifications using the getter-methods are not synchronized).
	 * CACHE_ENTRY_LIFE_TIME, PURGE_CACHE_INTERVAL and MAX_ITEMS are not allowed
	 * to be modified.
	 * @param cacheKey
	 * @return GenericCache
	 */
	public static synchronized GenericCache getInstance(Object cacheKey){
		return getInstance(cacheKey, MAX_ITEMS, PURGE_CACHE_INTERVAL, CACHE_ENTRY_LIFE_TIME);
	}
	
	/**
	 * Returns the instance of this cache with the specified cacheKey
	 * The cacheKey should allow multiple
	 * threads to access this cache. This cache supports consistent modification of the
	 * instance (modifications using the getter-methods are not synchronized).
	 * CACHE_ENTRY_LIFE_TIME, PURGE_CACHE_INTERVAL and MAX_ITEMS are not allowed
	 * to be modified.
	 * @param cacheKey
	 * @param maxItems
	 * @param purgeCacheInterval
	 * @param cacheEntryLifeTime
	 * @return GenericCache
	 */
	public static synchronized GenericCache getInstance(Object cacheKey, int maxItems, int purgeCacheInterval, int cacheEntryLifeTime){
		if(cacheInstances.containsKey(cacheKey)) {
			// if there is an instance of the cache use this instance.
			// Always use the last created instance if there are multiple instances
			GenericCache gc = (GenericCache)cacheInstances.get(cacheKey);
			// Looking up an existing cache restarts its idle clock, which keeps it from being
			// invalidated by the timer while it is still being requested. The given timings are
			// ignored for an existing instance.
			gc.resetTimerTaskTimer();
			return gc;
		}else{
			GenericCache genericCache = new GenericCache(cacheKey, maxItems, purgeCacheInterval, cacheEntryLifeTime);
			storeCache(cacheKey,genericCache);
			return genericCache;
		}
	}
	
	public void resetTimerTaskTimer(){
		timerTask.resetTimer();
	}
	
	/**
	 * Stores the specified cache under the specified cacheKey
	 * @param cacheKey
	 * @param genericCache
	 */
	public static synchronized void storeCache(Object cacheKey, GenericCache genericCache){
		cacheInstances.put(cacheKey, genericCache);
		return;
	}
	
	/**
	 * Removes the cache with the specified cacheKey
	 * @param cacheKey
	 */
	public static synchronized void removeCache(Object cacheKey){
		GenericCache.logGC("Removing cache: ",cacheKey);
		cacheInstances.remove(cacheKey);
		return;
	}
	
	/**
	 * Puts an object in the hashtable
	 * @param key
	 * @param o
	 */
	public void put(Object key, Object o){
		synchronized(synchronizer){
			cc++;
			if(doLog)logGC("PUT: "+key+"="+o,cacheKey);
			accessOrderHash.put(key, o, cacheRemoveCallback);
			cc--;
			// cc is changed only under the synchronizer, so a non-zero value here means another
			// thread got inside the lock at the same time.
			if(cc != 0){
				System.err.println("Error (1) !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
		return;
	}
	
	public void putWithExtendedKey(Object key, Object extendedKey, Object o){
		synchronized(synchronizer){
			if(doLog)logGC("putWithExtendedKey: "+key+"="+o+","+extendedKey,cacheKey);
			accessOrderHash.putWithExtendedKey(key, extendedKey, o, cacheRemoveCallback);
		}
		return;
	}
	
	/**
	 * get
	 * @param key
	 * @return Object
	 */
	public Object get(Object key){
		Object o;
		synchronized(synchronizer){
			o = accessOrderHash.get(key);
			if(doLog)logGC("get: "+key+"="+o,cacheKey);
		}
		return o;
	}
	
	public int count(){
		int size;
		synchronized(synchronizer){
			size = accessOrderHash.size();
		}
		return size;
	}
	
	public Object getWithExtendedKey(Object extendedKey){
		synchronized(synchronizer){
			return accessOrderHash.getWithExtendedKey(extendedKey);
		}
	}
	
	/**
	 * Does the hashtable contain an object with the key provided
	 * @param key
	 * @return boolean
	 */
	public boolean contains(Object key){
		boolean c;
		synchronized(synchronizer){
			cc++;
			c = accessOrderHash.containsKey(key);
			if(doLog)logGC("contains: "+key+"="+c,cacheKey);
			cc--;
			if(cc != 0){
				System.err.println("Error (2) !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
		return c;
	}
	
	/**
	 * Removes the entry from the key
	 * @param key
	 */
	public void remove(Object key){
		synchronized(synchronizer){
			try{
				accessOrderHash.remove(key);
			}catch(Exception e){ }
		}
		return;
	}
	
	/**
	 * Removes all entries
	 */
	public void removeAll(){
		synchronized(synchronizer){
			try{
				if(doLog)logGC("removeAll",cacheKey);
				accessOrderHash.clear();
			}catch(Exception e){ }
		}
		return;
	}
	
	/**
	 * Suspends the cache. During the suspend time no items are removed.
	 */
	public synchronized void suspendCache(){
		logGC("suspending cache: ",cacheKey);
		synchronized(synchronizer) {
			suspended = true;
		}
		return;
	}
	
	/**
	 * Resumes the cache
	 */
	public synchronized void resumeCache(){
		logGC("resuming cache: ",cacheKey);
		synchronized(synchronizer) {
			suspended = false;
		}
		return;
	}
	
	/**
	 * Returns the entries, least recently accessed first
	 * @return Enumeration
	 */
	public Enumeration getCacheEntries(){
		synchronized(synchronizer) {
			// The enumeration is created under the lock but iterated outside it, so callers see
			// the chain as it changes.
			return accessOrderHash.entriesReversed();
		}
	}
	
	/**
	 * Returns the number of entries
	 * @return int
	 */
	public int size(){
		synchronized(synchronizer) {
			return accessOrderHash.size();
		}
	}
	
	/**
	 * Removes this cache object from the collection of cache objects
	 * (used to hold all cache objects). Stops the timer.
	 */
	public void invalidateCache(){
		logGC("invalidating cache: ",cacheKey);
		synchronized(synchronizer) {
			// Stopping the timer and deregistering happen under the synchronizer so a running
			// purge cannot interleave with them. The hashtable itself is not cleared.
			timer.cancel();
			GenericCache.removeCache(cacheKey);
			instanceCounter--;
		}
	}
	
	/**
	 * Invalidate ALL caches
	 */
	public static void invalidateAllCaches(){
		if(doLog)logGC("invalidate all caches",null);
		// Keys are copied first because invalidateCache removes entries from cacheInstances during
		// the loop.
		ArrayList keys = new ArrayList();
		Enumeration enumer = cacheInstances.keys();
		while(enumer.hasMoreElements()){
			keys.add(enumer.nextElement());
		}
		int len = keys.size();
		for(int i = 0; i< len; i++){
			Object key = keys.get(i);
			GenericCache gc = (GenericCache)cacheInstances.get(key);
			// A key removed meanwhile by another thread gives null here and is skipped.
			if(gc != null) gc.invalidateCache();
		}
		return;
	}
	
	/**
	 * Allows the setting of a callback that is called when an entry
	 * is removed from the cache.
	 * @param cacheRemoveCallback
	 */
	public void setCacheRemoveCallback(CacheRemoveCallback cacheRemoveCallback){
		// Only later removals use the new callback; it is read by the timer task on each expiry.
		this.cacheRemoveCallback=cacheRemoveCallback;
		return;
	}
	
	/**
	 * Returns the CacheRemoveCallback instance in order to make it possible to
	 * reset it.
	 * @return CacheRemoveCallback
	 */
	public CacheRemoveCallback getCacheRemoveCallback(){
		return cacheRemoveCallback;
	}
	
	/**
	 * TimerTask to monitor the cache
	 */
	private static class CacheTimerTask extends TimerTask {
		private AccessOrderHashtable accessOrderHash = null;
		private long cacheEntryLifeTime = 0;
		private Object cacheKey = null;
		private long startTime = 0;
		private final GenericCache cache;
		
		private CacheTimerTask(GenericCache cache, AccessOrderHashtable accessOrderHash, long cacheEntryLifeTime, Object cacheKey){
			this.cache = cache;
			GenericCache.logGC("new timertask: ", cacheKey);
			this.accessOrderHash = accessOrderHash;
			this.cacheEntryLifeTime = cacheEntryLifeTime;
			this.cacheKey = cacheKey;
			resetTimer();
			return;
		}
		public void resetTimer(){
			startTime = System.currentTimeMillis();
			return;
		}
		public void run(){
			// While suspended the task skips the consistency check and expiry, so nothing is
			// removed and the cache cannot invalidate itself.
			if(!cache.suspended){
				String sendMail = null;
				synchronized(cache.synchronizer) {
					// check whether the last entry of the access chain is still consistent
					AccessOrderHashEntry lastEntry = accessOrderHash.getLastEntry();
					if(lastEntry != null){
						Object key = lastEntry.getKey();
						AccessOrderHashEntry entryOrg = accessOrderHash.getDirect(key);
						boolean chainCorrupt = false;
						if(entryOrg != null){
							// Identity check by hashCode: the tail of the access chain must be the
							// very entry stored under its key, otherwise the chain is treated as
							// corrupt and the tail is rebuilt.
							if(entryOrg.hashCode() != lastEntry.hashCode()) chainCorrupt = true;
						}else{
							chainCorrupt = true;
						}
						if(chainCorrupt){
							System.err.println("=============> Cache is corrupt "+key+"<============");
							sendMail = "Cache is corrupt "+key;
							// attempt to rebuild the cache
							try{
								Enumeration enumer = accessOrderHash.elements(); // the objects are cached under their key
								if(enumer.hasMoreElements()){
									Object o = enumer.nextElement();
									AccessOrderHashEntry anEntry = null;
									// Entries stored through an extended key are reachable only
									// via getWithExtendedKey, so the element is resolved through
									// that lookup before walking the chain.
									if(!(o instanceof AccessOrderHashEntry)){ // this is the case if an object is cached using an extendedKey
										anEntry = (AccessOrderHashEntry)cache.getWithExtendedKey(o);
									}else{
										anEntry = (AccessOrderHashEntry)o;
									}
									if(anEntry != null){
										// Walks next links from an arbitrary entry to the end of
										// the chain and makes that entry the new tail.
										while(anEntry.getNextEntry() != null){
											anEntry = anEntry.getNextEntry();
										}
										// the last entry in the chain
										accessOrderHash.setLastEntry(anEntry);
									}else{
										// the cache is empty
										accessOrderHash.setLastEntry(null);
									}
								}else{
									// the cache is empty
									accessOrderHash.setLastEntry(null);
								}
							}catch(Exception e){
								e.printStackTrace(System.err);
							}
						}
					}
				}	
				
				// Iteration runs outside the synchronizer, so puts or gets from other threads may
				// reorder the chain while it is walked.
				Enumeration entries = accessOrderHash.entriesReversed();
				long currentTime = System.currentTimeMillis();
				
				int count = 0;
				// Remove expired elements, oldest first
				ArrayList al = new ArrayList();
				while(entries.hasMoreElements()){
					AccessOrderHashEntry entry = (AccessOrderHashEntry)entries.nextElement();
					// Entries come least recently accessed first, so the first unexpired one ends
					// the scan. Example: with a life time of 600000 ms, an entry stamped 700000 ms
					// before now is removed, one stamped 500000 ms before stops the loop.
					if((currentTime-entry.getTimeStamp())>cacheEntryLifeTime){
						if(doLog)logGC("cacheTimer, removing(0): "+entry.getKey()+", "+currentTime+"-"+entry.getTimeStamp()+">"+cacheEntryLifeTime+" ("+(currentTime-entry.getTimeStamp())+") > "+cacheEntryLifeTime,cacheKey);
						try{
							// The callback can veto removal by returning false; exceptions from it
							// are swallowed and keep the entry.
							if(cache.cacheRemoveCallback.removeFromCacheCallback(entry.getKey(), entry.getStoredObject(), true, false)){
								al.add(entry.getKey());	
								count++;
							}
						}catch(Exception e){
						}
					}else{
						break;
					}
				}
				// Removal is collected first and done in one locked pass so the callback never
				// runs under the synchronizer.
				synchronized(cache.synchronizer) {
					int size = al.size();
					for(int i =0;i<size;i++){
						if(doLog)logGC("cacheTimer, removing: "+al.get(i),cacheKey);
						accessOrderHash.remove(al.get(i));
					}
					long actTime = System.currentTimeMillis();
					// A cache that stayed empty for longer than one entry life time since its last
					// getInstance lookup or timing reset removes itself and stops its timer.
					// Example: life time 600000 ms, last reset 610000 ms ago, size 0, so the cache
					// is invalidated.
					if((actTime-startTime)>cacheEntryLifeTime && accessOrderHash.size() == 0){
						cache.invalidateCache();
					}
				}
				if(simulateError){
					sendMail = "Error simulation";
					simulateError = false;
				}
			}
			GenericCache.logGC("end timertask: ", cacheKey);
			
			return;
		}
		
		private void printCacheContent(String msg, Object cacheKey, Hashtable hash){
			if(cacheKey.equals("SystemSessionContainerAccessor.sessionIdCache")){
				System.err.println(msg);
				System.err.println("Count: "+hash.size());
				Enumeration enumer = hash.keys();
				while(enumer.hasMoreElements()){
					System.err.println(enumer.nextElement());
				}
			}
			return;
		}
		
		public void setCacheEntryLifeTime(long cacheEntryLifeTime){
			this.cacheEntryLifeTime=cacheEntryLifeTime;
			return;
		}
		
	}
}
