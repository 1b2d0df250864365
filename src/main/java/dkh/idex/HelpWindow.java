/*
 * Shows the bundled HTML help page in a WebView, picking the asset from the first two letters of
 * the device language.
 */
package dkh.idex;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class HelpWindow extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_window);
		
		WebView helpWebView = (WebView) findViewById(R.id.webView1);
		String languageCode = Locale.getDefault().getLanguage().substring(0, 2).toLowerCase();

		String fileName = "en-help.html";

		// Only Danish, English and Swedish have pages; any other language, e.g. de, falls back to
		// en-help.html.
		if( languageCode.equals("da") || languageCode.equals("en") || languageCode.equals("sv") )
			fileName = languageCode + "-help.html";
				
		helpWebView.loadUrl("file:///android_asset/" + fileName);
		

	}
	

}
