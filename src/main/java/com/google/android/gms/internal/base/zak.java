package com.google.android.gms.internal.base;

import a.b.c.i.g;

import android.graphics.drawable.Drawable;

public final class zak extends g<Object, Drawable> {

    public zak() {
        super(10);
    }
}
