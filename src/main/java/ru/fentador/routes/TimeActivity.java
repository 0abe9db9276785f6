/*
 * Edits a single time value as free text: the caller's "time" extra fills the field, and OK
 * returns whatever is typed, under the same key, with RESULT_OK.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.fentador.R;
import ru.fentador.lib.Activity;

public class TimeActivity extends Activity
{
    String time;
    EditText editTextTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_route_time);
		setActionBarTitle(getString(R.string.offter_route_time_title));

        time = getIntent().getStringExtra("time");
        editTextTime = (EditText) findViewById(R.id.editText2);

        // A missing extra and the text "0" both leave the field empty, so "0" reads as no time
        // set.
        if(time != null && !time.equals("0"))
            editTextTime.setText(time);

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // The text is sent as typed, without parsing, so an empty field returns an empty
                // string.
                data.putExtra("time", editTextTime.getText().toString());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
	}
}
