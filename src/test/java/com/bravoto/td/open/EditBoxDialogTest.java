/*
 * Opens the edit box through MainGLSurfaceView.openIMEKeyboard and checks the dialog's title, text
 * and length limit. It also checks that the text reaches the engine in the next frame only on
 * Done, and that a fresh dialog can open after any close.
 */
package com.bravoto.td.open;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditBoxDialogTest {
    private static Dialog openKeyboard() {
        MainGLSurfaceView.openIMEKeyboard("Name", "abc", 0, InputType.TYPE_CLASS_TEXT, 8);
        // Running the main looper's pending tasks lets any posted work finish before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog dialog) {
        // The EditText is the only view the dialog places in its content frame.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void typedTextGoesToTheEngineOnDone() {
        Game game = new Game().surface(480, 320);
        Dialog dialog = openKeyboard();
        assertTrue(dialog.isShowing());
        assertEquals("Name", shadowOf(dialog).getTitle());
        EditText field = field(dialog);
        assertEquals("abc", field.getText().toString());
        field.setText("abcdefghijk");
        assertEquals("abcdefgh", field.getText().toString());
        assertSame("no second dialog while one is open", dialog, openKeyboard());

        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(dialog.isShowing());
        // The entered text shows up in the engine's next frame, ahead of drawFrame, rather than at
        // once.
        assertEquals(asList("editTextContent abcdefgh", "drawFrame"), game.frame());
    }

    @Test
    public void cancelledDialogSendsNothingAndTheKeyboardOpensAgain() {
        Game game = new Game().surface(480, 320);
        Dialog dialog = openKeyboard();
        // Back cancels the dialog, but its dismiss listener still runs, so edit mode ends and a
        // new dialog opens; nothing is sent to the engine.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(asList("drawFrame"), game.frame());
        Dialog next = openKeyboard();
        assertNotSame(dialog, next);
        assertTrue(next.isShowing());
    }
}
