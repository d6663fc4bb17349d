/*
 * Shows a one-field text dialog for the GL view. The caller supplies the input type, length limit
 * and starting text, and the soft keyboard opens with the dialog. Pressing Done hands the text to
 * the view and closes the dialog. Any dismissal, by Done or any other way, calls the view's
 * editModeExit.
 */
package com.bravoto.td.open;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditBoxDialog extends Dialog {
    private MainGLSurfaceView mView;

    public EditBoxDialog(MainGLSurfaceView view, String title, String contentText, int inputType, int maxLength) {
        super(view.getContext());
        mView = view;

        setTitle(title);
        EditText inputEditText = new EditText(getContext());
        inputEditText.setInputType(inputType);
        // LengthFilter cuts typed or set text to maxLength characters; with 8, "abcdefghijk"
        // becomes "abcdefgh".
        inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        inputEditText.setText(contentText);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the field's default handling still applies
                // to them.
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                mView.updateEditTextResult(v.getText().toString());
                dismiss();
                return true;
            }
        });
        setContentView(inputEditText);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // 无论怎样关闭, 都允许再次打开输入框
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mView.editModeExit();
            }
        });
    }
}
