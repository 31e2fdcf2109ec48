/*
 * STAND-IN for a network label printer (no real printer can be had on this machine). It speaks the
 * port-9100 protocol written at the top of CommandFilter.java: UDP status/access/port/device
 * information and the TCP job stream, and writes each page it receives as a PNG file.
 * Its print or feed "takes" about a second after the frames arrive: the status says printing
 * (feeding for a feed frame) until then, and at least once, then idle again.
 * It announces itself over mDNS as "_pdl-datastream._tcp" under its model name (the name the app
 * registers and reads back as the model), with the TXT fields product and usb_MDL.
 * An interruption, as tape end or an open cover, is asked for by a UDP text datagram to the port:
 * "interrupt ER PAGES" makes the next job stop after PAGES page(s) with the device error ER (66
 * tape end, 33 cover open): the status then says error (ST 3, ER and ER2 set, PP the pages done)
 * and the rest of that job is dropped (PAGES 0: the error is there now, before any job); "clear"
 * ends the error, as closing the cover does.
 *
 * Run: java -cp <jmdns-3.6.1.jar>:<slf4j-api-2.0.7.jar> (from ~/.m2) stubs/printer/PrinterStandIn.java
 *        --out DIR [--bind 127.0.0.1] [--tape-width 4] [--tape-kind 0] [--model LW-PX800] [--no-mdns]
 * --tape-width is the status TW code (1 4mm, 2 6mm, 3 9mm, 4 12mm, 5 18mm, 6 24mm, 7 36mm, ...).
 */

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class PrinterStandIn {
    static final int PORT = 9100;
    static final int IDLE = 0, PRINTING = 1, FEEDING = 2;
    static final long WORK_MILLIS = 1000;

    final int tapeWidth, tapeKind;
    final String model;
    final File out;
    int phase = IDLE, pagesInJob, jobId, pageFiles;
    int error, interruptError, interruptAfter; // the device error shown; the one asked for, after how many pages
    boolean dropRest;         // the job was interrupted: its remaining pages are dropped, even once cleared
    long busyUntil;           // 0 while frames still arrive; else when the print/feed is done
    boolean busyReported;     // a status has said printing/feeding since the work was queued
    byte[] holder;            // id of the client holding access, null when free

    PrinterStandIn(int tapeWidth, int tapeKind, String model, File out) {
        this.tapeWidth = tapeWidth;
        this.tapeKind = tapeKind;
        this.model = model;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--no-mdns")) opt.put("no-mdns", "1");
            else if (args[i].startsWith("--") && i + 1 < args.length) opt.put(args[i].substring(2), args[++i]);
        }
        if (!opt.containsKey("out")) {
            System.err.println("usage: PrinterStandIn --out DIR [--bind ADDR] [--tape-width CODE] [--tape-kind KIND] [--model NAME] [--no-mdns]");
            System.exit(2);
        }
        InetAddress bind = InetAddress.getByName(opt.getOrDefault("bind", "127.0.0.1"));
        File out = new File(opt.get("out"));
        out.mkdirs();
        PrinterStandIn p = new PrinterStandIn(Integer.parseInt(opt.getOrDefault("tape-width", "4")),
                Integer.parseInt(opt.getOrDefault("tape-kind", "0")), opt.getOrDefault("model", "LW-PX800"), out);
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(bind, PORT));
        ServerSocket tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress(bind, PORT));
        Thread t = new Thread(() -> p.serveUdp(udp), "udp");
        t.setDaemon(true);
        t.start();
        if (!opt.containsKey("no-mdns")) {
            try {
                JmDNS dns = JmDNS.create(bind, "printer-stand-in");
                Map<String, String> txt = new HashMap<>();
                txt.put("product", p.model);
                txt.put("usb_MDL", p.model);
                dns.registerService(ServiceInfo.create("_pdl-datastream._tcp.local.", p.model, PORT, 0, 0, txt));
                System.out.println("announced " + p.model + " over mDNS on " + bind.getHostAddress());
            } catch (IOException e) {
                System.out.println("mDNS announce failed: " + e);
            }
        }
        System.out.println("ready on " + bind.getHostAddress() + ":" + PORT + ", pages go to " + out);
        while (true) {
            Socket s = tcp.accept();
            new Thread(() -> {
                try (s) {
                    p.readJob(new DataInputStream(s.getInputStream()));
                } catch (IOException e) {
                    System.out.println("job stream: " + e);
                }
            }, "job").start();
        }
    }

    void serveUdp(DatagramSocket socket) {
        byte[] buf = new byte[256];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return;
            }
            if (in.getLength() < 32) {
                command(new String(buf, 0, in.getLength(), StandardCharsets.US_ASCII).trim().split(" "));
                continue;
            }
            byte[] req = Arrays.copyOf(buf, 32);
            byte[] reply = answer(req);
            try {
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                System.out.println("udp send: " + e);
            }
        }
    }

    synchronized void command(String[] words) {
        if (words[0].equals("interrupt") && words.length == 3) {
            interruptError = Integer.parseInt(words[1]);
            interruptAfter = Integer.parseInt(words[2]);
            if (interruptAfter == 0) error = interruptError; // after no page: now, before any job
        } else if (words[0].equals("clear")) {
            error = 0;
        }
        System.out.println("command " + String.join(" ", words));
    }

    synchronized byte[] answer(byte[] req) {
        int command = ((req[0] & 0xFF) << 8) | (req[1] & 0xFF);
        byte[] id = Arrays.copyOfRange(req, 4, 12);
        switch (command) {
            case 0x0001: {
                byte[] r = Arrays.copyOf(req, 32 + 16);
                int st = currentPhase();
                r[32] = (byte) (error != 0 ? 3 : st);
                r[33] = r[38] = (byte) error;
                r[34] = (byte) tapeWidth;
                r[35] = (byte) tapeKind;
                r[40] = (byte) (pagesInJob >> 8);
                r[41] = (byte) pagesInJob;
                for (int i = 0; i < 4; i++) r[44 + i] = (byte) (jobId >> (24 - 8 * i));
                if (st != IDLE && busyUntil != 0) busyReported = true;
                return r;
            }
            case 0x0002: case 0x0004: {
                // Granted while free, or to the client already holding it; application access takes it.
                boolean ok = holder == null || Arrays.equals(holder, id);
                if (ok && command == 0x0004) holder = id;
                return accessReply(req, ok);
            }
            case 0x0003: {
                boolean ok = holder == null || Arrays.equals(holder, id);
                if (ok) holder = null;
                return accessReply(req, ok);
            }
            case 0x0005: {
                byte[] r = Arrays.copyOf(req, 32 + 64);
                byte[] info = ("MFG=stand-in;MDL=" + model + ";CMD=port9100;").getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(info, 0, r, 32, Math.min(64, info.length));
                return r;
            }
            case 0x0100: {
                byte[] r = Arrays.copyOf(req, 33);
                r[32] = 0x10;
                return r;
            }
            case 0x0101:
                phase = IDLE;
                busyUntil = 0;
                return Arrays.copyOf(req, 32);
            default:
                return Arrays.copyOf(req, 32);
        }
    }

    static byte[] accessReply(byte[] req, boolean ok) {
        byte[] r = Arrays.copyOf(req, 35);
        r[33] = (byte) (ok ? 0 : 1);
        return r;
    }

    /** The phase, ending a queued print or feed once its time is up and a status has shown it. */
    int currentPhase() {
        if (phase != IDLE && busyUntil != 0 && busyReported && System.currentTimeMillis() >= busyUntil) {
            phase = IDLE;
            busyUntil = 0;
        }
        return phase;
    }

    synchronized void startWork(int newPhase, boolean queued) {
        phase = newPhase;
        busyUntil = queued ? System.currentTimeMillis() + WORK_MILLIS : 0;
        busyReported = false;
    }

    void readJob(DataInputStream in) throws IOException {
        List<byte[]> rows = new ArrayList<>();
        int bits = 0;
        try {
            while (true) {
                int b = in.readUnsignedByte();
                if (b == 0x0C) {
                    writePage(rows, bits);
                    rows = new ArrayList<>();
                } else if (b == 0x1B) {
                    int kind = in.readUnsignedByte();
                    if (kind == '{') {
                        byte[] f = new byte[in.readUnsignedByte()];
                        in.readFully(f);
                        frame(f);
                        if (f[0] == 'L') bits = (f[5] & 0xFF) | ((f[6] & 0xFF) << 8);
                    } else if (kind == '.') {
                        in.readFully(new byte[4]);
                        int dots = in.readUnsignedByte() | (in.readUnsignedByte() << 8);
                        byte[] row = new byte[(dots + 7) / 8];
                        in.readFully(row);
                        rows.add(row);
                        bits = dots;
                    }
                }
            }
        } catch (EOFException end) {
            // the client closed the job stream; a job it left unended (no '@') is dropped
            synchronized (this) {
                if (phase == PRINTING && busyUntil == 0) phase = IDLE;
            }
        }
    }

    /** f holds cmd, data, sum and '}' of one ESC '{' frame. */
    void frame(byte[] f) {
        switch (f[0]) {
            case 'J':
                synchronized (this) {
                    jobId++;
                    pagesInJob = 0;
                    dropRest = false;
                }
                startWork(PRINTING, false);
                System.out.println("job " + jobId + ": tape code " + f[1] + ", copies " + f[6]);
                break;
            case '@':
                startWork(PRINTING, true);
                System.out.println("job " + jobId + " ended after " + pagesInJob + " page(s)");
                break;
            case '+':
                startWork(FEEDING, true);
                System.out.println(f[1] == 0 ? "tape feed" : "tape feed and cut");
                break;
            default:
                break;
        }
    }

    /** Rows run along the tape; the first dot of a row (high bit) is the bottom edge of the label. */
    void writePage(List<byte[]> rows, int bits) throws IOException {
        if (rows.isEmpty() || bits == 0) return;
        BufferedImage img = new BufferedImage(rows.size(), bits, BufferedImage.TYPE_BYTE_BINARY);
        int black = 0;
        for (int x = 0; x < rows.size(); x++) {
            byte[] row = rows.get(x);
            for (int i = 0; i < bits; i++) {
                boolean dot = (row[i >> 3] & (0x80 >> (i & 7))) != 0;
                img.setRGB(x, bits - 1 - i, dot ? 0xFF000000 : 0xFFFFFFFF);
                if (dot) black++;
            }
        }
        File file;
        synchronized (this) {
            if (error != 0 || dropRest) return;
            if (++pagesInJob == interruptAfter && interruptError != 0) {
                error = interruptError;
                dropRest = true;
                interruptError = 0;
                System.out.println("job " + jobId + " interrupted by error " + error + " after " + pagesInJob + " page(s)");
            }
            file = new File(out, String.format("page-%03d.png", ++pageFiles));
        }
        ImageIO.write(img, "png", file);
        System.out.println("page " + file.getName() + ": " + rows.size() + "x" + bits + ", " + black + " black dots");
    }
}
