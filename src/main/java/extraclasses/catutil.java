package extraclasses;

import java.io.BufferedReader;
import java.io.FileReader;

public class catutil {
	/**
	 * The file's text, one command a line, to hand to a shell; "" when it can't be read.
	 */
	public String getcmd(String path) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader b = new BufferedReader(new FileReader(path));
			String line;
			// Every line gets a newline, so the last command still runs when the file doesn't end
			// with one.
			while ((line = b.readLine()) != null)
				text.append(line).append("\n");
			b.close();
		} catch (Exception e) {}
		return text.toString();
	}
}
