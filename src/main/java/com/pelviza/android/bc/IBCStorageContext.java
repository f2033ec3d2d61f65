/*
 * Abstracts resolving an external storage directory, optionally a named subdirectory.
 */
package com.pelviza.android.bc;

import com.pelviza.maxviewer.MainConfiguration;

import java.io.File;

public interface IBCStorageContext {
	File getExternalStorageDir(MainConfiguration mainConfiguration, String name);
}
