package com.brabera.util;

import android.app.BarBeamCommand;
import android.app.BarBeamException;
import android.app.BarBeamListener;
import android.content.Context;

import com.samsung.sta.tech.BarBeamWrapper;

import java.io.File;
import java.io.IOException;

/**
 * Listener calls go to the system barbeam service when it exists; beaming goes to the base class's
 * startBeaming_repeat.
 */
public class BrabeRaImplWrapper extends BarBeamWrapper implements BarBeamCommand {

	private final static String[] files = new String[]{"/sys/class/sensors/proximity_sensor/barcode_emul_en",
		"/sys/class/sec/sec_barcode_emul/barcode_send"};

	private BarBeamCommand barBeamCommand;

	public static void enableWrapperImpl() throws IOException {

		// Only paths that are not yet writable are collected, as one space-separated list for a
		// single chmod.
		String missingFiles = "";
		for (String file : files) {
			File f = new File(file);
			if (!f.canWrite()) {
				missingFiles += " " + file;
			}
		}
		if (missingFiles.length() > 0) {
			// This needs su. exec does not wait, so the files may still be unwritable when this
			// method returns.
			Runtime.getRuntime().exec("su -c chmod 666" + missingFiles);
		}

	}

	public BrabeRaImplWrapper() throws IOException {
		enableWrapperImpl();
	}

	public BrabeRaImplWrapper(Context context) throws IOException {
		this();
		// getSystemService returns null when the device has no such service; the listener methods
		// then do nothing.
		barBeamCommand = (BarBeamCommand) context.getSystemService("barbeam");
	}

	@Override
	public void addListener(BarBeamListener listener) {
		if (barBeamCommand != null) {
			barBeamCommand.addListener(listener);
		}
	}

	@Override
	public void removeListener(BarBeamListener listener) {
		if (barBeamCommand != null) {
			barBeamCommand.removeListener(listener);
		}
	}

	@Override
	public void startBeaming(int timeout) throws BarBeamException {
		this.startBeaming_repeat(timeout);
	}

}
