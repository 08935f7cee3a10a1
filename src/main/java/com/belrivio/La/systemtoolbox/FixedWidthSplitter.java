package com.belrivio.La.systemtoolbox;

public class FixedWidthSplitter {

	/**
	 * Returns the Line-th 5 character slice; Line 2 gives characters 10 to 14. Throws if the
	 * string is shorter.
	 */
	public String get(String Information, int Line) {
		int length = 5;
		int start = length * Line;
		return Information.substring(start, start + length);
	}
}
