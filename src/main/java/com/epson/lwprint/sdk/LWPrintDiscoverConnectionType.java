/*
 * Names the connection kinds a printer discovery can be limited to.
 */
package com.epson.lwprint.sdk;

public enum LWPrintDiscoverConnectionType {
    ConnectionTypeAll,
    ConnectionTypeNetwork,
    ConnectionTypeBluetooth
}
