// Stand-in for android.app.BarBeamCommand of Samsung's BarBeam framework API (device only, not served).
package android.app;

public interface BarBeamCommand {
    void addListener(BarBeamListener listener);

    void removeListener(BarBeamListener listener);

    void setHopSequence(Hop[] hopSequence) throws BarBeamException;

    void setBarcode(byte[] data);

    void startBeaming();

    void startBeaming(int timeout) throws BarBeamException;

    void stopBeaming();
}
