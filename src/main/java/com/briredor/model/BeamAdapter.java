/*
 * Turns a barcode value and type into a bit sequence and plays it out through a BarBeamCommand
 * driver on a background thread. A caller first uses one of the init overloads, which sets
 * beamTask, obtains the driver and registers barBeamListener. Then start spawns a worker that
 * loads the hop sequence and bit sequence and begins beaming, and stop ends beaming. Errors on
 * this path are logged to Crashlytics and recorded in hadError rather than thrown, except in the
 * barcode init overload, which passes its exceptions to the caller.
 */
package com.briredor.model;

import android.app.BarBeamCommand;
import android.app.BarBeamListener;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.brabera.util.BrabeRaImplWrapper;
import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;
import com.brabera.util.brabera.BraberaGenerator;
import com.brabera.utils.BeamConfig;
import com.brabera.utils.BeamTask;
import com.briredor.utils.Log;

import java.io.IOException;

public class BeamAdapter implements Runnable {

    private static final String TAG = BeamAdapter.class.getSimpleName();

    enum Driver {Service, Wrapper}

    /**
     * Fixed to Wrapper, so getBarBeamService always builds BrabeRaImplWrapper; the "barbeam" system
     * service branch is used only if this constant changes.
     */
    private static final Driver driver = Driver.Wrapper;

    private Context context;
    private BarBeamCommand barBeam;
    /**
     * Set by start and cleared by stop; run does not read it.
     */
    private volatile Thread worker;

    /**
     * Reset to false by start and set to true when run or stop catches an exception.
     */
    private boolean hadError;

    private BeamConfig cfg;

    /**
     * Supplies the bit sequence (seq) that run sends, so an init overload must set it before
     * start. Otherwise run hits a NullPointerException, which is caught and recorded in hadError.
     */
    private BeamTask beamTask;

    public BarBeamListener barBeamListener = new BarBeamListener() {

        @Override
        public void onBeamingStoppped() {
            Log.d(TAG, "onBeamingStoppped");
        }

        @Override
        public void onBeamingStarted() {
            Log.d(TAG, "onBeamingStarted");
        }
    };

    public BeamAdapter(Context context) {
        this.context = context;
        this.cfg = new BeamConfig(context);
    }

    private BarBeamCommand getBarBeamService() throws IOException {
        BarBeamCommand result;

        switch (driver) {
            case Wrapper:
                result = new BrabeRaImplWrapper(context);
                break;

            default:
                result = (BarBeamCommand) context.getSystemService("barbeam");
                break;
        }

        return result;
    }

    /**
     * Reuses a driver that was already obtained, so a repeated call only registers barBeamListener
     * again. Returns false if getting the driver throws. With the Wrapper driver it otherwise
     * returns true.
     */
    public boolean init(BeamTask task) {
        boolean result = false;

        this.beamTask = task;

        try {
            if (barBeam == null) {
                barBeam = getBarBeamService();
            }
            if (barBeam != null) {
                barBeam.addListener(barBeamListener);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Unlike the other overload, validation and generation errors reach the caller. Example:
     * barcode "12345670" with type "EAN8" is generated as "EAN-8", but the BeamTask keeps the
     * caller's "EAN8" name.
     */
    public void init(String barcode, String barcodeType) throws BarCodeException, IOException {
        Log.e(TAG, barcode + " : " + barcodeType);
        if (barcode == null || barcodeType == null)
            throw new IllegalArgumentException("Barcode and barcode type can't be null.");

        byte[] bitSeq;
        bitSeq = getBitSeq(barcode, getBarCodeType(barcodeType));

        beamTask = new BeamTask(barcodeType, barcode, bitSeq);

        if (barBeam == null) {
            barBeam = getBarBeamService();
        }
        if (barBeam != null) {
            barBeam.addListener(barBeamListener);
        }
    }

    // Maps a barcode type name to the name used by the Brabera generator
    private String getBarCodeType(String theBarcodeToConvert) {
        // Names not in this list, such as "QR", pass through unchanged. The comparison is
        // case-sensitive, so "ean13" is not mapped.
        if (theBarcodeToConvert.equals("CODABAR"))
            theBarcodeToConvert = "Codabar";
        else if (theBarcodeToConvert.equals("CODE128"))
            theBarcodeToConvert = "Code128";
        else if (theBarcodeToConvert.equals("CODE25"))
            theBarcodeToConvert = "I25";
        else if (theBarcodeToConvert.equals("CODE39"))
            theBarcodeToConvert = "Code39";
        else if (theBarcodeToConvert.equals("EAN13"))
            theBarcodeToConvert = "EAN-13";
        else if (theBarcodeToConvert.equals("EAN8"))
            theBarcodeToConvert = "EAN-8";

        return theBarcodeToConvert;
    }

    private byte[] getBitSeq(String barcode, String barcodeType) throws BarCodeException {
        BraberaGenerator mg = new BraberaGenerator();
        BarCode bc = new BarCode(barcodeType, barcode);
        BitBuffer buf = mg.generate(bc);
        byte[] bitSeq = buf.toByteArray();
        return bitSeq;
    }

    /**
     * Each call creates a new worker thread running run against the same driver.
     */
    public synchronized void start() {
        hadError = false;
        worker = new Thread(this);
        worker.start();
    }

    public synchronized void stop() {
        worker = null;
        try {
            // Throws a NullPointerException, caught and recorded in hadError, if no init overload
            // has obtained a driver.
            barBeam.stopBeaming();
        } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void run() {
        try {
            // The pause runs on the worker thread, so start returns at once. The hop sequence and
            // barcode are loaded into the driver before startBeaming is called.
            Thread.sleep(50);
            barBeam.setHopSequence(cfg.getHopsArray());
            barBeam.setBarcode(beamTask.seq);
            barBeam.startBeaming();
        } catch (Exception e) {
            hadError = true;
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
