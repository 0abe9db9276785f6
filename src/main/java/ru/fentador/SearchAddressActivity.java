/*
 * Lets the user search for an address in the city passed in the intent, shows the matches in a
 * list and returns the chosen AddressItem to the caller. Each search() call queries an HTTP
 * address service when the city has a code. Otherwise, or when that reply is empty or fails to
 * parse, it falls back to the geocoder through searchYandex and search(String). Both paths replace
 * arrayListAddress and the list adapter together, and the item click handler relies on that. An
 * item that lacks a house goes to a follow-up screen, and onActivityResult passes that screen's
 * result back unchanged.
 */
package ru.fentador;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.fentador.adapters.SearchAddress;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.json.YandexMap.FeatureMember;
import ru.fentador.api.json.YandexMap.GeoObject;
import ru.fentador.api.services.MapSearchService;
import ru.fentador.interfaces.RequestListener;
import ru.fentador.lib.Activity;
import ru.fentador.lib.AsyncHttpGet;

public class SearchAddressActivity extends Activity {

	EditText editTextSearch;
	ListView listViewSearch;
	SearchAddress adapterSearch;
	/**
	 * Kept so the anonymous listeners can pass the activity as the adapter's context.
	 */
	Activity activity;
	/**
	 * Holds the list last given to the adapter, so a click position indexes straight into it.
	 */
	ArrayList<AddressItem> arrayListAddress = new ArrayList<AddressItem>();
    /**
     * Read by every search path: its code selects the address service, and its name prefixes
     * geocoder queries.
     */
    City city;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_address);
		setActionBarTitle(getString(R.string.title_search_address));
		// The caller may pass a previous address, which fills the field and starts a search at
		// once.
		AddressItem address = (AddressItem) getIntent().getSerializableExtra("address");
		city = (City) getIntent().getSerializableExtra("city");

        activity = this;
		listViewSearch = (ListView) findViewById(R.id.listViewSearch);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);

		if(address != null) {
			if(address.getName() != null) {
				editTextSearch.setText(address.getName());
				// The explicit search is needed because the text watcher is attached only further
				// down, so this setText does not trigger one.
				search();
			}else if(address.getStreet() != null) {
				String street = address.getStreet();
				// The localized street word is removed so the query holds only the street name,
				// and the cursor is moved to the end of it.
				street = street.replace(getString(R.string.street), "").trim();
				editTextSearch.setText(street);
				editTextSearch.setSelection(street.length());
				search();
			}
		}

		showInput(editTextSearch);

		// Every edit starts a new request; a reply for text no longer entered is dropped.
		editTextSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				search();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		imageViewClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Clearing the text fires the watcher, so this also runs a search with an empty
                // query.
                editTextSearch.setText("");

				
			}
		});
		
		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The adapter was built from arrayListAddress, so position indexes the item
                    // that was tapped.
                    AddressItem address = arrayListAddress.get(position);
                    if(address != null) {
                        // An item without a house is incomplete. Institutions go to the place
                        // screen and all other items go to the house screen, both started with
                        // request code 1, which onActivityResult checks. An item that has a house
                        // is returned directly.
                        if (address.getHouse() == null) {
                            Intent intent;
                            if(address.getType() == AddressItem.INSTITUTION) {
                                intent = new Intent(SearchAddressActivity.this, SearchAddressPlaceActivity.class);
                            }else {
                                intent = new Intent(SearchAddressActivity.this, SearchAddressHouseActivity.class);
                            }
                            intent.putExtra("address", address);
                            startActivityForResult(intent, 1);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("address", address);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }catch(Exception e){}
			}
		}); 

		
	}

	/**
	 * Builds a GET from the system property ru.fentador.address_search, or its built-in default,
	 * forcing the http scheme and a fixed path, and sends the city code and the field text. The
	 * text is captured in query so that a late reply can be compared with what the field holds
	 * when it arrives.
	 */
	private void search() {

        final String query = editTextSearch.getText().toString();
        // Without a city code the address service is skipped and the geocoder is used directly.
        if(city.getCode() != null) {
            Uri.Builder uriBuilder = Uri.parse(System.getProperty("ru.fentador.address_search", "http://taxsee.ru")).buildUpon().scheme("http").path("/orders3/index.php");
            uriBuilder.appendQueryParameter("r", "ClientCabinet/AjaxGate");
            uriBuilder.appendQueryParameter("target", "/Services/Public.svc/Addresses");
            uriBuilder.appendQueryParameter("locale", "ru");
            // The current Unix time in seconds, so two requests for the same text still have
            // different URLs.
            uriBuilder.appendQueryParameter("_", "" + (System.currentTimeMillis() / 1000));
            uriBuilder.appendQueryParameter("city", city.getCode());
            uriBuilder.appendQueryParameter("query", editTextSearch.getText().toString());


            addLog("SearchAddressActivity", "url " + uriBuilder.toString());
            AsyncHttpGet asyncHttpGet = new AsyncHttpGet(uriBuilder.toString(), new RequestListener() {

                public void onSuccess(String response) {
                    if (!query.equals(editTextSearch.getText().toString())) return;

                    try {
                        Gson gson = new Gson();
                        // the response is a bare JSON array, wrap it so it maps onto Result
                        ru.fentador.api.json.SearchAddress.Result result = gson.fromJson("{\"result\":" + response + "}", ru.fentador.api.json.SearchAddress.Result.class);
                        ArrayList<AddressItem> items = result.getItems();

                        // An empty list falls back to the geocoder with the field's current text,
                        // which equals query here because the check above passed.
                        if(items.size() > 0) {
                            arrayListAddress = items;
                            adapterSearch = new SearchAddress(activity, arrayListAddress);
                            if(listViewSearch != null) {
                                listViewSearch.setAdapter(adapterSearch);
                                adapterSearch.notifyDataSetChanged();
                            }
                        }else{
                            searchYandex(editTextSearch.getText().toString());
                        }

                    }catch(Exception e){
                        // Any exception while parsing or binding, such as a malformed or null
                        // body, also falls back to the geocoder.
                        searchYandex(editTextSearch.getText().toString());
                    }

                }

                public void onFail(String message) {
                    // A failed request only shows an error: the old list stays and no fallback is
                    // tried.
                    showRequestError();
                }
            });
            asyncHttpGet.execute();
        }else{
            searchYandex(editTextSearch.getText().toString());
        }

	}

    /**
     * Prefixes the text with the localized city word and the city name. For example, city Tver and
     * text Lenina give "<word> Tver, Lenina", so the geocoder searches within that city.
     */
    void searchYandex(String search){
        search(getString(R.string.city_lower) + " " + city.getName() + ", " + search);
    }

	private void search(String search) {
        // query is the raw field text, not the prefixed search string, so the check in success
        // compares it with the field as typed.
        final String query = editTextSearch.getText().toString();

        MapSearchService.getYandex().geocode(search, "house", "json", "10", new retrofit.Callback<ru.fentador.api.json.YandexMap.Result>() {

            public void success(ru.fentador.api.json.YandexMap.Result mapSearchResponse, Response response) {
                if (!query.equals(editTextSearch.getText().toString())) return;

                // Only a non-empty result collection updates the list; an empty one leaves the
                // previous results on screen.
                if(mapSearchResponse.getResponse().getGeoObjectCollection() != null && mapSearchResponse.getResponse().getGeoObjectCollection().getFeatureMember() != null && mapSearchResponse.getResponse().getGeoObjectCollection().getFeatureMember().size() > 0) {

                    try {
                        ArrayList<AddressItem> addressItems = new ArrayList<AddressItem>();
                        for(FeatureMember featureMember : mapSearchResponse.getResponse().getGeoObjectCollection().getFeatureMember()) {
                            GeoObject geoObject = featureMember.getGeoObject();
                            AddressItem addressItem = geoObject.getAddress();
                            // Hits without a street are dropped, so if every hit lacks one, the
                            // list becomes empty.
                            if(addressItem.getStreet() != null) {
                                addressItems.add(geoObject.getAddress());
                            }
                        }
                        // The list and the adapter are swapped together so that click positions
                        // stay aligned with the items.
                        arrayListAddress = addressItems;
                        adapterSearch = new SearchAddress(activity, arrayListAddress);
                        listViewSearch.setAdapter(adapterSearch);
                        adapterSearch.notifyDataSetChanged();
                    }catch(Exception e){}

                }

            }

            public void failure(RetrofitError error) {

                listViewSearch.setAdapter(null);
                // The list is cleared in every case, but the message is shown only when isVisible
                // is set.
                if(isVisible) {
                    displayErrorMessage(getString(R.string.message_no_connected));
                }

            }
        });

	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful reply to request code 1 is forwarded. A cancel leaves this screen open
        // so the user can pick another item.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 ) {
            AddressItem address = (AddressItem) data.getSerializableExtra("address");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("address", address);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

    }
	
	
}
