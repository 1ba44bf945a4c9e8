/*
 * Holds SDK settings: the app package name and version code, read from the package manager at
 * construction, a client name, up to two server URLs with optional SHA-256 hash strings,
 * certificate flags, and two timing values. Setters fill the remaining values after construction.
 * getDsUrls and getDsUrlSha256Hashes turn the URL fields into arrays for consumers. copy
 * overwrites this instance's values with another instance's values, except for the final client
 * name.
 */
package com.obvinor.obvinor_sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvinor.obvinor_sdk.common.Logger;

import java.util.Vector;

public class ConfigParameters {
    private static final Logger log = Logger.getLogger(ConfigParameters.class);

    /**
     * These are static and not final, so changing them alters the starting values only of
     * instances created afterwards, not of existing ones.
     */
    public static int DEFAULT_PROGRESS_WAIT_DURATION = 1000;
    public static int DEFAULT_MESSAGE_POLLING_INTERVAL = 60000;

    private String appId;


    private String appVersionCode;

    private final String clientName;

    private String app2dsURL1;

    private String app2dsURL2;

    private String app2dsURL1Hash;

    private String app2dsURL2Hash;

    private boolean certificatePinning = false;

    private boolean verifyServerCertificate = false;

    private int progressWaitDuration = DEFAULT_PROGRESS_WAIT_DURATION;

    private int messagePollingInterval = DEFAULT_MESSAGE_POLLING_INTERVAL;

    /**
     * Throws NameNotFoundException if the package manager cannot resolve the app's own package
     * name.
     */
    public ConfigParameters(Context context, String clientName) throws PackageManager.NameNotFoundException {
        this.appId = context.getPackageName();
        this.clientName = clientName;
        PackageInfo pinfo =  context.getPackageManager().getPackageInfo(appId, 0);

        // The integer version code is stored as a decimal string; for example, 42 becomes "42".
        this.appVersionCode = Integer.toString(pinfo.versionCode);
    }

    public String getAppId() {
        return appId;
    }


    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getClientName() {
        return clientName;
    }

    public void setApp2dsURL(String app2dsURL1, String app2dsURL2) {
        this.app2dsURL1 = app2dsURL1;
        this.app2dsURL2 = app2dsURL2;
    }

    public void setApp2dsURL1Sha256Hash(String app2dsURL1Hash) {
        this.app2dsURL1Hash = app2dsURL1Hash;
    }

    public void setApp2dsURL2Sha256Hash(String app2dsURL2Hash) {
        this.app2dsURL2Hash = app2dsURL2Hash;
    }


    /**
     * URL 1 is always added, even when null or empty, while URL 2 is added only when non-empty, so
     * the result has one or two entries: ("a", "") gives ["a"].
     */
    public String[] getDsUrls() {
        Vector<String> v = new Vector<>();
        v.add(app2dsURL1);
        if(!TextUtils.isEmpty(app2dsURL2)) {
            v.add(app2dsURL2);
        }

        String[] ret = new String[v.size()];
        v.copyInto(ret);

        return ret;
    }

    public String[] getDsUrlSha256Hashes() {

        // Always returns two slots matching URL 1 and URL 2; empty hashes stay null, so ("abc",
        // "") gives ["abc", null].
        String[] ret = {null, null};

        if(!TextUtils.isEmpty(app2dsURL1Hash)) {
            ret[0] = app2dsURL1Hash;
        }
        if(!TextUtils.isEmpty(app2dsURL2Hash)) {
            ret[1] = app2dsURL2Hash;
        }

        return ret;
    }

    public boolean isVerifyServerCertificate() {
        return verifyServerCertificate;
    }

    public void setVerifyServerCertificate(boolean verifyServer) {
        this.verifyServerCertificate = verifyServer;
    }

    public int getProgressWaitDuration() { return progressWaitDuration; }

    public void setProgressWaitDuration(int duration) { this.progressWaitDuration = duration; }

    public int getMessagePollingInterval() { return messagePollingInterval; }

    public void setMessagePollingInterval(int duration) { this.messagePollingInterval = duration; }


    /**
     * A null source is ignored, and clientName is final and not copied, so this instance keeps its
     * own client name.
     */
    public void copy(ConfigParameters src) {
        if(src == null) { return; }

        this.appId = src.appId;
        this.appVersionCode = src.appVersionCode;
        this.app2dsURL1 = src.app2dsURL1;
        this.app2dsURL2 = src.app2dsURL2;
        this.app2dsURL1Hash = src.app2dsURL1Hash;
        this.app2dsURL2Hash = src.app2dsURL2Hash;
        this.certificatePinning = src.certificatePinning;
        this.verifyServerCertificate = src.verifyServerCertificate;
        this.progressWaitDuration = src.progressWaitDuration;
        this.messagePollingInterval = src.messagePollingInterval;
    }


    public boolean isCertificatePinningEnabled() {
        return certificatePinning;
    }

    public void setCertificatePinning(boolean certificatePinning) {
        this.certificatePinning = certificatePinning;
    }
}
