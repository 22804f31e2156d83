package cm.samlac.camerbroker.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cm.samlac.camerbroker.utils.Constants;

/**
 * Shows a web page in the tablet detail pane; create it through newInstance so the url argument
 * exists.
 */
public class MyWebViewFragment extends Fragment {

	public static MyWebViewFragment newInstance(String url) {
		MyWebViewFragment f = new MyWebViewFragment();
		Bundle b = new Bundle();
		b.putString(Constants.ARG_FEED_URL, url);
		f.setArguments(b);
		return f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// A plain client keeps followed links inside this view instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getArguments().getString(Constants.ARG_FEED_URL));
		return webView;
	}
}
