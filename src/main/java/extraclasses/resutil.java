package extraclasses;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class resutil {
	/**
	 * Copies the asset to folder/name, making the folder; false when anything failed.
	 */
	public boolean export(Context context, String asset, String folder, String name) {
		try {
			new File(folder).mkdirs();
			InputStream in = context.getAssets().open(asset);
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			// copy closes in; out is closed here.
			ZipUtil.copy(in, out);
			out.close();
			return true;
		} catch (Exception e) {
			// A failure after the file is created leaves a partial file behind.
			return false;
		}
	}
}
