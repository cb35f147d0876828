/*
 * A Drawable LRU cache keyed by any object. With LruCache's default size of 1 per entry, it holds
 * at most 10 drawables.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

public final class zak extends LruCache<Object, Drawable> {

    public zak() {
        super(10);
    }
}
