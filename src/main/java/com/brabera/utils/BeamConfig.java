package com.brabera.utils;

import android.app.Hop;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.briredor.snipsnapapp.R;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BeamConfig {
    public Vector<Hop> hops = new Vector<Hop>();
    public int loops;

    public BeamConfig() {
    }

    public BeamConfig(Context ctx) {
        load(ctx);
    }

    public void load(Context ctx) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

        loops = pref.getInt("loops", 2);
        // The stored value is a ';'-separated hop list, with the string resource as the fallback.
        loadHops(pref.getString("sweepSettings", ctx.getString(R.string.defSweepSettings)));
    }

    private void loadHops(String ss) {
        // Whitespace is removed and one trailing ';' is dropped, because save ends every hop with
        // ';'. An empty string still yields one empty entry for Hop.
        final String s = ss.replaceAll("\\s", "");
        final List<String> list = Arrays.asList(
                (s.endsWith(";") ? s.substring(0, s.length() - 1).trim() : s).split(";"));

        hops.clear();
        for (String s1 : list) {
            hops.add(new Hop(s1));
        }
        Log.d("dbg", "BeamConfig.load hops: " + hops);
    }


    public Hop[] getHopsArray() {
        return hops.toArray(new Hop[hops.size()]);
    }

    public void save(Context ctx) {
        final StringBuilder sb = new StringBuilder();
        for (Hop h : hops) {
            sb.append(h).append(';');
        }
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putInt("loops", loops);
        edit.putString("sweepSettings", sb.toString());
        // apply writes the preferences asynchronously.
        edit.apply();
    }


    public void reset(Context ctx) {
        // This value must match the default used in load.
        loops = 2;
        loadHops(ctx.getString(R.string.defSweepSettings));
    }
}
