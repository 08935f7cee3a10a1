/*
 * Builds the launcher list from one class array and opens the tapped entry. Each class's label is
 * looked up in the package manager, falling back to the class's simple name. Because names are
 * added in array order, a tapped list position indexes the same array to pick the screen.
 */
package com.belrivio.La.systemtoolbox;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.account.AccountActivity;

import java.util.ArrayList;

/**
 * The launcher: lists every tool under its label from the manifest and opens the one tapped.
 */
public class main extends BaseActivity {
	/**
	 * Order here is the list order; a tapped position is used directly as an index into this
	 * array.
	 */
	Class[] tools = {cpun.class, gtsh.class, charge.class, io.class, net.class, random.class,
		hosts.class, logcat.class, ping.class, file.class, partition.class, rompackup.class,
		init.class, timetodo.class, tjdm.class, theme.class, AccountActivity.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		ArrayList names = new ArrayList();
		for (Class tool : tools) {
			try {
				// The label comes from the activity's declaration; any lookup failure drops to the
				// catch below.
				names.add(getPackageManager().getActivityInfo(new ComponentName(this, tool), 0).loadLabel(getPackageManager()));
			} catch (Exception e) {
				names.add(tool.getSimpleName());
			}
		}
		ListView list = findViewById(R.id.fileListView1);
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Safe to index by position only because names holds exactly one entry per tools
				// element, in the same order.
				startActivity(new Intent(main.this, tools[position]));
			}
		});
	}
}
