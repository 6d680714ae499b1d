package com.draranex.pocketoffice.domain.http;

import java.io.Serializable;
import java.util.List;

/**
 * Request body of /ccs/hangupMember and /ccs/callOfflineMember, written with Gson by
 * PocketOfficeApi: the session, the protocol version and one OPDomain (phone, op) per member.
 */
public class HangUpMemberDomain implements Serializable {
	public String token;
	public String sid;
	public String version;
	public List<OPDomain> opList;
}
