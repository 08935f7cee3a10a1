package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import extraclasses.ListSave;

/**
 * Charge record: lists the plug-in and unplug events that cjl_service saved under "cjl".
 */
public class cjl extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		ListView list = findViewById(R.id.fileListView1);
		// An empty or unparsable "cjl" gives an empty list. Entries show oldest first, in the
		// order they were appended.
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, new ListSave().toList(sh.getString("cjl", ""))));
	}
}
