/*
 * DNS-SD (Bonjour) browsing on one network interface, done by jmDNS.
 */
package com.epson.lwprint.sdk.nsd;

import com.epson.lwprint.sdk.nsd.service.ServiceEvent;
import com.epson.lwprint.sdk.nsd.service.ServiceListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;

public class NsdManager {
    /**
     * One jmDNS instance, bound to the address given at construction; every listener and request
     * in this class goes through it.
     */
    private final JmDNS jmdns;
    /**
     * Maps each app listener to the one jmDNS adapter made for it, so that remove can hand jmDNS
     * the same object that add registered.
     */
    private final Map<ServiceListener, javax.jmdns.ServiceListener> adapters = new HashMap<>();

    public NsdManager(InetAddress address) throws IOException {
        // JmDNS.create binds to the given interface address; its IOException passes out of the
        // constructor.
        jmdns = JmDNS.create(address);
    }

    public synchronized void addServiceListener(String type, final ServiceListener listener) {
        // A listener added for several types reuses its one adapter. Remove leaves the entry in
        // the map, so a later add reuses it too.
        javax.jmdns.ServiceListener adapter = adapters.get(listener);
        if (adapter == null) {
            adapter = new javax.jmdns.ServiceListener() {
                public void serviceAdded(javax.jmdns.ServiceEvent event) {
                    // Each jmDNS event is wrapped in a new ServiceEvent before it reaches the
                    // app's listener.
                    listener.serviceAdded(new ServiceEvent(event));
                }

                public void serviceRemoved(javax.jmdns.ServiceEvent event) {
                    listener.serviceRemoved(new ServiceEvent(event));
                }

                public void serviceResolved(javax.jmdns.ServiceEvent event) {
                    listener.serviceResolved(new ServiceEvent(event));
                }
            };
            adapters.put(listener, adapter);
        }
        jmdns.addServiceListener(type, adapter);
    }

    public synchronized void removeServiceListener(String type, ServiceListener listener) {
        javax.jmdns.ServiceListener adapter = adapters.get(listener);
        // A listener that was never added has no adapter, so removing it does nothing.
        if (adapter != null) {
            jmdns.removeServiceListener(type, adapter);
        }
    }

    /** Asks for the service's address and TXT record; the answer comes as serviceResolved. */
    public void requestServiceInfo(String type, String name, long timeout) {
        jmdns.requestServiceInfo(type, name, timeout);
    }

    public void unregisterAllServices() {
        jmdns.unregisterAllServices();
    }

    public void close() {
        try {
            jmdns.close();
        } catch (IOException e) {
            com.epson.lwprint.sdk.LWPrintLogger.w("NsdManager", "close", e);
        }
    }
}
