/*
 * Checks that a TCP connection to a listening port is seen both by
 * TracerDetector.isDebuggerAttached and by TracerChecker.hasSuspiciousTcpPort. The test opens its
 * own listener on all IPv4 addresses, takes the first such listener listed in /proc/net/tcp, and
 * connects to it over loopback while both checks run. It needs the Linux /proc file system.
 */
package com.draritro.overseasdk.common;

import static org.junit.Assert.assertTrue;

import com.jc.overseasdk.security.TracerChecker;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

public class TracerDetectorTest {

    @Test
    public void aConnectionToTheFirstOpenListenerIsSeen() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 5. This makes sure at least
        // one all-address listener exists, though the first one listed may belong to another
        // process.
        try (ServerSocket own = new ServerSocket(0, 5, InetAddress.getByName("0.0.0.0"))) {
            // The first listener on the zero address in /proc/net/tcp decides the port.
            int port = -1;
            for (String line : Files.readAllLines(Paths.get("/proc/net/tcp"))) {
                // fields[1] is the local address as hex IP and hex port. On the header line that
                // field is a column title, which does not start with zeros.
                String[] fields = line.trim().split("\\s+");
                if (fields[1].startsWith("00000000:")) {
                    // substring(9) skips the 8 zeros and the colon, and the port is hex, so "1F90"
                    // gives 8080.
                    port = Integer.parseInt(fields[1].substring(9), 16);
                    break;
                }
            }
            // If no line matched, port stays -1 and the Socket constructor throws, which fails the
            // test.
            try (Socket client = new Socket("127.0.0.1", port)) {
                assertTrue(TracerDetector.isDebuggerAttached());
                assertTrue(TracerChecker.hasSuspiciousTcpPort());
            }
        }
    }
}
