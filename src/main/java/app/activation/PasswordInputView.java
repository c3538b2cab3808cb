/*
 * Stacks an EditText set for password input above a TextView that shows the current State. Each
 * State pairs a string resource with a colour resource. setState records the state and shows its
 * label in its colour, or blanks the label for EMPTY. editText and state are package-visible, and
 * SimpleTextWatcher lets a watcher override only the callback it needs.
 */
package app.activation;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A password entry with a line under it telling its state in a word and a colour.
 */
public final class PasswordInputView extends LinearLayout {

    enum State {
        /**
         * EMPTY uses 0 for both resources, and setState treats a zero label as no text.
         */
        EMPTY(0, 0),
        TOO_WEAK(R.string.passwordTooWeak, R.color.passwordBad),
        MODERATE(R.string.passwordModerate, R.color.passwordFair),
        STRONG(R.string.passwordStrong, R.color.passwordGood),
        NO_MATCH(R.string.passwordNoMatch, R.color.passwordBad),
        MATCH(R.string.passwordMatch, R.color.passwordGood);

        final int label;
        final int color;

        State(int label, int color) {
            this.label = label;
            this.color = color;
        }
    }

    final EditText editText;
    private final TextView stateLabel;
    State state = State.EMPTY;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        stateLabel = new TextView(context);
        addView(stateLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starting with EMPTY keeps the label blank until another state is set.
        setState(State.EMPTY);
    }

    void setState(State state) {
        this.state = state;
        // Blanking the label leaves its colour as it was, which only shows once a label appears
        // again.
        if (state.label == 0) {
            stateLabel.setText("");
        } else {
            stateLabel.setText(state.label);
            stateLabel.setTextColor(getResources().getColor(state.color, null));
        }
    }

    /** A TextWatcher whose methods do nothing unless overridden. */
    static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
