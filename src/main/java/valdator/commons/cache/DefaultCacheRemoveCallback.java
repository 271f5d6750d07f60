/*
 * Answers true whatever the key, object or reason, so no removal is ever vetoed.
 */
package valdator.commons.cache;

/**
 * Allows every removal.
 */
public class DefaultCacheRemoveCallback implements CacheRemoveCallback {
	
	public boolean removeFromCacheCallback(Object key, Object object, boolean lifeTimeExpired, boolean maxItemsExceeded){
		return true;
	}
	
}
