/*
 * Reports free storage, in KB, MB or GB, on the volume where the app is installed. The public
 * getters first call isInstalledOnExternalStorage, which reads the package's ApplicationInfo flags
 * once and caches the answer in a static field. They then query StatFs on either the data
 * directory or external storage and divide the byte count by a power of 1024. Internal queries
 * switch to the long-returning StatFs methods on API 18 and later, while the external path uses
 * the int-returning ones and returns -1 when StatFs throws.
 */
package com.briredor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.crashlytics.android.Crashlytics;
import com.briredor.snipsnapapp.BrireDorApp;

import java.io.File;

public class AvailableSpaceHandler {

	/**
	 * Undefined marks the cache as not yet filled; a successful lookup replaces it with Internal
	 * or External.
	 */
	public enum InstallType {
		Internal,
		External,
		Undefined
	}

	// Misc values
	public static final long SIZE_KB = 1024L;
	public static final long SIZE_MB = SIZE_KB * SIZE_KB;
	/**
	 * 1024 cubed, that is 1,073,741,824 bytes, computed in long because every operand is long.
	 */
	public static final long SIZE_GB = SIZE_KB * SIZE_KB* SIZE_KB;

	// Get a logging tag
	private static final String TAG = AvailableSpaceHandler.class.getSimpleName();

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private static long getInternalAvailableSpaceInBytes() {
		final File path = Environment.getDataDirectory();
		final StatFs stat= new StatFs(path.getPath());
		long availableBlocks = 0;
		long blockSize = 0;

		// Use default method
		if(Build.VERSION.SDK_INT < 18) {
			// Before API 18 only the int-returning getters exist; their values widen to long on
			// assignment.
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		}
		else {
			// Use new method
			availableBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		}

		// Free bytes are blocks times block size; for example 1,000 free blocks of 4,096 bytes
		// give 4,096,000 bytes.
		return availableBlocks * blockSize;
	}

	private static long getInternalAvailableSpaceInMB() {
		// Integer division truncates: 1,572,864 bytes is 1.5 MB but this returns 1.
		return getInternalAvailableSpaceInBytes() / SIZE_MB;
	}

	private static long getInternalAvailableSpaceInKB() {
		return getInternalAvailableSpaceInBytes() / SIZE_KB;
	}

	private static long getInternalAvailableSpaceInGB() {
		return getInternalAvailableSpaceInBytes() / SIZE_GB;
	}

	@SuppressWarnings("deprecation")
	private static long getExternalAvailableSpaceInBytes() {
		// -1 marks a failed query; divided by SIZE_KB or more it truncates to 0, so the unit
		// getters report 0 rather than -1 on failure.
		long availableSpace = -1L;
		try {
			final StatFs stat= new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The cast applies before the multiply, so the product is computed in long and does
			// not overflow int on large volumes.
			availableSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return availableSpace;
	}

	private static long getExternalAvailableSpaceInKB() {
		return getExternalAvailableSpaceInBytes() / SIZE_KB;
	}

	private static long getExternalAvailableSpaceInMB() {
		return getExternalAvailableSpaceInBytes() / SIZE_MB;
	}

	private static long getExternalAvailableSpaceInGB() {
		return getExternalAvailableSpaceInBytes() / SIZE_GB;
	}

	@SuppressWarnings("deprecation")
	private static long getExternalStorageAvailableBlocks() {
		// Returns a block count, not bytes, or -1 if StatFs throws.
		long availableBlocks = -1;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			availableBlocks = stat.getAvailableBlocks();
		} catch (final Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return availableBlocks;
	}

	/**
	 * Static cache shared by all callers; once set to Internal or External it is not recomputed
	 * for the life of the process.
	 */
	private static InstallType mCachedInstallType = InstallType.Undefined;
	public static boolean isInstalledOnExternalStorage() {
		boolean installOnSD = false;

		final Context context = BrireDorApp.getAppContext();

		if (mCachedInstallType == InstallType.Undefined) {
			// Initialize variables.
			final PackageManager man = context.getPackageManager();
			PackageInfo pack;

			try {
				// Flags value 0 asks for no extra package data; only applicationInfo is read from
				// the result.
				pack = man.getPackageInfo(context.getPackageName(), 0);

				ApplicationInfo aInfo = pack.applicationInfo;

				// Determine where the App is installed.
				if ((aInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
					mCachedInstallType = InstallType.External;
				} else {
					mCachedInstallType = InstallType.Internal;
				}

				Log.d(TAG, "App Install Storage: " + mCachedInstallType);
			} catch (final PackageManager.NameNotFoundException e) {
				// On failure the cache stays Undefined, so this call reports internal storage and
				// the next call retries the lookup.
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}

		if (mCachedInstallType == InstallType.External) {
			installOnSD = true;
		}

		return installOnSD;
	}


	/**
	 * The install location decides which volume is measured; the KB and GB variants below make the
	 * same choice.
	 */
	public static long getAvailableSpaceInMB() {
		return isInstalledOnExternalStorage() ? getExternalAvailableSpaceInMB() : getInternalAvailableSpaceInMB();
	}

	public static long getAvailableSpaceInKB() {
		return isInstalledOnExternalStorage() ? getExternalAvailableSpaceInKB() : getInternalAvailableSpaceInKB();
	}

	public static long getAvailableSpaceInGB() {
		return isInstalledOnExternalStorage() ? getExternalAvailableSpaceInGB() : getInternalAvailableSpaceInGB();
	}

}
