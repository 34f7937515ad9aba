/*
 * Stand-in for the IVS account client library, which can't be had here: the client
 * ivs/IvsActivation sends its requests through. There is no IVS server here, and the stand-in knows
 * no account: a request with invalid account data answers PRE_SEND_INVALID_USER_DATA without being
 * sent, and every other request answers HTTP_CODE_401_UNAUTHORIZED. So no purchase is registered,
 * no account is deleted and no serial is ever reported as activated.
 */
package lib.ivs.api.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.ivs.api.client.core.IvsStatus;
import lib.ivs.api.client.core.Storage;
import lib.ivs.api.client.model.DeviceInfo;
import lib.ivs.api.client.model.IvsActivatedCustomerSerials;
import lib.ivs.api.client.model.IvsSerial;
import lib.ivs.api.client.model.UserData;

public class IvsClient {

    public final Storage store;

    public IvsClient(Storage store) {
        this.store = store;
    }

    public IvsStatus execute(UserData user, RegisterPurchaseRequest request) {
        return answer(user);
    }

    public IvsStatus execute(UserData user, DeleteRequest request) {
        return answer(user);
    }

    /** The serials the account has activated: never any, since no account is known. */
    public IvsActivatedCustomerSerials getActivatedSerials(UserData user) {
        return new IvsActivatedCustomerSerials(answer(user), null, null, null, null, null);
    }

    /** The serials activated for one of the given platforms, in their order. */
    public static List<IvsSerial> filterByPlatform(List<IvsSerial> serials,
                                                   DeviceInfo.Platform... platforms) {
        List<IvsSerial> result = new ArrayList<>();
        if (serials == null) {
            return result;
        }
        List<DeviceInfo.Platform> wanted = Arrays.asList(platforms);
        for (IvsSerial serial : serials) {
            if (serial != null && wanted.contains(serial.platform)) {
                result.add(serial);
            }
        }
        return result;
    }

    private static IvsStatus answer(UserData user) {
        if (user == null || user.isInvalid()) {
            return IvsStatus.PRE_SEND_INVALID_USER_DATA;
        }
        return IvsStatus.HTTP_CODE_401_UNAUTHORIZED;
    }
}
