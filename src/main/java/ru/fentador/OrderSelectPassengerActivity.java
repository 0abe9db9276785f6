/*
 * Offers passenger counts one to four as a single-choice list. The row matching the "amount" extra
 * starts ticked. Tapping a row returns its value as "amount" and its label as "name" with
 * RESULT_OK, then closes the screen.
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

public class OrderSelectPassengerActivity extends Activity {

    ListView listViewSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_passengers);
        setActionBarTitle(getString(R.string.title_amount_passengers));

        // Defaults to one passenger. An amount outside 1–4 leaves no row ticked.
        int amount = getIntent().getIntExtra("amount", 1);

        listViewSearch = (ListView) findViewById(R.id.listView);

        ArrayList<CheckBoxItem> checkBoxItems = new ArrayList<CheckBoxItem>();
        CheckBoxItem item = new CheckBoxItem();
        item.name = getString(R.string.passengers_one);
        item.value = 1;
        // With amount 3, only the third item gets isChecked true.
        item.isChecked = (item.value == amount);
        checkBoxItems.add(item);

        item = new CheckBoxItem();
        item.name = getString(R.string.passengers_two);
        item.value = 2;
        item.isChecked = (item.value == amount);
        checkBoxItems.add(item);

        item = new CheckBoxItem();
        item.name = getString(R.string.passengers_three);
        item.value = 3;
        item.isChecked = (item.value == amount);
        checkBoxItems.add(item);

        item = new CheckBoxItem();
        item.name = getString(R.string.passengers_four);
        item.value = 4;
        item.isChecked = (item.value == amount);
        checkBoxItems.add(item);

        // A final alias lets the anonymous listener reach the list.
        final ArrayList<CheckBoxItem> checkBoxItemsValue = checkBoxItems;
        listViewSearch.setAdapter(new CheckBox(this, checkBoxItems));
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapters, View view, int pos, long id) {
                // pos indexes the list in insertion order, so position 0 gives value 1.
                CheckBoxItem checkBoxItemValue = checkBoxItemsValue.get(pos);
                if (checkBoxItemValue != null) {
                    Intent intent = new Intent();
                    intent.putExtra("amount", checkBoxItemValue.value);
                    intent.putExtra("name", checkBoxItemValue.name);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
