/*
 * Stand-in for the IVS account client library, which can't be had here: the answer to one request.
 * ivs/IvsActivation settles a queued request on ordinals 0 and 1 and retries every later one, so
 * the order matters: OK, then PRE_SEND_INVALID_USER_DATA (account data that can never be sent, so
 * retrying is useless), then the server's refusals.
 */
package lib.ivs.api.client.core;

public enum IvsStatus {
    OK,
    PRE_SEND_INVALID_USER_DATA,
    HTTP_CODE_401_UNAUTHORIZED,
    HTTP_CODE_401_UNAUTHORIZED_LOGIN,
    HTTP_CODE_401_UNAUTHORIZED_PASSWORD
}
