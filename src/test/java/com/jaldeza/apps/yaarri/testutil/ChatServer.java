package com.jaldeza.apps.yaarri.testutil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The chat server of the tests: Debian's prosody with stubs/chat/prosody.cfg.lua on
 * 127.0.0.1:5222. Once per JVM it empties the server's data (accounts, rosters, offline
 * messages of earlier runs) and starts prosody unless something already listens there.
 */
public final class ChatServer {

    private static final String DATA = "/tmp/yaarri-prosody";

    private ChatServer() {
    }

    public static synchronized void ensureRunning() {
        // The flag is set only after the port answers, so a failed start is tried again on the
        // next call.
        if (System.getProperty("yaarri.chat.ready") != null) return;
        try {
            new File(DATA).mkdirs();
            // The data is wiped before the listening check, so it is cleared even when a server is
            // already running.
            wipe(new File(DATA, "chat%2eexample"));
            if (!listening()) {
                final Process p = new ProcessBuilder("prosody", "--config", new File("stubs/chat/prosody.cfg.lua").getAbsolutePath(), "-F")
                        .redirectErrorStream(true).redirectOutput(new File(DATA, "console.log")).start();
                // The shutdown hook stops the prosody started here when the JVM exits; a server
                // that was already running is left alone.
                Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
                // Waits through at most 150 checks, each a 100 ms sleep plus a connect attempt of
                // up to 500 ms.
                for (int i = 0; i < 150 && !listening(); i++) Thread.sleep(100);
            }
            if (!listening()) throw new IllegalStateException("prosody did not start, see " + DATA);
            System.setProperty("yaarri.chat.ready", "yes");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The port counts as listening if a TCP connect succeeds within 500 ms; the socket is closed
     * right away.
     */
    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 5222), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes depth first, since a directory must be empty before it can be deleted. listFiles
     * gives null for plain files and missing paths, which ends the recursion.
     */
    private static void wipe(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) wipe(c);
        f.delete();
    }

    /** Another chat user, logged in from the test (password = user id, as the backend hands out). */
    public static XMPPTCPConnection login(String userId) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("chat.example")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222).setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect();
        c.login(userId, userId);
        return c;
    }
}
