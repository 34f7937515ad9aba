/*
 * Stand-in for the licence/serial-server client library, which can't be had here: the client and
 * its connection (app/purchase/SerialCheckTask calls new LicenseClient().new Connection(ctx)
 * .send(request)). There is no licence server here, so the stand-in always refuses: a request that
 * names a protocol gets NO_ERROR with a LicenseStatus that is REJECTED with code INVALID_SERIAL; a
 * request without a protocol gets the error UNKNOWN. No serial is ever accepted.
 */
package net.license.client.serial.api;

public class LicenseClient {

    public class Connection {

        private final ClientContext context;

        public Connection(ClientContext context) {
            this.context = context;
        }

        public LicenseResponse send(LicenseRequest request) {
            LicenseResponse response = new LicenseResponse();
            if (request == null || request.protocol == null) {
                response.error = LicenseResponse.ErrorType.UNKNOWN;
                return response;
            }
            LicenseStatus status = new LicenseStatus();
            status.serverError = false;
            status.state = SerialActivation.Status.REJECTED;
            status.code = LicenseStatus.Code.INVALID_SERIAL;
            response.error = LicenseResponse.ErrorType.NO_ERROR;
            response.result = status;
            return response;
        }
    }
}
