/*
 * Dialog button listener whose click only cancels its dialog, closing it without acting on any
 * post.
 */
package com.lorrevia.android.Adapters;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final PostAdapter owner;

    DialogCancelListener(PostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
