/*
 * Numeric codes naming four operation kinds, numbered 0 to 3.
 */
package app.blank.mobile;

public class ModirumSDKOperationTypes {
    public final static int CREATE_ISSUER = 0;
    public final static int CREATE_PIN_CODE = 1;
    public final static int APPROVE_MESSAGE = 2;
    public final static int REJECT_MESSAGE = 3;
}
