/*
 * Walks the cache's linked entry list forward, starting at the list head mCache.mList and stopping
 * when the next link leads back to that head; callers check hasNext before each next.
 */
package apps.browser;

public class CacheEntryIterator {

        private Cache mCache;
        private CacheEntry mCurrentEntry;

        public boolean hasNext() {
                boolean result = false;
                if (mCurrentEntry.mNext != mCache.mList) {
                        result = true;
                }
                return result;
        }

        public CacheEntry next() {
                mCurrentEntry = mCurrentEntry.mNext;
                return mCurrentEntry;
        }

        public CacheEntryIterator(Cache cache) {
                mCache = cache;
                mCurrentEntry = mCache.mList;
        }

}
