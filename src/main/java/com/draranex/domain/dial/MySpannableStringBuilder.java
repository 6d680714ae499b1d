package com.draranex.domain.dial;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Adds no state; it declares Serializable and writes its text and spans itself.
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

	/**
	 * The parent class is not Serializable, so the text and its spans are written as a parcel.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		Parcel parcel = Parcel.obtain();
		TextUtils.writeToParcel(this, parcel, 0);
		out.writeObject(parcel.marshall());
		parcel.recycle();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		byte[] bytes = (byte[]) in.readObject();
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);
		append(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}
}
