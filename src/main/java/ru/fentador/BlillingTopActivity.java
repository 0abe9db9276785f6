/*
 * Top-up screen: the user enters an amount, and BillingService.getTopUrl returns the address of a
 * payment page. That page then replaces the form in a WebView. The WebViewClient checks each page
 * as it starts loading. When it reaches the API's "v1/billing/success" address, loading stops, a
 * message is shown and the screen closes. Nothing in this file reports the result back.
 */
package ru.fentador;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ru.fentador.api.Api;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Url;
import ru.fentador.api.services.BillingService;
import ru.fentador.lib.Activity;

public class BlillingTopActivity extends Activity {

    WebView webView;
    EditText editTextAmount;
    RelativeLayout relativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_top);

        setActionBarTitle(getString(R.string.title_billing_top));
        // The title and hiddenSetting come from the base Activity and run before the views are
        // looked up.
        hiddenSetting();

        webView = (WebView)findViewById(R.id.webView);
        editTextAmount = (EditText)findViewById(R.id.editTextAmount);
        relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayoutForm);

        showInput(editTextAmount);

        Button buttonTop = (Button)findViewById(R.id.buttonTop);

        final Activity activity = this;

        buttonTop.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"SetJavaScriptEnabled"})
            @Override
            public void onClick(View v) {
                // An empty amount sends nothing and shows nothing; a non-empty amount is passed on
                // as raw text, with no number check.
                if(editTextAmount.getText() != null && editTextAmount.getText().length() > 0){
                    showProgressDialog();

                    CallbackResponse<Response<Url>> request = new CallbackResponse<Response<Url>>();
                    request.setContext(activity);
                    request.setResult(new ru.fentador.api.Result<Response<Url>>() {
                        @Override
                        public void success(Response<Url> response) {

                            // The progress dialog is shown again for the page load and is hidden
                            // on the first onPageStarted, under the tag "billing".
                            showProgressDialog();

                            // The keyboard is hidden, and the amount form is removed from the
                            // layout, once the WebView takes over.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            webView.setVisibility(View.VISIBLE);
                            relativeLayout.setVisibility(View.GONE);

                            // JavaScript is turned on for the loaded page; the lint warning for
                            // this is suppressed on onClick.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.loadUrl(response.getData().getUrl());
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    hideProgressDialog("billing");

                                    // Exact string comparison: the success address with a query
                                    // string or another suffix added would not match, and the
                                    // WebView would just keep loading it.
                                    if(url.equals(Api.getBaseUrl() + "v1/billing/success")) {
                                        // Loading stops so that the success page itself is not
                                        // rendered before the screen closes.
                                        webView.stopLoading();

                                        displaySadMessage(getString(R.string.top_cost));
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(Response<Url> response) {

                        }
                    });

                    BillingService.getService().getTopUrl(editTextAmount.getText().toString(), getToken(),
                            request);
                }
            }
        });
    }

}
