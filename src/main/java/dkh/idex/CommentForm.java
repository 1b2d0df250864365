/*
 * Lets the user edit a free-text remark and append standard phrases to it, then returns the edited
 * text to the calling activity as its result. The text arrives in the "Comment" extra with line
 * breaks stored as the literal marker \*\. and is turned into real line separators on entry.
 * setActivityResult turns them back into the marker, so the caller always gets the marker form.
 * Phrases come from a text file in the system files folder and fill a spinner whose first entry is
 * a prompt. Back, the home arrow and every shortcut return the current text; the cancel menu item
 * returns none.
 */
package dkh.idex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dkh.classes.Header;
import dkh.classes.Level;
import dkh.classes.MyApp;
import dkh.views.custom.ShortcutBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class CommentForm extends AppCompatActivity {
	Level level;
	Spinner spinner;
	MyApp global;
	Header head;
	/**
	 * Spinner entries built by populateSpinner; the selection listener never appends index 0.
	 */
	String [] StandardComments; 
	EditText CommentsTextBox;
	private Toolbar _toolbar;
	/**
	 * Starts false so the callback the spinner fires when its adapter is first laid out appends
	 * nothing; every callback sets it true at its end.
	 */
	boolean canWrite; //Controlling allow write to comments textbox. (Prevention of initial insertion of default comment)
	String commentText;
	public static String newline = System.getProperty("line.separator");

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		
		Log.d("InstaForm","Entering InstaForm");
		setContentView(R.layout.comment);

		global = (MyApp) getApplicationContext();
		level =  global.currentLevel;
		head = global.currentHead;		
		
	    Bundle extras = getIntent().getExtras();
		// String.replace is literal, not a regex, so only the exact marker text becomes a line
		// separator. The starting intent must carry a "Comment" string extra.
		commentText = extras.getString("Comment").replace("\\*\\.", newline);

		initializeToolbar();
		initialize();
		
		setupShortcuts();
	}
	
	
	private void setupShortcuts() {
		
		ShortcutBar shortcutBar = findViewById(R.id.comment_shortcut_bar);
		
		// Each shortcut returns the current comment under its own result code and closes the
		// screen, so the caller can tell which shortcut was pressed from the code alone.
		shortcutBar.initializeWithHeader(global.currentHead.Settings, ShortcutBar.ScreenType.Remarks, new ShortcutBar.ShortcutCallback() {
			@Override public void onInstaClicked() { setActivityResult(ShortcutBar.ResultCodes.Insta); finish(); }

			@Override public void onHygieneClicked() { setActivityResult(ShortcutBar.ResultCodes.Hygiene); finish(); }

			@Override public void onAddReqClicked() { setActivityResult(ShortcutBar.ResultCodes.AddReq); finish(); }

			@Override public void onNirClicked() { setActivityResult(ShortcutBar.ResultCodes.Nir); finish(); }

			@Override public void onRemarksClicked() { setActivityResult(ShortcutBar.ResultCodes.Remarks); finish(); }

			@Override public void onPhotosClicked() { setActivityResult(ShortcutBar.ResultCodes.Photos); finish(); }

		});
		
	}
	

	
	private void initializeToolbar() {
		_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(_toolbar);
		
		getSupportActionBar().setTitle(getResources().getString(R.string.Bemaerkninger));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}	
	
	
	
	
	
	
	/**
	 * Toolbar menu related items
	 * 
	 */
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.insta_menu, menu);
		
	    return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {
    	// Home goes through onBackPressed so the edited text is returned with RESULT_OK, as with
    	// the back button.
    	case android.R.id.home:
    		onBackPressed();
    		return true;
    		
    	// No result intent is set, so the caller receives RESULT_CANCELED without the comment.
    	case R.id.insta_menu_cancel:
    		setResult(RESULT_CANCELED);
    		finish();
    		return true;
    	case R.id.insta_menu_reset:
    		reset();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);

    	}

    }	
    private void reset() {
    	
    	CommentsTextBox.setText("");
    	
    }	
	

	private void populateSpinner() {
		
		// The phrases file is read as ISO-8859-1, one phrase per line; the prompt is added first
		// so phrase indexes start at 1.
		File rawRemarkFile = new File( MyApp.getInstance().getFilelocation().getSystemFilesFolder() + "/dkh-standardtekst.txt"); 
		String[] commentLines = null;

		ArrayList<String> comments = new ArrayList<String>();


		if(rawRemarkFile.exists())
			try {
				comments.add(getResources().getString(R.string.Vaelg_standardtekst));
				BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(rawRemarkFile), Charset.forName("ISO-8859-1") ));
				
				// ready() ends the loop once no more input is buffered; if reading throws, the
				// list keeps the prompt and the lines read before the failure.
				while(input.ready())
					comments.add(input.readLine());
				input.close();

			} catch ( Exception e) {
				
			}
		else {
		
			// Without a phrases file the hint is split across the first two entries, e.g. a
			// 21-character hint gives 10 characters, then 11.
			String hint = getResources().getString(R.string.Tilfoej_selv_standard);
			String s1, s2;
			s1 = hint.substring(0, hint.length()/2);
			s2 =hint.substring(hint.length()/2);
			comments.add(s1);
			comments.add(s2);
		}
		
		commentLines = new String[comments.size()];
		comments.toArray(commentLines);
		StandardComments = commentLines;
		
	}
	
	
	private	void initialize() {
		
		populateSpinner();
		spinner = (Spinner) findViewById(R.id.comment_Spinner);

		
		CommentsTextBox = (EditText) findViewById(R.id.comment_CommentsTextBox);

		CommentsTextBox.setText(commentText);
		
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, StandardComments);
		
		canWrite = false;
		
		spinner.setAdapter(adapter);
		
		AdapterView.OnItemSelectedListener oisl = new AdapterView.OnItemSelectedListener(){
			 @Override
			 public void onItemSelected(AdapterView<?> parent, View v,int index, long mylng) {
				// Skipped for the spinner's initial callback; afterwards picking index 1 or higher
				// appends that entry plus a line separator and moves the cursor to the end.
				if(canWrite) {
					int selection = spinner.getSelectedItemPosition();
					String existingComment = CommentsTextBox.getText().toString();
					
					if (selection > 0)// 0 index is the instructive message.
					{
						String comment = existingComment + StandardComments[selection] + newline;
					
						CommentsTextBox.setText(comment);
						CommentsTextBox.setSelection(CommentsTextBox.length());
					}
				}
				
				// Resetting to 0 fires this listener again with index 0, which appends nothing, so
				// the same phrase can be picked twice in a row.
				spinner.setSelection(0);// reset the selection indicator to initial state.
				canWrite = true;
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}};
			
			
			spinner.setOnItemSelectedListener(oisl);		
			CommentsTextBox.setText(commentText);		
	}
	
	private void setActivityResult(int activityResult) {
		Intent output = new Intent();
		Bundle b = new Bundle();
		
		
		// Converts line separators back to the marker, e.g. lines A and B become A\*\.B.
		commentText = CommentsTextBox.getText().toString().replace(newline, "\\*\\.");
		b.putString("Comment",  commentText);
		
		output.putExtras(b);
		setResult(activityResult,output);
	}
	
	@Override
	public void	onBackPressed() {
		
		// The result must be set before super.onBackPressed finishes the activity.
		setActivityResult(RESULT_OK);
		super.onBackPressed();
		
	}
}
