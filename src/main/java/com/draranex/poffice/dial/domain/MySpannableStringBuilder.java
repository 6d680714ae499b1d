/*
 * Lets styled text go through Java serialization. On write the text is packed into an Android
 * Parcel byte array, and on read it is rebuilt from that array.
 */
package com.draranex.poffice.dial.domain;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 可序列化的SpannableStringBuilder
 */
public class MySpannableStringBuilder extends SpannableStringBuilder implements Serializable {

	public MySpannableStringBuilder() {
		super();
	}

	public MySpannableStringBuilder(SpannableStringBuilder text) {
		super(text);
	}

	public MySpannableStringBuilder(String text) {
		super(text);
	}

	public MySpannableStringBuilder(String text, AttributeSet attrs) {
		super(text);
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
		// unmarshall leaves the read position at the end of the data, so it is reset to 0 before
		// the text is read back.
		parcel.setDataPosition(0);
		// Deserialization runs the non-serializable parent's no-argument constructor, so the
		// builder is empty here, and append restores the saved text together with its spans.
		append(TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel));
		parcel.recycle();
	}

}
