/*
 * Extends IBarBeamService.Stub and overrides each of its methods shown here, but the constructor
 * and every method body throw a RuntimeException, so construction fails and no call returns or
 * keeps state.
 */
package android.app;

import android.content.Context;

public class BarBeamService extends IBarBeamService.Stub {

    public BarBeamService(Context context) { 
      throw new RuntimeException("Stub!"); 
    }

    /**
     * This never yields a boolean, because the unconditional throw reaches the caller first.
     */
    @Override
    public boolean getCurrentStatus() { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void startBeaming() { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void stopBeaming() { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void setHopSequence(byte[] hopSequence, int col_size, int row_size) { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void setBarcode(byte[] src) { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void startBeaming_repeat(int times) { 
      throw new RuntimeException("Stub!"); 
    }

    /**
     * RemoteException is declared, but the RuntimeException thrown on entry is what any caller
     * actually receives.
     */
    @Override
    public void addListener(android.os.IBinder listener) throws android.os.RemoteException { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public void removeListener(android.os.IBinder listener) throws android.os.RemoteException { 
      throw new RuntimeException("Stub!"); 
    }

    @Override
    public boolean isImplementationCompatible() { 
      throw new RuntimeException("Stub!"); 
    }

}
