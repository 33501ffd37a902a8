/*
 * Drives a barcode-emulation LED through sysfs nodes: one node switches emulation on or off, and
 * another node, barcode_send, takes command frames. The frames are a hop table from setHopSequence
 * and a data table from setBarcode, which also records the frame length. startBeaming then enables
 * emulation and sends a start frame carrying that length. A background looper thread reads the LED
 * status node every 500 ms until it no longer reads "1". It then clears isRunning and posts to
 * mMsgHandler, which cancels the LED notification and calls onBeamingStoppped on every registered
 * binder listener. setContext must run before beaming starts, because it supplies the context for
 * notifications and starts the polling thread that the start methods post to.
 */
package com.samsung.sta.tech;

import android.app.BarBeamException;
import android.app.Hop;
import android.app.IBarBeamListener;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

public class BarBeamWrapper {
    private static final String TAG = "BarBeamService";
    private static final String PERMISSION_BARCODE_READ = "android.permission.sec.BARCODE_READ";
    /**
     * Bytes per hop record as packed by writeHop2ByteArray: bar width, symbol count, 16-bit
     * inter-symbol delay, packet count, 16-bit inter-packet delay.
     */
    private static final int hopSize = 7;
    private static boolean bEnabled = false;
    /**
     * Volatile because the start methods set it on the calling thread while the polling thread
     * clears it. It decides whether a start notifies listeners and queues a new poll.
     */
    private volatile boolean isRunning;
    private Context mContext = null;
    /**
     * Each write method sets this static flag to SUCCESS on entry and to FAIL on any exception.
     * getCurrentStatus and isImplementationCompatible keep their own local result instead.
     */
    static boolean result;
    static boolean SUCCESS = true;
    static boolean FAIL = false;
    private IBarBeamListener callbacks = null;

    private static volatile BarBeamWrapper instance;

    /**
     * setBarcode sets this to the data length plus 2, and startBeaming sends it as its second
     * byte, so setBarcode must come first. The byte cast wraps: 254 data bytes give 256, stored as
     * 0.
     */
    private byte mBeamLength = 0;

    /**
     * Every access to this list is synchronized on the list itself, whether from client calls,
     * binder death callbacks or the main handler.
     */
    ArrayList<Listener> mListeners = new ArrayList<Listener>();

    /**
     * The first byte of each write to barcode_send selects the command. Hop registers start at
     * 0x81 and advance by 7 per hop for up to 18 hops, so the last register is 0x81 + 17*7 = 0xF8
     * and the byte never wraps.
     */
    private final byte DATA_COMMAND = 0x00;
    private final byte SEQUENCE_RETISTER_START = (byte) 0x81;
    private final byte SEQUENCE_RETISTER_LENGTH = 0x07;
    private final int MAX_SEQUENCE_RETISTER = 0x12;
    private final byte START_STOP_COMMAND = (byte) 0xFF;
    private final byte NUM_HOPS_VERSION_COMMAND = (byte) 0x80;

    CheckStatusThread mcheckstatusThread = null;

    public static final int FORCE_LED_BLINKING = 0x100;
    /**
     * The same id is used for notify and cancel, so turning the LED off removes exactly the
     * notification that turning it on posted.
     */
    private final int LED_NOTIF_ID = 0x1428;

    public BarBeamWrapper(){
    }

    /**
     * Double-checked locking; instance is volatile so other threads that read it non-null see a
     * fully constructed object.
     */
    public static BarBeamWrapper getInstance() {
        if (instance == null) {
                synchronized (BarBeamWrapper.class) {
                    if (instance == null) {
                        instance = new BarBeamWrapper();
                    }
                }
        }
        return instance;
    }

