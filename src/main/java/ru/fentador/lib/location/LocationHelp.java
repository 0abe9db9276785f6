/*
 * Location helpers shared by activities. checkProviders inspects the LocationManager and, when
 * location looks unavailable, shows a dialog whose button opens the system location settings.
 * getLocation returns a cached last-known fix without requesting updates. It is tried only while
 * GPS or network is enabled, asking the passive provider first, then network, then GPS.
 * ILocationListener.setLocationRunnable uses getLocation to deliver an initial fix immediately.
 */
package ru.fentador.lib.location;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.fentador.R;
import ru.fentador.lib.Activity;

public class LocationHelp {

    /**
     * The settings button launches the system screen for choosing location sources.
     */
    private static String intentAction = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;

    /**
     * Builds a non-cancelable dialog and shows it only when no providers exist, or when GPS and
     * network are both disabled and some provider is disabled. Both buttons dismiss the dialog.
     */
    static public void checkProviders(final Activity activity) {

        boolean showDialog = false;

        // The dialog and its listeners are built on every call, even when it is never shown.
        final Dialog dialog = new Dialog(activity, R.style.DialogCarOrder);
        dialog.setContentView(R.layout.dialog_location);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView textViewDialogTitle = (TextView)dialog.findViewById(R.id.textViewDialogTitle);
        TextView textViewDialogMessage = (TextView)dialog.findViewById(R.id.textView81);
        Button buttonSetting = (Button)dialog.findViewById(R.id.button24);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(intentAction);
                // Settings opens first. Any error while dismissing the dialog is swallowed.
                activity.startActivity(myIntent);
                try {
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });

        final ImageView imageViewDialogClose = (ImageView)dialog.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });
        LocationManager mLocationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providersCheck = mLocationManager.getAllProviders();
        if (providersCheck.size() == 0) {
            textViewDialogTitle.setText(activity.getString(R.string.label_location_setting_title_KEY_LOCATION_CHANGED));
            textViewDialogMessage.setText(activity.getString(R.string.label_location_setting_message_KEY_LOCATION_CHANGED));
            showDialog = true;
        }else{
            List<String> listProviders = mLocationManager.getAllProviders();
            textViewDialogTitle.setText(activity.getString(R.string.label_location_setting_title_add_providers));
            String listDisabled = "";
            // provider_list is indexed by each provider's position in getAllProviders. Its order
            // must match that list and have at least as many entries, or the lookup below throws
            // ArrayIndexOutOfBoundsException.
            String[] providerList = activity.getResources().getStringArray(R.array.provider_list);
            // While GPS or network is enabled, nothing is listed and the dialog stays hidden.
            if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Example: with providers [passive, network, gps] and only passive enabled, i = 1
                // and i = 2 append providerList[1] and providerList[2], one per line.
                for (int i = 0; i < providersCheck.size(); i++) {
                    if (!mLocationManager.isProviderEnabled(listProviders.get(i))) {
                        showDialog = true;
                        listDisabled += providerList[i] + "\r\n";
                    }
                }
            }
            // The message is a fixed header, a line break, then the disabled-provider lines built
            // above.
            if (showDialog)
                textViewDialogMessage.setText(activity.getString(R.string.label_location_setting_message_add_providers) + "\r\n" + listDisabled);
        }

        // Any exception from show is swallowed, so a failure leaves no dialog and reports nothing.
        if (showDialog) {
            try {
                dialog.show();
            }catch (Exception e){}
        }
    }


    /**
     * Returns a cached fix or null. It never starts location updates, so the fix can be old.
     */
    static public Location getLocation(Context context) {

        Location location = null;

        try {
            LocationManager locationManager;
            boolean isGPSEnabled;
            boolean isNetworkEnabled;
            boolean isPassiveEnabled;

            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Passive's state only matters once GPS or network is enabled. Passive alone never
            // yields a location here.
            isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            if (!(isGPSEnabled || isNetworkEnabled)) {
                // no network provider is enabled
            } else {

                // Passive goes first because its cached fix can come from any provider. Network
                // and then GPS are asked only while location is still null.
                if(isPassiveEnabled){
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }

                if (isNetworkEnabled && (location == null)) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled && (location == null)) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException when location permission is missing, is
            // printed and the method returns null.
            e.printStackTrace();
        }

        return location;
    }
}
