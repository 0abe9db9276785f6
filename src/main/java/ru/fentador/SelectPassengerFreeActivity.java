/*
 * Shows the passengers_free string array as a checkbox list and returns the tapped row's 1-based
 * number and its label. The caller's current amount arrives as an extra and marks the matching row
 * as checked.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.fentador.adapters.CheckBox;
import ru.fentador.lib.Activity;
import ru.fentador.lib.adapters.CheckBoxItem;

public class SelectPassengerFreeActivity extends Activity {


	ListView listViewSearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_passenger_free);
		setActionBarTitle(getString(R.string.title_amount_free_passengers));
		// With no amount extra the fourth row is preselected; an amount outside 1 to the array
		// length checks no row.
		final int amount = getIntent().getIntExtra("amount", 4);
		listViewSearch = (ListView) findViewById(R.id.listView);
		final ArrayList<CheckBoxItem> checkBoxItems = new ArrayList<CheckBoxItem>();
		String passengers_array[] = getResources().getStringArray(R.array.passengers_free);
		int i = 1;
		for(String passengers : passengers_array) {
			CheckBoxItem checkBoxItem = new CheckBoxItem();
			checkBoxItem.name = passengers;
			// Values count from 1, so the first entry has value 1 and the third has value 3,
			// matching the scale of the amount extra.
			checkBoxItem.value = i;
			checkBoxItem.isChecked = false;
			if(i == amount) {
				checkBoxItem.isChecked = true;
			}
			checkBoxItems.add(checkBoxItem);
			i++;
		}
		
		
		listViewSearch.setAdapter(new CheckBox(this, checkBoxItems)); 
		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes checkBoxItems directly because the adapter was built from that
                // list. A tap finishes the screen at once, with no separate confirm step.
                CheckBoxItem checkBoxItemValue = checkBoxItems.get(position);
                if(checkBoxItemValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("amount", checkBoxItemValue.value);
                    intent.putExtra("name", checkBoxItemValue.name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

			}
		}); 
		
		
		
	}

}
