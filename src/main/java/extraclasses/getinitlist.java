package extraclasses;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class getinitlist {
	/**
	 * The names of the scripts in /system/etc/init.d, sorted; empty when there is no such folder.
	 */
	public ArrayList<String> get() {
		ArrayList<String> list = new ArrayList<String>();
		// list() is null when the folder is missing or unreadable.
		String[] names = new File("/system/etc/init.d").list();
		if (names != null) {
			// Plain string order, so "10x" sorts before "9x".
			Arrays.sort(names);
			list.addAll(Arrays.asList(names));
		}
		return list;
	}
}
