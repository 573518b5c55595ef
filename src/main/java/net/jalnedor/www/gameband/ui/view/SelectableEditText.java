package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * EditText that reports selection changes, and a delete pressed with the cursor at the start of
 * the text (empty or not), from the soft keyboard and from a hardware key.
 */
public class SelectableEditText extends AppCompatEditText {

    public interface OnSelectTextListener {
        void onSelectionText(EditText editText, int selectionStart, int selectionEnd);

        /**
         * Called when delete is pressed with the cursor at 0 and nothing selected.
         */
        void onClickDeleteAfterDeleteAllText(EditText editText);
    }

    private OnSelectTextListener mListener;

    public SelectableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectTextListener(OnSelectTextListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The super constructor already calls this, before the listener can be set.
        if (mListener != null) {
            mListener.onSelectionText(this, selStart, selEnd);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Super returns null when the view takes no text input; then there is nothing to wrap.
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection == null) {
            return null;
        }
        return new InputConnectionWrapper(inputConnection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Consumed here, so the key does not reach onKeyDown and is reported once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                        && reportDeleteAtStart()) {
                    return true;
                }
                return super.sendKeyEvent(event);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Some keyboards delete one character before the cursor instead of sending DEL.
                if (beforeLength == 1 && afterLength == 0 && reportDeleteAtStart()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hardware DEL arrives here directly, not through the input connection.
        if (keyCode == KeyEvent.KEYCODE_DEL && reportDeleteAtStart()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With the cursor at 0 and nothing selected there is nothing to delete, so the press is passed
     * to the listener instead.
     */
    private boolean reportDeleteAtStart() {
        // With no listener, or the cursor elsewhere or a selection, the key falls through to
        // normal handling.
        if (mListener == null || getSelectionStart() != 0 || getSelectionEnd() != 0) {
            return false;
        }
        // The key is consumed whatever the listener does.
        mListener.onClickDeleteAfterDeleteAllText(this);
        return true;
    }
}
