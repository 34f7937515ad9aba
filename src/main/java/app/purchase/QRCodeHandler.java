/*
 * Handles results from the QR code scanner. A code that matches the serial pattern stops scanning,
 * releases the camera and returns the code to the caller under result_key; any other code shows a
 * rate-limited toast and scanning continues.
 */
package app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.torvibex.container.QRCodeScanner;

import app.purchase.util.ResourceUtils;

public class QRCodeHandler extends Handler {
    public final QRCodeScanner scanner;

    public QRCodeHandler(QRCodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message code 0 carries a scan result, and the "result" string must be present;
        // other codes are ignored.
        if (msg.what == 0) {
            String result = msg.getData().getString("result");
            // Accepted codes have the form of a serial.
            if (result.matches(SerialManager.SERIAL_PATTERN)) {
                QRCodeScanner.stopScanning(scanner);
                QRCodeScanner.releaseCamera(scanner);
                Intent resultIntent = new Intent().putExtra("result_key", result);
                scanner.setResult(Activity.RESULT_OK, resultIntent);
                scanner.finish();
            } else {
                // A toast appears for a new code, or for the same code only once its 2000 ms quiet
                // period is over, so holding one foreign code in view for 5 s gives toasts at
                // about 0 s, 2 s and 4 s.
                if (QRCodeScanner.getLastCode(scanner) == null || !QRCodeScanner.getLastCode(scanner).equals(result) || (QRCodeScanner.getLastCode(scanner).equals(result) && System.currentTimeMillis() > QRCodeScanner.getNextToastTime(scanner))) {
                    QRCodeScanner.setLastCode(scanner, result);
                    QRCodeScanner.setNextToastTime(scanner, System.currentTimeMillis() + 2000L);
                    Toast.makeText(scanner.getApplicationContext(), ResourceUtils.getStringByName("qrcode_not_our"), Toast.LENGTH_SHORT).show();
                }
                // Set after every rejected code, whether or not a toast was shown.
                QRCodeScanner.scanAgain = true;
            }
        }
    }
}
