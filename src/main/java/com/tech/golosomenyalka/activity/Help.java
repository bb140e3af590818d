/*
 * Shows the help page read from an HTML asset and then, on request, the agreement in the same text
 * view. showOfflineHelp picks info_sip_ or info_ by SipUtiles.useSip and the lang string, and
 * fills the price, phone, currency and colour placeholders. setTextViewText turns the agreement
 * link into an AgreementSpan, whose click swaps in the agreement text and sets agreementShown.
 * Back then goes through goBack, which restores the help text first and finishes only on a second
 * press. Resume, pause and destroy are passed to AdsHelper.
 */
package com.tech.golosomenyalka.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tech.golosomenyalka.R;
import com.tech.golosomenyalka.sip.SipUtiles;
import com.tech.golosomenyalka.utils.AdsHelper;
import com.tech.golosomenyalka.utils.ParamsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class Help extends VCActivity {
	ScrollView scrollView;
	TextView infoTextView;
	ImageView backButton;

	/**
	 * True only while the agreement text replaces the help text; goBack reads and clears it.
	 */
	boolean agreementShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		infoTextView = (TextView) findViewById(R.id.info_text_view);

        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());


        infoTextView.setLineSpacing(0, 1.2f);
		showOfflineHelp();

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void showOfflineHelp() {
		Long callCost = ParamsHelper.getCallCost(this);
		String phoneNumberTmp = ParamsHelper.getPhoneNumberForShow(this);
		String currencyTmp = ParamsHelper.getCurrency(this);
		String phoneNumber = phoneNumberTmp == null ? "" : phoneNumberTmp;
		String currency = currencyTmp == null ? "" : currencyTmp;
		// The stored cost is divided by 100 and shown with two decimals, so 1250 becomes "12.50".
		float callCostFloat = (float) callCost / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        String costString = df.format(callCostFloat);

		boolean useSip = SipUtiles.useSip(this);
		// Example: with SIP on, the path becomes "html/info_sip_" + the lang string + ".html".
		String path = "html/info_";
		if (useSip) {
			path += "sip_";
		}

		path += getString(R.string.lang)+".html";
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(getAssets().open(path)));

			String html = "";
            String line;
            // readLine drops the line breaks, so the lines are joined with no separator.
            while ((line = reader.readLine()) != null)
                html += line;
            reader.close();

			// A null phone number or currency shows as an empty string in place of its
			// placeholder.
			String text = html.replace("{#price#}", costString).
					replace("{#phone#}", phoneNumber).
					replace("{#currency#}", currency).
					replace("{#color#}", "#aaaaaa");

            setTextViewText(text);
        } catch (IOException e) {
            // On a missing asset the text view keeps whatever it showed before.
            System.out.println("Asset not found: " + path);
        }
	}

    /**
     * Only links whose URL equals "agreement_en.html" become AgreementSpan. Other links stay ordinary
     * URLSpans.
     */
    public void setTextViewText(String htmlText) {

        Spanned spanned = Html.fromHtml(htmlText);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        URLSpan[] spans = ssb.getSpans(0, spanned.length(), URLSpan.class);
        // Replace the agreement link with a span that shows the agreement in place
        for (URLSpan span : spans) {


            if ("agreement_en.html".equals(span.getURL())) {
                AgreementSpan agreementSpan = new AgreementSpan(span.getURL());
                ssb.setSpan(agreementSpan, ssb.getSpanStart(span),
                        ssb.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The URLSpan is removed so that a tap runs only the AgreementSpan.
                ssb.removeSpan(span);
            }

        }


        infoTextView.setText(ssb);
        // New text starts at the top, not at the old scroll position.
        scrollView.scrollTo(0, 0);
    }

	@Override
	protected void onResume() {
		super.onResume();
		AdsHelper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdsHelper.onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdsHelper.onPause(this);
	}

	private void goBack() {
		// From the agreement, back reloads the help text instead of closing the screen.
		if (agreementShown) {
			showOfflineHelp();
			agreementShown = false;
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below Eclair the framework does not call onBackPressed, so the back key is routed to it
		// here.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Shows the agreement asset in the same text view and sets agreementShown so back returns to the
     * help text. If the read fails, the view is left empty.
     */
    private class AgreementSpan extends ClickableSpan {

        private String mUrl;

        public AgreementSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {

            String text = "";
            String path = "html/agreement_en.html";
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open(path)));

                String line;
                // The agreement lines are joined with no separator, as in showOfflineHelp.
                while ((line = reader.readLine()) != null)
                    text += line;
                reader.close();
            } catch (IOException e) {
                System.out.println("Asset not found: " + path);
            }


            infoTextView.setText(Html.fromHtml(text));
            scrollView.scrollTo(0, 0);
            agreementShown = true;
        }
    }
}
