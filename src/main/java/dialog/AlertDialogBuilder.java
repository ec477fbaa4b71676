/*
 * Collects a dialog's title, message, items, custom view and up to three buttons in a
 * DialogParams. show() then passes all of them to android.app.AlertDialog.Builder in one chain and
 * displays the result. Callers set the title and message directly on params and use the chained
 * setters for the rest.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import compat.DialogParams;

/**
 * Collects a dialog's parts in params, then builds and shows an android.app.AlertDialog from them.
 */
public final class AlertDialogBuilder {
    public final Context context;
    /**
     * Public, so callers can write title, message and items straight into it before show.
     */
    public final DialogParams params = new DialogParams();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public final AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.positiveText = text;
        params.positiveListener = listener;
        return this;
    }

    public final AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.negativeText = text;
        params.negativeListener = listener;
        return this;
    }

    public final AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        params.neutralText = text;
        params.neutralListener = listener;
        return this;
    }

    public final AlertDialogBuilder setView(View view) {
        params.view = view;
        return this;
    }

    /**
     * Every part is passed even when null, and a button with null text is left out; each call
     * builds a new dialog from the current params.
     */
    public final AlertDialog show() {
        DialogParams p = params;
        return new AlertDialog.Builder(context)
                .setTitle(p.title)
                .setMessage(p.message)
                .setItems(p.items, p.itemsListener)
                .setView(p.view)
                .setPositiveButton(p.positiveText, p.positiveListener)
                .setNegativeButton(p.negativeText, p.negativeListener)
                .setNeutralButton(p.neutralText, p.neutralListener)
                .show();
    }
}
