package com.garlelia.physicianph;

import webservice.WebServiceStub;

/**
 * Starts the web service's stand-in once, on a free localhost port, and points the app at it
 * (before ApiEndpoints loads: every test that talks to the service calls start() first).
 */
public final class TestService {

    private static WebServiceStub stub;

    /**
     * Synchronized so that concurrent callers share one stub.
     */
    public static synchronized WebServiceStub start() throws Exception {
        if (stub == null) {
            // Port 0 lets the system pick a free port; stub.port() reports the port chosen.
            stub = WebServiceStub.start(0, null, null);
            // Set only once, when the stub starts; it must come before ApiEndpoints first loads.
            System.setProperty("physicianph.service.host", "http://127.0.0.1:" + stub.port());
        }
        return stub;
    }
}
