/*
 * Shows a list from getinitlist and a switch whose state is kept under the boolean key init_sm.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;

import extraclasses.getinitlist;

public class init extends BaseActivity {
	Switch autoStartSwitch;
	ListView appListView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		autoStartSwitch=findViewById(R.id.initSwitch1);
		appListView=findViewById(R.id.initListView1);
		if (sh.getBoolean("init_sm",false))
			autoStartSwitch.setChecked(true);
		autoStartSwitch.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1) {
					// Without isfull the switch is forced off and false is stored, so init_sm can
					// only become true when isfull holds.
					if (isfull){
						if (autoStartSwitch.isChecked())
							se.putBoolean("init_sm",true);
						else se.putBoolean("init_sm",false);
					}else{
						toast(getResources().getString(R.string.need_jz));
						autoStartSwitch.setChecked(false);
						se.putBoolean("init_sm",false);
					}
					// Commit runs in both branches, so the stored value matches the switch after
					// every click.
					se.commit();
				}
			});
		appListView.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,new getinitlist().get()));
	}
}
