/*
 * Shows and edits the free-text comment of a single inspection, identified by the
 * "InspectionUniqueID" intent extra. The comment is read from global.level_dbm, and a stored
 * marker sequence is turned into newlines for display. Leaving with back or home turns newlines
 * back into that marker and saves the text. The cancel menu item finishes without saving, and
 * reset only clears the text box, so the empty text is saved on the next back.
 */
package dkh.idex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.classes.MyApp;

public class InspectionCommentForm extends AppCompatActivity{

	String uniqueID;
	MyApp global;
	TextView tv;
	private Toolbar _toolbar;

	@Override
	public  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findViewById(R.id.comment_Spinner).setVisibility(View.GONE);
		global = (MyApp)getApplicationContext();
		// Requires the starting intent to carry extras; uniqueID is kept because onBackPressed
		// saves under the same key.
		uniqueID = this.getIntent().getExtras().getString("InspectionUniqueID");
		init(uniqueID);
		initializeToolbar();
	}

	private void initializeToolbar() {
		_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.Bemaerkninger));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void init(String inspectionHeaderUID){
		String data = global.level_dbm.getInspectionComment(inspectionHeaderUID);
		String result = "";
		// A missing comment shows as an empty box rather than failing.
		if(data != null) {
			// String.replace treats its argument literally, not as a regex, and the same literal
			// sequence is written back in onBackPressed so that a save and reload round-trips.
			result = data.replace("\\*\\.", CommentForm.newline);
		}
		tv = (TextView) findViewById(R.id.comment_CommentsTextBox);
		tv.setText(result);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.insta_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.insta_menu_reset:
			reset();
			return true;

		// Leaves without going through onBackPressed, so edits are discarded.
		case R.id.insta_menu_cancel:
			setResult(RESULT_CANCELED);
			finish();
			return true;

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void reset(){
		tv.setText("");
	}
	
	@Override
	public void onBackPressed() {
		// Newlines are encoded back into the stored marker before saving, the reverse of init.
		String replace = tv.getText().toString().replace(CommentForm.newline, "\\*\\.");
		global.level_dbm.updateInspectionComment(replace, uniqueID);
		super.onBackPressed();
	}
}
