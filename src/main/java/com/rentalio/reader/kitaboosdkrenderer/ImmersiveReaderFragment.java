package com.rentalio.reader.kitaboosdkrenderer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class ImmersiveReaderFragment extends Fragment {

    private WebView immersiveWebView;

    public ImmersiveReaderFragment()
    {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.immersive_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        immersiveWebView = view.findViewById(R.id.immersive_webview);
        // The layout is inflated by now, so the web view lookup cannot miss a not-yet-created
        // view.
        IRLauncher irLauncher = new IRLauncher(immersiveWebView);
        irLauncher.launch(new IRLauncher.IRLaunchListener() {
            @Override
            public void onFailure(IRError error) {
                // destroy the webview
                immersiveWebView.clearHistory();
                immersiveWebView.clearCache(true);
                // Blank page is loaded before pausing and destroying, so the failed content stops
                // running first.
                immersiveWebView.loadUrl("about:blank");
                immersiveWebView.onPause();
                immersiveWebView.removeAllViews();
                immersiveWebView.pauseTimers();
                // destroy() must stay last: the web view cannot be used after it.
                immersiveWebView.destroy();
                // popBackStack is asynchronous; the fragment is removed on a later pass.
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onExit() {
                // Posted so the cleanup and back-stack pop run on the view's UI thread.
                immersiveWebView.post( new Runnable() {
                    @Override
                    public void run() {
                        immersiveWebView.removeAllViews();
                        immersiveWebView.clearCache(true);
                        immersiveWebView.loadUrl("");
                        // Pops synchronously, unlike the asynchronous pop in onFailure.
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } );
            }

            // Nothing to do on success; the web view keeps showing the launched content.
            @Override
            public void onSuccess() {

            }
        });
    }



}
