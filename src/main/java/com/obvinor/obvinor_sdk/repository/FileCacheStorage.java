/*
 * Keeps one cache blob as a private file in the app's files directory, named from the URL-encoded
 * application name plus a suffix. Construction first renames a fixed-name legacy file into that
 * name. readCache opens a stream and keeps it in a field, so the next readCache or close() shuts
 * it. writeCache deletes the file, rewrites it and syncs it to disk. Read, write and close
 * synchronize on the instance; deleteCache does not.
 */
package com.obvinor.obvinor_sdk.repository;

import android.content.Context;

import com.obvinor.obvinor_sdk.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class FileCacheStorage implements CacheStorage {
    private static final Logger log = Logger.getLogger(FileCacheStorage.class);
    private final Context appContext;
    private final String applicationName;
    private final String filename;
    /**
     * Holds the one open read stream. A caller must stop using a stream once readCache is called
     * again or close() runs.
     */
    private InputStream inputStream;

    public FileCacheStorage(Context context, String applicationName, String cacheFileSuffix) {
        log.info("-> new FileCacheStorage: " + applicationName);
        this.appContext = context;
        this.applicationName = applicationName;
        this.filename = cacheFileSuffix;
        pre5Migration(context);
    }

    /**
     * When two instances share a context, the first one built moves the legacy file and the second
     * finds nothing. In RepositoryFactory that puts it under the "cache.txt" name. A failed rename
     * leaves the file in place, so the next construction tries again.
     */
    private void pre5Migration(Context context) {
        File cacheFile = new File(context.getFilesDir(), "ObviNorSettingsRepository.txt");
        if (cacheFile.exists()) {
            log.debug("Found a pre-5.0.0 cache file. Migrating it to post-5.0.0 cache file");
            if (!cacheFile.renameTo(new File(context.getFilesDir(), getCacheFileName()))) {
                log.warn("Cannot migrate pre-5.0.0 cache file. User data is not retained");
            }
        }
    }

    @Override
    public synchronized InputStream readCache() {
        log.info("-> readCache");
        // Closing first releases the stream from any earlier read, because the field holds only
        // one.
        close();
        try {
            File file = new File(this.appContext.getFilesDir(), getCacheFileName());
            log.debug("Using configuration file: " + file.getAbsolutePath());
            // A missing file, or a directory under that name, gives null, which callers must treat
            // as an empty cache.
            if (!file.exists() || !file.isFile()) {
                return null;
            }
            if (log.isEnabled()) {
                log.debug("Reading configuration file: " + file.getAbsolutePath());
            }
            this.inputStream = new FileInputStream(file);
            return this.inputStream;
        } catch (Exception e) {
            log.debug("readCache failed", e);
            // close() cleared the field and the assignment is the last step in the try, so a
            // failure here returns null.
            return this.inputStream;
        }
    }

    @Override
    public synchronized void writeCache(byte[] cacheByteArray) {
        log.info("-> writeCache");
        FileOutputStream stream = null;
        try {
            try {
                // Deletion returns false when no file exists yet, as on the first write. That is
                // logged and the write goes on.
                if (!this.appContext.deleteFile(getCacheFileName())) {
                    log.error("WARN: Could not delete cache file.");
                }
                // MODE_PRIVATE overwrites the file.
                stream = this.appContext.openFileOutput(getCacheFileName(), Context.MODE_PRIVATE);
                stream.write(cacheByteArray);
                stream.flush();
                // Syncing the descriptor forces the bytes to storage before the stream closes.
                stream.getFD().sync();
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        log.error("Error writing cache", e);
                    }
                }
            } catch (Exception e2) {
                // Exceptions are logged, not thrown, so writeCache returns normally even when the
                // file was deleted and not rewritten.
                log.error("WARN: Could not sync cache file", e2);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e3) {
                        log.error("Error writing cache", e3);
                    }
                }
            }
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e4) {
                    log.error("Error writing cache", e4);
                }
            }
            // Only Errors from the inner block reach here. The stream is closed and the Error
            // rethrown.
            throw th;
        }
    }

    @Override
    public synchronized void close() {
        // The null check makes repeated calls do nothing; the finally clears the field even when
        // close throws.
        if (this.inputStream != null) {
            log.info("-> close");
            try {
                this.inputStream.close();
            } catch (Exception e) {
                log.error("Couldn't close input stream", e);
            } finally {
                this.inputStream = null;
            }
        }
    }

    /**
     * Example: applicationName "My App" and suffix "cache.txt" give "My+App_cache.txt". URLEncoder
     * turns the space into '+'. The fallback joins the raw name instead.
     */
    private String getCacheFileName() {
        String fileName;
        try {
            fileName = URLEncoder.encode(this.applicationName, "UTF-8") + "_" + this.filename;
        } catch (Exception e) {
            fileName = this.applicationName + "_" + this.filename;
        }
        log.debug("cache filename: " + fileName);
        return fileName;
    }

    @Override
    public void deleteCache() {
        // Uses the same derived name. The result, false when there is no file, is ignored.
        this.appContext.deleteFile(getCacheFileName());
    }
}
