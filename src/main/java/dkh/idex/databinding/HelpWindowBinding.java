/*
 * Gives typed access to the help layout's root LinearLayout and its single WebView, in the same
 * way as the other bindings. inflate loads the layout and optionally adds it to a parent. bind
 * then looks up the WebView before calling the private constructor.
 */
package dkh.idex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import dkh.idex.R;

/**
 * Binds the views of res/layout/help_window.xml.
 */
public final class HelpWindowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webView1;

  private HelpWindowBinding(@NonNull LinearLayout rootView, @NonNull WebView webView1) {
    this.rootView = rootView;
    this.webView1 = webView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.help_window, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static HelpWindowBinding bind(@NonNull View rootView) {
    // Holds the name to report if the lookup fails; with only one view, the message can only name
    // webView1.
    String missingId;
    missingView: {
      missingId = "webView1";
      WebView webView1 = rootView.findViewById(R.id.webView1);
      if (webView1 == null) {
        break missingView;
      }

      // The given root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new HelpWindowBinding((LinearLayout) rootView, webView1);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
