/*
 * Stand-in for the game server's leagues: the global league every team is in, private leagues
 * (admin, join code, closed flag, start matchweek, members, suspensions) and each season's prize
 * leagues with their entry rules and prizes. Tables are computed from the teams' matchweek
 * points. Serves league/*.
 */
package com.cytalix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Leagues {
	/** name, first and last matchweek, entry limit */
	private static final Object[][] PRIZE_LEAGUES = {{"Autumn Cup", 1, 12, 60}, {"Winter Cup", 13, 25, 60},
			{"Spring Cup", 26, 38, 60}};
	private static final int[] PRIZES = {500, 250, 100};

	static class League {
		int id, admin, startWeek, endWeek = Season.WEEKS, limit;
		String type, name, code = "";
		boolean closed, paid;
		final List<Integer> members = new ArrayList<>();
		final List<Integer> suspended = new ArrayList<>();
	}

	/** One team's line in a league table. */
	static class Row {
		Accounts.Account account;
		int total, last, round, rank, rankLast;
	}

	private final GameServer mServer;
	final Map<Integer, League> mLeagues = new LinkedHashMap<>();
	private int mNextId = 1;

	Leagues(GameServer server) {
		mServer = server;
		League global = new League();
		global.id = mNextId++;
		global.type = "global";
		global.name = "Overall";
		global.startWeek = 1;
		mLeagues.put(global.id, global);
	}

	/** This season's prize leagues, in place of the last season's; a third of the other managers enter the first. */
	void seedPrizeLeagues() {
		mLeagues.values().removeIf(l -> "prize".equals(l.type));
		for (Object[] p : PRIZE_LEAGUES) {
			League l = new League();
			l.id = mNextId++;
			l.type = "prize";
			l.name = p[0] + " " + (2025 + mServer.mSeason.mSeasonIndex);
			l.startWeek = (Integer) p[1];
			l.endWeek = (Integer) p[2];
			l.limit = (Integer) p[3];
			mLeagues.put(l.id, l);
		}
		League first = mLeagues.values().stream().filter(l -> "prize".equals(l.type)).findFirst().get();
		for (Accounts.Account a : mServer.mAccounts.mAccounts.values()) {
			if (a.bot && a.id % 3 == 0) first.members.add(a.id);
		}
	}

	/** After a matchweek: a prize league that ended pays its prizes. */
	void weekPlayed(int week) {
		for (League l : mLeagues.values()) {
			if (!"prize".equals(l.type) || l.endWeek != week || l.paid) continue;
			l.paid = true;
			List<Row> rows = table(l);
			for (int i = 0; i < rows.size() && rows.get(i).rank <= PRIZES.length; i++) {
				Row row = rows.get(i);
				if (row.total > 0) {
					mServer.mAccounts.change(row.account, PRIZES[row.rank - 1], "Prize: " + l.name + ", place " + row.rank);
				}
			}
		}
	}

	private List<Accounts.Account> members(League l) {
		List<Accounts.Account> list = new ArrayList<>();
		for (Accounts.Account a : mServer.mAccounts.mAccounts.values()) {
			if (a.team != null && ("global".equals(l.type) || l.members.contains(a.id))) list.add(a);
		}
		return list;
	}

	private boolean isMember(League l, Accounts.Account a) {
		return "global".equals(l.type) ? a.team != null : l.members.contains(a.id) || l.suspended.contains(a.id);
	}

	/** The table: points from the league's first matchweek, ranked now and as they stood a week ago. */
	List<Row> table(League l) {
		int last = Math.min(mServer.mSeason.lastPlayed(), l.endWeek);
		List<Row> rows = new ArrayList<>();
		for (Accounts.Account a : members(l)) {
			Row row = new Row();
			row.account = a;
			row.total = mServer.mTeams.total(a.team, l.startWeek, last);
			row.last = mServer.mTeams.total(a.team, l.startWeek, last - 1);
			Teams.Week w = last >= l.startWeek ? a.team.weeks.get(last) : null;
			row.round = w == null ? 0 : w.points;
			rows.add(row);
		}
		Comparator<Row> byName = Comparator.comparing(row -> row.account.teamName.toLowerCase());
		rows.sort(Comparator.comparingInt((Row row) -> -row.last).thenComparing(byName));
		for (int i = 0; i < rows.size(); i++) rows.get(i).rankLast = rank(rows, i, rows.get(i).last, true);
		rows.sort(Comparator.comparingInt((Row row) -> -row.total).thenComparing(byName));
		for (int i = 0; i < rows.size(); i++) rows.get(i).rank = rank(rows, i, rows.get(i).total, false);
		return rows;
	}

	/** Equal points share a rank. */
	private static int rank(List<Row> rows, int i, int points, boolean last) {
		while (i > 0 && (last ? rows.get(i - 1).last : rows.get(i - 1).total) == points) i--;
		return i + 1;
	}

	private static String movement(Row row) {
		return row.rank < row.rankLast ? "up" : row.rank > row.rankLast ? "down" : "neutral";
	}

	private JSONObject leagueJson(League l, Accounts.Account a) throws Exception {
		Row mine = null;
		for (Row row : table(l)) if (row.account == a) mine = row;
		return GameServer.o("admin_id", l.admin == 0 ? "" : Integer.toString(l.admin), "id", l.id,
				"isAdmin", GameServer.b(l.admin == a.id), "movement", mine == null ? "neutral" : movement(mine),
				"name", l.name, "rank", mine == null ? 0 : mine.rank, "rankLast", mine == null ? 0 : mine.rankLast,
				"score", mine == null ? 0 : mine.total, "type", l.type);
	}

	private boolean finished(League l) {
		return l.endWeek <= mServer.mSeason.lastPlayed();
	}

	/** The account's leagues of a kind: global, private, prize (running or to come) or prizeRecent (finished). */
	JSONArray leagues(Accounts.Account a, String kind) throws Exception {
		JSONArray list = new JSONArray();
		for (League l : mLeagues.values()) {
			boolean prize = "prize".equals(l.type);
			boolean match = "prizeRecent".equals(kind) ? prize && finished(l)
					: kind.equals(l.type) && (!prize || !finished(l));
			if (match && isMember(l, a) && !l.suspended.contains(a.id)) list.put(leagueJson(l, a));
		}
		return list;
	}

	List<Integer> leagueIds(Accounts.Account a) {
		List<Integer> ids = new ArrayList<>();
		for (League l : mLeagues.values()) if (isMember(l, a)) ids.add(l.id);
		return ids;
	}

	private String newCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		String code;
		boolean taken;
		do {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) sb.append(chars.charAt(mServer.mRandom.nextInt(chars.length())));
			code = sb.toString();
			taken = false;
			for (League l : mLeagues.values()) taken |= code.equals(l.code);
		} while (taken);
		return code;
	}

	/** Why the account can't enter this prize league now, or null. */
	private String prizeRefusal(League l, Accounts.Account a) {
		if (a.team == null) return "Create your team first";
		if (l.members.contains(a.id)) return "You are in this league";
		if (mServer.mSeason.mCurrentWeek > l.startWeek) return "Entries are closed";
		if (l.members.size() >= l.limit) return "This league is full";
		for (League other : mLeagues.values()) {
			if ("prize".equals(other.type) && other.members.contains(a.id) && !finished(other)) {
				return "You can only be in one prize league at a time";
			}
		}
		return null;
	}

	Object handle(String path, GameServer.Req r) throws Exception {
		if (!path.startsWith("league/")) return null;
		Accounts.Account a = mServer.mAccounts.user(r);
		if (a == null) return GameServer.unauthorized();
		switch (path) {
			case "league/list":
				return GameServer.o("global", leagues(a, "global"), "private", leagues(a, "private"),
						"prize", leagues(a, "prize"), "prizeRecent", leagues(a, "prizeRecent"));
			case "league/prize-list": return prizeList(a);
			case "league/create-league": return create(a, r);
			case "league/join-by-code": return joinByCode(a, r);
		}
		League l = mLeagues.get(GameServer.intOr(r.get("id"), -1));
		if (l == null) return GameServer.error(404, "League not found", "id=" + r.get("id"));
		switch (path) {
			case "league/table": return tablePage(l, a, r);
			case "league/join-league": return joinPrize(l, a);
			case "league/leave-league":
				if (!"private".equals(l.type) || !l.members.contains(a.id)) return GameServer.fail("You are not in this league");
				if (l.admin == a.id) return GameServer.fail("Hand the league to another member before you leave it");
				l.members.remove((Integer) a.id);
				return GameServer.ok();
			case "league/invitation":
				if (!"private".equals(l.type) || !l.members.contains(a.id)) return GameServer.error(403, "You are not in this league", "id=" + l.id);
				return invitation(l, a);
		}
		if (!"private".equals(l.type) || l.admin != a.id) {
			return GameServer.error(403, "Only the league's admin can do this", "id=" + l.id);
		}
		switch (path) {
			case "league/settings":
				return GameServer.o("closed", GameServer.b(l.closed), "name", l.name, "start_gameweek", l.startWeek);
			case "league/settings-save": return saveSettings(l, r);
			case "league/delete-league":
				mLeagues.remove(l.id);
				return GameServer.ok();
			case "league/members": return memberList(l, l.members, a);
			case "league/members-suspended": return memberList(l, l.suspended, a);
			case "league/suspend": {
				int team = GameServer.intOr(r.get("team_id"), -1);
				if (team == a.id) return GameServer.fail("You can't suspend yourself");
				if (!l.members.remove((Integer) team)) return GameServer.fail("This team is not a member of the league");
				l.suspended.add(team);
				return GameServer.ok();
			}
			case "league/suspension-remove": {
				List<Integer> teams = new ArrayList<>();
				for (String id : r.all("teams[]")) teams.add(GameServer.intOr(id, -1));
				if (teams.isEmpty()) return GameServer.fail("Please choose the teams");
				for (int team : teams) if (!l.suspended.contains(team)) return GameServer.fail("This team is not suspended");
				for (int team : teams) {
					l.suspended.remove((Integer) team);
					l.members.add(team);
				}
				return GameServer.ok();
			}
			case "league/change-admin": {
				int admin = GameServer.intOr(r.get("admin_id"), -1);
				if (!l.members.contains(admin)) return GameServer.fail("The new admin must be a member of the league");
				l.admin = admin;
				return GameServer.ok();
			}
		}
		return null;
	}

	private static String nameProblem(String name) {
		if (name == null || name.trim().length() < 3) return "The league name is too short";
		if (name.trim().length() > 30) return "The league name is too long";
		return null;
	}

	private JSONObject create(Accounts.Account a, GameServer.Req r) throws Exception {
		if (a.team == null) return GameServer.fail("Create your team first");
		String problem = nameProblem(r.get("name"));
		if (problem != null) return GameServer.fail(problem);
		int start = GameServer.intOr(r.get("start_gameweek"), -1);
		if (start < 1 || start > Season.WEEKS) return GameServer.fail("Please choose a matchweek from 1 to " + Season.WEEKS);
		League l = new League();
		l.id = mNextId++;
		l.type = "private";
		l.name = r.get("name").trim();
		l.startWeek = start;
		l.admin = a.id;
		l.code = newCode();
		l.members.add(a.id);
		mLeagues.put(l.id, l);
		return GameServer.o("status", "ok", "id", l.id);
	}

	private JSONObject joinByCode(Accounts.Account a, GameServer.Req r) throws Exception {
		String code = r.get("code") == null ? "" : r.get("code").trim();
		League found = null;
		for (League l : mLeagues.values()) if ("private".equals(l.type) && l.code.equalsIgnoreCase(code)) found = l;
		if (found == null || code.isEmpty()) return GameServer.fail("Wrong league code");
		if (a.team == null) return GameServer.fail("Create your team first");
		if (found.members.contains(a.id)) return GameServer.fail("You are already in this league");
		if (found.suspended.contains(a.id)) return GameServer.fail("You are suspended from this league");
		if (found.closed) return GameServer.fail("This league is closed to new members");
		found.members.add(a.id);
		return GameServer.ok();
	}

	private JSONObject saveSettings(League l, GameServer.Req r) throws Exception {
		String problem = nameProblem(r.get("name"));
		if (problem != null) return GameServer.fail(problem);
		int start = GameServer.intOr(r.get("start_gameweek"), -1);
		if (start < 1 || start > Season.WEEKS) return GameServer.fail("Please choose a matchweek from 1 to " + Season.WEEKS);
		l.name = r.get("name").trim();
		l.startWeek = start;
		l.closed = "1".equals(r.get("closed")) || "true".equals(r.get("closed"));
		return GameServer.ok();
	}

	private JSONArray memberList(League l, List<Integer> ids, Accounts.Account admin) throws Exception {
		JSONArray list = new JSONArray();
		int n = 0;
		for (int id : ids) {
			Accounts.Account m = mServer.mAccounts.mAccounts.get(id);
			if (m == null || m == admin) continue;
			list.put(GameServer.o("id", m.id, "name", m.teamName, "@sort", n++));
		}
		return list;
	}

	private JSONObject invitation(League l, Accounts.Account a) throws Exception {
		String url = Accounts.playLink("invitation-league", l.code);
		return GameServer.o("code", l.code, "url", url, "emailContent", a.teamName + " invites you to the league <b>"
				+ l.name + "</b>. Join with the code <b>" + l.code + "</b> or from <a href=\"" + url + "\">" + url + "</a>.");
	}

	private JSONObject tablePage(League l, Accounts.Account a, GameServer.Req r) throws Exception {
		if ("private".equals(l.type) && !l.members.contains(a.id)) return GameServer.error(403, "You are not in this league", "id=" + l.id);
		List<Row> rows = table(l);
		int pages = Math.max(1, (rows.size() + Season.PAGE - 1) / Season.PAGE);
		int page = Math.max(1, GameServer.intOr(r.get("page"), 1));
		JSONArray table = new JSONArray();
		for (int i = (page - 1) * Season.PAGE; i < Math.min(rows.size(), page * Season.PAGE); i++) {
			Row row = rows.get(i);
			table.put(GameServer.o("country", row.account.country, "id", row.account.id, "rankLast", row.rankLast,
					"movement", movement(row), "name", row.account.teamName, "rank", row.rank, "roundscore", row.round,
					"@sort", i + 1, "total", row.total));
		}
		int waiting = 0;
		for (Row row : rows) if (row.account.team.startWeek > mServer.mSeason.lastPlayed()) waiting++;
		return GameServer.o("currentMatchweek", Math.min(mServer.mSeason.mCurrentWeek, Season.WEEKS),
				"isAdmin", l.admin == a.id ? 1 : 0, "more", page < pages ? 1 : 0, "page", page, "pages", pages,
				"startMatchweek", l.startWeek, "table", table, "teamsToBeAdded", Integer.toString(waiting));
	}

	private JSONObject prizeList(Accounts.Account a) throws Exception {
		JSONArray in = new JSONArray(), list = new JSONArray();
		for (League l : mLeagues.values()) {
			if (!"prize".equals(l.type)) continue;
			if (l.members.contains(a.id)) in.put(l.id);
			String refusal = prizeRefusal(l, a);
			JSONArray prizes = new JSONArray();
			for (int i = 0; i < PRIZES.length; i++) {
				prizes.put(GameServer.o("label", (i + 1) + (i == 0 ? "st" : i == 1 ? "nd" : "rd") + " place",
						"description", PRIZES[i] + " coins", "@sort", i + 1));
			}
			list.put(GameServer.o("canJoin", refusal == null ? 1 : 0, "end_gameweek", l.endWeek,
					"errorMessage", refusal == null ? "" : refusal, "id", l.id, "imageUrl", "", "limit", l.limit,
					"name", l.name, "prize", prizes, "start_gameweek", l.startWeek, "totalTeams", l.members.size()));
		}
		return GameServer.o("inPrize", in, "leagues", list, "prizeCount", list.length());
	}

	private JSONObject joinPrize(League l, Accounts.Account a) throws Exception {
		if (!"prize".equals(l.type)) return GameServer.fail("This is not a prize league");
		String refusal = prizeRefusal(l, a);
		if (refusal != null) return GameServer.fail(refusal);
		if (!mServer.mAccounts.profileComplete(a)) {
			return GameServer.fail("Please complete your profile to join a prize league").put("hasProfile", false);
		}
		l.members.add(a.id);
		return GameServer.ok();
	}

	JSONObject snapshot(String name) throws Exception {
		for (League l : mLeagues.values()) {
			if (!l.name.equals(name)) continue;
			return GameServer.o("id", l.id, "type", l.type, "name", l.name, "code", l.code, "admin", l.admin,
					"closed", l.closed, "startWeek", l.startWeek, "endWeek", l.endWeek,
					"members", new JSONArray(l.members), "suspended", new JSONArray(l.suspended));
		}
		return null;
	}
}
