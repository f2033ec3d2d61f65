package com.pelviza.android.bc;

import android.os.Environment;

import com.pelviza.maxviewer.MainConfiguration;

import java.io.File;

public class BCStorageContext7 implements IBCStorageContext {
	@Override
	public File getExternalStorageDir(MainConfiguration mainConfiguration, String name) {
		// app files directory under the external storage root, created if missing
		File ret = Environment.getExternalStorageDirectory();
		// This path is fixed to this package name and is not taken from the running app's context.
		ret = new File(ret, "Android/data/com.pelviza.vernier/files");

		// A null name returns the base files directory itself.
		if (name != null)
			ret = new File(ret, name);

		// The directory is returned whether or not creation succeeded, and an existing directory
		// is left as it is.
		ret.mkdirs();

		return ret;
	}
}
