/*
 * Packs a single file into a zip archive and extracts a zip archive into a directory, streaming
 * the bytes through a byte buffer in both cases. Nested try/finally blocks close the input and
 * archive streams even if reading or writing fails, and any IOException reaches the caller. Before
 * creating folders or writing files, extraction resolves each entry's canonical path and stops
 * with an IOException if that path falls outside the target directory.
 */
package dkh.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager
{
	/**
	 * Used both as the copy buffer length and as the BufferedInputStream size in zipSingleFile;
	 * unzip uses its own 8192-byte buffer.
	 */
	private static int BUFFER_SIZE = 6144;
	
	public static void zipSingleFile(String inputFile, String outputFile) throws IOException
	{
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
		try
		{
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			FileInputStream in = new FileInputStream(inputFile);
			BufferedInputStream bis = new BufferedInputStream(in, BUFFER_SIZE);
			try
			{
				// The entry name is the text after the last '/', so "/a/b/report.txt" is stored as
				// "report.txt"; a path with no '/' gives lastIndexOf -1 and keeps the whole
				// string.
				zos.putNextEntry(new ZipEntry(inputFile.substring(inputFile.lastIndexOf("/") + 1)));
				while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1)
					zos.write(buffer, 0, len);
			}
			finally
			{
				bis.close();
			}
		}
		finally
		{
			// we must always close the zip file
			zos.close();
		}
	}
	
	public static void unzip(File zipfile, File directory) throws IOException
	{
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
		try
		{
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			// The trailing separator keeps a sibling such as "/data/out2" from passing the prefix
			// test for "/data/out".
			String targetPath = directory.getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null)
			{
				File file = new File(directory, ze.getName());
				// reject entries that would be written outside the target directory
				String filePath = file.getCanonicalPath();
				// The equality test lets an entry that resolves to the target directory itself,
				// such as "./", pass.
				if (!filePath.startsWith(targetPath) && !filePath.equals(directory.getCanonicalPath()))
					throw new IOException("Zip entry outside target directory: " + ze.getName());
				// Creating the parent of a file entry lets archives without separate directory
				// entries still extract.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try
				{
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				}
				finally
				{
					fout.close();
				}
			}
		}
		finally
		{
			zis.close();
		}
	}
}
