/*
 * Acts as the home screen, with three tiles leading to ordering, the user's routes and car mode,
 * plus icons for settings and chat. Each tile first stores its mode in the type field of the
 * shared Config singleton, where later screens can read it. The car tile asks the settings service
 * whether the car settings are complete, then either opens the car map or sends the user to
 * SettingActivity with action "car". A referral dialog is shown automatically once, tracked by a
 * stored "referral" key, and its contact picker feeds onActivityResult.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.User.GetSetting;
import ru.fentador.api.services.ApiService;
import ru.fentador.api.services.SettingService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;

public class StartActivity extends Activity {

	EditText editTextPhone;
	/**
	 * Request code for the contact picker, the same value SettingActivity uses.
	 */
	static int DIALOG_CONTACT = 502;
	TextView textViewReferralLabel;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		
		// Sends the stored position only when a longitude is present.
		if(getLng()!=null)
			updatePos(getLat(), getLng());


		LinearLayout linearLayoutOrder = (LinearLayout) findViewById(R.id.linerLayoutOrder);
		linearLayoutOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog shown before leaving is taken down by onResume when the user
				// comes back.
				showProgressDialog();
				Config.getInstance().type = "order";
				Intent intent = new Intent(StartActivity.this, OrderInfoActivity.class);
				startActivity(intent);
			}
		});
		
		LinearLayout linearLayoutMy = (LinearLayout) findViewById(R.id.linerLayoutMy);
		linearLayoutMy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showProgressDialog();
				
				Config.getInstance().type = "join";
				Intent intent = new Intent(StartActivity.this, MyRoutesActivity.class);
				startActivity(intent);
				
			}
		});
		final Activity activity = this;
		LinearLayout linearLayoutCar = (LinearLayout) findViewById(R.id.linerLayoutCar);
		linearLayoutCar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Set before the request is made, so it holds "car" even if no reply arrives.
				Config.getInstance().type = "car";
				
			
				
				CallbackResponse<Response<GetSetting>> request = new CallbackResponse<Response<GetSetting>>();
				request.setContext(activity);
				request.setResult(new Result<Response<GetSetting>>() {

					@Override
					public void success(Response<GetSetting> result) {
						
						// Shown here before either navigation; onResume hides it on return.
						showProgressDialog();
						
						if(result.getData().isSettingCar()){
						Intent intent = new Intent(StartActivity.this, ru.fentador.car.MapActivity.class);
						startActivity(intent);
						}else{
							// When the car settings are incomplete, the message is shown and
							// SettingActivity opens with action "car". Its save then goes on to
							// the map once the server reports the settings as complete.
							displaySadMessage(getString(R.string.start_is_setting));
							Intent intent = new Intent(StartActivity.this, SettingActivity.class);
							intent.putExtra("action", "car");
							startActivity(intent);
						}
						
					}

					@Override
					public void error(Response<GetSetting> object) {

						
					}
				});

				SettingService.getService().getSetting(getToken(), request);
				
			}
		});
		
		ImageView imageViewSetting = (ImageView) findViewById(R.id.imageView38);
		imageViewSetting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView imageViewChat = (ImageView) findViewById(R.id.imageView42);
		imageViewChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, ChatActivity.class);
				intent.putExtra("type", "all");
				startActivity(intent);
			}
		});

		// Cannot be cancelled by back or an outside touch, so only the close icon or a successful
		// join hides it.
		dialogReferral = new Dialog(this, R.style.DialogCarOrder);
		dialogReferral.setContentView(R.layout.dialog_referral);
		dialogReferral.setCancelable(false);
		dialogReferral.setCanceledOnTouchOutside(false);

		
		textViewReferralLabel = (TextView) dialogReferral.findViewById(R.id.textView139);
		
		ImageView imageViewDialogClose = (ImageView) dialogReferral.findViewById(R.id.imageViewDialogClose);
		imageViewDialogClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isFinishing())
				dialogReferral.hide();
				
			}
		});
		
		editTextPhone = (EditText) dialogReferral.findViewById(R.id.editText7);
		Button buttonJoin = (Button) dialogReferral.findViewById(R.id.buttonYes);
		buttonJoin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showProgressDialog();
				
				final Activity activity = StartActivity.this;
				
				CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
				request.setContext(activity);
				request.setResult(new Result<Response<Empty>>() {

					@Override
					public void success(Response<Empty> result) {
						hideProgressDialog();

						displaySadMessage(getString(R.string.dialog_referral_true));
						// An exception while hiding the dialog is reported here through
						// showRequestError, whereas the settings screen swallows it.
						try{
						if(!isFinishing())
						dialogReferral.hide();
						
						}catch(Exception ex){
							showRequestError();
						}
						
					}

					@Override
					public void error(Response<Empty> object) {
					
						
					}
				});

				
				// Submits the whole phone field, which may hold several space-separated numbers.
				ApiService.getUser().joinReferral(editTextPhone.getText().toString(),getToken(), request);
				
			}
		});
		
		textViewReferralLabel = (TextView) dialogReferral.findViewById(R.id.textView139);
		textViewReferralLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				
				intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra("phone_type", Phone.TYPE_MOBILE);
				startActivityForResult(intent, DIALOG_CONTACT);
			}
		});
		
		// First-run check: with no stored "referral" value and the activity not finishing, the
		// dialog is shown and "1" is stored, so later starts skip it. If the show fails, the error
		// is reported but the key is still stored.
		if(getKeyString("referral")==null)
		if(!isFinishing()){
			try{
		dialogReferral.show();
			}catch(Exception ex){
				showRequestError();
			}
		setKeyString("referral", "1");
		
		}
		
		
		

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	String phone;
    	
        // Only successful picks are handled, so a cancelled picker leaves the field untouched.
        // Each number is appended after a space: "111" plus a picked "222" gives "111 222".
        if (resultCode == RESULT_OK) {
            if (requestCode == DIALOG_CONTACT) {
        		if(data!=null){
        		phone = getContact(data.getData());
        		if(phone!=null){
        			editTextPhone.setText(editTextPhone.getText()+" "+phone);
        			
        			textViewReferralLabel.setText(getString(R.string.dialog_referral_join_add));
        		}
        		}
            }
        }

	}

    
    @Override
	public void onResume() {
		super.onResume();
		// Hides the progress dialog left open by the tile clicks once this screen is visible
		// again.
		hideProgressDialog();
	}
}
