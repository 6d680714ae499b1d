/*
 * Holds a meeting group as a structure of type "4", made up of its id, name, sort key and the
 * contacts in it. The contact list is stored as passed and is not copied. None of the constructors
 * sets nameSpannableString, and toString prints only mid, the contacts and the name.
 */
package com.draranex.poffice.dial.domain;

import android.text.SpannableStringBuilder;

import java.util.List;

public class MeetingGroupDomain extends StructBaseDomain {
	public String mid;
	public List<ContactInfo> list_contacts; // 联系人列表
	public String name;

	public SpannableStringBuilder nameSpannableString;

	public String sort_key;

	public MeetingGroupDomain() {
		super("4");
	}

	public MeetingGroupDomain(String mid, List<ContactInfo> list_phones, String name, String sort_key) {
		super("4");
		this.mid = mid;
		this.list_contacts = list_phones;
		this.name = name;
		this.sort_key = sort_key;
	}

	public MeetingGroupDomain(String name) {
		super("4");
		this.name = name;
	}

	@Override
	public String toString() {
		return "MettingsContactsDomain [mid=" + mid + ", list_contacts=" + list_contacts + ", name=" + name + "]";
	}

}
