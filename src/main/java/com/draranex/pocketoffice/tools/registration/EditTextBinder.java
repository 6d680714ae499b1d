/*
 * Single-method callback that receives an EditText to act on.
 */
package com.draranex.pocketoffice.tools.registration;

import android.widget.EditText;

public interface EditTextBinder {
    void bind(EditText editText);
}
