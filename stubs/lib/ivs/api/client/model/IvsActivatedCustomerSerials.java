/*
 * Stand-in for the IVS account client library, which can't be had here: the answer to "which
 * serials has this account activated": a status and, when it is OK, the serials. The four customer
 * fields are null wherever the code builds one, and nothing reads them.
 */
package lib.ivs.api.client.model;

import java.util.List;

import lib.ivs.api.client.core.IvsStatus;

public class IvsActivatedCustomerSerials {

    public final IvsStatus status;
    public final List<IvsSerial> serials;
    public final String customerId;
    public final String login;
    public final String firstName;
    public final String lastName;

    public IvsActivatedCustomerSerials(IvsStatus status, List<IvsSerial> serials,
                                       String customerId, String login,
                                       String firstName, String lastName) {
        if (status == null) {
            throw new NullPointerException("status");
        }
        this.status = status;
        this.serials = serials;
        this.customerId = customerId;
        this.login = login;
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
