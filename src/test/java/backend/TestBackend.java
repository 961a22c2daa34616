/*
 * Static initialization creates SERVER once. Port 0 leaves the choice of a free port to
 * BackendServer, and the two system properties give the app its API and upload URLs. A start
 * failure is rethrown as IllegalStateException, which fails class initialization and so every test
 * that uses it.
 */
package backend;

/**
 * The backend stand-in shared by every test of the JVM, started on a free port before any sandbox
 * exists, with the app pointed at it. AppTestRunner keeps this package out of Robolectric's sandbox,
 * so tests and the runner see the same server.
 */
public final class TestBackend {
    public static final BackendServer SERVER = start();

    private TestBackend() {
    }

    private static BackendServer start() {
        try {
            BackendServer server = BackendServer.start(0);
            System.setProperty("ridejoy.api.base", server.baseUrl());
            System.setProperty("ridejoy.qiniu.up", server.uploadUrl());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
