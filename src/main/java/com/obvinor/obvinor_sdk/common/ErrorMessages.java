/*
 * Turns a server or in-app error code into a ProtocolException that carries an ErrorMessageItem. A
 * static block fills one shared map when the class loads, and that map is only read afterwards.
 * getErrorMessage builds the item from the caller's code and subcode, then looks up the reason
 * text under "eCode_" + code. Any code without an entry falls back to the ERROR_UNKNOWN_ERROR code
 * and its text. The exception is returned rather than thrown, so the caller decides whether to
 * throw it.
 */
package com.obvinor.obvinor_sdk.common;

import com.obvinor.obvinor_sdk.ObviNorException;

import java.util.HashMap;

/**
 * Maps server and in-app error codes to user-facing reason text and wraps the result in a
 * ObviNorException.ProtocolException. Codes are strings, and every lookup uses the key "eCode_"
 * + code.
 */
public class ErrorMessages {

    /**
     * Codes are compared only as map-key text, never as numbers, so "1" and "01" would be
     * different keys.
     */
    public static final String INVALID_PARAMETER_ERROR_CODE = "1";

    public static final String CRYPTOGRAPHY_ERROR_CODE = "2";

    public static final String INVALID_REGISTRATION_CODE_ERROR_CODE = "3";

    public static final String CREATE_ID_FAILED_ERROR_CODE = "4";

    public static final String ENROLLMENT_FAILED_ERROR_CODE = "5";

    public static final String GET_REGISTRATION_CODE_FAILED_ERROR_CODE = "6";

    public static final String CHECK_MESSAGES_FAILED_ERROR_CODE = "7";

    public static final String ACTIVE_FAILED_ERROR_CODE = "8";

    public static final String PASSIVE_FAILED_ERROR_CODE = "9";

    public static final String VERIFICATION_FAILED_ERROR_CODE = "10";

    public static final String ALREADY_ENROLLED_ERROR_CODE = "11";

    public static final String MESSAGE_ALREADY_PROCESSED_ERROR_CODE = "12";

    public static final String GET_MESSAGE_FAILED_ERROR_CODE = "13";

    public static final String GET_REGISTRATION_CODE_COPY_FAILED_ERROR_CODE = "14";

    public static final String CHANGE_PIN_FAILED_ERROR_CODE = "15";

    public static final String ENROLLMENT_CHANGE_FAILED_ERROR_CODE = "16";

    public static final String UNENROLLMENT_FAILED_ERROR_CODE = "17";

    public static final String REGISTRATION_FAILED_ERROR_CODE = "18";

    public static final String GET_BANK_AUTHENTICATION_SERVER_ID_FAILED_ERROR_CODE = "19";

    public static final String SETTINGS_FAILED_ERROR_CODE = "20";

    /**
     * There is no constant for "21" in this run; it is declared further down, after the in-app
     * names.
     */
    public static final String ACCOUNT_LOCKED_ERROR_CODE = "22";

    public static final String DATABASE_ERROR_CODE = "23";

    public static final String CREATE_MESSAGE_ERROR_CODE = "24";

    public static final String MESSAGE_TIMEOUT_ERROR_CODE = "25";

    public static final String VERIFY_PIN_FAILED_ERROR_CODE = "26";

    public static final String DEVICE_NOT_ENROLLED_ERROR_CODE = "27";

    public static final String VERIFY_SMS_OTP_FAILED_ERROR_CODE = "28";

    public static final String INCORRECT_SMS_OTP_ERROR_CODE = "29";

    public static final String SMS_OTP_FAILED_VERIFICATION_LIMIT_REACHED_ERROR_CODE = "30";

    public static final String PHONE_NUMBER_NOT_FOUND_ERROR_CODE = "31";

    /**
     * Declared out of numeric order, but its map entry sits beside codes 19 and 20 and shares
     * their "Internal server error" text.
     */
    public static final String GET_BANK_AUTHENTICATION_SERVER_URL_FAILED_ERROR_CODE = "21";

    /**
     * Used as the name on every item that getErrorMessage builds, whether or not the code is
     * known.
     */
    private static final String NAME_ERROR = "Error";

    private static final String NAME_NOTICE = "Notice";

