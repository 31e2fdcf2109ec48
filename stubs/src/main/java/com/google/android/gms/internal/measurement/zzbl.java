/*
 * Stand-in for an internal enum of the Firebase Analytics client, named by
 * com.epson.lwprint.sdk.android.androidcore.CollectionHelper, which only reads its name().
 * Nothing in the app hands it a value.
 */
package com.google.android.gms.internal.measurement;

public enum zzbl {
}
