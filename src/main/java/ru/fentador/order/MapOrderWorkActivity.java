/*
 * Map screen while the driver is on the way, sharing WorkActivity's fields and init(). Each
 * carInit() call redraws the taxi and pickup markers, fills the driver card and time text, and
 * then reads the driver's status to decide whether to stay. The destination, cancel, complete and
 * pay statuses move on to MapOrderToActivity, SearchTaxiActivity, CompleteActivity and
 * StartActivity. No driver leads to SearchTaxiActivity and no order to MapActivity, and each exit
 * calls cancelTimer() first.
 */
package ru.fentador.order;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fentador.MapActivity;
import ru.fentador.R;
import ru.fentador.StartActivity;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.lib.DownloadImageTask;

public class MapOrderWorkActivity extends WorkActivity {

    TextView textViewTime;

    /**
     * While this is false, each carInit() call refills the driver card, time text and avatar.
     */
    boolean isLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_map_work);

        textViewTime = (TextView)findViewById(R.id.textViewTime);

        init();

        ImageView imageViewCalc = (ImageView)findViewById(R.id.imageViewCalc);
        imageViewCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the driver from the last loaded searchCar and passes it to calcUser().
                calcUser(searchCar.getCarUser());
            }
        });
    }

    @Override
    public void carInit(){
        if(searchCar != null) {

            if (searchCar.getCarUser() != null) {
                showObject();

                // The driver details, time text and avatar download are set only while isLoad is
                // false, whereas the markers above are redrawn on every call.
                if(!isLoad) {
                    ratingBar.setRating(searchCar.getCarUser().getRating());
                    ratingBar.setIsIndicator(true);
                    textViewCarUserName.setText(searchCar.getCarUser().getFullName());
                    textViewCarNumber.setText(searchCar.getCarUser().getCar());
                    textViewTime.setText(searchCar.getTitleTime());

                    if (relativeCarInfo.getVisibility() == View.INVISIBLE) {
                        relativeCarInfo.setVisibility(View.VISIBLE);
                    }

                    if (searchCar.getCarUser().getUrlImage() != null) {
                        new DownloadImageTask(imageViewCarAvatar)
                                .execute(searchCar.getCarUser().getUrlImage());
                    }
                }

                // Any status other than these four leaves the rider on this screen until the next
                // carInit().
                if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_DESTINATION){
                    cancelTimer();
                    Intent intent = new Intent(MapOrderWorkActivity.this, MapOrderToActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of
                    // the target in the task, so returning to a screen already in the stack does
                    // not add a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_CANCEL){
                    cancelTimer();
                    Intent intent = new Intent(MapOrderWorkActivity.this, SearchTaxiActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_COMPLETE){
                    cancelTimer();
                    Intent intent = new Intent(MapOrderWorkActivity.this, CompleteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if(searchCar.getCarUser().getStatus() == OrderCore.STATUS_PAY){
                    cancelTimer();
                    Intent intent = new Intent(MapOrderWorkActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }


            }else{
                // no car assigned to the order
                cancelTimer();
                Intent intent = new Intent(MapOrderWorkActivity.this, SearchTaxiActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        }else{
            // no active order
            cancelTimer();
            // Unlike the other exits, this one sets no CLEAR_TOP flag.
            Intent intent = new Intent(MapOrderWorkActivity.this, MapActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Draws the taxi at the driver's reported position and the client at the device location, or
     * at the order's pickup point when no location is known, then zooms to fit both.
     */
    public void showObject(){
        Resources res = getResources();

        map.clearMarkers();

        Drawable icon = res.getDrawable(R.drawable.pan_taxi);
        map.addMarker(searchCar.getCarUser().getLat(), searchCar.getCarUser().getLng(), icon, getString(R.string.car));

        if(myLocation != null){
            res = getResources();
            icon = res.getDrawable(R.drawable.location_client);
            map.addMarker(myLocation.getLatitude(), myLocation.getLongitude(), icon, getString(R.string.my_point));
        }else{
            res = getResources();
            icon = res.getDrawable(R.drawable.location_client);
            map.addMarker(searchCar.getFromLat(), searchCar.getFromLng(), icon, getString(R.string.my_point));
        }

        map.zoomMarkers();

    }

}
