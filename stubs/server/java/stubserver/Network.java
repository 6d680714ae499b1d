/*
 * Sessions live in memory by sid, and every reply works out each member's status again from the
 * current time; invites, removals, mutes and redials only set the timestamps and flags that status
 * and talk read.
 */
package stubserver;

import stubserver.Server.Fail;
import stubserver.Server.Req;
import stubserver.Store.Account;
import java.util.*;

/**
 * Stand-in for call control (/ccs) and the telephone network behind it. A dialled member's state
 * follows from the time since it was dialled (one step = settings.callStepMillis): 121 connecting,
 * 101 ringing, then 102 talking (122 muting, 105 muted, 123 un-muting, 106 talking again). A number
 * listed in data.json "network" under busy (108), noAnswer (103), reject (109), empty (110),
 * unreachable (107) or drop (talks, then 104) does so on its first attempt, with or without the
 * app's +86 prefix; dialled again it answers.
 * Hung up 114, removed 120 (hangupWay 1), released 200. Ending a call charges the owner's balance
 * and adds a detail record.
 */
final class Network {
	static final class Member {
		final String phone;
		String outcome;
		long dialedAt, endAt, muteAt, unmuteAt, talked;
		boolean muted, hungUp, removed;

		Member(String phone, String outcome, long now) {
			this.phone = phone;
			this.outcome = outcome;
			this.dialedAt = now;
		}
	}

	static final class Session {
		String sid, dialBack = "";
		Account owner;
		boolean meeting, international, ended, recording;
		long startedAt;
		int announcements;
		final List<Member> members = new ArrayList<>();
	}

	private static long lastStamp;
	private final Store store;
	final Map<String, Session> sessions = new HashMap<>();

	Network(Store store) {
		this.store = store;
	}

	/** Reply timestamps never go backwards (the call screen drops older replies). */
	static synchronized long stamp() {
		lastStamp = Math.max(lastStamp, System.currentTimeMillis());
		return lastStamp;
	}

	private long step() {
		return store.setting("callStepMillis", 2000);
	}

	private Member dial(String phone, long now) {
		for (Map.Entry<String, Object> e : Json.map(store.data.get("network")).entrySet()) {
			if (Json.list(e.getValue()).contains(phone.replaceFirst("^\\+86", ""))) return new Member(phone, e.getKey(), now);
		}
		return new Member(phone, "answer", now);
	}

	int status(Session s, Member m, long now) {
		if (m.removed) return 120;
		if (m.hungUp) return 114;
		if (s.ended) return 200;
		long t = now - m.dialedAt, st = step();
		if (t < st) return 121;
		switch (m.outcome) {
			case "empty": return 110;
			case "busy": return 108;
			case "unreachable": return 107;
			// With step 2000 ms, a reject shows 121, then 101 from 2000 ms and 109 from 4000 ms;
			// noAnswer rings until 10000 ms.
			case "reject": return t < 2 * st ? 101 : 109;
			case "noAnswer": return t < 5 * st ? 101 : 103;
			case "drop": if (t >= 6 * st) return 104; break;
			default: break;
		}
		if (t < 2 * st) return 101;
		if (m.muted) return now - m.muteAt < st ? 122 : 105;
		if (m.unmuteAt > 0) return now - m.unmuteAt < st ? 123 : 106;
		return 102;
	}

	/** Talk time of the member's current leg, up to now or its hang-up. */
	private long talk(Member m, long now) {
		if (!m.outcome.equals("answer") && !m.outcome.equals("drop")) return 0;
		long until = m.hungUp || m.removed ? m.endAt : now;
		if (m.outcome.equals("drop")) until = Math.min(until, m.dialedAt + 6 * step());
		// Talk starts after two steps of connecting and ringing and, for drop, stops at six, so
		// with step 2000 a dropped leg talks at most 8000 ms.
		return Math.max(0, until - m.dialedAt - 2 * step());
	}

	private void redial(Member m, long now) {
		// Adds the old leg's talk to talked before dialedAt resets, so end still bills it.
		m.talked += talk(m, now);
		m.dialedAt = now;
		m.outcome = "answer";
		m.hungUp = m.removed = m.muted = false;
		m.unmuteAt = 0;
	}

