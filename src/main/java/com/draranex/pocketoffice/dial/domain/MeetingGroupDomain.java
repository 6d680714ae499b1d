/*
 * Holds a meeting group under struct type "4": an id, its member ContactInfo list, a display name
 * and a sort key. All fields are public and can be set through the three constructors or directly.
 */
package com.draranex.pocketoffice.dial.domain;

import android.text.SpannableStringBuilder;

import java.util.List;

/**
 * 
 * 群组会议组 
 * 用于存于群组会议组的信息
 *
 */
public class MeetingGroupDomain extends StructBaseDomain{
	//会议组id
	public String mid;

	public List<ContactInfo> list_contacts;
	
	public String name;

	/**
	 * No constructor fills this; callers that highlight a matched name set it themselves.
	 */
	public SpannableStringBuilder nameSpannableString; //存储匹配的name

	public String sort_key;//排序字段
	
	public MeetingGroupDomain() {
		super("4");
	}

	public MeetingGroupDomain(String name) {
		super("4");
		this.name = name;
	}
	
	public MeetingGroupDomain(String mid, List<ContactInfo> list_contacts,
			String name,String sort_key) {
		super("4");
		this.mid = mid;
		this.list_contacts = list_contacts;
		this.name = name;
		this.sort_key = sort_key;
	}

	@Override
	public String toString() {
		return "MettingsContactsDomain [mid=" + mid + ", list_contacts="
				+ list_contacts + ", name=" + name + "]";
	}
}
