package com.jc.overseasdk.security;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads /proc/net/tcp and looks for two entries that share a parsed value.
 */
public class TracerChecker {

    private static String tracerPidLabel = "TracerPid";

    public static class TcpEntry {
        public int slot;
        public long localAddress;
        public int localPort;

        /**
         * Only three inputs are kept. slot is parsed from the slot field, localAddress from the
         * local address hex and localPort from the local port hex. All three are parsed as base 16.
         */
        public TcpEntry(String slot, String localAddress, String localPort, String remoteAddress, String remotePort, String state, String queues, String timerActive, String when, String retransmit, String uid, String timeout, String inode, String additional) {
            this.slot = Integer.parseInt(slot, 16);
            this.localAddress = Long.parseLong(localAddress, 16);
            this.localPort = Integer.parseInt(localPort, 16);
        }

        /**
         * Index 0 is skipped because each line starts with spaces, so split("\\W+") yields an
         * empty first token. The ':' between address and port also splits, which puts the address
         * at index 2 and the port at 3.
         */
        static TcpEntry fromFields(String[] fields) {
            return new TcpEntry(fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9], fields[10], fields[11], fields[12], fields[13], fields[14]);
        }
    }


    public static boolean hasSuspiciousTcpPort() throws IOException {
        BufferedReader br = null;

        boolean result = false;

        try {

            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);

            String line = null;

            // The first line holds column titles.
            br.readLine(); // ignore first line, as it was titles

            ArrayList<TcpEntry> entries = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                // A short line or bad hex throws. The catch below then returns false.
                entries.add(TcpEntry.fromFields(line.split("\\W+")));
            }

            br.close();

            int listenerPort = -1;
            // The first entry whose local address is 0 supplies listenerPort. For example, with
            // local addresses 0, 0x0100007F and ports 0x1F90, 0x1F90, the result is true.
            for (TcpEntry entry : entries) {
                if (entry.localAddress == 0) {
                    listenerPort = entry.localPort;
                    break;
                }
            }

            if (listenerPort != -1) {
                for (TcpEntry entry : entries) {
                    if (entry.localAddress != 0 && entry.localPort == listenerPort) {
                        result = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                // The reader may already be closed here. A second close on a BufferedReader does
                // nothing.
                br.close();
            }
        }

        return result;
    }
}
