package com.obvinor.obvinor_sdk.repository;

import java.io.InputStream;

/**
 * One stored cache document. readCache returns null while nothing is stored.
 */
public interface CacheStorage {
    InputStream readCache();

    void writeCache(byte[] cacheByteArray);

    void close();

    void deleteCache();
}
