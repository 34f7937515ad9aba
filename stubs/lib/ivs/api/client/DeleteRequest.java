/*
 * Stand-in for the IVS account client library, which can't be had here: the request that deletes
 * the account's data on the server (sent through IvsClient.execute).
 */
package lib.ivs.api.client;

public class DeleteRequest {

    public final IvsClient client;

    public DeleteRequest(IvsClient client) {
        this.client = client;
    }
}
