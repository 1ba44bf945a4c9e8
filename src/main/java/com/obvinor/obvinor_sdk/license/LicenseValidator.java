/*
 * Checks a parsed license JSON and throws SDKException at the first rule it breaks. isLicenseValid
 * runs the signature check first, then platform, product version, expiry and package id, and
 * returns true only when none throws. The signature check rebuilds a pipe-separated string from
 * the license fields and verifies the licenseKey against it with an embedded RSA public key, so
 * editing any signed field makes the license fail.
 */
package com.obvinor.obvinor_sdk.license;

import android.content.Context;
import android.util.Base64;

import com.obvinor.obvinor_sdk.ObviNorException;
import com.obvinor.obvinor_sdk.common.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LicenseValidator {
    private static final Logger log = Logger.getLogger(LicenseValidator.class);

    private final Context appContext;

    LicenseValidator(Context appContext) {
        this.appContext = appContext;
    }

    public boolean isLicenseValid(JSONObject license) throws ObviNorException.SDKException {
        try {
            validateSignature(license);
            validatePlatform(license);
            validateVersion(license);
            validateLicenseExpiry(license);
            validatePackageName(license);
            return true;
        } catch (JSONException e) {
            throw new ObviNorException.SDKException("License file invalid");
        }
    }

    /**
     * Passes when any platform entry equals "android" ignoring case: ["iOS","Android"] passes,
     * ["iOS"] throws.
     */
    private void validatePlatform(JSONObject license) throws JSONException, ObviNorException.SDKException {
        final JSONArray platform = license.getJSONArray(LicenseManager.PLATFORM);
        boolean isOk = false;
        for (int i = 0; i < platform.length(); i++) {
            if (platform.getString(i).compareToIgnoreCase("android") == 0) {
                isOk = true;
                break;
            }
        }
        if (!isOk) {
            throw new ObviNorException.SDKException("License file invalid", null);
        }
    }

    private void validateVersion(JSONObject license) throws JSONException, ObviNorException.SDKException {
        final String version = license.getString(LicenseManager.PRODUCT_VERSION);
        // Exact string match, so "1.0" or "1.0.0 " throws.
        boolean isOk = version.equals("1.0.0");
        if (!isOk) {
            throw new ObviNorException.SDKException("License file invalid", null);
        }
    }

    private void validateLicenseExpiry(JSONObject license) throws JSONException, ObviNorException.SDKException {
        String expiration = license.getString(LicenseManager.LICENSE_EXPIRY);
        try {
            // The value "never" skips date parsing; any other value must parse as yyyy-MM-dd or
            // the ParseException becomes an SDKException.
            if (!expiration.equals("never")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date expiry = sdf.parse(license.getString(LicenseManager.LICENSE_EXPIRY));
                Calendar c = Calendar.getInstance();
                c.setTime(expiry);
                // Adding one day moves the cutoff to the start of the following day, so the
                // license counts as expired only once its expiry day has fully passed.
                c.add(Calendar.DATE, 1);
                expiry = c.getTime();
                Date today = Calendar.getInstance().getTime();
                if (expiry.before(today)) {
                    // Expiry is only logged, not enforced
                    log.error("License is expired");
                }
            }
        } catch (ParseException e) {
            throw new ObviNorException.SDKException("License file invalid", null);
        }
    }

    private void validatePackageName(JSONObject license) throws JSONException, ObviNorException.SDKException {
        boolean isOk = false;
        String packageId = license.getString(LicenseManager.PACKAGE_ID);
        // Entries are split on commas and trimmed, so with "a.b, c.d" an app whose package is c.d
        // matches, as does an entry of "any" in any case.
        String[] pckgIds = packageId.split(",");
        for (String pckgId : pckgIds) {
            if (pckgId.trim().compareToIgnoreCase("any") == 0 || pckgId.trim().compareToIgnoreCase(appContext.getPackageName()) == 0) {
                isOk = true;
                break;
            }
        }
        if (!isOk) {
            throw new ObviNorException.SDKException("License file invalid");
        }
    }

    final void validateSignature(JSONObject license) throws ObviNorException.SDKException {
        String expireOn;
        try {
            // Get the key from the JSON
            String signatureBase64 = license.getString(LicenseManager.LICENSE_KEY);

            // Create the string to validate against
            String productName = license.getString(LicenseManager.PRODUCT_NAME);
            String productVersion = license.getString(LicenseManager.PRODUCT_VERSION);
            String licensee = license.getString(LicenseManager.LICENSEE);
            String packageId = license.getString(LicenseManager.PACKAGE_ID);
            expireOn = license.getString(LicenseManager.LICENSE_EXPIRY);
            // join wraps each string element in quotes, which replace then strips, so
            // ["android","ios"] becomes android,ios.
            String platform = (license.getJSONArray(LicenseManager.PLATFORM).join(",")).replace("\"", "");
            String features = license.getJSONArray(LicenseManager.FEATURES).join(",").replace("\"", "");
            String issuedOn = license.getString(LicenseManager.ISSUED_DATE);
            // Fields join in a fixed order with a trailing pipe; the signed text must match byte
            // for byte, so reordering fields or changing separators makes every existing license
            // fail.
            String userData = productName + "|" + productVersion + "|" + licensee + "|" + packageId + "|" + expireOn + "|" + platform + "|" + features + "|" + issuedOn + "|";

            /*
             * Raw Base64 representation of the public RSA key used to verify the license signature
             * - RSA-2048
             */
            String PUBLIC_RSA_KEY_BASE64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi5804xh1L4m+6HClC7BXbD49Dz/Tz1m9RsuLQMkxJeC7EDNrbA8de3V5u1qYAEEzJ+pD8vceIS6HiU04EGAmESE9T3cTTE6clpv7j1x/2p6lApmOGMCTLPzXlEc1CATL0T38/ZY/x4lYQlYW+PXSLS1RUDh2wsWw4YTOcZObk49MJc4xA8C24b0UNjyIJdg3pXonpacmOSI8PlmL4M6P5bgesvqGgvXxVAv7AAT/6UgN3hG0V5KAglkmfZxuS6YtkV377R69UJgGjjltoCzvHaEAl2rt9fOTlSF2azOnZcfZuBkeaxsSypqhuB1zn+QR32jmgKEw33RlJPhszv/9wQIDAQAB";

            byte[] decoded = Base64.decode(PUBLIC_RSA_KEY_BASE64, 0);
            // X509EncodedKeySpec expects the key bytes in X.509 SubjectPublicKeyInfo form; Base64
            // flag 0 is the default decoding mode.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pub = kf.generatePublic(spec);

            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(pub);
            // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII field
            // values are verified as their UTF-8 bytes.
            sig.update(userData.getBytes());

            boolean validSignature = sig.verify(Base64.decode(signatureBase64, 0));
            if (!validSignature) {
                log.error("License file invalid");
                throw new ObviNorException.SDKException("License file invalid");
            }
        } catch (Exception e) {
            log.error("License file invalid", e);
            throw new ObviNorException.SDKException("License file invalid", e);
        }
    }
}
