package ir.talnoza.androidClient;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The dialog a banner with the "open dialog" behaviour shows: the creative's url in a web view,
 * for hosts with the platform fragment manager.
 */
public class BannerDialogFragmentV11 extends DialogFragment {

    public static BannerDialogFragmentV11 newInstance(String url) {
        BannerDialogFragmentV11 fragment = new BannerDialogFragmentV11();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
