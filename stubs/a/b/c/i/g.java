// Stand-in for the support library's LruCache, written for this project.
package a.b.c.i;

import android.util.LruCache;

public class g<K, V> extends LruCache<K, V> {

    public g(int maxSize) {
        super(maxSize);
    }
}
