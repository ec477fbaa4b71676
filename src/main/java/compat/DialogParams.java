package compat;

import android.content.DialogInterface;
import android.view.View;

/**
 * What an AlertDialogBuilder puts in its dialog; a null field leaves that part out.
 */
public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    /**
     * Fields are read only when show() runs, so a field set after the setters but before show()
     * still applies.
     */
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    // Custom content, such as an EditText for typed input.
    public View view;
}
