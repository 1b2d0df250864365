/*
 * Filename filter that accepts any name ending in ".dat", whatever the directory; it also keeps a
 * reference to the main activity.
 */
package dkh.idex;

import java.io.File;
import java.io.FilenameFilter;

class DatFileFilter implements FilenameFilter {

	final MainActivity activity;

	DatFileFilter(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(
			final File dir,
			final String name) {

		return name.endsWith(".dat");
	}
}
