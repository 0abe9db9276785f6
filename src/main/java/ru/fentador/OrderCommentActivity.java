/*
 * Edits a free-text order comment: the field is prefilled from the "comment" extra, and Save
 * returns RESULT_OK, with the text as a "comment" extra when it is non-empty and with no data
 * otherwise, then closes.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.fentador.lib.Activity;

public class OrderCommentActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comment);
		setActionBarTitle(getString(R.string.title_order_comment));
		
		final String comment = getIntent().getStringExtra("comment");
		
		final EditText editTextComment = (EditText) findViewById(R.id.editTextComment);
		final Button buttonSave = (Button) findViewById(R.id.buttonSave);
		
		// A missing extra leaves the field as the layout defines it.
		if (comment != null) {
			editTextComment.setText(comment);
		}
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Empty text still returns RESULT_OK but without a data intent, so the caller
				// receives no comment extra.
				if (editTextComment.getText() != null && editTextComment.getText().length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("comment", editTextComment.getText().toString());
					setResult(Activity.RESULT_OK, intent);
				} else {
					setResult(Activity.RESULT_OK);
				}
				
				finish();
			}
		});
	}
	
}
