package extraclasses;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Keeps a list in one preference string: each entry is stored as its text in a JSON array, so
 * any characters, spaces and empty entries come back as they were.
 */
public class ListSave {
	public String toString(ArrayList list) {
		JSONArray array = new JSONArray();
		// String.valueOf turns a null entry into the text "null".
		for (Object entry : list)
			array.put(String.valueOf(entry));
		return array.toString();
	}

	/**
	 * The entries as strings; "" or null gives an empty list.
	 */
	public ArrayList toList(String text) {
		ArrayList list = new ArrayList();
		if (text == null || text.equals(""))
			return list;
		try {
			// Text that isn't a JSON array gives an empty list.
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch (Exception e) {}
		return list;
	}
}
