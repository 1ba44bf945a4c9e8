/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: it keeps the identity
 * the app sets; no Zendesk account or server is reached.
 */
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
