/*
 * Scans camera preview frames for a QR code once camera permission is granted. onFrame lets one
 * frame at a time through to a background DecodeTask by clearing the static scanAgain flag. A
 * frame without a code sets the flag again, and a decoded code goes to QRCodeHandler as message 0.
 * startScanning opens the camera; onPause stops and releases it, so it is reopened on the next
 * resume if permission was granted.
 */
package com.torvibex.container;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.permission.CameraPermission;
import app.permission.PermissionHolder;
import app.purchase.QRCodeHandler;

import com.oup.elt.collocations.R;
import com.torvibex.ActionBarActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import lib.camera.PreviewCamera;

/**
 * Reads a serial from its QR code with the camera. A code in the form of a serial ends the screen
 * with RESULT_OK and the serial under "result_key"; any other code is rejected and scanning goes on.
 */
public class QRCodeScanner extends ActionBarActivity implements PreviewCamera.FrameCallback {
    /** Whether the next frame may be decoded: false while one is being decoded or its code judged. */
    public static boolean scanAgain = true;

    private final QRCodeHandler handler = new QRCodeHandler(this);
    private PreviewCamera camera;
    /**
     * Set by CameraHolder once permission is not denied; onResume starts scanning only when it is
     * true.
     */
    private boolean granted;
    /**
     * Cleared by stopScanning, so frames that arrive afterwards are ignored.
     */
    private boolean scanning;
    private String lastCode;
    private long nextToastTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_code_scanner);
        // The answer comes through CameraHolder, which either finishes the screen or starts
        // scanning.
        new CameraPermission().request(new CameraHolder(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (granted) {
            startScanning();
        }
    }

    @Override
    protected void onPause() {
        stopScanning(this);
        releaseCamera(this);
        super.onPause();
    }

    /** Opens the camera and decodes its frames, unless it is open already. */
    void startScanning() {
        // Returns early when a camera is open already, for example when both onResume and the
        // permission answer call this.
        if (camera != null) {
            return;
        }
        camera = PreviewCamera.open();
        camera.setFrameCallback(this);
        camera.startPreview();
        scanning = true;
        // Resets the shared flag, which may still be false from an earlier decode.
        scanAgain = true;
    }

    @Override
    public void onFrame(byte[] luminance, int width, int height) {
        if (!scanning || !scanAgain) {
            return;
        }
        // The flag is cleared before the task starts, so frames arriving during decoding are
        // dropped, not queued.
        scanAgain = false;
        Utils.executeParallel(new DecodeTask(this, luminance, width, height));
    }

    public static void stopScanning(QRCodeScanner scanner) {
        scanner.scanning = false;
        if (scanner.camera != null) {
            scanner.camera.stopPreview();
        }
    }

    /**
     * Nulling the field lets startScanning open a fresh camera on the next resume.
     */
    public static void releaseCamera(QRCodeScanner scanner) {
        if (scanner.camera != null) {
            scanner.camera.release();
            scanner.camera = null;
        }
    }

    public static String getLastCode(QRCodeScanner scanner) {
        return scanner.lastCode;
    }

    public static void setLastCode(QRCodeScanner scanner, String code) {
        scanner.lastCode = code;
    }

    public static long getNextToastTime(QRCodeScanner scanner) {
        return scanner.nextToastTime;
    }

    public static void setNextToastTime(QRCodeScanner scanner, long time) {
        scanner.nextToastTime = time;
    }

    /** The camera permission's answer: scan, or leave without a code. */
    static final class CameraHolder extends PermissionHolder {
        final QRCodeScanner scanner;

        CameraHolder(QRCodeScanner scanner) {
            super(scanner, Manifest.permission.CAMERA);
            this.scanner = scanner;
        }

        @Override
        public void setResult(PermissionResult result) {
            // Any result other than DENIED counts as granted.
            if (result == PermissionResult.DENIED) {
                scanner.setResult(Activity.RESULT_CANCELED);
                scanner.finish();
                return;
            }
            scanner.granted = true;
            // In the background, scanning waits for onResume, which checks granted.
            if (scanner.isInForeground()) {
                scanner.startScanning();
            }
        }
    }

    /** Looks for a QR code in one frame; a code found goes to the handler as message 0. */
    static final class DecodeTask extends AsyncTask<Void, Void, String> {
        final QRCodeScanner scanner;
        final byte[] luminance;
        final int width;
        final int height;

        DecodeTask(QRCodeScanner scanner, byte[] luminance, int width, int height) {
            this.scanner = scanner;
            this.luminance = luminance;
            this.width = width;
            this.height = height;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The hints limit decoding to QR codes and let the reader spend more time looking for
            // one.
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            try {
                // The whole frame is read, with no crop or mirroring: the crop runs from 0,0 to
                // width,height and reverseHorizontal is false.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))), hints)
                        .getText();
            } catch (ReaderException e) {
                // Finding no code is not an error: null tells onPostExecute to let the next frame
                // through.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String code) {
            if (code == null) {
                scanAgain = true;
                return;
            }
            // The code goes in the message's data under "result" for the handler to judge;
            // scanAgain stays false here.
            Message message = scanner.handler.obtainMessage(0);
            message.getData().putString("result", code);
            scanner.handler.sendMessage(message);
        }
    }
}
