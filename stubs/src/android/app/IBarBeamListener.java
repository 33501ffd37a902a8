// Stand-in for android.app.IBarBeamListener, the AIDL interface of Samsung's BarBeam framework
// service (device only, not served). Only a local (same-process) Stub is found by asInterface.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBarBeamListener extends IInterface {
    String getListenerInfo() throws RemoteException;

    void onBeamingStarted() throws RemoteException;

    void onBeamingStoppped() throws RemoteException;

    abstract class Stub extends Binder implements IBarBeamListener {
        private static final String DESCRIPTOR = "android.app.IBarBeamListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBarBeamListener asInterface(IBinder obj) {
            return obj == null ? null : (IBarBeamListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
