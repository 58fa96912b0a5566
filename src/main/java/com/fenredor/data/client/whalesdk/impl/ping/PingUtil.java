/*
 * Measures how reachable a host is in two ways: ping runs the system ping command and parses its
 * text output into a PingResultInfo, while icmp times a non-blocking TCP connect. For icmp, a
 * Target carries one host's address, channel, timestamps and failure. A Connector thread owns a
 * Selector that finishes the connects and hands each finished or failed Target to a Printer
 * thread, which turns it into a PingVO text line. Targets move between threads through the two
 * pending lists, and each list is guarded by synchronizing on the list itself. icmp starts the
 * Printer, then the Connector, adds the target, and stops both threads after a fixed wait.
 */
package com.fenredor.data.client.whalesdk.impl.ping;

import android.text.TextUtils;

import com.fenredor.data.client.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PingUtil {
    private static final Logger logger = new Logger(PingUtil.class.getName());

    /**
     * Result of one connect probe. pingMs stays -1 unless a connect completed. error holds the
     * display text: the elapsed time such as "42ms" on success, otherwise the failure text or
     * "Timed out".
     */
    public static class PingVO {
        private String delay;
        private String lostPackage;
        private String error;
        private long pingMs = -1L;

        public String getDelay() {
            return this.delay;
        }

        public String getLostPackage(){
            return this.lostPackage;
        }

        public String getError() {
            return this.error;
        }

        public long getPingMs() {
            return this.pingMs;
        }
    }

    /**
     * Shared between the calling, Connector and Printer threads. connectFinish stays 0 until a
     * connect completes, and show() treats 0 as not connected. failure is set here when the host
     * name does not resolve, or later by the Connector.
     */
    public static class Target {
        public InetSocketAddress address;
        public SocketChannel channel;
        public Exception failure;
        public long connectStart;
        public long connectFinish = 0;
        public boolean shown = false;

        public Target(String host, int port) {
            try {
                // Name resolution happens in the constructor, on the calling thread. On failure
                // address stays null, which Connector.add checks before opening a channel.
                this.address = new InetSocketAddress(InetAddress.getByName(host), port);
            } catch (IOException e) {
                this.failure = e;
            }
        }

        public PingVO show() {
            PingVO result = new PingUtil.PingVO();
            // Checked first, so a completed connect wins over any stored failure. Example:
            // connectStart 1000 and connectFinish 1042 give pingMs 42 and the text "42ms".
            if (this.connectFinish != 0) {
                result.pingMs = this.connectFinish - this.connectStart;
                result.error = Long.toString(result.pingMs) + "ms";
            } else if (this.failure != null) {
                result.error = this.failure.toString();
            } else {
                result.error = "Timed out";
            }
            System.out.println(this.address + " : " + result.error);
            this.shown = true;
            return result;
        }
    }

    /**
     * Event loop that completes non-blocking connects. Only its own thread registers channels with
     * the selector; other threads queue targets in pending and wake the selector.
     */
    public static class Connector extends Thread {
        public PingUtil.Printer printer;
        public Selector sel;
        public LinkedList<Target> pending = new LinkedList<>();
        public volatile boolean shutdown = false;

        public Connector(PingUtil.Printer printer) throws IOException {
            this.printer = printer;
            this.sel = Selector.open();
            setName("Connector");
        }

        /**
         * Called from another thread. A target whose host did not resolve goes straight to the
         * printer with the constructor's failure, and an immediate connect with zero elapsed time;
         * otherwise the target is queued for run() to register.
         */
        public void add(Target target) {
            if (target.address == null) {
                this.printer.add(target);
                return;
            }
            SocketChannel sc = null;
            try {
                sc = SocketChannel.open();
                sc.configureBlocking(false);
                // In non-blocking mode, connect returns true only when the connection is made at
                // once. Otherwise the connect is finished later through OP_CONNECT, and the start
                // time is taken after this call returns.
                boolean connected = sc.connect(target.address);
                target.channel = sc;
                target.connectStart = System.currentTimeMillis();
                if (connected) {
                    target.connectFinish = target.connectStart;
                    sc.close();
                    this.printer.add(target);
                } else {
                    synchronized (this.pending) {
                        this.pending.add(target);
                    }
                    // Wakes a blocked select() so that run() registers the queued channel without
                    // waiting for some other event.
                    this.sel.wakeup();
                }
            } catch (IOException e) {
                try {
                    if (sc != null) {
                        sc.close();
                    }
                } catch (IOException ignored) {
                }
                target.failure = e;
                this.printer.add(target);
            }
        }

        public void processPendingTargets()
            throws IOException {
            synchronized (this.pending) {
                // The whole queue is drained under its lock, so a concurrent add waits until this
                // loop finishes.
                while (this.pending.size() > 0) {
                    PingUtil.Target target = this.pending.removeFirst();
                    try {
                        // The Target is attached so processSelectedKeys can recover it from the key.
                        target.channel.register(this.sel, SelectionKey.OP_CONNECT, target);
                    } catch (IOException e) {
                        target.channel.close();
                        target.failure = e;
                        this.printer.add(target);
                    }
                }
            }
        }

        public void processSelectedKeys()
            throws IOException {
            Set<SelectionKey> keys = this.sel.selectedKeys();
            Iterator<SelectionKey> i = keys.iterator();
            while (i.hasNext()) {
                SelectionKey k = i.next();
                // The selector does not remove keys from its selected set by itself; without this
                // removal the same key would be handled again on the next pass.
                i.remove();
                PingUtil.Target target = (PingUtil.Target) k.attachment();
                SocketChannel sc = (SocketChannel) k.channel();
                try {
                    // finishConnect returns false while the connect is still in progress, and the
                    // key then stays registered to be selected again. A refused or failed connect
                    // throws and is handled by the catch.
                    if (sc.finishConnect()) {
                        // The key is cancelled before the channel closes, and the finish time is
                        // taken only after finishConnect has returned true.
                        k.cancel();

                        target.connectFinish = System.currentTimeMillis();
                        sc.close();

                        this.printer.add(target);
                    }
                } catch (IOException e) {
                    sc.close();
                    target.failure = e;

                    this.printer.add(target);
                }
            }
        }

        public void run() {
            while (true) {
                try {
                    // select() blocks until a connect is ready or until add or shutdown calls
                    // wakeup(). Ready keys are handled before pending targets are registered, and
                    // the shutdown flag is checked only after both steps.
                    if (this.sel.select() > 0) {
                        processSelectedKeys();
                    }
                    processPendingTargets();
                    if (this.shutdown) {
                        // Closing the selector only deregisters; a connect still pending has its
                        // channel closed here.
                        for (SelectionKey k : this.sel.keys()) {
                            k.channel().close();
                        }
                        this.sel.close();
                        break;
                    }
                } catch (IOException ex) {
                    // An IOException is logged and the loop continues, so it does not end this
                    // thread.
                    logger.w("Ping.run() error:" + ex.getMessage());
                }
            }
        }

        /**
         * Called from another thread: the volatile flag plus wakeup make run() leave its select()
         * and stop after one more pass.
         */
        public void shutdown() {
            this.shutdown = true;
            this.sel.wakeup();
        }
    }

    /**
     * Consumer thread that calls show() on each target handed to it, in arrival order. It is a
     * daemon, so it does not keep the process alive, and it ends when interrupted while waiting.
     */
    public static class Printer extends Thread {
        public LinkedList<Target> pending = new LinkedList<>();

        public Printer() {
            setName("Printer");
            setDaemon(true);
        }

        public void add(PingUtil.Target target) {
            synchronized (this.pending) {
                this.pending.add(target);
                // A single consumer thread waits on this list, so notify wakes it.
                this.pending.notify();
            }
        }

        public void run() {
            try {
                while (true) {
                    PingUtil.Target target;
                    synchronized (this.pending) {
                        // The wait sits in a loop, so a wake-up that finds the list still empty
                        // goes back to waiting.
                        while (this.pending.size() == 0) {
                            this.pending.wait();

                        }
                        target = this.pending.removeFirst();
                    }
                    // show() runs outside the lock, so add is not held up while a target is
                    // printed.
                    target.show();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public static int DAYTIME_PORT = 13;

    /**
     * Port probed by icmp. It is static and read on each call, so changing it affects every later
     * probe.
     */
    public static int port = DAYTIME_PORT;

    // Probes the server host with a TCP connect to port on a separate thread. The caller waits for
    // that thread for at most 30 seconds; a connect that finished gives networkDelay its delay.
    public static void icmp( final PingResultInfo networkDelay ) {
        try {
            Callable<PingUtil.PingVO> callable = new Callable<PingUtil.PingVO>() {
                public PingUtil.PingVO call() throws Exception {
                    // The host is resolved here, on the task thread, so a slow lookup counts
                    // against the 30-second limit rather than the 2-second connect window.
                    Target target = new PingUtil.Target(networkDelay.getServerHost(), port);

                    PingUtil.Connector connector = null;
                    PingUtil.Printer printer = null;
                    try {
                        printer = new PingUtil.Printer();
                        printer.start();
                        connector = new PingUtil.Connector(printer);
                        connector.start();

                        connector.add(target);
                        // The connect has 2 seconds to finish. Anything still pending after that
                        // is closed by shutdown, and show() reports it as "Timed out".
                        Thread.sleep(2000L);
                        connector.shutdown();
                        // Joining the Connector before show() below makes its writes to the target
                        // visible to this thread.
                        connector.join();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Also reached after an exception, so both threads are asked to stop
                        // whatever happened above.
                        if (connector != null) {
                            connector.shutdown();
                        }
                        if (printer != null) {
                            printer.interrupt();
                        }
                    }
                    // The result is built on this thread from the target's final state; the
                    // Printer may also have shown the same target.
                    return target.show();
                }
            };
            FutureTask<PingUtil.PingVO> futureTask = new FutureTask<PingUtil.PingVO>(callable);

            Thread taskThread = new Thread(futureTask);
            taskThread.start();

            // Waits at most 30 seconds, and networkDelay is left as it was if the task has not
            // finished by then. isDone is checked first, so get() returns at once.
            taskThread.join(30 * 1000L);
            if (futureTask.isDone()) {
                PingUtil.PingVO result = futureTask.get();
                // Only a completed connect sets the delay. A timeout or failure leaves pingMs at
                // -1, and the delay is not changed.
                if (result.getPingMs() >= 0) {
                    networkDelay.setDelay(Long.toString(result.getPingMs()));
                }
            }
        } catch (InterruptedException | ExecutionException e) {
            // ExecutionException wraps anything thrown inside call(); both kinds of exception are
            // only logged.
            logger.w("icpm() error" + e.getMessage());
        }
    }

    /**
     * ping 延迟
     */
    public static void ping(PingResultInfo networkDelay) {

        Process process = null;

        try {
            // An empty host returns before any process is started, leaving networkDelay unchanged.
            if( TextUtils.isEmpty(networkDelay.getServerHost())) {
                //空拨
                return;
            }
            // Sends 4 echo requests. readLine below blocks until the command prints each line, and
            // the loop ends when the command's output closes.
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", networkDelay.getServerHost()});
            BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String lostPackage = null;
            String delay = null;

            while ((line = buf.readLine()) != null) {
                logger.d(line);
                if (line.contains("packet loss")) {
                    int i = line.indexOf("received");
                    int j = line.indexOf("%");
                    // For a summary line such as "4 packets transmitted, 4 received, 0% packet
                    // loss, time 3005ms", i+10 skips "received, " and j+1 keeps the percent sign,
                    // which gives "0%".
                    lostPackage = line.substring(i + 10, j + 1);
                    networkDelay.setLostPackage(lostPackage);
                    logger.d("丢包率:" + lostPackage);
                }
                if (line.contains("avg")) {
                    // For a line such as "rtt min/avg/max/mdev = 10.123/12.456/15.789/2.000 ms",
                    // the first slash at or after index 20 comes just before the average. The text
                    // up to the next dot then gives the whole milliseconds, "12".
                    int i = line.indexOf("/", 20);
                    int j = line.indexOf(".", i);
                    delay = line.substring(i + 1, j);
                    networkDelay.setDelay(delay);
                    logger.d("延迟:" + delay + "ms");
                }
            }

        } catch (IOException e) {
            logger.w("ping error:" + e.getMessage());
        } finally {
            if (process != null) {
                // Runs on every path after the process has started, including a failed read.
                process.destroy();
            }
        }

    }
}
