package com.brabera.utils;

import android.app.Application;
import android.app.Hop;
import android.content.Context;

import com.samsung.sta.tech.BarBeamWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Hop settings from prefs, and the beaming driver on a device without the sysfs nodes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs only a Context, not the app class
public class BeamConfigTest {

	@Test
	public void hopsComeFromDefaultsAndSurviveSave() {
		Context ctx = RuntimeEnvironment.getApplication();
		BeamConfig cfg = new BeamConfig(ctx);
		assertEquals(2, cfg.loops);
		assertEquals(4, cfg.getHopsArray().length); // defSweepSettings 1;2;3;4 sweeps the bar width
		assertEquals(4, cfg.getHopsArray()[3].barWidth);

		cfg.loops = 3;
		cfg.hops.set(0, new Hop("7, 2, 300, 5, 1000"));
		cfg.save(ctx);
		BeamConfig again = new BeamConfig(ctx);
		assertEquals(3, again.loops);
		assertEquals("7,2,300,5,1000", again.getHopsArray()[0].toString());
		again.reset(ctx);
		assertEquals(1, again.getHopsArray()[0].barWidth);
	}

	@Test
	public void wrapperWithoutBarcodeNodesFailsQuietly() throws Exception {
		BarBeamWrapper w = new BarBeamWrapper();
		assertFalse(w.isImplementationCompatible());
		// each write to the missing nodes is caught and reported; nothing is thrown, nobody is notified
		w.setHopSequence(new BeamConfig(RuntimeEnvironment.getApplication()).getHopsArray());
		w.setBarcode(new byte[] {(byte) 0xF0, 0x0F});
		w.startBeaming();
		w.stopBeaming();
		assertFalse(w.getCurrentStatus());
	}
}
