package valdator.commons.cache;

/**
 * Told before an entry leaves the cache; answering false keeps an entry whose life time is over.
 */
public interface CacheRemoveCallback {
	
	/**
	 * lifeTimeExpired and maxItemsExceeded tell which limit caused the removal.
	 */
	public boolean removeFromCacheCallback(Object key, Object object, boolean lifeTimeExpired, boolean maxItemsExceeded) throws Exception;
	
}
