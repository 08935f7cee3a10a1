package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Partition tool: finds the by-name partition folder through su, saves it under "path" for
 * rompackup and lists the partitions in it.
 */
public class partition extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		// The loop prints each by-name folder that exists. newsu keeps only the first, so
		// bootdevice is preferred over any platform folder.
		String path = newsu("for path in /dev/block/bootdevice/by-name /dev/block/platform/*/by-name\ndo\nif [ -d $path ]\nthen\necho $path\nfi\ndone");
		if (path == null) {
			toast("未找到分区");
			finish();
			return;
		}
		se.putString("path", path);
		se.commit();
		setTitle(path);
		ListView list = findViewById(R.id.fileListView1);
		// Empty ls output still gives one empty row, since "".split gives [""].
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, sh("ls " + path).split("\n")));
	}
}
