/*
 * Map screen for the ride to the destination, built on WorkActivity's shared fields and init().
 * Each carInit() call checks the order: with no order it returns to MapActivity, and with no
 * driver it goes to SearchTaxiActivity. With a driver it redraws the car and destination markers
 * and fills the driver card. A driver status of complete or pay hands over to CompleteActivity or
 * PayActivity, and each exit calls cancelTimer() and finishes this screen.
 */
package ru.fentador.order;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import ru.fentador.MapActivity;
import ru.fentador.R;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.lib.DownloadImageTask;

public class MapOrderToActivity extends WorkActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_to_map);

        init();
    }

    /**
     * The checks run in a fixed order: first the order, then its driver, then the driver's status,
     * because each later check dereferences the value checked before it.
     */
    @Override
    public void carInit(){
        if(searchCar != null) {

            if (searchCar.getCarUser() != null) {
                if (relativeCarInfo.getVisibility() == View.INVISIBLE) {
                    relativeCarInfo.setVisibility(View.VISIBLE);
                }

                // Markers are redrawn before the status check, so they are drawn even when this
                // call then leaves the screen.
                showObject();

                ratingBar.setRating(searchCar.getCarUser().getRating());
                ratingBar.setIsIndicator(true);
                textViewCarUserName.setText(searchCar.getCarUser().getFullName());
                textViewCarNumber.setText(searchCar.getCarUser().getCar());

                ratingBar.setRating(searchCar.getCarUser().getRating());
                if(searchCar.getCarUser().getUrlImage() != null) {
                    new DownloadImageTask(imageViewCarAvatar)
                            .execute(searchCar.getCarUser().getUrlImage());
                }

                // Only the complete and pay statuses leave; any other status keeps the rider here
                // until the next carInit().
                if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_COMPLETE){
                    cancelTimer();
                    Intent intent = new Intent(MapOrderToActivity.this, CompleteActivity.class);
                    startActivity(intent);
                    finish();
                }else if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_PAY){
                    cancelTimer();
                    // PayActivity is opened here without order_id or order_hash extras.
                    Intent intent = new Intent(MapOrderToActivity.this, PayActivity.class);
                    startActivity(intent);
                    finish();
                }

            }else{
                // no car assigned to the order
                cancelTimer();
                Intent intent = new Intent(MapOrderToActivity.this, SearchTaxiActivity.class);
                startActivity(intent);
                finish();
            }

        }else{
            // no active order
            cancelTimer();
            Intent intent = new Intent(MapOrderToActivity.this, ru.fentador.MapActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Replaces all markers with two, the car and the destination, then fits the view to them
     * before initMapMarkers().
     */
    public void showObject(){
        Resources res = getResources();

        map.clearMarkers();

        // The car marker uses the device's own location when one is known, and otherwise the
        // position reported for the driver.
        if(myLocation != null){
            map.addMarker(myLocation.getLatitude(), myLocation.getLongitude(), res.getDrawable(R.drawable.location_car), getString(R.string.car));
        }else{
            map.addMarker(searchCar.getCarUser().getLat(), searchCar.getCarUser().getLng(), res.getDrawable(R.drawable.location_car), getString(R.string.car));
        }

        map.addMarker(searchCar.getToLat(), searchCar.getToLng(), res.getDrawable(R.drawable.ic_destination), getString(R.string.balloon_order_end_title));

        map.zoomMarkers();
        initMapMarkers();
    }

}
