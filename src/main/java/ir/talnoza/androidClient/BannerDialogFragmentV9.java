package ir.talnoza.androidClient;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The dialog a banner with the "open dialog" behaviour shows: the creative's url in a web view,
 * for hosts with the support fragment manager.
 */
public class BannerDialogFragmentV9 extends DialogFragment {

    public static BannerDialogFragmentV9 newInstance(String url) {
        BannerDialogFragmentV9 fragment = new BannerDialogFragmentV9();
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
