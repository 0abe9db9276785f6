/*
 * Tests the settings screen reached from StartActivity, balance top-up and the referral dialog
 * against the backend. The backend's User fields are set before the screens load and read after
 * they save. settings() opens the screen through the home screen and waits until the profile has
 * loaded. The avatar test answers the photo picker and crop requests by hand. The referral test
 * registers the Contacts provider, so a picked contact resolves to a phone number.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import ru.fentador.api.Api;
import ru.fentador.stub.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and car settings with avatar, rating and balance; balance top-up; referral. */
public class ProfileTest extends AppTest {

    /** The device's contacts: one contact with one phone. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers any phone-table query with one number and any other query with contact id 7
         * flagged as having a phone; projection, selection and sort are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{"+7 900 000-00-12"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"7", "1"});
            return contact;
        }

        /**
         * Writes change nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private SettingActivity settings() {
        // Set before StartActivity starts; referralByPhoneAndContact, which does not set it, gets
        // the referral dialog on the same screen.
        prefs().edit().putString("referral", "1").commit();
        StartActivity home = start(StartActivity.class);
        // imageView38 starts the settings screen; it is then started here from the intent
        // waitStarted gives.
        home.findViewById(R.id.imageView38).performClick();
        SettingActivity settings = start(SettingActivity.class, waitStarted(SettingActivity.class));
        // The profile is taken as loaded once textViewPriceRight has text.
        waitFor("the profile", () -> ((TextView) settings.findViewById(R.id.textViewPriceRight)).length() > 0);
        return settings;
    }

    /** Native graphics decode the picked photo from its file, as a device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileCarAndAvatar() throws Exception {
        Backend.User user = signedIn("79000000004");
        user.userName = "Анна";
        user.balance = 250;
        user.ratingSum = 9;
        // ratingSum 9 over ratingCount 2 gives the bar's 4.5; balance 250 reads "250 руб." across
        // the two labels.
        user.ratingCount = 2;
        SettingActivity settings = settings();
        assertEquals("Анна", ((EditText) settings.findViewById(R.id.editTextName)).getText().toString());
        assertEquals(4.5f, ((RatingBar) settings.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals("250 руб.", ((TextView) settings.findViewById(R.id.textViewLeft)).getText() + " "
                + ((TextView) settings.findViewById(R.id.textViewPriceRight)).getText());

        // Registers an app for the crop action on images, so after the pick the screen finds one
        // to start.
        Intent crop = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "crop";
        cropper.activityInfo.name = "Crop";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(crop, cropper);
        // A 200 × 200 PNG in the cache stands as the picked photo.
        File picked = new File(context().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        settings.findViewById(R.id.imageViewDialogUser).performClick();
        // The first request is the picker, answered with the photo's file URI; the crop request
        // started next gets an 80 × 80 bitmap under "data".
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        waitFor("the avatar upload", () -> user.urlImage != null);
        HttpURLConnection image = (HttpURLConnection) new URL(user.urlImage).openConnection();
        // The image fetched back from the user's URL must equal the bytes the screen saved as
        // avatar.png.
        assertArrayEquals(Files.readAllBytes(new File(settings.getFileName("avatar.png")).toPath()), image.getInputStream().readAllBytes());

        // the crop app cancelled: the picked photo itself is downscaled and uploaded
        String cropped = user.urlImage;
        settings.findViewById(R.id.imageViewDialogUser).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_CANCELED, null);
        waitFor("the photo upload", () -> !cropped.equals(user.urlImage));
        image = (HttpURLConnection) new URL(user.urlImage).openConnection();
        // Here the uploaded bytes are compared with the picked file itself.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), image.getInputStream().readAllBytes());

        ((EditText) settings.findViewById(R.id.editTextCarModel)).setText("Лада Веста");
        ((EditText) settings.findViewById(R.id.editTextCarNumber)).setText("А123ВС21");
        settings.findViewById(R.id.buttonSave).performClick();
        waitFor("the save", settings::isFinishing);
        // Model and number filled in give the user a car; the name loaded earlier is kept.
        assertTrue(user.isSettingCar());
        assertEquals("Анна", user.userName);
    }

    @Test
    public void topUpStaysUnpaidUntilPaid() throws Exception {
        Backend.User user = signedIn("79000000005");
        SettingActivity settings = settings();
        settings.findViewById(R.id.textViewBalanceTop).performClick();
        // textViewBalanceTop starts BlillingTopActivity, which is then started here from its
        // intent.
        BlillingTopActivity top = start(BlillingTopActivity.class, waitStarted(BlillingTopActivity.class));
        ((EditText) top.findViewById(R.id.editTextAmount)).setText("300");
        // buttonTop loads the payment page for the amount into the WebView; the test fetches that
        // URL itself.
        top.findViewById(R.id.buttonTop).performClick();
        WebView web = top.findViewById(R.id.webView);
        waitFor("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection unpaid = (HttpURLConnection) new URL(page).openConnection();
        assertTrue(new String(unpaid.getInputStream().readAllBytes(), "UTF-8").contains("300 руб.<br>Оплата не проведена"));
        // The balance stays "0" while the payment is unpaid.
        assertEquals("0", post("v1/user/getSetting", "token", user.token).getAsJsonObject("data").get("balance_left").getAsString());

        backend.accounts.paid(page);
        HttpURLConnection paid = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location can be checked.
        paid.setInstanceFollowRedirects(false);
        assertEquals(302, paid.getResponseCode());
        assertEquals(Api.getBaseUrl() + "v1/billing/success", paid.getHeaderField("Location"));
        // The shadow WebView loads nothing, so the success URL is handed to the screen's
        // WebViewClient as a page start; the screen then finishes with the top_cost toast.
        shadowOf(web).getWebViewClient().onPageStarted(web, paid.getHeaderField("Location"), null);
        assertTrue(top.isFinishing());
        assertEquals(context().getString(R.string.top_cost), ShadowToast.getTextOfLatestToast());
        // Only after the payment does balance_left read "300".
        assertEquals("300", post("v1/user/getSetting", "token", user.token).getAsJsonObject("data").get("balance_left").getAsString());
    }

    @Test
    public void referralByPhoneAndContact() {
        // Registered under the contacts authority before the home screen starts, so the contact
        // pick reads from Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Backend.User user = signedIn("79000000006");
        StartActivity home = start(StartActivity.class);
        // A new user without the referral preference gets the referral dialog on start.
        Dialog referral = ShadowDialog.getLatestDialog();
        assertTrue(referral.isShowing());
        ((EditText) referral.findViewById(R.id.editText7)).setText("8 900 000 00 11");
        // textView139 starts the contact picker, answered with contact 7's URI.
        referral.findViewById(R.id.textView139).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        referral.findViewById(R.id.buttonYes).performClick();
        waitFor("the invitation", () -> context().getString(R.string.dialog_referral_true).equals(ShadowToast.getTextOfLatestToast()));
        // "8 900 000 00 11" arrives as "89000000011" and the contact's "+7 900 000-00-12" as
        // "79000000012", typed number first, both under the inviter's id.
        assertEquals(Arrays.asList("89000000011", "79000000012"), backend.accounts.referrals.get(user.id));
        assertTrue(!referral.isShowing());
    }
}
