/*
 * Packs a token, title and selected text into fragment arguments. When the view is created, it
 * wraps the text in one ReadableContent chunk tagged with the device's default locale and hands it
 * to an IRLauncher bound to the layout's WebView. The launcher's callbacks drive teardown: failure
 * clears and destroys the WebView and pops the back stack, while exit blanks the WebView and pops
 * immediately. Instances must come from newInstance so that requireArguments finds the bundle.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.Locale;

/**
 * Shows the text the reader selected in the immersive reader, with the token the GPE
 * immersive-token call gave. Added to the back stack; it pops itself on exit or failure.
 */
public class ImmersiveReaderFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads them
     * back.
     */
    private static final String ARG_TOKEN = "immersive_token";
    private static final String ARG_TITLE = "immersive_title";
    private static final String ARG_TEXT = "immersive_text";

    private WebView immersiveWebView;

    public ImmersiveReaderFragment()
    {}

    public static ImmersiveReaderFragment newInstance(String token, String title, String selectedText)
    {
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, selectedText);
        ImmersiveReaderFragment fragment = new ImmersiveReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the inflated view to the container to the fragment
        // manager.
        return inflater.inflate(R.layout.immersive_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        immersiveWebView = view.findViewById(R.id.immersive_webview);
        Bundle args = requireArguments();
        // A missing title or text becomes an empty string, but the token read below has no default
        // and is null if absent.
        ReadableContent content = new ReadableContent(args.getString(ARG_TITLE, ""), Collections.singletonList(
                new ReadableTextChunk(args.getString(ARG_TEXT, ""), Locale.getDefault().toLanguageTag())));
        IRLauncher irLauncher = new IRLauncher(immersiveWebView, args.getString(ARG_TOKEN));
        irLauncher.launch(content, new IRLauncher.IRLaunchListener() {
            @Override
            public void onFailure(IRError error) {
                // destroy the webview
                immersiveWebView.clearHistory();
                immersiveWebView.clearCache(true);
                immersiveWebView.loadUrl("about:blank");
                immersiveWebView.onPause();
                immersiveWebView.removeAllViews();
                immersiveWebView.destroy();
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onExit() {
                // Posting queues the cleanup on the WebView's message queue, so it runs on the UI
                // thread after the current callback returns.
                immersiveWebView.post( new Runnable() {
                    @Override
                    public void run() {
                        immersiveWebView.removeAllViews();
                        immersiveWebView.clearCache(true);
                        immersiveWebView.loadUrl("");
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                } );
            }

            @Override
            public void onSuccess() {

            }
        });
    }



}
