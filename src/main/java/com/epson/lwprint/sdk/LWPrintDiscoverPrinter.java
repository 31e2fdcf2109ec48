/*
 * Finds label printers over three transports at once and reports each one to a single callback as
 * a map of string fields keyed by the PRINTER_INFO_* names. startDiscover acquires a Wi-Fi
 * multicast lock and runs a background task that opens an NsdManager and registers serviceListener
 * for each type in types. That task then starts Wi-Fi Direct discovery, which feeds addPeersDevice
 * and removePeersDevice. If Bluetooth is selected, bonded devices are reported first and a scan
 * follows through the broadcast receiver. A Timer restarts the Bonjour search every 8 seconds
 * while mNotifyCount is zero, and stopDiscover waits up to 10 seconds for a restart in progress
 * before tearing everything down.
 */
package com.epson.lwprint.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.epson.lwprint.sdk.nsd.NsdManager;
import com.epson.lwprint.sdk.nsd.service.ServiceEvent;
import com.epson.lwprint.sdk.nsd.service.ServiceListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Search the printers around.
 * Supporting the wireless LAN and Bluetooth and Wi-Fi Direct.
 * Search using Bonjour under wireless LAN.
 */
public class LWPrintDiscoverPrinter {
    /** Copies the host element from the information of each device. */
    public static final String PRINTER_INFO_HOST = "host";
    /** Copies the domain element from the information of each device. */
    public static final String PRINTER_INFO_DOMAIN = "domain";
    /** Copies the port element from the information of each device. */
    public static final String PRINTER_INFO_PORT = "port";
    /** Copies the product element from the information of each device. */
    public static final String PRINTER_INFO_PRODUCT = "product";
    /** Copies the name element from the information of each device. */
    public static final String PRINTER_INFO_NAME = "name";
    /** Copies the usbmdl element from the information of each device. */
    public static final String PRINTER_INFO_USBMDL = "usbmdl";
    /** Copies the type element from the information of each device. */
    public static final String PRINTER_INFO_TYPE = "type";
    /** Copies the serial number from the information of each device. */
    public static final String PRINTER_INFO_SERIAL_NUMBER = "Serial Number";
    /** Copies the device class from the information of each device. */
    public static final String PRINTER_INFO_DEVICE_CLASS = "Device Class";
    /** Copies the device status from the information of each device. */
    public static final String PRINTER_INFO_DEVICE_STATUS = "Device Status";

    /** The bluetooth class of the device. */
    public static final int BLUETOOTHCLASS_DEVICE_PRINTER = 0x0680;
    /** The major device class of the device. */
    public static final int BLUETOOTHCLASS_DEVICE_MAJOR_IMAGING = 0x0600;

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Set by startDiscover and used afterwards by the background tasks, the receiver registration
     * and stopDiscover, so startDiscover must run before any of them.
     */
    private Context _context = null;
    /**
     * Every notification path checks this for null before calling it. stopDiscover clears it
     * first, so events that arrive during teardown are dropped.
     */
    private LWPrintDiscoverPrinterCallback listener = null;

    /**
     * Model filter. isSearchModel matches Bonjour products exactly, isSearchModelForBluetooth
     * looks for an entry inside the device name, and isSearchModelForWifiDirect looks for the
     * reported model inside an entry.
     */
    private String[] _models;

    /**
     * Result of createAdapter, read by DiscoverBluetoothTask to choose its log message and whether
     * to scan.
     */
    private boolean isBluetoothSupported;
    /**
     * Default Bluetooth adapter; createAdapter fills it in and stopDiscover cancels any running
     * scan and clears it.
     */
    private BluetoothAdapter btAdapter;
    /**
     * Bonjour client created lazily by DiscoverBonjourTask and closed and cleared by
     * closeNsdManager, so each restart builds a new one.
     */
    private NsdManager dns;
    /**
     * Bonjour service types to browse; one serviceListener registration is made per entry. While
     * it is null, no Bonjour listener is registered at all.
     */
    private String[] types;
    /**
     * Transports to search, tested with contains for ConnectionTypeAll, ConnectionTypeNetwork or
     * ConnectionTypeBluetooth.
     */
    private EnumSet<LWPrintDiscoverConnectionType> _connectionType;
    /**
     * Serializes every onFindPrinter and onRemovePrinter call, because they come from Bonjour,
     * Bluetooth broadcast and Wi-Fi Direct threads and must not overlap.
     */
    private Object lockObject = new Object();

    /**
     * Static, so the multicast lock is shared by every instance in the process;
     * enableMulticastOnWifi creates it only while it is null.
     */
    private static WifiManager.MulticastLock lock;
    /**
     * Set only when enableMulticastOnWifi creates the lock; DiscoverBonjourTask reads the local IP
     * address from it.
     */
    private WifiManager wifi;
    /**
     * Created by DiscoverWifiDirectTask and used under synchronized(this) in getDeviceInformation
     * to query Wi-Fi Direct peers.
     */
    private LWPrint lwprint;

    /**
     * Set the name of the printer you want to search to null, and search all the printers.
     * Set both Bluetooth and wireless LAN as the connection type.
     */
    public LWPrintDiscoverPrinter(){
        // Defaults to the models that answer over Bonjour. Connection type All enables every
        // transport.
        LWPrintProductInformation product = new LWPrintProductInformation();
        this._models = product.getBonjourSupportModels();
        this._connectionType = EnumSet.of(LWPrintDiscoverConnectionType.ConnectionTypeAll);
    }

    /**
     * Set the name of the printer you want to search to types, and search the printer you set.
     * Set both Bluetooth and wireless LAN as the connection type.
     * @param types The printer name of String ArrayList.
     */
    public LWPrintDiscoverPrinter(List<String> types) {
        // Runs the no-argument constructor first for the default models and connection type, then
        // overrides only types.
        this();
        // A null or empty list leaves types null, which means no Bonjour listener is registered.
        if (types != null && types.size() > 0) {
            this.types = types.toArray(new String[types.size()]);
        }
    }

