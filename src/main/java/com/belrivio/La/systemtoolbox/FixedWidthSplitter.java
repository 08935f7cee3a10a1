package com.belrivio.La.systemtoolbox;

public class FixedWidthSplitter {

	/**
	 * Returns the index-th 5 character slice; index 2 gives characters 10 to 14. Throws if the
	 * string is shorter.
	 */
	public String get(String text, int index) {
		int length = 5;
		int start = length * index;
		return text.substring(start, start + length);
	}
}
