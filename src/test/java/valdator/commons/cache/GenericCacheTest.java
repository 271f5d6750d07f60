/*
 * Exercises GenericCache through its static registry, where getInstance returns the same cache for
 * a name. In the tests, the four-argument form takes an item limit and two time settings. A
 * RecordingCallback is attached to see which entries leave and for which reason. Because the
 * registry outlives each test, every test uses its own cache names. The timer test sleeps so that
 * expiry can run, and the last test invalidates every cache.
 */
package valdator.commons.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class GenericCacheTest {
	
	/**
	 * Records each call and answers with the given value.
	 */
	private static class RecordingCallback implements CacheRemoveCallback {
		private boolean answer;
		private ArrayList calls = new ArrayList();
		private RecordingCallback(boolean answer){
			this.answer = answer;
		}
		public boolean removeFromCacheCallback(Object key, Object object, boolean lifeTimeExpired, boolean maxItemsExceeded){
			// Each call is recorded as key=object,lifeTimeExpired,maxItemsExceeded; for example,
			// an entry pushed out by the item limit shows as b=2,false,true.
			calls.add(key+"="+object+","+lifeTimeExpired+","+maxItemsExceeded);
			return answer;
		}
	}
	
	@Test
	public void putGetContainsRemoveAndCount(){
		GenericCache cache = GenericCache.getInstance("basic");
		assertSame(cache, GenericCache.getInstance("basic"));
		assertNotSame(cache, GenericCache.getInstance("other"));
		cache.put("a", "1");
		cache.put("b", "2");
		assertEquals("1", cache.get("a"));
		assertTrue(cache.contains("b"));
		cache.remove("b");
		assertFalse(cache.contains("b"));
		assertNull(cache.get("b"));
		// Only a is left after b is removed, so the count is 1.
		assertEquals(1, cache.count());
	}
	
	@Test
	public void leastRecentlyUsedEntryGoesPastMaxItems(){
		GenericCache cache = GenericCache.getInstance("max", 2, 60000, 60000);
		RecordingCallback callback = new RecordingCallback(true);
		cache.setCacheRemoveCallback(callback);
		cache.put("a", "1");
		cache.put("b", "2");
		// Reading a makes it the most recently used entry, which leaves b as the least recently
		// used one.
		cache.get("a");
		cache.put("c", "3");
		cache.put("d", "4");
		assertNull(cache.get("b"));
		assertEquals("1", cache.get("a"));
		// Only one removal is recorded across the puts of c and d. It is b, flagged as past the
		// item limit and not expired, and a survives both puts.
		assertEquals("[b=2,false,true]", callback.calls.toString());
	}
	
	@Test
	public void timerDropsExpiredEntriesUnlessVetoedOrSuspended() throws Exception{
		// The three caches share the same settings and differ only in their callback's answer or
		// in being suspended.
		GenericCache expiring = GenericCache.getInstance("expiring", 10, 50, 300);
		GenericCache vetoed = GenericCache.getInstance("vetoed", 10, 50, 300);
		GenericCache suspended = GenericCache.getInstance("suspended", 10, 50, 300);
		RecordingCallback callback = new RecordingCallback(true);
		expiring.setCacheRemoveCallback(callback);
		vetoed.setCacheRemoveCallback(new RecordingCallback(false));
		suspended.suspendCache();
		expiring.put("x", "1");
		vetoed.put("x", "1");
		suspended.put("x", "1");
		Thread.sleep(1200);
		assertFalse(expiring.contains("x"));
		// The check uses contains, so further recorded calls do not fail it.
		assertTrue(callback.calls.contains("x=1,true,false"));
		assertTrue(vetoed.contains("x"));
		assertTrue(suspended.contains("x"));
		// the emptied cache has invalidated itself, the others are still registered
		String statistic = GenericCache.getCacheStatistic(false);
		// Statistic lines read name: count, so a cache that is no longer registered has no line at
		// all.
		assertFalse(statistic.contains("expiring:"));
		assertTrue(statistic.contains("vetoed: 1"));
		assertTrue(statistic.contains("suspended: 1"));
	}
	
	@Test
	public void extendedKeyStatisticAndInvalidateAll(){
		GenericCache cache = GenericCache.getInstance("extended");
		// The putWithExtendedKey call counts as 2 in this cache's statistic, and
		// getWithExtendedKey finds the object by the first key alone.
		cache.putWithExtendedKey("class", "extendedKey", "object");
		assertEquals("object", cache.getWithExtendedKey("class"));
		String statistic = GenericCache.getCacheStatistic(true);
		// The first line reads TotalAmount: a, b, bytes: c. The text after the prefix is split on
		// a comma with an optional bytes label, so 1, 2, bytes: 120 gives the parts 1, 2 and 120.
		String[] totals = statistic.substring("TotalAmount: ".length(), statistic.indexOf("\n")).split(", (bytes: )?");
		// The checks use at least rather than equality because other tests' caches may still be
		// registered with entries.
		assertTrue(Long.parseLong(totals[0]) >= 1);
		assertTrue(Long.parseLong(totals[1]) >= 2);
		assertTrue(Long.parseLong(totals[2]) > 0);
		assertTrue(statistic.contains("extended: 2, bytes: "));
		GenericCache.invalidateAllCaches();
		assertTrue(GenericCache.getCacheStatistic(false).startsWith("TotalAmount: 0, 0, bytes: 0"));
	}
}
