/*
 * Reads a license file from the app's assets and parses it as one JSON object for LicenseManager.
 * loadLicense joins the lines without line breaks, which JSON parsing tolerates, and turns any
 * failure, whether a missing file or malformed JSON, into an SDKException with the message that
 * the file was not found.
 */
package com.obvinor.obvinor_sdk.license;

import android.content.Context;

import com.obvinor.obvinor_sdk.ObviNorException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

class LicenseLoader {
    private final Context appContext;

    LicenseLoader(Context appContext) {
        this.appContext = appContext;
    }

    JSONObject loadLicense(final String filename) throws ObviNorException.SDKException {
        try {
            InputStream is = appContext.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            reader.close();
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            throw new ObviNorException.SDKException("License file not found", e);
        }
    }
}
