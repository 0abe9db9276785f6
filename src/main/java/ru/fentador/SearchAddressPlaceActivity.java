/*
 * Asks for a place value for an institution address and returns that address with the value set.
 * Saving always returns RESULT_OK, and the place field is optional.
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

public class SearchAddressPlaceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address_place);
		setActionBarTitle(getString(R.string.title_search_address_place));
		final AddressItem address = (AddressItem) getIntent().getSerializableExtra("address");
		
		TextView textViewAddress = (TextView) findViewById(R.id.textView137);
		
		if(address != null) {
			textViewAddress.setText(address.getName());
		}else{
			finish();
		}
		
		final EditText editTextPlace = (EditText) findViewById(R.id.editText6);
		
		showInput(editTextPlace);

        Button buttonSave = (Button) findViewById(R.id.button23);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(address != null) {
					// An empty field leaves the place unchanged instead of storing an empty
					// string.
					if(editTextPlace.getText() != null && editTextPlace.getText().length() > 0) {
						address.setPlace(editTextPlace.getText().toString());
					}
				}
				Intent intent = new Intent();
				intent.putExtra("address", address);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}
		});
		
	}
}
