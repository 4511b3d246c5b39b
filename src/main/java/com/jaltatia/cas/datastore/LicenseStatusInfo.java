package com.jaltatia.cas.datastore;

/**
 * Immutable structure for license status info.
 */
public class LicenseStatusInfo {
    /**
     * The mode includes whether the license is missing, for a non-AS7000
     * system, or whether it is normal or RFA for an AS7000 system.
     */
    private final String mode;

    /**
     * License expiration date to use when the current date is in the grace
     * period.
     */
    private String expirationDate;

    /**
     * Category of the license error, or empty string if no error is detected.
     */
    private final String errorCategory;

    /**
     * Code that can be used to determine the dialog the GUI needs to display.
     */
    private String errorCode;

    /**
     * Name of the feature that has exceeded its quantity limit, or empty
     * string if the error is not "feature quantity exceeded".
     */
    private String errorFeatureName;

    /**
     * Value of the feature that has exceeded its quantity limit, or empty
     * string if the error is not "feature quantity exceeded".
     */
    private String errorFeatureValue;

    /**
     * Every field is the empty string, which the field comments define as "no error detected".
     */
    public LicenseStatusInfo() {
        this("", "", "", "", "", "");
    }

    /**
     * Only the mode and expiration date are set. The four error fields are empty, so this instance
     * reports no error.
     */
    public LicenseStatusInfo(String mode, String expirationDate) {
        this(mode, expirationDate, "", "", "", "");
    }

    /**
     * Values are stored as given. Empty strings follow the field conventions, and null is not
     * replaced.
     */
    public LicenseStatusInfo(String mode, String expirationDate,
            String errorCategory, String errorCode, String errorFeatureName,
            String errorFeatureValue) {
        this.mode = mode;
        this.expirationDate = expirationDate;
        this.errorCategory = errorCategory;
        this.errorCode = errorCode;
        this.errorFeatureName = errorFeatureName;
        this.errorFeatureValue = errorFeatureValue;
    }

    public String getMode() {
        return mode;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getErrorCategory() {
        return errorCategory;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorFeatureName() {
        return errorFeatureName;
    }

    public String getErrorFeatureValue() {
        return errorFeatureValue;
    }
}
