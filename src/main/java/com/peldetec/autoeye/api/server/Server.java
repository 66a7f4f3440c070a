package com.peldetec.autoeye.api.server;

public final class Server {
    /**
     * The running server's version: UNKNOWN while Version names no server release.
     */
    public static final Version VERSION = Version.UNKNOWN;

    private Server() {
    }

    public enum Version {
        /**
         * With only these two values, HackCheck enables a check only if its list names ALL or
         * UNKNOWN.
         */
        ALL, UNKNOWN
    }
}
