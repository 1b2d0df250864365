package dkh.control;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers shared by the parser, the sync code and the photo and recovery screens.
 */
public class Utilities {

	/**
	 * Copies src over dst. Missing folders of dst are made first, so the first backup of a
	 * folder also creates its Backup folder.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * True when the last line of the file that is not blank is "[End]", the line every complete
	 * inspection file ends with. A download cut short lacks it.
	 */
	public static boolean checkFileEnd(File file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
				Charset.forName("ISO-8859-1")));
		String line, last = null;
		try {
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0)
					last = line.trim();
			}
		} finally {
			in.close();
		}
		return "[End]".equals(last);
	}

	public static int safeLongToInt(long l) {
		return CustomerFileReader.safeLongToInt(l);
	}
}
