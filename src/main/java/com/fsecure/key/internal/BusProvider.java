package com.fsecure.key.internal;

import app.activation.EventBus;

/** Holds the app's one event bus. */
public final class BusProvider {
    private static final EventBus BUS = new EventBus();

    private BusProvider() {
    }

    public static EventBus getInstance() {
        return BUS;
    }
}
