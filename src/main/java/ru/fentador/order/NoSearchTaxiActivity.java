/*
 * Static screen shown when no taxi was found: it sets the layout and title and hides the action
 * bar's back control, with no other logic.
 */
package ru.fentador.order;

import android.os.Bundle;

import ru.fentador.R;
import ru.fentador.lib.Activity;

public class NoSearchTaxiActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_no_search_taxi_activity);

        hiddenActionBarBack();

        setActionBarTitle(getString(R.string.title_order_no_search_taxi));
    }
}
