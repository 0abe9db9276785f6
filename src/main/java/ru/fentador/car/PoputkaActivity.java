/*
 * Form for a shared-ride request: destination city, destination address, passenger count and cost.
 * Fields are prefilled from intent extras. Each picker is opened for a result with its own request
 * code, and onActivityResult writes the choice back into the fields and labels. The next button
 * requires a city, then returns the choices to the caller through setResult and closes.
 */
package ru.fentador.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.fentador.CityActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.SelectPassengerFreeActivity;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.Activity;

public class PoputkaActivity extends Activity
{
	Activity activity;

	TextView textViewAddressTo;
	TextView textViewCount;
	TextView textViewCity;

	EditText editTextCost;

	City city;
	String cost;
	AddressItem addressTo;
	ImageView imageViewSelectFromCity;

	/**
	 * REQUEST_TO is shared by the map picker and the address search, since both return an
	 * "address" extra.
	 */
	static int REQUEST_TO = 2;
	static int REQUEST_PASSENGERS = 3;
	static int REQUEST_TO_CITY = 4;

	/**
	 * The count is 1-based and also indexes the passengers_free labels.
	 */
	int passengers = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_poputka);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		hiddenActionBarBack();
		setActionBarTitle(getString(R.string.title_car_poputka));
		activity = this;
		// Absent extras give null for the city, cost and address, and 4 for passengers.
		city = (City) getIntent().getSerializableExtra("city");
		cost = getIntent().getStringExtra("cost");
		addressTo = (AddressItem) getIntent().getSerializableExtra("addressTo");
		passengers = getIntent().getIntExtra("passengers", 4);

		String[] passengers_array = getResources().getStringArray(R.array.passengers_free);

		textViewAddressTo = (TextView) findViewById(R.id.textViewAddressTo);
		textViewCount = (TextView) findViewById(R.id.textViewCount);
		textViewCity = (TextView) findViewById(R.id.textViewCity);
		editTextCost = (EditText) findViewById(R.id.editTextCost);
		imageViewSelectFromCity = (ImageView ) findViewById(R.id.imageView57);
		editTextCost.clearFocus();

		// The index is one less than the count, so 1 shows element 0. A count outside 1..array
		// length throws ArrayIndexOutOfBoundsException.
		textViewCount.setText(passengers_array[passengers-1]);

		// Costs of null, "0" or empty leave the field blank.
		if(cost!=null && !cost.equals("0") && !cost.equals("")){
			editTextCost.setText(cost);
		}

		if(addressTo!=null){
			textViewAddressTo.setText(addressTo.getName());
		}

		if(city!=null){
			textViewCity.setText(city.getName());
			// The city row's icon switches to its active state once a city is known;
			// onActivityResult does the same.
			imageViewSelectFromCity.setImageDrawable(getResources().getDrawable( R.drawable.select_active ));
		}

		RelativeLayout relativeLayoutMapTo = (RelativeLayout) findViewById(R.id.relativeLayout64);
		relativeLayoutMapTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen city, or the home city while none is chosen.
				City cityTo = city != null ? city : getCity();
				Intent intent = new Intent(PoputkaActivity.this, ru.fentador.MapActivity.class);
				intent.putExtra("city", cityTo);
				intent.putExtra("address", addressTo);
				// The map centres on the chosen address when it has coordinates. Otherwise it uses
				// the city's centre.
				if(addressTo!=null && addressTo.getLat()!=null){
					intent.putExtra("lat", addressTo.getLat());
					intent.putExtra("lon", addressTo.getLng());
				}else{
					intent.putExtra("lat", cityTo.getLat());
					intent.putExtra("lon", cityTo.getLng());
				}
				startActivityForResult(intent, REQUEST_TO);
			}
		});

		RelativeLayout relativeLayoutSearchTo = (RelativeLayout) findViewById(R.id.relativeLayout65);
		relativeLayoutSearchTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PoputkaActivity.this, SearchAddressActivity.class);
				// Uses the same city fallback as the map picker.
				intent.putExtra("city", city != null ? city : getCity());
				intent.putExtra("address", addressTo);
				startActivityForResult(intent, REQUEST_TO);
			}
		});

		RelativeLayout relativeLayoutSelectCityTo = (RelativeLayout) findViewById(R.id.relativeLayout62);
		relativeLayoutSelectCityTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PoputkaActivity.this, CityActivity.class);
				intent.putExtra("title", getString(R.string.select_title));
				startActivityForResult(intent, REQUEST_TO_CITY);
			}
		});

		RelativeLayout relativeLayoutSelectPassengers = (RelativeLayout) findViewById(R.id.relativeLayoutSelectPassengers);
		relativeLayoutSelectPassengers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PoputkaActivity.this, SelectPassengerFreeActivity.class);
				// The current count is passed in, and the picker returns "amount" and "name".
				intent.putExtra("amount", passengers);
				startActivityForResult(intent, REQUEST_PASSENGERS);
			}
		});

		Button buttonOrder = (Button) findViewById(R.id.buttonNext);
		buttonOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A city is required; the error reuses the select_title string as its message.
				if(city==null){
					displayErrorMessage(getString(R.string.select_title));
				}else{
					Intent intent = new Intent();
					intent.putExtra("city", city);
					intent.putExtra("address", addressTo);
					intent.putExtra("passengers", passengers);
					// The cost is returned as raw text, possibly empty, with no validation here.
					intent.putExtra("cost", editTextCost.getText().toString());
					// The result uses the key "address", while this screen reads its own incoming
					// address from "addressTo".
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so their possibly null data intent is never read.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_TO) {
				AddressItem address = (AddressItem) data.getSerializableExtra("address");
				// A result without an address keeps the previous one.
				if(address!=null) {
					addressTo = address;
					textViewAddressTo.setText(address.getName());
				}
			}

			if(requestCode == REQUEST_TO_CITY) {
				City city_ = (City) data.getSerializableExtra("city");
				if(city_!=null) {
					city = city_;
					textViewCity.setText(city.getName());
					imageViewSelectFromCity.setImageDrawable(getResources().getDrawable( R.drawable.select_active ));
				}
			}

			if(requestCode == REQUEST_PASSENGERS) {
				// A missing amount resets the count to 4. The label comes from the returned
				// "name", not from passengers_free.
				passengers = data.getIntExtra("amount", 4);
				textViewCount.setText(data.getStringExtra("name"));
			}

		}
	}

}
