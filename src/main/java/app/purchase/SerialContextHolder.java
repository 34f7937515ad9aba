/*
 * Wraps an Android Context as the license client's ClientContext, so SerialCheckTask can cast it
 * back and read the context for the device id.
 */
package app.purchase;

import android.content.Context;

import net.license.client.serial.api.ClientContext;

public class SerialContextHolder implements ClientContext {

    public final Context context;

    public SerialContextHolder(SerialManager.OnlineSerialActivation owner, Context context) {
        this.context = context;
    }

}
