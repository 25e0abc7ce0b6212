/*
 * Attaches a watcher that removes every space from an EditText as the user types or pastes.
 */
package com.melvozo.miaosi.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextUtils {

	/**
	 * 监听输入，去掉输入的空格
	 */
	public static void editTextLinster(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.contains(" ")) {
					String noSpace = text.replace(" ", "");
					// setText fires afterTextChanged again, but the new text holds no space, so
					// the second pass does nothing and the loop ends.
					editText.setText(noSpace);
					// setText resets the cursor, so it is moved to the end of the cleaned text.
					editText.setSelection(noSpace.length());
				}
			}
		});
	}
}
