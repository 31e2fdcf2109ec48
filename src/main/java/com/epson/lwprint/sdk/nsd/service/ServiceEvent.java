/*
 * Wraps a jmDNS service event for the app's ServiceListener. Name, type and info are read from the
 * wrapped event on each call, not copied.
 */
package com.epson.lwprint.sdk.nsd.service;

import javax.jmdns.ServiceInfo;

/** A service event from jmDNS, as ServiceListener receives it. */
public class ServiceEvent {
    private final javax.jmdns.ServiceEvent event;

    public ServiceEvent(javax.jmdns.ServiceEvent event) {
        this.event = event;
    }

    public String getName() {
        return event.getName();
    }

    public String getType() {
        return event.getType();
    }

    public ServiceInfo getInfo() {
        return event.getInfo();
    }
}
