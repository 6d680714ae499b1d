/*
 * Holds one number's call history split by kind, plus the contact and staff fields that describe
 * it. Each typed add method puts an entry in its own list and also in the combined list. So after
 * adds made only through them, the combined list holds every entry in the order added. The missed,
 * incoming, outgoing and combined lists exist from construction, while the saved list stays null
 * until setSave_calllog_list first runs. Name, number and ids arrive later through setParameters
 * or the single setters.
 */
package com.draranex.domain.dial;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class AllCallLogListDomain implements Serializable {
	private boolean CheapCall;
	private int first_type,num_type;						//最新通话日志类型 呼叫号码类型 
	private String contact_id;									//呼叫联系人
	private String num;											//呼叫号码
	private String name;
	private String raw_id;
	private boolean isMeetingCall;
	private String sid;
	private String staffNo;
	private String staffName;								//呼叫号码对应员工姓名
	/**
	 * The first four lists are created in the constructor, so their getters never return null
	 * unless a setter replaces them; save_calllog_list is not created there, so
	 * getSave_calllog_list returns null before the setter's first call.
	 */
	private ArrayList<CallLogInfo> all_calllog_list,miss_calllog_list,income_calllog_list,out_calllog_list,save_calllog_list;
	
	
	/**
	 * Only the two types and the cheap-call flag are set here; name, num, contact_id and raw_id
	 * stay null until setParameters or their setters run.
	 */
	public AllCallLogListDomain(int first_type,int num_type,boolean CheapCall){
		this.num_type=num_type;
		this.first_type=first_type;
		this.CheapCall=CheapCall;
		all_calllog_list=new ArrayList<CallLogInfo>();
		miss_calllog_list=new ArrayList<CallLogInfo>();
		income_calllog_list=new ArrayList<CallLogInfo>();
		out_calllog_list=new ArrayList<CallLogInfo>();
	}

	/**
	 * Adds to the combined list only; calling it after one of the typed adders for the same entry
	 * would list that entry twice.
	 */
	public void add_all_calllog_list(CallLogInfo info){
		all_calllog_list.add(info);
	}
	/**
	 * Each typed adder writes to its own list and then to the combined list: one incoming plus one
	 * missed call gives income size 1, miss size 1 and all size 2.
	 */
	public void add_income_calllog_list(CallLogInfo info){
		income_calllog_list.add(info);
		add_all_calllog_list(info);
	}
	public void add_miss_calllog_list(CallLogInfo info){
		miss_calllog_list.add(info);
		add_all_calllog_list(info);
	}
	public void add_out_calllog_list(CallLogInfo info){
		out_calllog_list.add(info);
		add_all_calllog_list(info);
	}
	
	/**
	 * Returns the live list, so anything a caller adds or removes here shows up in this object.
	 */
	public ArrayList<CallLogInfo> getAll_calllog_list() {
		return all_calllog_list;
	}

	public String getContact_id() {
		return contact_id;
	}

	public int getFirst_type() {
		return first_type;
	}

	public ArrayList<CallLogInfo> getIncome_calllog_list() {
		return income_calllog_list;
	}

	public ArrayList<CallLogInfo> getMiss_calllog_list() {
		return miss_calllog_list;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public int getNum_type() {
		return num_type;
	}

	public ArrayList<CallLogInfo> getOut_calllog_list() {
		return out_calllog_list;
	}

	public String getRaw_id() {
		return raw_id;
	}

	public ArrayList<CallLogInfo> getSave_calllog_list() {
		return save_calllog_list;
	}

	public String getSid() {
		return sid;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public boolean isCheapCall() {
		return CheapCall;
	}

	public boolean isMeetingCall() {
		return isMeetingCall;
	}

	/**
	 * Replacing a list here does not touch the others, so the combined list stops matching the
	 * typed lists unless the caller keeps them in step.
	 */
	public void setAll_calllog_list(ArrayList<CallLogInfo> all_calllog_list) {
		this.all_calllog_list = all_calllog_list;
	}

	public void setCheapCall(boolean cheapCall) {
		CheapCall = cheapCall;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public void setFirst_type(int first_type) {
		this.first_type = first_type;
	}

	public void setIncome_calllog_list(ArrayList<CallLogInfo> income_calllog_list) {
		this.income_calllog_list = income_calllog_list;
	}

	public void setMeetingCall(boolean isMeetingCall) {
		this.isMeetingCall = isMeetingCall;
	}

	public void setMiss_calllog_list(ArrayList<CallLogInfo> miss_calllog_list) {
		this.miss_calllog_list = miss_calllog_list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setNum_type(int num_type) {
		this.num_type = num_type;
	}

	public void setOut_calllog_list(ArrayList<CallLogInfo> out_calllog_list) {
		this.out_calllog_list = out_calllog_list;
	}

	/**
	 * Sets the four identity fields in one call; sid, staff fields and the flags keep their
	 * current values.
	 */
	public void setParameters(String name,String num,String contact_id,String raw_id){
		this.name=name;
		this.num=num;
		this.contact_id=contact_id;
		this.raw_id=raw_id;
	}
	
	public void setRaw_id(String raw_id) {
		this.raw_id = raw_id;
	}

	public void setSave_calllog_list(ArrayList<CallLogInfo> save_calllog_list) {
		//该列表不在构造方法中创建，首次使用时创建
		if (this.save_calllog_list == null) {
			this.save_calllog_list = new ArrayList<CallLogInfo>();
		}
		// Skipping the copy when the argument is the stored list itself matters, because clear()
		// would otherwise empty the source before addAll reads it. Any other list is copied, so
		// later changes to the argument do not show here. A null argument reaches addAll and
		// throws NullPointerException.
		if (this.save_calllog_list != save_calllog_list) {
			this.save_calllog_list.clear();
			this.save_calllog_list.addAll(save_calllog_list);
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	/**
	 * The text leaves out save_calllog_list, sid, raw_id, CheapCall and isMeetingCall.
	 */
	@Override
	public String toString() {
		return "AllCallLogListDomain [contact_id=" + contact_id + ", first_type=" + first_type + ", all_calllog_list="
				+ all_calllog_list + ", miss_calllog_list=" + miss_calllog_list + ", income_calllog_list=" + income_calllog_list
				+ ", out_calllog_list=" + out_calllog_list + ", name=" + name + ", num=" + num + ", staffNo=" + staffNo
				+ ", staffName=" + staffName + ", num_type=" + num_type + "]";
	}
}
