package com.epson.lwprint.sdk.nsd.service;

/** Told of DNS-SD services of one type appearing, resolving and going away. */
public interface ServiceListener {
    void serviceAdded(ServiceEvent event);

    void serviceRemoved(ServiceEvent event);

    void serviceResolved(ServiceEvent event);
}
