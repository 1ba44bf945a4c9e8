/*
 * Keeps the listener set that subclasses iterate to send notifications. A listener registered
 * twice is stored once. getListeners returns a read-only view of the live set, not a copy.
 */
package com.obvinor.obvinor_sdk.repository;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

abstract class BaseObservableImpl<ListenerClass> implements BaseObservable<ListenerClass> {
    /**
     * The ConcurrentHashMap backing lets a notification loop go on while listeners register or
     * unregister, without ConcurrentModificationException.
     */
    private final Set<ListenerClass> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>(1));

    @Override
    public void registerListener(ListenerClass listener) {
        this.listeners.add(listener);
    }

    @Override
    public void unregisterListener(ListenerClass listener) {
        this.listeners.remove(listener);
    }

    @Override
    public final Set<ListenerClass> getListeners() {
        return Collections.unmodifiableSet(this.listeners);
    }
}
