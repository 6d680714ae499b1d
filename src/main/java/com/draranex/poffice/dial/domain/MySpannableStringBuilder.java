package com.draranex.poffice.dial.domain;

import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * 可序列化的SpannableStringBuilder
 */
public class MySpannableStringBuilder extends SpannableStringBuilder implements Serializable {

	public MySpannableStringBuilder() {
		super();
	}

	/**
	 * Copies both the text and the spans of the given builder.
	 */
	public MySpannableStringBuilder(SpannableStringBuilder text) {
		super(text);
	}

	/**
	 * Plain text with no spans.
	 */
	public MySpannableStringBuilder(String text) {
		super(text);
	}

	public MySpannableStringBuilder(String text, AttributeSet attrs) {
		super(text);
	}

}
