package com.tormevan.core;

public final class R {
    private R() {
        // No instantiate
    }
}
