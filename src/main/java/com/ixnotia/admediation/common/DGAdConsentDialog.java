/*
 * Builds the dialog once in the constructor from the consent layout. The text gets two clickable
 * spans that report which link was tapped, and the single OK button sets a flag that the dismiss
 * listener then reports. OK also dismisses the dialog, so the listener can receive true only after
 * OK has been pressed.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixnotia.admediation.base.R;

/**
 * The consent question: the text links to the privacy policy and the terms; OK gives consent, and
 * leaving the dialog otherwise (back, outside) gives none.
 */
public class DGAdConsentDialog {
    public enum UrlType {
        PrivacyPolicy,
        TermsOfService
    }

    public interface Listener {
        void onClickUrl(UrlType type);

        void onDismissWithConsent(boolean consent);
    }

    private final AlertDialog mDialog;
    /**
     * Starts false and only OK sets it. It is never reset, so once OK has been pressed, any later
     * dismissal of the same dialog also reports true.
     */
    private boolean mConsent = false;

    public DGAdConsentDialog(Activity activity, final Listener listener) {
        View content = activity.getLayoutInflater().inflate(R.layout.consent, null);
        TextView text = content.findViewById(R.id.content_text);
        // Consent text, then a newline, then the two links separated by two spaces.
        SpannableStringBuilder body = new SpannableStringBuilder(activity.getString(R.string.consent_text)).append("\n");
        appendLink(body, activity.getString(R.string.consent_pp), UrlType.PrivacyPolicy, listener);
        body.append("  ");
        appendLink(body, activity.getString(R.string.consent_terms), UrlType.TermsOfService, listener);
        text.setText(body);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        mDialog = new AlertDialog.Builder(activity, R.style.consent_dialog)
                .setView(content)
                .setPositiveButton(R.string.consent_ok, (dialog, which) -> mConsent = true)
                .create();
        // Set on the dialog after create, so every way of dismissing it reports here.
        mDialog.setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDismissWithConsent(mConsent);
            }
        });
    }

    private static void appendLink(SpannableStringBuilder body, String label, final UrlType type, final Listener listener) {
        // The span covers exactly the label just appended, from the old length to the new one; a
        // 14-character label appended at 40 spans 40 to 54. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // separator appended later out of the link.
        int start = body.length();
        body.append(label);
        body.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // A null listener is allowed; taps and dismissals then do nothing.
                if (listener != null) {
                    listener.onClickUrl(type);
                }
            }
        }, start, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
