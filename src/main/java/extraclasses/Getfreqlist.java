package extraclasses;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class Getfreqlist {
	/**
	 * The space-separated entries of the file's first line, e.g. "noop deadline [cfq]" gives
	 * noop, deadline and [cfq]; empty when the file can't be read.
	 */
	public ArrayList<String> get(String path) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			BufferedReader b = new BufferedReader(new FileReader(path));
			String line = b.readLine();
			b.close();
			// Runs of spaces split as one. An empty line gives only "", which is dropped. An empty
			// file makes readLine null and ends in the catch with an empty list.
			for (String entry : line.trim().split(" +"))
				if (!entry.equals(""))
					list.add(entry);
		} catch (Exception e) {}
		return list;
	}
}
