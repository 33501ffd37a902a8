// Stand-in for android.app.BarBeamListener of Samsung's BarBeam framework API (device only, not served).
package android.app;

public interface BarBeamListener {
    void onBeamingStoppped();

    void onBeamingStarted();
}
