// Stand-in for android.app.IBarBeamService, the AIDL interface of Samsung's BarBeam framework
// service (device only, not served).
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBarBeamService extends IInterface {
    boolean getCurrentStatus() throws RemoteException;

    boolean isImplementationCompatible() throws RemoteException;

    void addListener(IBinder listener) throws RemoteException;

    void removeListener(IBinder listener) throws RemoteException;

    void setBarcode(byte[] src) throws RemoteException;

    void setHopSequence(byte[] hopSequence, int col_size, int row_size) throws RemoteException;

    void startBeaming() throws RemoteException;

    void startBeaming_repeat(int times) throws RemoteException;

    void stopBeaming() throws RemoteException;

    abstract class Stub extends Binder implements IBarBeamService {
        private static final String DESCRIPTOR = "android.app.IBarBeamService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
