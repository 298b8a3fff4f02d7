/*
 * Prepares the JVM for tests that talk to BackendStandIn. It adds the BouncyCastle provider under
 * the name BC when none is registered, then calls BackendStandIn.start(). The method is
 * synchronized, so tests calling it at the same time register the provider only once.
 */
package com.jaldeza.apps.yaarri.testutil;

import com.jaldeza.apps.yaarri.backend.BackendStandIn;

import java.security.Provider;
import java.security.Security;

/**
 * Shared host set-up for tests: registers BouncyCastle (the JVM lacks the BKS keystore type the
 * app's truststore R.raw.yaarri uses) and starts the backend stand-in, once per JVM. Data and
 * test-only calls go through BackendStandIn (lastOtp, markPaid, createUser, setVersions, telemetry).
 */
public final class Backend {

    private Backend() {
    }

    public static synchronized void ensureStarted() {
        try {
            if (Security.getProvider("BC") == null) {
                // The provider class is loaded reflectively through the system class loader. Any
                // failure is rethrown as IllegalStateException, so callers need not declare
                // checked exceptions.
                Security.addProvider((Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider",
                        true, ClassLoader.getSystemClassLoader()).getConstructor().newInstance());
            }
            BackendStandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
