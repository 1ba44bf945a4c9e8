/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: the user identity
 * that support requests are filed under.
 */
package zendesk.core;

public interface Identity {
}
