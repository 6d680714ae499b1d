package com.draranex.pocketoffice.dial.domain;

import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * @Description 可序列化的SpannableStringBuilder
 */

public class MySpannableStringBuilder extends SpannableStringBuilder
		implements Serializable {

	public MySpannableStringBuilder() {
		super();
	}
	
	/**
	 * attrs is ignored; only the text is passed to SpannableStringBuilder.
	 */
	public MySpannableStringBuilder(String name, AttributeSet attrs) {
		super(name);
	}
	
	public MySpannableStringBuilder(String name) {
		super(name);
	}
	
	public MySpannableStringBuilder(SpannableStringBuilder name) {
		super(name);
	}

}
