package com.draranex.domain.dial;

import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * Adds no state; it only declares Serializable.
 */
public class MySpannableStringBuilder extends SpannableStringBuilder implements Serializable {
	public MySpannableStringBuilder() {
		super();
	}

	public MySpannableStringBuilder(String destination) {
		super(destination);
	}

	/**
	 * attributeSet is ignored, so this behaves like the one-string constructor.
	 */
	public MySpannableStringBuilder(String destination,
			AttributeSet attributeSet) {
		super(destination);
	}

	public MySpannableStringBuilder(SpannableStringBuilder other) {
		super(other);
	}
}
