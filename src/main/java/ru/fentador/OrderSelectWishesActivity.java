/*
 * Lets the user choose order wishes: a promo code row (value 0), animals (2) and baby (3). Rows
 * start ticked when Config.wishes already holds an item with the same value. The item-click
 * listener acts only on the promo row: unticking it hides its tick, and ticking it opens
 * OrderPromoActivity for a code. The result stores the code and shows the tick, or unticks the row
 * if no code came back. The button saves every ticked item as the new Config.wishes and returns
 * RESULT_OK.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.fentador.adapters.CheckBoxMulti;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;

public class OrderSelectWishesActivity extends Activity {

    ArrayList<CheckBoxItem> checkBoxItems;
    private CheckBoxItem checkBoxItemPromo;
    CheckBoxMulti adapter;
    ListView listViewSearch;

    /**
     * Replaced in onCreate by the saved wishes. An empty list is used when none are stored, so
     * isChecked can iterate safely.
     */
    private ArrayList<CheckBoxItem> checkBoxWishes = new ArrayList<CheckBoxItem>();
    private int REQUEST_PROMO = 0;
    private int REQUEST_BABY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_wishes);

        setActionBarTitle(getString(R.string.title_wishes));

        checkBoxWishes = Config.getInstance().wishes;
        if (checkBoxWishes == null) {
            checkBoxWishes = new ArrayList<CheckBoxItem>();
        }

        listViewSearch = (ListView) findViewById(R.id.listView);

        checkBoxItems = new ArrayList<CheckBoxItem>();
        checkBoxItemPromo = new CheckBoxItem();
        checkBoxItemPromo.name = getString(R.string.wishes_promo_code);
        checkBoxItemPromo.value = 0;
        checkBoxItemPromo.isItemClick = false;
        // A previously stored promo code is shown on the row even before any new entry.
        if (Config.getInstance().getPromo() != null) {
            checkBoxItemPromo.valueItem = Config.getInstance().getPromo();
        }
        checkBoxItemPromo.isChecked = isChecked(checkBoxItemPromo.value);
        checkBoxItems.add(checkBoxItemPromo);

        CheckBoxItem item = new CheckBoxItem();
        item.name = getString(R.string.wishes_animals);
        item.value = 2;
        item.isChecked = isChecked(item.value);
        checkBoxItems.add(item);

        item = new CheckBoxItem();
        item.name = getString(R.string.wishes_baby);
        item.value = 3;
        item.isChecked = isChecked(item.value);
        checkBoxItems.add(item);

        adapter = new CheckBoxMulti(this, checkBoxItems);
        listViewSearch.setAdapter(adapter);
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapters, View view, int pos, long id) {
                CheckBoxItem checkBoxItem = OrderSelectWishesActivity.this.checkBoxItems.get(pos);
                // value is compared with equals, so the boxed 0 identifies the promo row.
                if ( checkBoxItem != null && checkBoxItem.value.equals(0)) {
                    // The tapped row view is kept so onActivityResult can show its tick without
                    // redrawing the list.
                    viewPromo = view;
                    if (checkBoxItem.isChecked) {
                        checkBoxItem.isChecked = false;

                        ImageView imageViewChecked = (ImageView) viewPromo.findViewById(R.id.imageViewChecked);
                        imageViewChecked.setVisibility(View.INVISIBLE);

                    } else {
                        // The row is marked ticked before the code arrives; onActivityResult
                        // clears it if the promo screen does not return RESULT_OK.
                        checkBoxItem.isChecked = true;
                        Intent intent = new Intent(OrderSelectWishesActivity.this, OrderPromoActivity.class);
                        startActivityForResult(intent, REQUEST_PROMO);
                    }
                }
            }
        });

        Button button = (Button)findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is built from the ticked rows only, so unticked wishes are dropped
                // from Config. For example, only animals ticked gives a one-item list.
                ArrayList<CheckBoxItem> checkBoxItemList = new ArrayList<CheckBoxItem>();
                for (CheckBoxItem checkBoxItem: checkBoxItems) {
                    if (checkBoxItem.isChecked) {
                        checkBoxItemList.add(checkBoxItem);
                    }
                }

                Config.getInstance().wishes =  checkBoxItemList;

                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Returns true when any saved wish has the same value. With saved values [2], value 2 gives
     * true and value 3 gives false; an empty saved list gives false.
     */
    private boolean isChecked(Integer value) {
        boolean result = false;
        if (checkBoxWishes.size() == 0) {
            return false;
        } else {
            for (CheckBoxItem checkBoxItem: checkBoxWishes) {
                if (checkBoxItem.value.equals(value)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Row view from the last promo tap. It is null until such a tap happens in this instance.
     */
    View viewPromo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_PROMO) {
            // The code entered on the promo screen becomes the row's shown value.
            checkBoxItemPromo.valueItem = data.getStringExtra("promo");
            checkBoxItemPromo.isChecked = true;

            // A recreated screen has no tapped row view; its list redraws the tick instead.
            if (viewPromo != null) {
                ImageView imageViewChecked = (ImageView) viewPromo.findViewById(R.id.imageViewChecked);
                imageViewChecked.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_PROMO) {
            // Backed out or left empty: no code, so the promo row is not a wish.
            checkBoxItemPromo.isChecked = false;
        }
    }
}
