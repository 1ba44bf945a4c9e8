package com.obvinor.obvinor_sdk.repository;

/**
 * The device serial number the DS assigned; null until the first enrollment.
 */
public interface SettingsCacheRepository {
    String getSerialNumber();

    void setSerialNumber(String serialNumber);
}
