/*
 * Lets the user type a trip cost and returns it to the calling activity as the "cost" extra with
 * RESULT_OK; an incoming cost of "-1", or none, leaves the field empty.
 */
package ru.fentador.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.fentador.R;
import ru.fentador.lib.Activity;

public class CostActivity  extends Activity {

    String cost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_cost);
        setActionBarTitle(getString(R.string.order_title_cost));

        cost = getIntent().getStringExtra("cost");

        final EditText editTextCost = (EditText)findViewById(R.id.editText3);

        // "-1" marks that no cost was chosen, so the field stays blank instead of showing it.
        if(cost != null && !cost.equals("-1")){
            editTextCost.setText(cost);
        }

        Button buttonOk = (Button) findViewById(R.id.buttonOk);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An empty field returns "0" rather than no extra, so the caller always receives a
                // value; typing 250 returns "250".
                if(editTextCost.getText() != null && editTextCost.getText().length() > 0){
                    intent.putExtra("cost", editTextCost.getText().toString());
                }else{
                    intent.putExtra("cost", "0");
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
