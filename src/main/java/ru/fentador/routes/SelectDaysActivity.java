/*
 * Lets the user pick route days from a checklist and hands the choice back through the shared
 * Config singleton rather than through the result intent. Days saved in Config.routeDays decide
 * which rows start checked. Each tap flips a row's flag and its check image. The button gathers
 * the checked rows, replaces Config.routeDays with them and finishes with RESULT_OK.
 */
package ru.fentador.routes;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import ru.fentador.R;
import ru.fentador.adapters.CheckBoxMulti;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;

public class SelectDaysActivity extends Activity
{
    CheckBoxMulti adapter;
	ListView listViewSearch;

    ArrayList<CheckBoxItem> checkBoxItems;
    private ArrayList<CheckBoxItem> checkBoxDays = new ArrayList<>();

	View viewDay;

	private int REQUEST_PROMO=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);	
        setContentView(R.layout.add_route_day);
		setActionBarTitle(getString(R.string.offter_route_day_title));

        // Holds the list saved by an earlier visit. It is only read here, because the button
        // assigns a new list instead of changing this one.
        checkBoxDays = Config.getInstance().routeDays;

        if(checkBoxDays == null)
            checkBoxDays = new ArrayList<>();


        listViewSearch = (ListView) findViewById(R.id.listView);
        checkBoxItems = new ArrayList<CheckBoxItem>();
        // One row is made per entry of the week map, in the map's own iteration order, and the
        // entry's key becomes the row value that is matched against saved days.
        Set<Map.Entry<Integer, String>> weeks = Config.getInstance().getRouteWeeks(this).entrySet();
        for (Map.Entry<Integer, String> week : weeks) {
            CheckBoxItem checkBoxItem = new CheckBoxItem();
            checkBoxItem.name = week.getValue();
            checkBoxItem.value = week.getKey();
            // Matching is by key only. With saved values 1 and 3, the rows keyed 1 and 3 start
            // checked and every other row starts unchecked.
            checkBoxItem.isChecked = isChecked(week.getKey());
            checkBoxItems.add(checkBoxItem);
        }

        adapter = new CheckBoxMulti(this, checkBoxItems);
        listViewSearch.setAdapter(adapter);

        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes checkBoxItems directly because the same list was given to the
                // adapter.
                CheckBoxItem checkBoxItem = checkBoxItems.get(position);
                if(checkBoxItem != null) {
                    viewDay = view;
                    // The tapped row's check image follows the flag directly.
                    if (checkBoxItem.isChecked) {
                        checkBoxItem.isChecked = false;
                        ((ImageView) viewDay.findViewById(R.id.imageViewChecked))
                                .setVisibility(View.INVISIBLE);
                    } else {
                        checkBoxItem.isChecked = true;
                        ((ImageView) viewDay.findViewById(R.id.imageViewChecked))
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is built fresh so unchecked rows are dropped; with nothing checked, an
                // empty list is stored, not null.
                ArrayList<CheckBoxItem> values = new ArrayList<>();
                for(CheckBoxItem item: checkBoxItems)
                    if(item.isChecked) values.add(item);

                Config.getInstance().routeDays = values;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
	}

    /**
     * Returns true as soon as a saved item's value equals the key by Integer.equals, so equal
     * values held in different objects still match. Saved items with a null value are skipped, and
     * an empty saved list gives false.
     */
    private boolean isChecked(Integer value){

        boolean r = false;

        if(checkBoxDays.size() != 0){
            for(CheckBoxItem item: checkBoxDays)
                if(item.value != null && item.value.equals(value))
                    return true;
        }

        return r;
    }

}
