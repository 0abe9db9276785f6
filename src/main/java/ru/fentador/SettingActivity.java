/*
 * Shows and edits the user's profile and car settings. onCreate loads the current values from the
 * settings service into the form, and the save button posts the four text fields back with the
 * session token. If the screen was opened with the "car" action and the server then reports the
 * car settings as complete, it goes on to the car map. Tapping the avatar starts an image pick and
 * then an optional 80x80 crop; onActivityResult writes the result to a PNG that saveAvatar
 * uploads. A referral dialog lets the user type or pick phone numbers and submit them.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.User.GetSetting;
import ru.fentador.api.json.User.GetSettingCar;
import ru.fentador.api.json.User.SettingAvatar;
import ru.fentador.api.services.ApiService;
import ru.fentador.api.services.SettingService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.lib.IntentUtils;
import ru.fentador.lib.Untils.Image;

public class SettingActivity extends Activity {

	TextView textViewLeftPrice;
	TextView textViewRightPrice;
	EditText editTextPhone;
	EditText editTextCarNumber;
	EditText editTextLastName;
	EditText editTextUserName;
	EditText editTextCarModel;
	ImageView imageViewAvatar; 
	RatingBar ratingBar;
	/**
	 * Picked image file, kept between the pick result and the crop result so the cancelled-crop
	 * branch can re-encode it; it is set only when the pick returned a non-null URI.
	 */
	File inImage;
	/**
	 * Either the "action" extra or "setting" when none was passed; only the value "car" changes
	 * what happens after a successful save.
	 */
	String action;
	
	/**
	 * Request codes that onActivityResult tells apart: 0 for the gallery pick, 1 for the crop and
	 * 502 for the contact picker.
	 */
	int PHOTO_REQUEST_CODE = 0;
	int PHOTO_CROP_REQUEST_CODE = 1;
	int DIALOG_CONTACT = 502;
	
	TextView textViewReferralLabel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		setActionBarTitle(getString(R.string.title_setting));

		hiddenSetting();
		
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
			);
		
		action = getIntent().getStringExtra("action");
		if(action == null)
			action = "setting";

		
		editTextLastName = (EditText) findViewById(R.id.editTextLastName);
		editTextUserName = (EditText) findViewById(R.id.editTextName);
		editTextCarModel = (EditText) findViewById(R.id.editTextCarModel);
		editTextCarNumber = (EditText) findViewById(R.id.editTextCarNumber);
		
		textViewLeftPrice = (TextView) findViewById(R.id.textViewLeft);
		textViewRightPrice = (TextView) findViewById(R.id.textViewPriceRight);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		TextView textViewBalanceTop = (TextView) findViewById(R.id.textViewBalanceTop);
		textViewBalanceTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, BlillingTopActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Captured so the anonymous listeners below can hand this activity to their callbacks as
		// the context.
		final Activity activity = this;
		Button buttonSave = (Button) findViewById(R.id.buttonSave);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallbackResponse<Response<GetSettingCar>> request = new CallbackResponse<Response<GetSettingCar>>();
				request.setContext(activity);
				request.setResult(new Result<Response<GetSettingCar>>() {

					@Override
					public void success(Response<GetSettingCar> res) {
						// Example: when opened from the start screen's car tile, action is "car".
						// If the reply says the car settings are now complete, the map opens;
						// otherwise the screen just closes, as it does with action "setting".
						if (action.equals("car") && res.getData().isSettingCar()){
							Intent intent = new Intent(SettingActivity.this, ru.fentador.car.MapActivity.class);
							startActivity(intent);
							finish();
						}else
						finish();
					}

					@Override
					public void error(Response<GetSettingCar> object) {

						
					}
				});
				// The fields go in the order last name, name, car number, car model. A
				// NullPointerException thrown while making the call is caught, and its message is
				// appended to the generic request error.
				try{
					SettingService.getService().setSetting(editTextLastName.getText().toString(), 
					editTextUserName.getText().toString(),
					editTextCarNumber.getText().toString(),
					editTextCarModel.getText().toString(),
					getToken(),
					request);
				}catch(NullPointerException ex){
					displayErrorMessage(getString(R.string.error_request)+ex.getMessage());
				}
				
			}
		});
		
		imageViewAvatar = (ImageView) findViewById(R.id.imageViewDialogUser);
		imageViewAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(IntentUtils.pickImage(), PHOTO_REQUEST_CODE);
			}
		});
		
		
		// The progress dialog stays up until the settings reply arrives and success calls
		// hideProgressDialog("setting").
		showProgressDialog();
		
		CallbackResponse<Response<GetSetting>> request = new CallbackResponse<Response<GetSetting>>();
		request.setContext(this);
		request.setResult(new Result<Response<GetSetting>>() {

			@Override
			public void success(Response<GetSetting> result) {

				hideProgressDialog("setting");
				// Each field is filled only when the server sent a value, so a null leaves the
				// layout's default text in place.
				if(result.getData().getUrlImage()!=null){
					new DownloadImageTask(imageViewAvatar).execute(result.getData().getUrlImage());
				}
				if(result.getData().getLastName()!=null){
					editTextLastName.setText(result.getData().getLastName());
					editTextLastName.clearFocus();
				}
				if(result.getData().getUserName()!=null){
					editTextUserName.setText(result.getData().getUserName());
					editTextUserName.clearFocus();
				}
				if(result.getData().getCarModel()!=null){
					editTextCarModel.setText(result.getData().getCarModel());
					editTextCarModel.clearFocus();
				}
				if(result.getData().getCarNumber()!=null){
					editTextCarNumber.setText(result.getData().getCarNumber());
					editTextCarNumber.clearFocus();
				}
				// setIsIndicator(true) makes the bar read-only, so it only displays the score from
				// the server.
				ratingBar.setRating(result.getData().getRating());
				ratingBar.setIsIndicator(true);
				
				textViewLeftPrice.setText(result.getData().getBalanceLeft());
				textViewRightPrice.setText(result.getData().getBalanceRight());
				
			}

			@Override
			public void error(Response<GetSetting> object) {
				
			}
		});

		SettingService.getService().getSetting(getToken(), request);
		
		TextView textViewJoinReferral = (TextView) findViewById(R.id.textView141);
		textViewJoinReferral.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isFinishing check keeps the dialog from being shown or hidden on an activity
				// that is being torn down.
				if(!isFinishing())
				dialogReferral.show();
			}
		});
		
		// Building the dialog after the listener above is attached works because that listener
		// runs only on a later click. The dialog cannot be cancelled by back or an outside touch,
		// so only the close icon or a successful join hides it. hide keeps the dialog so it can be
		// shown again.
		dialogReferral = new Dialog(this, R.style.DialogCarOrder);
		dialogReferral.setContentView(R.layout.dialog_referral);
		dialogReferral.setCancelable(false);
		dialogReferral.setCanceledOnTouchOutside(false);

		ImageView imageViewDialogClose = (ImageView) dialogReferral.findViewById(R.id.imageViewDialogClose);
		imageViewDialogClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isFinishing())
				dialogReferral.hide();
				
			}
		});
		

		editTextPhone = (EditText) dialogReferral.findViewById(R.id.editText7);
		
		
		textViewReferralLabel = (TextView) dialogReferral.findViewById(R.id.textView139);
		Button buttonJoin = (Button) dialogReferral.findViewById(R.id.buttonYes);
		buttonJoin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				showProgressDialog();
				
				CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
				request.setContext(activity);
				request.setResult(new Result<Response<Empty>>() {

					@Override
					public void success(Response<Empty> result) {
						hideProgressDialog();

						// On success the user sees the referral message and the dialog is hidden;
						// any exception from hiding is swallowed.
						displaySadMessage(getString(R.string.dialog_referral_true));
						
						try{
						if(!isFinishing())
						dialogReferral.hide();
						
						}catch(Exception ex){
							
						}
						
					}

					@Override
					public void error(Response<Empty> object) {
					
						
					}
				});

				
				// Sends the phone field's whole text, which may hold several space-separated
				// numbers added through the contact picker.
				ApiService.getUser().joinReferral(editTextPhone.getText().toString(),getToken(), request);
				
			}
		});
		
		textViewReferralLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				
				// Opens the contacts picker; the chosen contact comes back to onActivityResult
				// under DIALOG_CONTACT.
				intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra("phone_type", Phone.TYPE_MOBILE);
				startActivityForResult(intent, DIALOG_CONTACT);
			}
		});
		
		TextView textViewDescReferral = (TextView) dialogReferral.findViewById(R.id.textView140);
		// The description text of the shared referral layout is hidden on this screen.
		textViewDescReferral.setVisibility(View.GONE);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pick result: the chosen URI's encoded path is stored in inImage, and a crop starts only
		// when a crop handler exists.
		if (requestCode == PHOTO_REQUEST_CODE  && resultCode == RESULT_OK) {
			
			Uri image = data.getData();
			if (image != null) {
				inImage = new File(image.getEncodedPath());

				if (IntentUtils.isCropAvailable(this)) {
					// Asks for an 80x80 square, since equal aspect values give 1:1. Because
					// return-data is set, the cropped bitmap comes back in the result extras under
					// "data".
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					intent.putExtra("outputX", 80);
					intent.putExtra("outputY", 80);
					intent.putExtra("aspectX", 80);
					intent.putExtra("aspectY", 80);
					intent.putExtra("scale", true);
					intent.putExtra("return-data", true);
					intent.setData(image);
					startActivityForResult(intent, PHOTO_CROP_REQUEST_CODE);
				}
			}

		}
		
		
		if (requestCode == PHOTO_CROP_REQUEST_CODE) {
			if(resultCode == RESULT_OK){
				
				// The cropped bitmap is written as a quality-100 PNG to the path getFileName gives
				// for "avatar.png", and that file is uploaded; write or upload errors are logged
				// and shown as a request error.
				String fileName = getFileName("avatar.png");
				
				Bundle extras = data.getExtras();
				if(extras!=null){
				Bitmap selectedBitmap = extras.getParcelable("data");
				if (selectedBitmap != null) {
					try {
						OutputStream outFile = new FileOutputStream(fileName);
						selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								outFile);
						outFile.flush();
						outFile.close();
						
						saveAvatar(new File(fileName));
						
					} catch (Exception e) {
						addLog("error", "setting extras crop FileOutputStream "+e.getMessage());
						displayErrorMessage(getString(R.string.error_request));
					}
		
				}
				}else{
					addLog("error", "setting extras crop");
					displayErrorMessage(getString(R.string.error_request));
				}
				
			}else if(resultCode == RESULT_CANCELED){
				
				// A cancelled crop falls back to the picked file. It is decoded scaled to the
				// avatar view's current width and height, written back over the same path as a PNG
				// and uploaded.
				Bitmap b = Image.decodeSampledBitmapFromFile(inImage.getAbsolutePath(), imageViewAvatar.getWidth(), imageViewAvatar.getHeight());
				try {
					OutputStream outFile = new FileOutputStream(inImage.getAbsolutePath());
					b.compress(Bitmap.CompressFormat.PNG, 100, outFile);
					outFile.flush();
					outFile.close();
					
					saveAvatar(new File(inImage.getAbsolutePath()));
					
				} catch (Exception e) {
					addLog("error", "setting extras crop CANCELED FileOutputStream");
					displayErrorMessage(getString(R.string.error_request));
				}
				
			}
		}
		if (requestCode == DIALOG_CONTACT) {
			String phone;
			if(data!=null){
			// Each picked number is appended after a space to what is already typed, so "111"
			// followed by a picked "222" gives "111 222". The label then switches to its
			// add-another text.
			phone = getContact(data.getData());
			if(phone!=null){
				editTextPhone.setText(editTextPhone.getText()+" "+phone);
				
				textViewReferralLabel.setText(getString(R.string.dialog_referral_join_add));
			}
			}
		}	
		
	}

	/**
	 * Uploads the file as multipart data together with the token; on success it reloads the avatar
	 * view from the image URL the server returns.
	 */
	private void saveAvatar(File fileName){
		
		final Activity activity = this;

		CallbackResponse<Response<SettingAvatar>> request = new CallbackResponse<Response<SettingAvatar>>();
		request.setContext(activity);
		request.setResult(new Result<Response<SettingAvatar>>() {

			@Override
			public void success(Response<SettingAvatar> res) {
				new DownloadImageTask(imageViewAvatar).execute(res.getData().getUrlImage());
			}

			@Override
			public void error(Response<SettingAvatar> object) {

				
			}
		});

		// The MIME type comes from the path's extension: "avatar.png" gives "png", which maps to
		// "image/png".
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName.getAbsolutePath()));
		TypedFile avatar = new TypedFile(mimeType,fileName);
		SettingService.getService().avatar(avatar, new TypedString(getToken()), request);
		
		
	}

}