    public BarBeamWrapper(IBarBeamListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Each call starts another CheckStatusThread and replaces the reference. Until it runs,
     * setLEDNotification has no context to use.
     */
    public void setContext(Context context){
        mContext = context;
        mcheckstatusThread = new CheckStatusThread(mMsgHandler);
        mcheckstatusThread.start();
    }

    /**
     * With ledOn true it posts a blue light notification blinking 500 ms on and 500 ms off, with
     * the extra flag bit 0x100 set. With false it cancels that notification by id.
     */
    private void setLEDNotification(boolean ledOn) {
        Log.v(TAG, "setLEDNotification() LED ON : "+ ledOn);

        NotificationManager notManager =
            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (ledOn) {
            Notification n = new Notification();
            n.ledARGB = Color.argb(0xFF, 0x00, 0x00, 0xFF);
            n.flags |= Notification.FLAG_SHOW_LIGHTS;
            n.flags |= FORCE_LED_BLINKING;
            n.ledOnMS = 500;
            n.ledOffMS = 500;
            notManager.notify(LED_NOTIF_ID, n);
        } else {
            notManager.cancel(LED_NOTIF_ID);
        }
    }

    /**
     * Concatenates every line of the LED status node and returns true only when the result is
     * exactly "1". For example, "1\n" reads as "1" and returns true, while "0" returns false. A
     * missing file returns false. It locks on this, so it waits for any write method in progress.
     */
    public boolean getCurrentStatus(){
        synchronized (this) {
            StringBuffer strstatus = new StringBuffer();
            String str = "1";
            BufferedReader bstatus = null;
            boolean result = SUCCESS;
            try {
                bstatus =
                    new BufferedReader(
                        new FileReader("/sys/class/sec/sec_barcode_emul/barcode_led_status"), 1024);

                String temp = new String();
                while ((temp = bstatus.readLine()) != null) {
                    strstatus.append(temp);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (bstatus != null) {
                    try {
                        str = strstatus.toString();
                        bstatus.close();
                        // Whenever the reader was opened, this comparison replaces the FAIL set by
                        // a read exception, so the answer depends on whatever content was read
                        // before the failure.
                        if (str.equals("1")) {
                            result = SUCCESS;
                        } else {
                            result = FAIL;
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();

                    }
                }
            }
            return result;
        }
    }

    /**
     * Writes '1' to the enable node, then the two-byte frame 0xFF followed by mBeamLength to
     * barcode_send. The second write is attempted even if enabling failed.
     */
    public void startBeaming() {
        Log.d(TAG, "startBeaming");
        result = SUCCESS;
        FileWriter writeEn = null;
        FileOutputStream outStream = null;
        byte second = START_STOP_COMMAND;
        byte[] pBuff = new byte[2];
        char[] enable = new char[1];

        synchronized (this) {
            try {
                writeEn =new FileWriter("/sys/class/sensors/proximity_sensor/barcode_emul_en");
                enable[0] = '1';
                writeEn.write(enable);
                writeEn.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if(writeEn != null) {
                    try {
                        writeEn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example, after setBarcode with 10 data bytes this sends FF 0C.
            pBuff[0] = (byte) second;
            pBuff[1] = (byte) mBeamLength;
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                outStream.write(pBuff);
                outStream.flush();
                Log.d(TAG, "startBarBeam : " + mBeamLength);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if(outStream != null) {
                    try {
                        outStream.close();
                        // Only a start made while not running shows the LED, calls
                        // onBeamingStarted on each listener and queues one poll. A start made
                        // while running just resends the frame. This branch runs only when
                        // barcode_send opened and closed without error.
                        if (!isRunning) {
                            setLEDNotification(true);
                            synchronized (mListeners) {
                                for (Listener l : mListeners) {
                                    l.onBeamingStarted();
                                }
                                mListeners.notify();
                            }
                            // 0x1e is 30, the value the polling handler's case 30 matches. A delay
                            // of 0 queues it at once. mHandler is assigned inside the thread's
                            // run, so the thread must already be running.
                            mcheckstatusThread.mHandler.sendEmptyMessageDelayed(0x1e, 0);
                        }
                        isRunning = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes '0' to the enable node and then FF 00 to barcode_send. It leaves isRunning and the
     * listeners alone; those change only when the poll sees the status drop from "1".
     */
    public void stopBeaming() {
        Log.d(TAG, "stopBarBeam");
        FileWriter writeEn = null;
        FileOutputStream outStream = null;
        result = SUCCESS;
        byte second = START_STOP_COMMAND;
        byte pBuff[] = new byte[2];
        char[] enable = new char[1];

        synchronized (this) {
            try {
                writeEn = new FileWriter("/sys/class/sensors/proximity_sensor/barcode_emul_en");
                enable[0] = '0';
                writeEn.write(enable);
                writeEn.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (writeEn != null) {
                    try {
                        writeEn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            second = START_STOP_COMMAND;
            pBuff[0] = (byte) second;
            pBuff[1] = (byte) 0x0;
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                outStream.write(pBuff);
                outStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Packs one hop at dstOff; the caller must leave 7 bytes of room. The delays go high byte
     * first and every other field keeps only its low 8 bits. For example, interSymbolDelay 500
     * (0x01F4) becomes 0x01, 0xF4.
     */
    protected int writeHop2ByteArray(Hop hop, byte[] dst, int dstOff) {
        dst[dstOff++] = (byte)hop.barWidth;
        dst[dstOff++] = (byte)hop.symbolCnt;
        dst[dstOff++] = (byte)(hop.interSymbolDelay >>> 8);
        dst[dstOff++] = (byte)hop.interSymbolDelay;
        dst[dstOff++] = (byte)hop.packetCnt;
        dst[dstOff++] = (byte)(hop.interPacketDelay >>> 8);
        dst[dstOff++] = (byte)(hop.interPacketDelay);
        return hopSize;
    }

    /**
     * Packs hop i at offset 7*i into one contiguous buffer and hands it on with a stride of 7. An
     * empty array sends a hop count of 0 and no hop frames.
     */
    public void setHopSequence(Hop[] hopSequence) throws BarBeamException {
        byte[] tempbuffer = new byte[hopSequence.length*7];
        for (int i = 0; i < hopSequence.length; i++) {
            writeHop2ByteArray(hopSequence[i], tempbuffer, 7*i);
        }
        Log.d(TAG, "sendHopSequenceTable " + hopSequence.length);
        setHopSequence(tempbuffer, hopSequence.length, 7);
    }

    /**
     * colSize is the hop count and rowSize is the stride between hops. Each row reads 7 bytes from
     * i*rowSize, so the array must hold at least (colSize-1)*rowSize+7 bytes. The count is written
     * first, then one 8-byte write per hop, at most 18 hops, each on a fresh open of barcode_send.
     */
    public void setHopSequence(byte array[], int colSize, int rowSize) {
        Log.d(TAG, "sendHopSequenceTable " + colSize + " x " + rowSize);
        FileOutputStream outStream = null;
        byte[] pBuff = new byte[8];
        byte[] pBuff1 = new byte[2];
        // For example, 25 hops are capped to 18; fewer hops pass through unchanged.
        int numpacket = Math.min(colSize, MAX_SEQUENCE_RETISTER);
        byte sequencestart = SEQUENCE_RETISTER_START;
        result = SUCCESS;
        pBuff1[0] = (byte) NUM_HOPS_VERSION_COMMAND;
        // Only the low 5 bits of the hop count are sent, and at most 18 hops are used, so 18 or
        // more hops send 0x12.
        pBuff1[1] = (byte) (numpacket & 0x1f);
        synchronized (this) {
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                outStream.write(pBuff1);
                outStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Each hop becomes its own 8-byte frame: the register address followed by the hop's 7
        // bytes. Hop index 2, for instance, goes to register 0x81 + 14 = 0x8F.
        for (int i = 0; i < numpacket; i++) {
            pBuff[0] = (byte) sequencestart;
            // Bar widths above 21 are clamped to 21 before sending.
            if(array[i*rowSize] > 21) {
                Log.d(TAG, "not supported bw ");
                pBuff[1] = 21;
            } else {
                pBuff[1] = array[i*rowSize];
            }
            pBuff[2] = array[i*rowSize+1];
            pBuff[3] = array[i*rowSize+2];
            pBuff[4] = array[i*rowSize+3];
            pBuff[5] = array[i*rowSize+4];
            pBuff[6] = array[i*rowSize+5];
            pBuff[7] = array[i*rowSize+6];
            sequencestart += SEQUENCE_RETISTER_LENGTH;
            synchronized (this) {
                try {
                    outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                    // The signum of 1 makes the 8 bytes read as an unsigned number for the hex log
                    // line only; the bytes written are unchanged.
                    BigInteger bigInt = new BigInteger(1,pBuff);
                    Log.d(TAG, "HopSequenceTable Data : " + bigInt.toString(16).toUpperCase());
                    outStream.write(pBuff);
                    outStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = FAIL;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = FAIL;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = FAIL;
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

    }

    /**
     * Frames the data as 00 FF, then the data, then FF, for length + 3 bytes. It records length +
     * 2 as the beam length, which counts the framed bytes after the command byte. For example,
     * data {0x12, 0x34} writes 00 FF 12 34 FF and stores 4.
     */
    public void setBarcode(byte[] data){
        Log.d(TAG, "setBarcode");
        FileOutputStream outStream = null;
        byte[] pBuff = new byte[data.length + 3];

        result = SUCCESS;

        mBeamLength = (byte)(data.length+2);
        Log.d(TAG, "sendDataTable length : "+mBeamLength);

        pBuff[0] = DATA_COMMAND;
        pBuff[1] = START_STOP_COMMAND;
        for (int i = 2; i < data.length + 2; i++) {
            pBuff[i] = data[i -2];
        }
        pBuff[data.length+2] = START_STOP_COMMAND;

        synchronized (this) {
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                outStream.write(pBuff);
                Log.d(TAG, "setBarcode is Done!");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same sequence as startBeaming, except the second frame byte is repeat rather than
     * mBeamLength and no LED notification is shown. repeat is cast to a byte, so 300 (0x12C) is
     * sent as 0x2C, which is 44.
     */
    public void startBeaming_repeat(int repeat) {
        Log.d(TAG, "startBeaming");
        result = SUCCESS;
        FileWriter writeEn = null;
        FileOutputStream outStream = null;
        byte second = START_STOP_COMMAND;
        byte[] pBuff = new byte[2];
        char[] enable = new char[1];

        synchronized (this) {
            try {
                writeEn = new FileWriter("/sys/class/sensors/proximity_sensor/barcode_emul_en");
                enable[0] = '1';
                writeEn.write(enable);
                writeEn.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (writeEn != null) {
                    try {
                        writeEn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            pBuff[0] = (byte) second;
            pBuff[1] = (byte) repeat;
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                outStream.write(pBuff);
                outStream.flush();
                Log.d(TAG, "startBarBeam : " + mBeamLength);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                        if (!isRunning) {
                            synchronized (mListeners) {
                                for (Listener l : mListeners) {
                                    l.onBeamingStarted();
                                }
                                mListeners.notify();
                            }
                            mcheckstatusThread.mHandler.sendEmptyMessageDelayed(0x1e, 0);
                        }
                        isRunning = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Tokens are matched by reference, so registering the same binder twice adds it once. If
     * linkToDeath throws, the exception propagates before the listener is added. A RemoteException
     * from the getListenerInfo call is swallowed.
     */
    public void addListener(IBinder token) throws RemoteException {
        boolean found = false;
        synchronized (mListeners) {
            for (Listener l : mListeners) {
                if (token == l.mToken) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Listener l = new Listener(token);
                token.linkToDeath(l, 0);
                mListeners.add(l);
                try {
                    final IBarBeamListener cbs = IBarBeamListener.Stub.asInterface(token);
                    cbs.getListenerInfo();

                } catch (RemoteException ex) {
                }
                mListeners.notify();
            }
        }
    }

    /**
     * Unlinks the death recipient before removing the entry, so a later death of that binder no
     * longer calls back into this list. An unknown token is ignored.
     */
    public void removeListener(IBinder token) throws RemoteException {
        synchronized (mListeners) {
            Listener toRemove = null;
            for (Listener l : mListeners) {
                if (token == l.mToken) {
                    toRemove = l;
                    break;
                }
            }
            if (toRemove != null) {
                token.unlinkToDeath(toRemove, 0);
                mListeners.remove(toRemove);
                try {
                    final IBarBeamListener cbs = IBarBeamListener.Stub.asInterface(token);
                    cbs.getListenerInfo();

                } catch (RemoteException ex) {
                }
                mListeners.notify();
            }
        }
    }

    /**
     * Wraps one client binder. It removes itself when that client's process dies and turns beaming
     * events into calls on the client's IBarBeamListener interface.
     */
    private final class Listener implements IBinder.DeathRecipient {
        final IBinder mToken;
        Listener(IBinder token) {
            mToken = token;
        }

        @Override
        public void binderDied() {
            // Runs on a binder thread when the client dies; it takes the list lock so it cannot
            // remove itself while a notify loop is iterating.
            synchronized (mListeners) {
                mListeners.remove(this);
                Log.d(TAG,"  .binderDied : " + mListeners.size());
                mToken.unlinkToDeath(this, 0);
                mListeners.notify();
            }
        }

        /**
         * A RemoteException is logged and not rethrown, so one failing client does not stop the
         * loop from reaching the others.
         */
        public void onBeamingStoppped() {
            try {
                IBarBeamListener listener = IBarBeamListener.Stub.asInterface(mToken);
                listener.onBeamingStoppped();
            } catch (RemoteException e) {
                Log.e(TAG,"Failed onBeamingStoppped", e);
            }
        }

        public void onBeamingStarted() {
            try {
                IBarBeamListener listener = IBarBeamListener.Stub.asInterface(mToken);
                listener.onBeamingStarted();
            } catch (RemoteException e) {
                Log.e(TAG,"Failed onBeamingStarted", e);
            }
        }

    }

    /**
     * A thread with its own Looper. Its handler exists only after run has started, and it blocks
     * inside handleMessage while polling, so further message 30s wait in its queue.
     */
    private final class CheckStatusThread extends Thread{
        public Handler mMainHandler;
        public Handler mHandler;

        public CheckStatusThread(Handler H) {
            mMainHandler = H;
        }

        public void run(){
            Looper.prepare();
            mHandler = new Handler(){
                public void handleMessage( Message msg){
                    switch (msg.what) {
                        case 30 :
                            Log.d(TAG, "check status ++");
                            // Poll the LED status until beaming has ended
                            while(true) {
                                try{
                                    // The sleep comes before each check, so a poll lasts at least
                                    // 500 ms even if the LED is already off. Interrupts are
                                    // ignored.
                                    Thread.sleep(500);
                                } catch(Exception e) {
                                }
                                if (!getCurrentStatus()) {
                                    break;
                                }
                            }
                            Log.d(TAG, "check status --");
                            // Clearing the flag before posting lets the next start, even one made
                            // before the stop handler runs, trigger a new round of notifications
                            // and polling.
                            isRunning = false;
                            // Message 30 goes to mMsgHandler, so listener callbacks and
                            // notification cancelling run on that handler's thread rather than
                            // this polling thread.
                            mMainHandler.sendEmptyMessageDelayed(0x1e, 0);
                            break;
                    }
                }
            };
        Looper.loop();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a thread that has a Looper.
     */
    Handler mMsgHandler = new Handler(){
        public void handleMessage( Message msg){
            switch (msg.what) {
                case 30 :
                    Log.d(TAG, " call onBeamingStoppped ");
                    // Turns the LED off first, then notifies each listener while holding the list
                    // lock, so no listener can be added or removed partway through.
                    setLEDNotification(false);
                    synchronized (mListeners) {
                        for (Listener l : mListeners) {
                            l.onBeamingStoppped();
                        }
                        mListeners.notify();
                    }
                    break;
            }
        }
    };

    /**
     * The method only opens both nodes; nothing is written. It returns true only if both opened,
     * using its own local result.
     */
    public boolean isImplementationCompatible() {
        Log.d(TAG, "isImplementationCompatible");
        FileWriter writeEn = null;
        FileOutputStream outStream = null;
        boolean result = SUCCESS;
        synchronized (this) {
            try {
                writeEn = new FileWriter("/sys/class/sensors/proximity_sensor/barcode_emul_en");
                if(true) {
                    Log.d(TAG, "isImplementationCompatible : Enable barcode_emul_en");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (writeEn != null) {
                    try {
                        writeEn.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The second node is opened even when the first failed, so false means at least one of
            // the two could not be opened.
            try {
                outStream = new FileOutputStream("/sys/class/sec/sec_barcode_emul/barcode_send");
                if(true) {
                    Log.d(TAG, "isImplementationCompatible : Enable barcode_send");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (IOException e) {
                e.printStackTrace();
                result = FAIL;
            } catch (Exception e) {
                e.printStackTrace();
                result = FAIL;
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        return result;
        }
    }
}