    /**
     * Set the connectionType and printer name you want to search the args passed and search the printer.
     * @param types The printer name of String ArrayList.
     * @param models printer model name of String ArrayList.
     * @param connectionType The type of search.
     * Can be selected in the network and Bluetooth and both.
     */
    public LWPrintDiscoverPrinter(List<String> types, List<String> models, EnumSet<LWPrintDiscoverConnectionType> connectionType){
        // Does not chain to the no-argument constructor, so every field it needs is set here
        // explicitly.
        if (types != null && types.size() > 0) {
            this.types = types.toArray(new String[types.size()]);
        }
        // An empty or null model list falls back to the Bonjour-supported models instead of
        // leaving _models null.
        if (models != null && models.size() > 0) {
            this._models = models.toArray(new String[models.size()]);
        } else {
            LWPrintProductInformation product = new LWPrintProductInformation();
            this._models = product.getBonjourSupportModels();
        }
        // Stored as given; startDiscover and startDiscoverWifi call contains on it, so it must not
        // be null.
        this._connectionType = connectionType;
    }

    /**
     * Set a callback to be notified from the search results.
     * @param listener Callback.
     */
    public LWPrintDiscoverPrinterCallback getCallback() {
        return listener;
    }

    public void setCallback(LWPrintDiscoverPrinterCallback listener){
        this.listener = listener;
    }