	private void end(Session s, long now) {
		if (s.ended) return;
		String kind = s.international ? "international" : s.meeting ? "meeting" : "callback";
		long rate = Json.num(Json.map(store.data.get("tariffs")).get(kind), 0), fee = 0, longest = 0;
		List<String> peers = new ArrayList<>();
		for (Member m : s.members) {
			long ms = m.talked + talk(m, now);
			longest = Math.max(longest, ms);
			// Each member's time is rounded up to whole minutes: 61000 ms at rate 10 costs 2 × 10
			// = 20; the record keeps only the longest member's seconds.
			fee += (ms + 59999) / 60000 * rate;
			peers.add(m.phone);
		}
		s.ended = true;
		store.charge(s.owner, fee, s.international ? "国际长途费" : s.meeting ? "会议通话费" : "回拨通话费");
		s.owner.records.add(Json.obj("type", s.international ? 5 : s.meeting ? 3 : 1, "time", s.startedAt,
				"peer", String.join(",", peers), "seconds", longest / 1000, "fee", fee));
	}

	private Map<String, Object> reply(Session s, String msg) {
		long now = System.currentTimeMillis();
		List<Object> list = new ArrayList<>();
		for (Member m : s.members) list.add(Json.obj("phone", m.phone, "status", status(s, m, now), "hangupWay", m.removed ? 1 : 0));
		return Json.obj("code", 200, "msg", msg, "sid", s.sid, "timestamp", String.valueOf(stamp()), "statusList", list);
	}

	private static List<String> split(String numbers) {
		List<String> out = new ArrayList<>();
		for (String n : numbers.split(",")) if (!n.trim().isEmpty()) out.add(n.trim());
		return out;
	}

	/** Checks balance and package, then opens a session for sid. */
	private Session open(Account a, String sid, String kind, List<String> callees) {
		if (a.balance < 0) throw new Fail(301, "您已欠费，请充值后再试");
		if (a.balance < store.setting("minBalance", 100)) throw new Fail(302, "您的余额不足，请充值后再试");
		if (!kind.equals("callback") && !store.holds(a, kind)) throw new Fail(618, kind.equals("meeting") ? "您没有办理会议业务" : "您没有办理国际长话业务");
		if (sessions.values().stream().filter(x -> !x.ended).count() >= store.setting("maxSessions", 20)) throw new Fail(304, "系统忙，请稍后再试");
		Session s = new Session();
		s.sid = sid;
		s.owner = a;
		s.startedAt = System.currentTimeMillis();
		s.meeting = kind.equals("meeting");
		s.international = kind.equals("international");
		for (String c : callees) s.members.add(dial(c, s.startedAt));
		sessions.put(sid, s);
		return s;
	}

	private Session live(Req r) {
		Account a = store.auth(r.s("token"), false);
		Session s = sessions.get(r.s("sid"));
		if (s == null || s.owner != a) throw new Fail(904, "会话不存在");
		if (s.ended) throw new Fail(115, "会议已结束");
		return s;
	}

	/** GET /ccs/call (DES query): call-back (action 1/12/13/14), conference (2/21), release (5). */
	Object call(Req r) {
		Account a = store.auth(r.s("token"), false);
		String sid = r.s("sid"), action = r.s("action");
		Session s = sessions.get(sid);
		if (s != null && s.owner != a || action.equals("5") && s == null) throw new Fail(904, "会话不存在");
		if (action.equals("5")) {
			end(s, System.currentTimeMillis());
			return reply(s, "通话已结束");
		}
		boolean meeting = action.matches("2|21");
		if (!meeting && !action.matches("1|12|13|14")) throw new Fail(904, "不支持的呼叫类型");
		if (s != null && s.ended) throw new Fail(100505, "该通话已结束");
		if (s != null) return reply(s, "呼叫已受理");
		List<String> callees = split(r.s("callee"));
		if (callees.isEmpty() || callees.size() > (meeting ? 10 : 1)) throw new Fail(100505, "被叫号码无效");
		s = open(a, sid, meeting ? "meeting" : "callback", callees);
		if (!r.s("argument").isEmpty()) s.dialBack = Json.str(Json.map(Json.parse(r.s("argument"))).get("dial_back"));
		return reply(s, "呼叫已受理");
	}

