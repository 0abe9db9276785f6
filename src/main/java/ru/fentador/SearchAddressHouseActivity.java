/*
 * Asks for the house number, and a lock value, for an address that was picked without a house, and
 * returns that address with them set. The caller passes the address in the "address" extra and
 * reads the result back from the same key.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.Activity;

public class SearchAddressHouseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address_house);
		setActionBarTitle(getString(R.string.title_search_address_house));
		final AddressItem address = (AddressItem) getIntent().getSerializableExtra("address");
		
		TextView textViewHouseAddress = (TextView) findViewById(R.id.textViewHouseAddress);
		
		if(address != null) {
			textViewHouseAddress.setText(address.getName());
		}else{
			// Without an address the screen closes, but the rest of onCreate still runs and sets
			// up the views.
			finish();
		}
		
		final EditText editTextHouse = (EditText) findViewById(R.id.editTextHouse);
		final EditText editTextLock = (EditText) findViewById(R.id.editTextLocking);

        showInput(editTextHouse);

		Button button = (Button) findViewById(R.id.buttonSave);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving needs a non-empty house; otherwise an error is shown and the screen stays
				// open.
				if(address != null && editTextHouse.getText() != null && editTextHouse.getText().length() > 0) {
					address.setHouse(editTextHouse.getText().toString());
					// The lock field is copied even when it is empty, which stores an empty
					// string.
					if(editTextLock.getText() != null) {
						address.setLock(editTextLock.getText().toString());
					}
					Intent intent = new Intent();
					intent.putExtra("address", address);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					displayErrorMessage(getString(R.string.error_house));
				}
				
			}
		});
		
	}
}
