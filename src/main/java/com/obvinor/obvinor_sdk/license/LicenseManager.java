/*
 * Loads the bundled license JSON, validates it and exposes its feature list. The constructor
 * throws SDKException when the asset cannot be read or any LicenseValidator check fails, so a
 * constructed instance holds a license that passed validation.
 */
package com.obvinor.obvinor_sdk.license;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseManager {

    /**
     * JSON keys shared with LicenseValidator, which reads the same fields to rebuild the signed
     * text and check limits.
     */
    static final String FEATURES = "features";
    static final String PRODUCT_NAME = "productName";
    static final String PRODUCT_VERSION = "productVersion";
    static final String LICENSEE = "licensee";
    static final String PACKAGE_ID = "packageId";
    static final String LICENSE_EXPIRY = "expiration";
    static final String PLATFORM = "platform";
    static final String ISSUED_DATE = "issuedDate";
    static final String LICENSE_KEY = "licenseKey";
    private final JSONObject license;


    public LicenseManager(Context context) throws ObviNorException.SDKException {
        LicenseLoader licenseLoader = new LicenseLoader(context);
        //Load license from file
        JSONObject license = licenseLoader.loadLicense("modirum_id_license.json");
        //Throws when the license is invalid
        new LicenseValidator(context).isLicenseValid(license);
        this.license = license;
    }

    /**
     * Each feature is lowercased, so a features array of "OTP" and "otp" yields a one-element set;
     * a missing or non-array features field becomes an SDKException.
     */
    public Set<String> getFeatures() throws ObviNorException.SDKException {
        try {
            if (license != null) {
                final JSONArray features = license.getJSONArray(FEATURES);
                Set<String> featureSet = new HashSet<>();
                for (int i = 0; i < features.length(); i++) {
                    featureSet.add(features.getString(i).toLowerCase());
                }
                return featureSet;
            }
            return null;
        } catch (Exception e) {
            throw new ObviNorException.SDKException("Error getting license features", e);
        }
    }
}
