/*
 * Resolves the app-specific external files directory for the given name. The configuration object
 * must also be a Context, or the cast throws.
 */
package com.pelviza.android.bc;

import android.content.Context;

import com.pelviza.maxviewer.MainConfiguration;

import java.io.File;

class BCStorageContext8 implements IBCStorageContext {
	@Override
	public File getExternalStorageDir(MainConfiguration mainConfiguration, String name) {
		return ((Context) mainConfiguration).getExternalFilesDir(name);
	}
}