	/** GET /ccs/callStatus (DES query). */
	Object callStatus(Req r) {
		return reply(live(r), "ok");
	}

	/** POST callControl (op 61 invite "a,b", 62 remove, 63 mute, 64 un-mute), hangupMember (68), callOfflineMember (69). */
	Object ops(Req r) {
		Session s = live(r);
		long now = System.currentTimeMillis();
		for (Object o : Json.list(r.json.get("opList"))) {
			long op = Json.num(Json.map(o).get("op"), 0);
			for (String phone : split(Json.str(Json.map(o).get("phone")))) {
				Member m = s.members.stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
				if (op == 61 && m == null) {
					if (s.members.stream().filter(x -> !x.removed && !x.hungUp).count() >= 10) throw new Fail(904, "会议人数已达上限");
					s.members.add(dial(phone, now));
					continue;
				}
				if (m == null) throw new Fail(904, "成员" + phone + "不在会议中");
				int st = status(s, m, now);
				// Invite re-dials only a removed or hung-up member and op 69 only a failed or
				// hung-up one; other 61 or 69 requests on a member do nothing.
				if (op == 61 && (m.removed || m.hungUp) || op == 69 && List.of(103, 104, 107, 108, 109, 110, 114).contains(st)) {
					redial(m, now);
				} else if (op == 62 || op == 68) {
					if (!m.removed && !m.hungUp) m.endAt = now;
					m.removed |= op == 62;
					m.hungUp |= op == 68;
				} else if (op == 63 || op == 64) {
					mute(m, op == 63, now);
				} else if (op != 61 && op != 69) {
					throw new Fail(904, "不支持的操作" + op);
				}
			}
		}
		return reply(s, "操作成功");
	}

	private static void mute(Member m, boolean on, long now) {
		if (on && !m.muted) m.muteAt = now;
		if (!on && m.muted) m.unmuteAt = now;
		m.muted = on;
	}

	/** GET /ccs/setConfMute: option 1 mutes everyone, 2 lets everyone speak. */
	Object setConfMute(Req r) {
		Session s = live(r);
		if (!r.s("option").matches("[12]")) throw new Fail(904, "option无效");
		for (Member m : s.members) mute(m, r.s("option").equals("1"), System.currentTimeMillis());
		return reply(s, r.s("option").equals("1") ? "已全体静音" : "已全体发言");
	}

	/** GET /ccs/playPartyCount: announces how many parties are talking, the owner included. */
	Object playPartyCount(Req r) {
		Session s = live(r);
		long now = System.currentTimeMillis();
		long n = 1 + s.members.stream().filter(m -> List.of(102, 105, 106, 122, 123).contains(status(s, m, now))).count();
		s.announcements++;
		return reply(s, "当前共" + n + "方通话");
	}

	/** GET /ccs/setConfRecord: option 1 starts, 2 stops, anything else toggles recording. */
	Object setConfRecord(Req r) {
		Session s = live(r);
		s.recording = r.s("option").equals("1") || !r.s("option").equals("2") && !s.recording;
		return reply(s, s.recording ? "录音已开始" : "录音已停止");
	}

	/** POST /ccs/callinternational: action 3 checks and places the call-back, 5 ends it. */
	Object callInternational(Req r) {
		Account a = store.auth(r.s("token"), false);
		Session s = sessions.get(r.s("sid"));
		if (s != null && (s.owner != a || s.ended && !r.s("action").equals("5"))) throw new Fail(100505, "该通话已结束");
		if (r.s("action").equals("5")) {
			if (s == null) throw new Fail(904, "会话不存在");
			end(s, System.currentTimeMillis());
			return Json.obj("code", 200, "msg", "通话已结束");
		}
		if (!r.s("action").equals("3")) throw new Fail(904, "不支持的呼叫类型");
		List<Object> callees = Json.list(r.json.get("callees"));
		String callee = callees.isEmpty() ? "" : Json.str(callees.get(0)).replaceAll("[\\s-]", "");
		if (!callee.matches("(\\+|00)\\d{4,}")) throw new Fail(904, "国际号码无效");
		if (s == null) open(a, r.s("sid"), "international", List.of(callee));
		return Json.obj("code", 200, "msg", "正在为您回拨，请注意接听", "sid", r.s("sid"));
	}
}
