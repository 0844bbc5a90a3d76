/*
 * Reports whether the IPv4 TCP table has a port bound at local address 0 that is also used by an
 * entry with a nonzero local address. isDebuggerAttached reads /proc/net/tcp and turns each row
 * into a TcpEntry holding the slot, local address and local port. It then makes two passes over
 * that list: the first finds the port, the second looks for a match.
 */
package com.draritro.overseasdk.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TracerDetector {

    private static String tracerPidKey = "TracerPid";

    public static boolean isDebuggerAttached() throws IOException {

        boolean isStart = false;

        BufferedReader tcpReader = null;
        try {
            ArrayList<TcpEntry> list = new ArrayList<TcpEntry>();
            tcpReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
            // This first readLine reads the header row and discards it.
            String tcpLine = tcpReader.readLine();


            while ((tcpLine = tcpReader.readLine()) != null) {
                // Rows begin with spaces, so splitting on runs of non-word characters leaves
                // tokens[0] empty. A row with fewer than 15 tokens throws, and the catch then
                // leaves the result false.
                TcpEntry tcpEntry = TcpEntry.fromTokens(tcpLine.split("\\W+"));
                list.add(tcpEntry);
            }
            tcpReader.close();
            int localPort = -1;
            // Only the first entry with local address 0 sets the port, even if several entries
            // have one.
            for (TcpEntry e : list) {
                if (e.localAddress == 0L) {
                    localPort = e.localPort;
                    break;
                }
            }

            if (localPort != -1) {
                for (TcpEntry e : list) {
                    // The result becomes true as soon as an entry with a nonzero local address
                    // shares that port.
                    if (e.localAddress != 0L && e.localPort == localPort) {
                        isStart = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Read and parse failures are printed and the result stays false. Only the close in
            // finally can throw out of this method.
            e.printStackTrace();
        } finally {
            if (tcpReader != null) {
                tcpReader.close();
            }
        }

        return isStart;
    }


    /**
     * One row of the table. Only slot, local address and local port are kept, each parsed from
     * hex; the other columns are accepted and ignored.
     */
    public static class TcpEntry {
        public int slot;
        public long localAddress;
        public int localPort;


        public TcpEntry(String slot, String localIp, String localPort,
                        String remoteIp, String remotePort, String state,
                        String txQueue, String rxQueue, String timerActive, String timerExpires, String retransmits,
                        String uid, String timeout, String inode) {
            this.slot = Integer.parseInt(slot, 16);
            // Parsed as a long, because eight hex digits can exceed the int range.
            this.localAddress = Long.parseLong(localIp, 16);
            this.localPort = Integer.parseInt(localPort, 16);
        }

        /**
         * Starts at tokens[1] to skip the empty token produced by the row's leading spaces.
         */
        static TcpEntry fromTokens(String[] tokens) {
            return new TcpEntry(tokens[1], tokens[2], tokens[3], tokens[4],
                    tokens[5], tokens[6], tokens[7], tokens[8], tokens[9],
                    tokens[10], tokens[11], tokens[12], tokens[13], tokens[14]);
        }
    }

}
