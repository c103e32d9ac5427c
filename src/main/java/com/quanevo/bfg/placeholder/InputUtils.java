package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The text input the engine asks for (JProxy.showTextInput / hideTextInput): a one-line field over
 * the game with the soft keyboard. Every change of its text goes to the engine as the whole
 * current text. Both tasks run on the UI thread.
 */
public class InputUtils {

    /**
     * The field shown now, null when none is.
     */
    private static EditText s_TextInput;

    /**
     * Shows a new field holding the given text (replacing a field still shown), with the cursor at
     * its end and the keyboard up. The given text itself is not sent back to the engine; Done on
     * the keyboard closes the field.
     */
    public static class ShowTextInputTask implements Runnable {
        private final String mText;

        public ShowTextInputTask(String text) {
            mText = text;
        }

        @Override
        public void run() {
            GameActivity activity = GameActivity.getGameActivity();
            removeTextInput(activity);

            EditText textInput = new EditText(activity);
            textInput.setSingleLine(true);
            textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            textInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            textInput.setText(mText != null ? mText : "");
            textInput.setSelection(textInput.getText().length());
            textInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    activity.mView.m_GameInputProcessor.onTextInput(s.toString());
                }
            });
            textInput.setOnEditorActionListener((view, actionId, event) -> {
                new HideTextInputTask().run();
                return true;
            });

            activity.getLayout().addView(textInput, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            s_TextInput = textInput;
            textInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard and removes the field; the game view takes the key input again. Nothing
     * happens when no field is shown.
     */
    public static class HideTextInputTask implements Runnable {
        @Override
        public void run() {
            GameActivity activity = GameActivity.getGameActivity();
            if (s_TextInput == null) return;
            removeTextInput(activity);
            activity.mView.requestFocus();
        }
    }

    private static void removeTextInput(GameActivity activity) {
        EditText textInput = s_TextInput;
        if (textInput == null) return;
        s_TextInput = null;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        if (textInput.getParent() instanceof ViewGroup) {
            ((ViewGroup) textInput.getParent()).removeView(textInput);
        }
    }
}
