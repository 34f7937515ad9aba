/*
 * Stand-in for the IVS account client library, which can't be had here: one serial activated for
 * the account. Dates are milliseconds since the epoch, or null.
 */
package lib.ivs.api.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IvsSerial {

    public final String id;
    public final List<SerialItem> items;
    public final Long activationDate;
    public final Long startDate;
    public final Long endDate;
    public final DeviceInfo.Platform platform;

    public IvsSerial(String id, List<SerialItem> items, Long activationDate, Long startDate,
                     Long endDate, DeviceInfo.Platform platform) {
        this.id = id;
        this.items = items == null ? Collections.<SerialItem>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(items));
        this.activationDate = activationDate;
        this.startDate = startDate;
        this.endDate = endDate;
        this.platform = platform;
    }
}