    /**
     * Start searching for printers.
     * @param context The context.
     */
    public void startDiscover(Context context){
        LWPrintLogger.d(TAG, "startDiscover: starting...");
        // The two flags are reset so that a stop from an earlier search does not block the Timer
        // restarts or the Bonjour task of this one.
        _context = context;
        mRestarting = false;
        mStopDiscover = false;

        // The legacy path acquires the multicast lock in every case. Only when the network type is
        // selected does it also start Bonjour, then Wi-Fi Direct, and arm the restart Timer.
        startDiscoverWifi(true);

        // Bluetooth setup runs only for All or Bluetooth; the adapter is looked up here on the
        // caller's thread, and the task later reads isBluetoothSupported.
        if (_connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeAll)
                || _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeBluetooth))
        {
            isBluetoothSupported = createAdapter();
            new DiscoverBluetoothTask().execute();
        }

        LWPrintLogger.d(TAG, "startDiscover: started");
    }

    /**
     * Stop searching for printer.
     */
    public void stopDiscover(){
        LWPrintLogger.d(TAG, "stopDiscover is called" + " - restarting=" + mRestarting);
        // Setting this first makes the Timer task, restartDiscoverWifi and DiscoverBonjourTask
        // bail out rather than start a new Bonjour session.
        mStopDiscover = true;

        // The Timer is cancelled before waiting, so no new restart can begin after the wait below
        // ends.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Await complete restart discover.
        long started = System.currentTimeMillis();
        // Polls every 100 ms while a Timer-driven restart has mRestarting set, giving up after
        // RESTART_TIMEOUT (10 000 ms, so at most about 100 polls). This keeps teardown from racing
        // a half-built NsdManager.
        while (mRestarting && System.currentTimeMillis() - started <= RESTART_TIMEOUT) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        LWPrintLogger.d(TAG, "stopDiscover: stopping...");
        // Clearing the callback before teardown means every notification path sees null and
        // reports nothing more.
        listener = null;

        // Wi-Fi Direct is stopped and dropped, so the next search creates a new manager.
        if (this.mWifiDirectManager != null) {
            this.mWifiDirectManager.stopDiscover();
            this.mWifiDirectManager = null;
        }

        // Exceptions are swallowed in both blocks, so stopping a search that never registered the
        // receiver, or never had a context, still continues to the Bonjour teardown.
        try {
            if (btAdapter != null) {
                if (btAdapter.isDiscovering()) {
                    btAdapter.cancelDiscovery();
                }
                btAdapter = null;
            }
        } catch (Exception e) {
        } finally {
            try {
                _context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }

        // closeNsdManager runs in a background task, so stopDiscover returns without waiting for
        // the multicast lock release and the NsdManager close; onPostExecute only logs completion.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            public Object doInBackground(Object... args) {
                closeNsdManager();
                return null;
            }

            @Override
            public void onPostExecute(Object obj) {
                LWPrintLogger.d("LWPrintDiscoverPrinter", "stopDiscover: NsdManager closed");
            }
        };
        task.execute();

        LWPrintLogger.d(TAG, "stopDiscover: stopped");
    }

    /**
     * Between the name of the printer you set to find the Bonjour and event of the search result.
     */
    private ServiceListener serviceListener = new ServiceListener() {
        // Announcements carry only a name and type, so this asks dns to resolve the service with
        // the argument 1L. Nothing is reported to the listener at this point.
        @Override
        public void serviceAdded(ServiceEvent event) {
            LWPrintLogger.d("LWPrintDiscoverPrinter", "Service Added: name:" + event.getName() + " type:" + event.getType());
            // dns can already be null here when closeNsdManager ran on another thread between the
            // event and this call.
            if (dns != null) {
                dns.requestServiceInfo(event.getType(), event.getName(), 1L);
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
            String host = null;
            // The first address is taken as the host; with no addresses the host entry is put as
            // null.
            InetAddress[] addresses = event.getInfo().getInetAddresses();

            if (addresses != null && addresses.length > 0) {
                host = addresses[0].getHostAddress();
            }

            String product = "";
            String usb_MDL = "";
            // A TXT record that fails to parse leaves product and usb_MDL as empty strings rather
            // than aborting the notification.
            try {
                product = parseServiceInfo(event.getInfo().getTextBytes(), "product");
                usb_MDL = parseServiceInfo(event.getInfo().getTextBytes(), "usb_MDL");
            } catch (Exception e) {
            }
            LWPrintLogger.d("LWPrintDiscoverPrinter", "Service Removed: name:" + event.getInfo().getName() + " host:" + host + " port:" + event.getInfo().getPort() + " type:" + event.getInfo().getType() + " domain:" + event.getInfo().getDomain() + " product:" + product + " usb_MDL:" + usb_MDL);
            // Unlike serviceResolved, removal has no isSearchModel filter, so the listener can be
            // told of removals for models it was never told were found.
            if (listener != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put(PRINTER_INFO_NAME, event.getInfo().getName());
                data.put(PRINTER_INFO_PRODUCT, product);
                data.put(PRINTER_INFO_USBMDL, usb_MDL);
                data.put(PRINTER_INFO_HOST, host);
                data.put(PRINTER_INFO_PORT, String.valueOf(event.getInfo().getPort()));
                data.put(PRINTER_INFO_TYPE, event.getInfo().getType());
                data.put(PRINTER_INFO_DOMAIN, event.getInfo().getDomain());
                data.put(PRINTER_INFO_SERIAL_NUMBER, "");
                data.put(PRINTER_INFO_DEVICE_CLASS, "");
                data.put(PRINTER_INFO_DEVICE_STATUS, "");
                // Adds one extra entry keyed by the event's service name with a null value, on top
                // of the fixed PRINTER_INFO_* keys.
                data.put(event.getName(), null);

                // Held for the callback so it cannot run at the same time as a Bluetooth or Wi-Fi
                // Direct notification.
                synchronized (lockObject) {
                    listener.onRemovePrinter(LWPrintDiscoverPrinter.this, data);
                }
            }
        }

        /**
         * Calls when the printer information was resolve.
         * @param event The search result event.
         */
        @Override
        public void serviceResolved(ServiceEvent event) {
            String host = null;
            InetAddress[] addresses = event.getInfo().getInetAddresses();

            if (addresses != null && addresses.length > 0) {
                host = addresses[0].getHostAddress();
            }

            String product = "";
            String usb_MDL = "";
            try {
                product = parseServiceInfo(event.getInfo().getTextBytes(), "product");
                usb_MDL = parseServiceInfo(event.getInfo().getTextBytes(), "usb_MDL");
            } catch (Exception e) {
            }
            LWPrintLogger.d("LWPrintDiscoverPrinter", "Service Resolved: name:" + event.getInfo().getName() + " host:" + host + " port:" + event.getInfo().getPort() + " type:" + event.getInfo().getType() + " domain:" + event.getInfo().getDomain() + " product:" + product + " usb_MDL:" + usb_MDL);
            // Reports only resolved services whose TXT product passes isSearchModel. Serial
            // number, device class and status are empty because Bonjour supplies none of them.
            if (listener != null && isSearchModel(product)) {
                HashMap<String, String> data = new HashMap<>();
                data.put(PRINTER_INFO_NAME, event.getInfo().getName());
                data.put(PRINTER_INFO_PRODUCT, product);
                data.put(PRINTER_INFO_USBMDL, usb_MDL);
                data.put(PRINTER_INFO_HOST, host);
                data.put(PRINTER_INFO_PORT, String.valueOf(event.getInfo().getPort()));
                data.put(PRINTER_INFO_TYPE, event.getInfo().getType());
                data.put(PRINTER_INFO_DOMAIN, event.getInfo().getDomain());
                data.put(PRINTER_INFO_SERIAL_NUMBER, "");
                data.put(PRINTER_INFO_DEVICE_CLASS, "");
                data.put(PRINTER_INFO_DEVICE_STATUS, "");

                synchronized (lockObject) {
                    listener.onFindPrinter(LWPrintDiscoverPrinter.this, data);
                }
            }
        }
    };

    /**
     * Extracts the specified field from the byte array of the txtRecord.
     * @param txtRecord The information of the printer.
     * @param key The key of the data you want to get. ex:product,usb_MDL
     * @return The data of the key you specified.
     */
    private String parseServiceInfo(byte[] txtRecord, String key) {
        // TXT records are a sequence of entries, each a length byte followed by that many bytes of
        // text. The byte offsets are used as char offsets into this decoded string, so they only
        // line up when every byte decodes to one char.
        String serviceInfo = new String(txtRecord);
        int len;
        int i;
        HashMap<String, String> data = new HashMap<>();

        // Trace for one entry: length byte 9 then "product=X". With len 0, i is 9 and work is
        // substring(1, 10), "product=X". The key is "product", the value is "X", and len becomes
        // 10, which ends the loop.
        for (len = 0; len < txtRecord.length; ) {
            // Masking with 0xFF reads the length byte as unsigned, so lengths 128 to 255 do not
            // become negative.
            i = (int)txtRecord[len] & 0x00FF;
            // A length byte that runs past the end of the string makes substring throw; both
            // callers catch that and keep empty fields.
            String work = serviceInfo.substring(len + 1, len + i + 1);

            // Entries with no '=' are skipped, and for a duplicate key the later entry wins. Only
            // the first '=' splits, so a value may itself contain '='.
            if (work.indexOf("=") != -1) {
                String k = work.substring(0, work.indexOf("="));
                String v = work.substring(work.indexOf("=") + 1);

                data.put(k, v);
            }
            len += (i + 1);
        }
        // A key that is missing from the record yields an empty string, never null.
        String retval = "";

        if (data.containsKey(key)) {
            retval = data.get(key);
        }

        return retval;
    }

    /** How long do you want to restart the timer discover. */
    private static final int TIMER_PERIOD = 8 * 1000;
    /** The start time of timer discover. */
    private static final int TIMER_DELAY = 8 * 1000;
    /** End waiting time when you restart a search. */
    private static final int RESTART_TIMEOUT = 10 * 1000;
    /** Number of retry Count. */
    private static final int RETRY_COUNT = 3;

    /**
     * Drives the periodic Bonjour restart; replaced on every legacy start and cancelled by
     * stopDiscover.
     */
    private Timer timer;
    /**
     * Created once in DiscoverWifiDirectTask with this instance as its owner; stopDiscover stops
     * and clears it.
     */
    private LWPrintDiscoverPrinterWifiDirect mWifiDirectManager;
    /**
     * MAC addresses of Wi-Fi Direct peers already reported as found. It blocks duplicate found
     * reports and limits removal reports to known peers. It is recreated on each Wi-Fi Direct
     * start.
     */
    private List<String> mListCache;
    /**
     * Reset to zero on each Wi-Fi start; the Timer restarts Bonjour only while it is still zero.
     */
    private int mNotifyCount;
    /**
     * Volatile because the Timer thread and the Bonjour task write it, while stopDiscover polls it
     * on the caller's thread. It is true from when a restart is scheduled until the Bonjour task
     * finishes or bails out.
     */
    private volatile boolean mRestarting;
    /**
     * Volatile for the same reason; the Timer thread and background tasks read it to abandon work
     * once stopDiscover has run.
     */
    private volatile boolean mStopDiscover;

    /**
     * isLegacy true is the first start from startDiscover and also arms the Timer and Wi-Fi
     * Direct. false is a Timer restart that only rebuilds the Bonjour session.
     */
    private void startDiscoverWifi(boolean isLegacy) {
        int retryCount = 0;

        // Makes up to RETRY_COUNT (3) attempts to obtain both WifiManager and the lock. With a
        // null context all three fail at once and the search carries on without the lock.
        while (retryCount < RETRY_COUNT) {
            enableMulticastOnWifi(_context);

            if (wifi != null && lock != null) {
                LWPrintLogger.d(TAG, "startDiscoverWifi: MulticastLock acquire success");
                break;
            }

            retryCount += 1;
        }

        // The multicast lock above is taken whatever the connection type; only the searches below
        // depend on Network or All.
        boolean isSupportWifi =
                _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeAll)
                        || _connectionType.contains(LWPrintDiscoverConnectionType.ConnectionTypeNetwork);

        if (isSupportWifi) {
            mNotifyCount = 0;

            // DiscoverWifiTask is a DiscoverBonjourTask that also starts Wi-Fi Direct in
            // onPostExecute, so Bonjour setup always comes first.
            if (isLegacy) {
                LWPrintLogger.d(TAG, "startDiscoverWifi: start discover Wi-Fi and Wi-Fi Direct");
                DiscoverWifiTask task = new DiscoverWifiTask();
                task.execute();

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // Any earlier Timer is cancelled first, so repeated starts never leave two Timers
                // restarting the same search.
                timer = new Timer();

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread. mRestarting is set before the restart begins,
                        // so a stopDiscover arriving meanwhile waits for it.
                        if (!mStopDiscover && mNotifyCount == 0) {
                            mRestarting = true;
                            restartDiscoverWifi();
                        }
                    }
                };
                // First run 8 000 ms after start and then every 8 000 ms, from TIMER_DELAY and
                // TIMER_PERIOD.
                timer.schedule(timerTask, TIMER_DELAY, TIMER_PERIOD);
            } else {
                // A stop that arrived during the restart ends it here and clears mRestarting,
                // which releases stopDiscover's wait loop.
                if (mStopDiscover) {
                    mRestarting = false;
                    return;
                }

                LWPrintLogger.d(TAG, "startDiscoverWifi: start discover Bonjour");
                DiscoverBonjourTask task = new DiscoverBonjourTask();
                task.execute();
            }
        }
    }

    /**
     * Called on the Timer thread. It tears down the current Bonjour session, including the
     * multicast lock, and starts a fresh one through the non-legacy path, which reacquires the
     * lock.
     */
    private void restartDiscoverWifi() {
        LWPrintLogger.d(TAG, "restartDiscoverWifi: restarting...");
        closeNsdManager();

        // Checked after the close so a stop that arrived during it does not start a new session.
        if (mStopDiscover) {
            mRestarting = false;
            return;
        }

        startDiscoverWifi(false);
        LWPrintLogger.d(TAG, "restartDiscoverWifi: restarted");
    }

    /**
     * Waits one second, then reports bonded printers and starts an adapter scan. Scan results
     * arrive through receiver, which stays registered until stopDiscover.
     */
    public class DiscoverBluetoothTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... param) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            try {
                String message;

                // Only when the adapter exists and is enabled are the receivers registered;
                // otherwise the task just logs the reason.
                if (!isBluetoothSupported) {
                    message = "Bluetooth is not available";
                } else if (btAdapter == null || !btAdapter.isEnabled()) {
                    message = "Bluetooth is not enabled";
                } else {
                    // Registered before the scan starts so that no ACTION_FOUND or
                    // discovery-finished broadcast is missed.
                    IntentFilter foundFilter = new IntentFilter("android.bluetooth.device.action.FOUND");
                    _context.registerReceiver(receiver, foundFilter);
                    IntentFilter discoveryFilter = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                    _context.registerReceiver(receiver, discoveryFilter);

                    // Bonded devices are reported here from the bonded list. The receiver ignores
                    // bonded devices, so each printer is reported once.
                    getPairedDevices();
                    doDiscovery();
                    message = "start discover Bluetooth";
                }
                LWPrintLogger.d("LWPrintDiscoverPrinter", message);
            } catch (Exception e) {
                LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
            }
            return null;
        }
    }

    /**
     * Works out the device's Wi-Fi IPv4 address, builds the NsdManager on it, and adds
     * serviceListener for each type. It clears mRestarting at the end, however setup went.
     */
    public class DiscoverBonjourTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... param) {
            try {
                // WifiManager gives the address as an int with the first octet in the low byte.
                // With ipAddress 0x0501A8C0 the bytes become C0, A8, 01, 05, which is 192.168.1.5.
                int ipAddress = wifi.getConnectionInfo().getIpAddress();

                byte[] ipByteArr = new byte[4];
                ipByteArr[0] = (byte) (ipAddress & 0xFF);
                ipByteArr[1] = (byte) ((ipAddress >> 8) & 0xFF);
                ipByteArr[2] = (byte) ((ipAddress >> 16) & 0xFF);
                ipByteArr[3] = (byte) ((ipAddress >> 24) & 0xFF);
                InetAddress address = InetAddress.getByAddress(ipByteArr);
                String message;

                // A stop requested during setup ends the task before any NsdManager is created,
                // and clears mRestarting for stopDiscover.
                if (mStopDiscover) {
                    mRestarting = false;
                    return null;
                }

                message = "start discover Wi-Fi: IP address=" + Formatter.formatIpAddress(ipAddress);
                LWPrintLogger.d("LWPrintDiscoverPrinter", message);

                // An existing dns is reused; closeNsdManager sets it to null, so after a restart a
                // new one is built.
                if (dns == null) {
                    dns = new NsdManager(address);
                }

                message = "start discover Wi-Fi: Bonjour started";
                LWPrintLogger.d("LWPrintDiscoverPrinter", message);
            } catch (Exception e) {
                LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
            }

            // This runs even if setup threw. If dns is null the loop registers nothing, and
            // Bonjour then reports nothing until the next restart.
            if (types != null) {
                for (int i = 0; i < types.length; ++i) {
                    if (dns != null) {
                        dns.addServiceListener(types[i], serviceListener);
                    }
                }
            }

            mRestarting = false;
            return null;
        }
    }

    /**
     * Same Bonjour setup as its parent; onPostExecute then starts DiscoverWifiDirectTask, so Wi-Fi
     * Direct begins only after the Bonjour task has returned.
     */
    public class DiscoverWifiTask extends DiscoverBonjourTask {
        @Override
        public void onPostExecute(Object obj) {
            DiscoverWifiDirectTask task = new DiscoverWifiDirectTask();
            task.execute();
        }
    }

    /**
     * Waits one second, then prepares lwprint and a fresh mListCache before starting the Wi-Fi
     * Direct manager. addPeersDevice and removePeersDevice read mListCache, so they rely on this
     * task having run.
     */
    public class DiscoverWifiDirectTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... param) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            // lwprint is kept across restarts; getDeviceInformation returns null until it exists.
            if (lwprint == null) {
                lwprint = new LWPrint(_context);
            }

            // The peer cache is replaced on every Wi-Fi Direct start, so peers found in an earlier
            // search can be reported again.
            if (mListCache != null) {
                mListCache.clear();
                mListCache = null;
            }

            mListCache = new ArrayList<>();

            // If the manager cannot be built, the task returns without starting Wi-Fi Direct
            // discovery.
            if (mWifiDirectManager == null) {
                try {
                    mWifiDirectManager = new LWPrintDiscoverPrinterWifiDirect(_context, LWPrintDiscoverPrinter.this);
                } catch (Exception e) {
                    LWPrintLogger.w("LWPrintDiscoverPrinter", "", e);
                    return null;
                }
            }

            mWifiDirectManager.startDiscover();
            LWPrintLogger.d("LWPrintDiscoverPrinter", "start discover Wi-Fi Direct");
            return null;
        }
    }

    /**
     * Fixed values filled into Bluetooth and Wi-Fi Direct results, where there is no Bonjour TXT
     * record to supply type, domain or a default model.
     */
    private static final String PRINTER_INFO_DEFAULT_TYPE_BLUETOOTH = "_pdl-datastream._bluetooth.";
    private static final String PRINTER_INFO_DEFAULT_TYPE_WIFI_DIRECT = "_pdl-datastream._wifidirect.";
    private static final String PRINTER_INFO_DEFAULT_USBMDL_LW600P = "LW-600P";
    private static final String PRINTER_INFO_DEFAULT_USBMDL_LW1000P = "LW-1000P";
    private static final String PRINTER_INFO_DEFAULT_DOMAIN = "local.";


    /**
     * Builds the result map for a Bluetooth printer. The host and port are empty, and the MAC
     * address is used as the serial number.
     */
    private Map<String, String> makePrinterInfoFromBluetoothDevice(BluetoothDevice device) {
        BluetoothClass btClass = device.getBluetoothClass();
        String deviceClassName = "Unknown";

        // With no class info the device class is "Unknown"; a class value that getBTDeviceClass
        // does not list gives "UNKNOWN".
        if (btClass != null) {
            int deviceClass = btClass.getDeviceClass();
            deviceClassName = getBTDeviceClass(deviceClass);
        }

        Map<String, String> mapInfo = new HashMap<>();
        mapInfo.put(PRINTER_INFO_NAME, device.getName() != null ? device.getName() : "Unknown");
        mapInfo.put(PRINTER_INFO_DOMAIN, PRINTER_INFO_DEFAULT_DOMAIN);
        mapInfo.put(PRINTER_INFO_TYPE, PRINTER_INFO_DEFAULT_TYPE_BLUETOOTH);

        // The model defaults to LW-600P and is replaced by the value of the first supported-model
        // key found inside the device name. If several keys match, the map's iteration order
        // decides which one is used.
        String model = PRINTER_INFO_DEFAULT_USBMDL_LW600P;

        if (device.getName() != null) {
            Map<String, String> mapModel = new LWPrintProductInformation().getSupportModels();

            for (String key : mapModel.keySet()) {
                if (device.getName().indexOf(key) != -1) {
                    model = mapModel.get(key);
                    break;
                }
            }
        }
        mapInfo.put(PRINTER_INFO_USBMDL, model);
        mapInfo.put(PRINTER_INFO_PRODUCT, model);
        mapInfo.put(PRINTER_INFO_HOST, "");
        mapInfo.put(PRINTER_INFO_PORT, "");
        mapInfo.put(PRINTER_INFO_SERIAL_NUMBER, device.getAddress());
        mapInfo.put(PRINTER_INFO_DEVICE_CLASS, deviceClassName);
        mapInfo.put(PRINTER_INFO_DEVICE_STATUS, "");

        LWPrintLogger.d("LWPrintDiscoverPrinter", "makePrinterInfoFromBluetoothDevice: " + mapInfo.toString());
        return mapInfo;
    }

    /**
     * Builds the result map for a Wi-Fi Direct peer from the values passed to addPeersDevice or
     * removePeersDevice. The port is left empty.
     */
    private Map<String, String> makePrinterInfoFromWifiP2pDevice(String name, String host, String address, String deviceClass, int deviceStatus) {
        Map<String, String> mapInfo = new HashMap<>();
        mapInfo.put(PRINTER_INFO_NAME, name == null ? "Unknown" : name);
        mapInfo.put(PRINTER_INFO_DOMAIN, PRINTER_INFO_DEFAULT_DOMAIN);
        mapInfo.put(PRINTER_INFO_TYPE, PRINTER_INFO_DEFAULT_TYPE_WIFI_DIRECT);

        // Defaults to LW-1000P and is resolved from the name the same way as for Bluetooth;
        // addPeersDevice may later overwrite it with the model reported by lwprint.
        String model = PRINTER_INFO_DEFAULT_USBMDL_LW1000P;

        if (name != null) {
            Map<String, String> mapModel = new LWPrintProductInformation().getSupportModels();

            for (String key : mapModel.keySet()) {
                if (name.indexOf(key) != -1) {
                    model = mapModel.get(key);
                    break;
                }
            }
        }
        mapInfo.put(PRINTER_INFO_USBMDL, model);
        // The product entry gets the raw peer name, not the resolved model; this differs from the
        // Bluetooth map, which uses the model for both entries.
        mapInfo.put(PRINTER_INFO_PRODUCT, name);
        mapInfo.put(PRINTER_INFO_HOST, host);
        mapInfo.put(PRINTER_INFO_PORT, "");
        mapInfo.put(PRINTER_INFO_SERIAL_NUMBER, address);
        mapInfo.put(PRINTER_INFO_DEVICE_CLASS, deviceClass);
        // The numeric status is stored as its decimal string, so a status of 3 becomes "3".
        mapInfo.put(PRINTER_INFO_DEVICE_STATUS, String.valueOf(deviceStatus));

        LWPrintLogger.d("LWPrintDiscoverPrinter", "makePrinterInfoFromWifiP2pDevice: " + mapInfo.toString());
        return mapInfo;
    }

    /**
     * Shared by stopDiscover and restartDiscoverWifi. The multicast lock is released even when dns
     * is already null.
     */
    private void closeNsdManager() {
        disableMulticastOnWifi();

        // Each per-type listener is removed before unregistering and closing, and dns is then set
        // to null so DiscoverBonjourTask builds a new one.
        if (dns != null) {
            if (types != null) {
                for (int i = 0; i < types.length; ++i) {
                    dns.removeServiceListener(types[i], serviceListener);
                }
            }

            dns.unregisterAllServices();
            dns.close();
            dns = null;
        }
    }

    /**
     * Hands the peer map to lwprint and reads back its device information. synchronized(this)
     * keeps two peer reports from interleaving the set and get on the shared lwprint. Returns null
     * while lwprint is not created.
     */
    private Map<String, String> getDeviceInformation(Map<String, String> mapInfo) {
        Map<String, String> deviceInfo = null;

        synchronized (this) {
            if (lwprint != null) {
                lwprint.setPrinterInformation(mapInfo);
                deviceInfo = lwprint.getDeviceInformation();
            }
        }
        return deviceInfo;
    }

    /**
     * Exact match of the TXT product against _models; a null _models accepts every product. An
     * empty product, left by a failed parse, passes only if _models contains "".
     */
    private boolean isSearchModel(String product){
        return _models == null || Arrays.asList(_models).contains(product);
    }

    /**
     * Returns false for a null or empty model. Otherwise it is true when some _models entry
     * contains modelName, so "600P" matches the entry "LW-600P".
     */
    private boolean isSearchModelForWifiDirect(String modelName) {
        boolean retval = false;

        if (!TextUtils.isEmpty(modelName)) {
            for (int i = 0; i < _models.length; ++i) {
                if (_models[i].indexOf(modelName) != -1) {
                    retval = true;
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Wi-Fi Direct found-report entry point, public so the manager created with this instance can
     * reach it. It drops peers already in mListCache, drops peers lwprint cannot describe, then
     * notifies for accepted models.
     */
    public void addPeersDevice(String name, String host, String address, String deviceClass, int deviceStatus) {
        LWPrintLogger.d(TAG, "Wi-Fi Direct: add peers device" + " - Device name=" + name + ", IP address=" + host + ", MAC address=" + address + ", Device Type=" + deviceClass + ", Device Status=" + deviceStatus);

        // Duplicate reports are dropped by MAC address. The address is cached only after a
        // successful notification, so a peer that was filtered out is checked again on its next
        // report.
        if (mListCache.contains(address)) {
            return;
        }

        Map<String, String> mapPrinterInfo = makePrinterInfoFromWifiP2pDevice(name, host, address, deviceClass, deviceStatus);
        // Wi-Fi Direct names do not reliably identify the model, so the printer is queried through
        // lwprint and its reported usbmdl decides the filter.
        Map<String, String> mapDeviceInfo = getDeviceInformation(mapPrinterInfo);

        if (mapDeviceInfo == null) {
            return;
        }

        String modelName = mapDeviceInfo.get(PRINTER_INFO_USBMDL);
        String alterName = mapDeviceInfo.get(PRINTER_INFO_NAME);

        // When lwprint reports a non-empty model, it replaces the name-derived usbmdl in the map
        // the listener receives.
        if (listener != null && isSearchModelForWifiDirect(modelName)) {
            if (!TextUtils.isEmpty(modelName)) {
                mapPrinterInfo.put(PRINTER_INFO_USBMDL, modelName);
            }

            // The notification and the cache update happen under the same lock as every other
            // callback, so the two stay consistent.
            synchronized (lockObject) {
                LWPrintLogger.d(TAG, "Wi-Fi Direct: notify found printer - " + name + "/" + address);
                listener.onFindPrinter(LWPrintDiscoverPrinter.this, mapPrinterInfo);
                mListCache.add(address);
            }
        }
    }

    /**
     * Mirror of addPeersDevice for departing peers. It only reports peers whose MAC is in
     * mListCache and, after notifying, takes them out.
     */
    public void removePeersDevice(String name, String host, String address, String deviceClass, int deviceStatus) {
        LWPrintLogger.d(TAG, "Wi-Fi Direct: remove peers device" + " - Device name=" + name + ", IP address=" + host + ", MAC address=" + address + ", Device Type=" + deviceClass + ", Device Status=" + deviceStatus);

        // A peer never reported as found produces no removal callback.
        if (!mListCache.contains(address)) {
            return;
        }

        Map<String, String> mapPrinterInfo = makePrinterInfoFromWifiP2pDevice(name, host, address, deviceClass, deviceStatus);
        Map<String, String> mapDeviceInfo = getDeviceInformation(mapPrinterInfo);

        if (mapDeviceInfo == null) {
            return;
        }

        String modelName = mapDeviceInfo.get(PRINTER_INFO_USBMDL);
        String alterName = mapDeviceInfo.get(PRINTER_INFO_NAME);

        if (listener != null && isSearchModelForWifiDirect(modelName)) {
            if (!TextUtils.isEmpty(modelName)) {
                mapPrinterInfo.put(PRINTER_INFO_USBMDL, modelName);
            }

            synchronized (lockObject) {
                LWPrintLogger.d(TAG, "Wi-Fi Direct: notify remove printer - " + name + "/" + address);
                listener.onRemovePrinter(LWPrintDiscoverPrinter.this, mapPrinterInfo);
                mListCache.remove(address);
            }
        }
    }

    /**
     * Accepts a device only if its Bluetooth class is imaging with device class printer (0x0600
     * and 0x0680, the constants above) and its name contains one of _models. With no class info or
     * an empty name it returns false.
     */
    private boolean isSearchModelForBluetooth(BluetoothDevice device) {
        boolean retval = false;
        BluetoothClass btClass = device.getBluetoothClass();

        if (btClass != null) {
            int majorDeviceClass = btClass.getMajorDeviceClass();
            int deviceClass = btClass.getDeviceClass();

            String deviceName = device.getName();

            if (majorDeviceClass == BLUETOOTHCLASS_DEVICE_MAJOR_IMAGING && deviceClass == BLUETOOTHCLASS_DEVICE_PRINTER) {
                if (!TextUtils.isEmpty(deviceName)) {
                    for (int i = 0; i < _models.length; ++i) {
                        if (deviceName.indexOf(_models[i]) != -1) {
                            retval = true;
                            break;
                        }
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Returns false when the default adapter lookup throws or gives null, for example on hardware
     * without Bluetooth. btAdapter then stays null.
     */
    private boolean createAdapter() {
        boolean retval = true;

        try {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            String message = "Can not get default bluetooth adapter";
            LWPrintLogger.w(TAG, message, e);
            retval = false;
        }

        if (btAdapter == null) {
            retval = false;
        }
        return retval;
    }

    /**
     * Any scan already running is cancelled so the new scan starts cleanly. Failures are only
     * logged, and the bonded devices already reported stay reported.
     */
    private void doDiscovery() {
        try {
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
            btAdapter.startDiscovery();
        } catch (Exception e) {
            String message = "Can not start discovery";
            LWPrintLogger.w(TAG, message, e);
        }
    }

    /**
     * Reports bonded devices that pass isSearchModelForBluetooth straight away, without waiting
     * for a scan. Bluetooth has no matching removal report.
     */
    private void getPairedDevices() {
        try {
            Set<BluetoothDevice> pairedDevices;
            pairedDevices = btAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    BluetoothClass btClass = device.getBluetoothClass();
                    String deviceClassName = "Unknown";

                    if (btClass != null) {
                        int deviceClass = btClass.getDeviceClass();
                        deviceClassName = getBTDeviceClass(deviceClass);
                    }
                    String message = "Bluetooth Bonded Devices: "
                            + "Device name=" + device.getName()
                            + ", MAC address=" + device.getAddress()
                            + ", Device Class=" + deviceClassName;

                    LWPrintLogger.d(TAG, message);

                    // The listener check is made for each device, so a stopDiscover midway through
                    // the loop stops further reports.
                    if (btClass != null && listener != null && isSearchModelForBluetooth(device)) {
                        Map<String, String> mapPrinterInfo = makePrinterInfoFromBluetoothDevice(device);

                        synchronized (lockObject) {
                            listener.onFindPrinter(LWPrintDiscoverPrinter.this, mapPrinterInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String message = "Can not get bonded devices";
            LWPrintLogger.w(TAG, message, e);
        }
    }

    /**
     * Maps a Bluetooth device-class value to a readable label used only in logs and in the Device
     * Class entry; any value not listed gives "UNKNOWN".
     */
    private String getBTDeviceClass(int deviceClass) {
        String retVal = "UNKNOWN";

        switch (deviceClass) {
            case 0x104:
                retVal = "COMPUTER_DESKTOP";
                break;
            case 0x108:
                retVal = "COMPUTER_SERVER";
                break;
            case 0x10C:
                retVal = "COMPUTER_LAPTOP";
                break;
            case 0x110:
                retVal = "COMPUTER_HANDHELD_PC_PDA";
                break;
            case 0x114:
                retVal = "COMPUTER_PALM_SIZE_PC_PDA";
                break;
            case 0x118:
                retVal = "COMPUTER_WEARABLE";
                break;
            case 0x100:
                retVal = "COMPUTER_UNCATEGORIZED";
                break;
            case 0x204:
                retVal = "PHONE_CELLULAR";
                break;
            case 0x208:
                retVal = "PHONE_CORDLESS";
                break;
            case 0x20c:
                retVal = "PHONE_SMART";
                break;
            case 0x210:
                retVal = "PHONE_MODEM_OR_GATEWAY";
                break;
            case 0x214:
                retVal = "PHONE_ISDN";
                break;
            case 0x200:
                retVal = "PHONE_UNCATEGORIZED";
                break;
            case 0x404:
                retVal = "AUDIO_VIDEO_WEARABLE_HEADSET";
                break;
            case 0x408:
                retVal = "AUDIO_VIDEO_HANDSFREE";
                break;
            case 0x410:
                retVal = "AUDIO_VIDEO_MICROPHONE";
                break;
            case 0x414:
                retVal = "AUDIO_VIDEO_LOUDSPEAKER";
                break;
            case 0x418:
                retVal = "AUDIO_VIDEO_HEADPHONES";
                break;
            case 0x41c:
                retVal = "AUDIO_VIDEO_PORTABLE_AUDIO";
                break;
            case 0x420:
                retVal = "AUDIO_VIDEO_CAR_AUDIO";
                break;
            case 0x424:
                retVal = "AUDIO_VIDEO_SET_TOP_BOX";
                break;
            case 0x428:
                retVal = "AUDIO_VIDEO_HIFI_AUDIO";
                break;
            case 0x42c:
                retVal = "AUDIO_VIDEO_VCR";
                break;
            case 0x430:
                retVal = "AUDIO_VIDEO_VIDEO_CAMERA";
                break;
            case 0x434:
                retVal = "AUDIO_VIDEO_CAMCORDER";
                break;
            case 0x438:
                retVal = "AUDIO_VIDEO_VIDEO_MONITOR";
                break;
            case 0x43c:
                retVal = "AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER";
                break;
            case 0x440:
                retVal = "AUDIO_VIDEO_VIDEO_CONFERENCING";
                break;
            case 0x448:
                retVal = "AUDIO_VIDEO_VIDEO_GAMING_TOY";
                break;
            case 0x400:
                retVal = "AUDIO_VIDEO_UNCATEGORIZED";
                break;
            case 0x680:
                retVal = "PRINTER";
                break;
            case 0x704:
                retVal = "WEARABLE_WRIST_WATCH";
                break;
            case 0x708:
                retVal = "WEARABLE_PAGER";
                break;
            case 0x70c:
                retVal = "WEARABLE_JACKET";
                break;
            case 0x710:
                retVal = "WEARABLE_HELMET";
                break;
            case 0x714:
                retVal = "WEARABLE_GLASSES";
                break;
            case 0x700:
                retVal = "WEARABLE_UNCATEGORIZED";
                break;
            case 0x804:
                retVal = "TOY_ROBOT";
                break;
            case 0x808:
                retVal = "TOY_VEHICLE";
                break;
            case 0x80c:
                retVal = "TOY_DOLL_ACTION_FIGURE";
                break;
            case 0x810:
                retVal = "TOY_CONTROLLER";
                break;
            case 0x814:
                retVal = "TOY_GAME";
                break;
            case 0x800:
                retVal = "TOY_UNCATEGORIZED";
                break;
            case 0x904:
                retVal = "HEALTH_BLOOD_PRESSURE";
                break;
            case 0x908:
                retVal = "HEALTH_THERMOMETER";
                break;
            case 0x90c:
                retVal = "HEALTH_WEIGHING";
                break;
            case 0x910:
                retVal = "HEALTH_GLUCOSE";
                break;
            case 0x914:
                retVal = "HEALTH_PULSE_OXIMETER";
                break;
            case 0x918:
                retVal = "HEALTH_PULSE_RATE";
                break;
            case 0x91c:
                retVal = "HEALTH_DATA_DISPLAY";
                break;
            case 0x900:
                retVal = "HEALTH_UNCATEGORIZED";
                break;
        }
        return retVal;
    }

    /**
     * Receives the Bluetooth device found and discovery finished broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Runs on the main thread for each broadcast this receiver was registered for. A found
        // device is reported when it passes the same filter as bonded devices, and the
        // discovery-finished broadcast is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Bonded devices are skipped because getPairedDevices has already reported them.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    BluetoothClass btClass = device.getBluetoothClass();
                    String deviceClassName = "Unknown";

                    if (btClass != null) {
                        int deviceClass = btClass.getDeviceClass();
                        deviceClassName = getBTDeviceClass(deviceClass);
                    }
                    String message = "BluetoothDevice.ACTION_FOUND: " + "Device name=" + device.getName() + ", MAC address=" + device.getAddress() + ", Device Class=" + deviceClassName;

                    LWPrintLogger.d(TAG, message);

                    // The listener may already be cleared by stopDiscover, since the receiver is
                    // unregistered after that.
                    if (btClass != null && listener != null && isSearchModelForBluetooth(device)) {
                        Map<String, String> mapPrinterInfo = makePrinterInfoFromBluetoothDevice(device);

                        synchronized (lockObject) {
                            listener.onFindPrinter(LWPrintDiscoverPrinter.this, mapPrinterInfo);
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The scan is not restarted when it finishes, so Bluetooth discovery runs once per
                // startDiscover.
                String message = "BluetoothDevice.ACTION_DISCOVERY_FINISHED";
                LWPrintLogger.d(TAG, message);
            }
        }
    };


    /**
     * Obtains WifiManager and creates and acquires the shared multicast lock, which lets the
     * device receive multicast traffic for Bonjour. It does nothing with a null context or when a
     * lock already exists.
     */
    public void enableMulticastOnWifi(Context context) {
        if (context == null) {
            return;
        }

        if (lock == null) {
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {
                lock = wifi.createMulticastLock("Print SDK");
                // With reference counting on, each acquire needs its own release; this code
                // acquires once per created lock and releases once in disableMulticastOnWifi.
                lock.setReferenceCounted(true);
                lock.acquire();
            }
        }
    }

    /**
     * Releases the shared lock only if it is held, then clears it so the next
     * enableMulticastOnWifi creates a new one. Because the lock is static, this also affects any
     * other instance.
     */
    public void disableMulticastOnWifi() {
        if (lock != null) {
            if (lock.isHeld()) {
                lock.release();
            }
            lock = null;
        }
    }

    /**
     * Runs the task on AsyncTask.THREAD_POOL_EXECUTOR, so it can run in parallel with other tasks
     * rather than queueing behind them as execute() may.
     */
    @TargetApi(11)
    private <P> void executeAsyncTask(AsyncTask<P, ?, ?> asyncTask) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same as the overload above, but passes the given parameters through to doInBackground.
     */
    @TargetApi(11)
    private <P> void executeAsyncTask(AsyncTask<P, ?, ?> asyncTask, P... params) {
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