    /**
     * Puts numeric server codes and named in-app codes into one key space: "eCode_" + "29" gives
     * "eCode_29", and "eCode_" + ERROR_NETWORK_ERROR gives "eCode_ERROR_NETWORK_ERROR".
     */
    private static final String ECODE_PREFIX = "eCode_";
    /**
     * In-app codes are words rather than numbers, so their keys cannot clash with numeric server
     * codes. The static block stores keys built from these values when the class loads, so lookups
     * only match while the fields keep those values.
     */
    public static String ERROR_NETWORK_ERROR ="ERROR_NETWORK_ERROR" ;

    public static String ERROR_INTERNAL_ERROR = "ERROR_INTERNAL_ERROR";

    public static String ERROR_INVALID_MESSAGE_FROM_SERVER = "ERROR_INVALID_MESSAGE_FROM_SERVER";

    public static String ERROR_UNKNOWN_ERROR = "ERROR_UNKNOWN_ERROR";

    public static String FORCE_REREGISTRATION_ALERT = "FORCE_REREGISTRATION_ALERT";

    public static String UNENROLLMENT_ALERT = "UNENROLLMENT_ALERT";

    /**
     * Keyed by prefix plus code and filled only in the static block below; getErrorMessage only
     * reads it.
     */
    private static final HashMap<String, String> errorCodeMessages = new HashMap<String, String>();

    /**
     * A plain holder handed to ProtocolException. Its eCode may differ from the code the caller
     * passed, because unknown codes are replaced by ERROR_UNKNOWN_ERROR, while subCode always
     * keeps the caller's value.
     */
    public static class ErrorMessageItem {

        private String eCode;

        private String subCode;

        private String nameValue;

        private String reasonValue;

        public void setECode(String eCode) {
            this.eCode = eCode;
        }

        public String getECode() {
            return eCode;
        }

        public void setSubCode(String subCode) { this.subCode = subCode; }

        public String getSubCode() {
            return subCode;
        }

        public void setNameValue(final String value) {
            this.nameValue = value;
        }

        public String getNameValue() {
            return this.nameValue;
        }

        public void setReasonValue(final String value) {
            this.reasonValue = value;
        }

        public String getReasonValue() {
            return this.reasonValue;
        }

    }

