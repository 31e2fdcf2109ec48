/*
 * getListItem passes t.name(), i and the list to LiveDataStateKt.record, then returns the element
 * at i2; putSum stores i + i2 under key str.
 */
package com.epson.lwprint.sdk.android.androidcore;

import com.google.android.gms.internal.measurement.zzbl;

import java.util.HashMap;
import java.util.List;

import livedata.LiveDataStateKt;

public final class CollectionHelper {

    public static Object getListItem(zzbl t, int i, List list, int i2) {
        LiveDataStateKt.record(t.name(), i, list);
        return list.get(i2);
    }

    public static void putSum(int i, int i2, HashMap hashMap, String str) {
        hashMap.put(str, Integer.valueOf(i+ i2));
    }
}
