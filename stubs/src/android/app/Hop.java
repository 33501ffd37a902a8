// Stand-in for android.app.Hop of Samsung's BarBeam framework API (device only, not served).
package android.app;

/**
 * One hop of the beaming sequence, written as
 * "barWidth[,symbolCnt[,interSymbolDelay[,packetCnt[,interPacketDelay]]]]"; fields left out keep
 * one symbol, one packet and no delays. toString writes all five.
 */
public class Hop {
    public int barWidth;
    public int symbolCnt = 1;
    public int interSymbolDelay;
    public int packetCnt = 1;
    public int interPacketDelay;

    public Hop(String s) {
        String[] f = s.split(",");
        barWidth = Integer.parseInt(f[0].trim());
        if (f.length > 1) symbolCnt = Integer.parseInt(f[1].trim());
        if (f.length > 2) interSymbolDelay = Integer.parseInt(f[2].trim());
        if (f.length > 3) packetCnt = Integer.parseInt(f[3].trim());
        if (f.length > 4) interPacketDelay = Integer.parseInt(f[4].trim());
    }

    @Override
    public String toString() {
        return barWidth + "," + symbolCnt + "," + interSymbolDelay + "," + packetCnt + "," + interPacketDelay;
    }
}
