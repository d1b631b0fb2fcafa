/*
 * Renders a campaign over the activity that MoEHelper last recorded as current. The dialog is
 * built either from the HTML content or from a native layout filled from the payload. Clicks and
 * cancels are reported back through the shared PushController. The last dialog is kept in a field,
 * so a new message is dropped while an earlier one is still showing. Such a dropped message is
 * never reported as shown.
 */
package com.moe.pushlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.moe.pushlibrary.models.InAppMessage;
import com.pelnenex.res.LayoutIds;
import com.pelnenex.res.ViewIds;

import org.json.JSONObject;

/**
 * Shows an in-app message as a dialog over the current activity: the in_app_template shell with
 * its WebView for HTML (type 3) messages, or one of the moe_*_message_button layouts filled from
 * the campaign payload ("header", "message", "button", "action_url"). One dialog at a time.
 */
class InAppRenderer implements InAppListener {
    private final MoEHelper helper;
    private Dialog showing;

    InAppRenderer(MoEHelper helper) {
        this.helper = helper;
    }

    @Override
    public void showInApp(final InAppMessage message, boolean append) {
        final Activity activity = helper.currentActivity.get();
        // Nothing is shown, and nothing is tracked, when no activity is current, when that
        // activity is finishing, or when an earlier dialog is still up.
        if (activity == null || activity.isFinishing() || (showing != null && showing.isShowing())) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        View root = View.inflate(activity, LayoutIds.in_app_template, null);
        WebView webView = (WebView) root.findViewById(ViewIds.webViewInAppMessaging);
        // HTML messages keep the template's WebView only, so no close or action listeners are
        // attached in this branch.
        if (message.type == 3) {
            webView.loadData(message.content, "text/html", "UTF-8");
        } else {
            webView.setVisibility(View.GONE);
            // A missing payload becomes an empty object, so every optString below yields an empty
            // string instead of failing.
            final JSONObject payload = message.payload == null ? new JSONObject() : message.payload;
            // A bitmap wins over a header. For example, an image plus a "header" key still gets
            // the image layout, while a header alone gets the header layout.
            int layout = message.image != null ? LayoutIds.moe_image_message_button
                    : payload.has("header") ? LayoutIds.moe_header_message_button : LayoutIds.moe_message_button;
            View.inflate(activity, layout, (ViewGroup) root.findViewById(ViewIds.moeDialogParent));
            TextView header = (TextView) root.findViewById(ViewIds.MOEheaderText);
            // The null check lets layouts without a header view pass through, since only the
            // header layout is chosen by the "header" key.
            if (header != null) {
                header.setText(payload.optString("header"));
            }
            if (message.image != null) {
                ((ImageView) root.findViewById(ViewIds.MOEimage)).setImageBitmap(message.image);
            }
            ((TextView) root.findViewById(ViewIds.MOEmessageText)).setText(payload.optString("message"));
            TextView action = (TextView) root.findViewById(ViewIds.MOEactionButton);
            action.setText(payload.optString("button"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked before dismissing. dismiss, unlike cancel, does not
                    // fire the cancel listener, so a button click is never also counted as a
                    // close.
                    helper.controller.trackInAppClick(message);
                    dialog.dismiss();
                    String url = payload.optString("action_url");
                    // An empty or missing "action_url" only closes the dialog; otherwise the URL
                    // is opened with a VIEW intent.
                    if (!url.isEmpty()) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
            root.findViewById(ViewIds.moeCloseButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel, rather than dismiss, routes the close button through the cancel
                    // listener below. A back press that cancels the dialog is reported the same
                    // way.
                    dialog.cancel();
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                helper.controller.trackInAppCloseClicked(message.campaignId);
            }
        });
        dialog.setContentView(root);
        dialog.show();
        // Stored only after show, so the guard above sees this dialog as showing until it is
        // closed.
        showing = dialog;
        helper.controller.trackInAppShown(message, append);
    }
}
