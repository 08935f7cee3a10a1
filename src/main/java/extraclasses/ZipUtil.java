/*
 * Unpacks a zip into a folder and packs a folder tree into a zip, both through the shared copy
 * helper. copy closes only its input, so each caller closes its own output: the per-file stream
 * when unpacking, and the single zip stream once every entry is written. Packing walks the tree
 * recursively, building entry names from the path below the root folder.
 */
package extraclasses;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * Unpacks every entry of zip under folder, making the folders it needs.
	 */
	public static void unZiFiles(String zip, String folder) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			File file = new File(folder, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Creates the parent folders even when the zip has no directory entry for them, or
			// lists files before their folder.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			copy(zipFile.getInputStream(entry), out);
			// copy leaves the output open, so each file stream is closed here.
			out.close();
		}
		zipFile.close();
	}

	/**
	 * Packs every file under folder into zip, named relative to folder.
	 */
	public static void zipFiles(String folder, String zip) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		add(out, new File(folder), "");
		out.close();
	}

	static void add(ZipOutputStream out, File folder, String prefix) throws IOException {
		for (File file : folder.listFiles()) {
			if (file.isDirectory()) {
				// Folders get no entry of their own; their name only prefixes the files inside, so
				// a file root/sub/x.txt is stored as "sub/x.txt" and an empty folder is not
				// stored.
				add(out, file, prefix + file.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + file.getName()));
			copy(new FileInputStream(file), out);
			// The zip stream stays open for the next entry; only the entry is closed here.
			out.closeEntry();
		}
	}

	// Copies in to out and closes in only.
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at end of input, which ends the loop.
		while ((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
		// Output is left open so a ZipOutputStream can take further entries after this copy.
		in.close();
	}
}
