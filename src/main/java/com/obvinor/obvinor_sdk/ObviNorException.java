/*
 * Checked exception base for the SDK, with subclasses for cryptography, general SDK and protocol
 * errors, each keeping a reason string next to the message. The constructors are protected, so
 * callers throw a subclass. ProtocolException takes its codes and name from an error message item,
 * keeps the name as its message and replaces reason with the item's reason text.
 */
package com.obvinor.obvinor_sdk;

import com.obvinor.obvinor_sdk.common.ErrorMessages;

public class ObviNorException extends Exception {

    /**
     * Holds the message by default; subclasses may overwrite it with a separate reason.
     */
    protected String reason;

    protected ObviNorException(String message) {
        super(message);
        this.reason = message;
    }

    protected ObviNorException(String message, Throwable cause) {
        super(message, cause);
        this.reason = message;
    }

    public String getReason() {
        return this.reason;
    }

    public static class CryptographyException extends ObviNorException {

        public CryptographyException(String message) {
            super(message);
        }

        public CryptographyException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class SDKException extends ObviNorException {

        public SDKException(String message) {
            super(message);
        }

        public SDKException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class ProtocolException extends ObviNorException {

        protected String eCode;
        protected String subCode;
        protected String name;

        public ProtocolException(ErrorMessages.ErrorMessageItem errorMessageItem) {
            super(errorMessageItem.getNameValue());
            this.eCode = errorMessageItem.getECode();
            this.subCode = errorMessageItem.getSubCode();
            this.name = errorMessageItem.getNameValue();
            // Set after super() so that the item's reason text, not its name, is what getReason
            // returns.
            this.reason = errorMessageItem.getReasonValue();

        }

        public String getECode() {
            return eCode;
        }

        public String getSubCode() {
            return subCode;
        }

        public String getName() {
            return name;
        }



    }

}
