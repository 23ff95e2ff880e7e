/*
 * Five tunnel states: awaiting user input, two connecting stages, connected, and not connected.
 */
package unnamed;

/**
 * How far a tunnel has come, reported with every state change.
 */
public enum VpnStateLevel {
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