    static {
        /*
         *  Standards errors
         */
        errorCodeMessages.put(ECODE_PREFIX+INVALID_PARAMETER_ERROR_CODE, "Invalid parameter");
        errorCodeMessages.put(ECODE_PREFIX+CRYPTOGRAPHY_ERROR_CODE, "Cryptography error");
        errorCodeMessages.put(ECODE_PREFIX+INVALID_REGISTRATION_CODE_ERROR_CODE, "Invalid Registration Code");
        errorCodeMessages.put(ECODE_PREFIX+CREATE_ID_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+ENROLLMENT_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+GET_REGISTRATION_CODE_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+CHECK_MESSAGES_FAILED_ERROR_CODE, "Check messages failed");
        errorCodeMessages.put(ECODE_PREFIX+ACTIVE_FAILED_ERROR_CODE, "Push notification failed");
        errorCodeMessages.put(ECODE_PREFIX+PASSIVE_FAILED_ERROR_CODE, "Push notification failed");
        errorCodeMessages.put(ECODE_PREFIX+VERIFICATION_FAILED_ERROR_CODE, "Verification failed");
        errorCodeMessages.put(ECODE_PREFIX+ALREADY_ENROLLED_ERROR_CODE, "Already enrolled");
        errorCodeMessages.put(ECODE_PREFIX+MESSAGE_ALREADY_PROCESSED_ERROR_CODE, "Message already processed");
        errorCodeMessages.put(ECODE_PREFIX+GET_MESSAGE_FAILED_ERROR_CODE, "Get message failed");
        errorCodeMessages.put(ECODE_PREFIX+GET_REGISTRATION_CODE_COPY_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+CHANGE_PIN_FAILED_ERROR_CODE, "PIN change failed");
        errorCodeMessages.put(ECODE_PREFIX+ENROLLMENT_CHANGE_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+UNENROLLMENT_FAILED_ERROR_CODE, "Deregistration failed");
        errorCodeMessages.put(ECODE_PREFIX+REGISTRATION_FAILED_ERROR_CODE, "Registration failed");
        errorCodeMessages.put(ECODE_PREFIX+GET_BANK_AUTHENTICATION_SERVER_ID_FAILED_ERROR_CODE, "Internal server error");
        errorCodeMessages.put(ECODE_PREFIX+SETTINGS_FAILED_ERROR_CODE, "Internal server error");
        errorCodeMessages.put(ECODE_PREFIX+GET_BANK_AUTHENTICATION_SERVER_URL_FAILED_ERROR_CODE, "Internal server error");
        errorCodeMessages.put(ECODE_PREFIX+ACCOUNT_LOCKED_ERROR_CODE, "Account locked due to too many failed attempts.");
        errorCodeMessages.put(ECODE_PREFIX+DATABASE_ERROR_CODE, "Database error");
        errorCodeMessages.put(ECODE_PREFIX+CREATE_MESSAGE_ERROR_CODE, "Your ObviNor account is deregistered.");
        errorCodeMessages.put(ECODE_PREFIX+MESSAGE_TIMEOUT_ERROR_CODE, "Message processing failed, timeframe exceeded, message will be discarded.");
        errorCodeMessages.put(ECODE_PREFIX+VERIFY_PIN_FAILED_ERROR_CODE, "Verification failed");
        errorCodeMessages.put(ECODE_PREFIX+DEVICE_NOT_ENROLLED_ERROR_CODE, "Device not enrolled");
        errorCodeMessages.put(ECODE_PREFIX+VERIFY_SMS_OTP_FAILED_ERROR_CODE, "Verify SMS OTP failed");
        errorCodeMessages.put(ECODE_PREFIX+INCORRECT_SMS_OTP_ERROR_CODE, "Incorrect SMS OTP");
        errorCodeMessages.put(ECODE_PREFIX+SMS_OTP_FAILED_VERIFICATION_LIMIT_REACHED_ERROR_CODE, "SMS OTP failed verification limit reached");
        errorCodeMessages.put(ECODE_PREFIX+PHONE_NUMBER_NOT_FOUND_ERROR_CODE, "Phone number not found");
        // Codes 32 and 33 have no constants, so their keys are written out in full, in the same
        // "eCode_" + number form the prefix builds.
        errorCodeMessages.put("eCode_32", "Fallback SMS failed");
        errorCodeMessages.put("eCode_33", "Request SMS OTP failed");

        /*
         *  Errors - raised inside the app
         */
        errorCodeMessages.put(ECODE_PREFIX+ERROR_INVALID_MESSAGE_FROM_SERVER, "Invalid response from server");
        errorCodeMessages.put(ECODE_PREFIX+ERROR_INTERNAL_ERROR, "Internal application error");
        errorCodeMessages.put(ECODE_PREFIX+ERROR_NETWORK_ERROR, "Network error, please try again");
        errorCodeMessages.put(ECODE_PREFIX+ERROR_UNKNOWN_ERROR, "Unknown error");

        /*
         *  Alerts
         */
        errorCodeMessages.put(ECODE_PREFIX+UNENROLLMENT_ALERT, "Your ObviNor account will be deregistered.");
        errorCodeMessages.put(ECODE_PREFIX+FORCE_REREGISTRATION_ALERT, "Due to changes to ObviNor app, you have to reregister your ObviNor accounts.");
    }

    /**
     * Example: ("29", s) looks up "eCode_29" and gets "Incorrect SMS OTP" with eCode "29". ("99",
     * s) has no entry, so eCode becomes "ERROR_UNKNOWN_ERROR" and the reason becomes "Unknown
     * error". A null eCode forms the key "eCode_null", which is absent, so it also takes the
     * fallback.
     */
    public static ObviNorException getErrorMessage(String eCode, String subCode) {
        ErrorMessageItem errorMessageItem = new ErrorMessageItem();
        errorMessageItem.setECode(eCode);
        errorMessageItem.setSubCode(subCode);
        errorMessageItem.setNameValue(NAME_ERROR);

        if (ErrorMessages.errorCodeMessages.containsKey(ECODE_PREFIX+eCode)) {
            errorMessageItem.setECode(eCode);
            errorMessageItem.setReasonValue(ErrorMessages.errorCodeMessages.get(ECODE_PREFIX+eCode));
        } else {
            // Replacing the code means the caller sees the fallback code and never a code that has
            // no reason text.
            errorMessageItem.setECode(ERROR_UNKNOWN_ERROR);
            errorMessageItem.setReasonValue(ErrorMessages.errorCodeMessages.get(ECODE_PREFIX+ErrorMessages.ERROR_UNKNOWN_ERROR));
        }

        return new ObviNorException.ProtocolException(errorMessageItem);

    }

}
