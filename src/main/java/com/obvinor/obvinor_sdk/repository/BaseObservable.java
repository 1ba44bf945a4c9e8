/*
 * Listener registry for type L; the listeners are exposed as a Set.
 */
package com.obvinor.obvinor_sdk.repository;

import java.util.Set;

public interface BaseObservable<L> {
    void registerListener(L listener);

    void unregisterListener(L listener);

    Set<L> getListeners();
}
