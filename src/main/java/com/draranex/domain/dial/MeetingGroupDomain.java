/*
 * A meeting or discussion group entry: id, member ContactInfo list, name and sort key. Each
 * constructor passes structType "4", so it can share lists with ContactInfo, which uses "3".
 */
package com.draranex.domain.dial;

import android.text.SpannableStringBuilder;

import java.util.List;

/**
 *@description: 讨论组集合
 */

@SuppressWarnings("serial")
public class MeetingGroupDomain extends StructBaseDomain {
	
	public String mid;
	public List<ContactInfo> list_contacts;
	public String name;
	public String sort_key;
	public SpannableStringBuilder nameSpannableString;
	
	public MeetingGroupDomain(){
		super("4");
	}
	public MeetingGroupDomain(String name){
		super("4");
		this.name=name;
	}
	/**
	 * The title argument is stored in name, and the member list is kept by reference rather than
	 * copied.
	 */
	public MeetingGroupDomain(String mid, List<ContactInfo> list_contacts, String title,String sort_key){
		super("4");
		this.mid = mid;
		this.list_contacts = list_contacts;
		this.name = title;
		this.sort_key=sort_key;
	}
	
	/**
	 * The printed label differs from the class name, and sort_key and nameSpannableString are not
	 * printed.
	 */
	@Override
	public String toString() {
		return "MettingsContactsDomain [mid=" + mid + ", list_contacts=" + list_contacts
				+ ", name=" + name + "]";
	}
	
}
