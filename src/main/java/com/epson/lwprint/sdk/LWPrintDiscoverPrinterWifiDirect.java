/*
 * Wi-Fi Direct peer discovery for LWPrintDiscoverPrinter: scans for peers with WifiP2pManager and
 * reports each peer that appears or leaves to addPeersDevice and removePeersDevice. The host is the
 * group owner's address once this device is in a group with the peer, else empty.
 */
package com.epson.lwprint.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.HashMap;
import java.util.Map;

public class LWPrintDiscoverPrinterWifiDirect {
    private final Context context;
    private final LWPrintDiscoverPrinter discoverPrinter;
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    /**
     * Holds the last reported peers by device address; each new peer list is compared with it to
     * find arrivals and departures.
     */
    private final Map<String, WifiP2pDevice> peers = new HashMap<>();
    /**
     * Passed as the host with every add and remove; it stays empty until connection info reports a
     * formed group with a group owner address.
     */
    private String groupOwnerHost = "";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                // The broadcast only says that the list changed, so the current list is requested
                // and arrives through the listener.
                manager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList list) {
                        updatePeers(list);
                    }
                });
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                // Only later add and remove reports carry the new host; peers already reported
                // keep the host they were sent with.
                manager.requestConnectionInfo(channel, info -> groupOwnerHost =
                        info != null && info.groupFormed && info.groupOwnerAddress != null
                                ? info.groupOwnerAddress.getHostAddress() : "");
            }
        }
    };

    public LWPrintDiscoverPrinterWifiDirect(Context context, LWPrintDiscoverPrinter discoverPrinter) {
        this.context = context;
        this.discoverPrinter = discoverPrinter;
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Channel callbacks, including the peer and connection listeners, run on the main looper.
        channel = manager.initialize(context, context.getMainLooper(), null);
    }

    public void startDiscover() {
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // The receiver is registered before discovery starts, so the first peer-change broadcast
        // is not missed.
        context.registerReceiver(receiver, filter);
        manager.discoverPeers(channel, null);
    }

    public void stopDiscover() {
        manager.stopPeerDiscovery(channel, null);
        try {
            // This throws IllegalArgumentException when the receiver is not registered, as when
            // stopDiscover runs without startDiscover or runs twice; that case is only logged.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LWPrintLogger.w("LWPrintDiscoverPrinterWifiDirect", "stopDiscover", e);
        }
    }

    private synchronized void updatePeers(WifiP2pDeviceList list) {
        Map<String, WifiP2pDevice> now = new HashMap<>();
        for (WifiP2pDevice d : list.getDeviceList()) {
            now.put(d.deviceAddress, d);
        }
        // Departures are reported before arrivals: with peers {A, B} and a new list {B, C}, A is
        // removed, C is added, and peers becomes {B, C}. A peer in both lists is not reported
        // again, even if its name or status changed.
        for (WifiP2pDevice d : peers.values()) {
            if (!now.containsKey(d.deviceAddress)) {
                discoverPrinter.removePeersDevice(d.deviceName, groupOwnerHost, d.deviceAddress, d.primaryDeviceType, d.status);
            }
        }
        for (WifiP2pDevice d : now.values()) {
            if (!peers.containsKey(d.deviceAddress)) {
                discoverPrinter.addPeersDevice(d.deviceName, groupOwnerHost, d.deviceAddress, d.primaryDeviceType, d.status);
            }
        }
        peers.clear();
        peers.putAll(now);
    }
}
