/*
 * Stand-in for the game server's fantasy-team side: each account's squad of 15, its line-up
 * (field, bench order gk/first/second/third), captain and triple-captain chip, free transfers,
 * bank and edges, the transfer proposed by team/transfers until team/transfer-approve, and the
 * points each team scores per matchweek from its line-up. Serves team/*, points,
 * points/history and register/random-team.
 */
package com.cytalix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Teams {
	/** Free transfers the app shows as unlimited. */
	static final int UNLIMITED = 15;
	static final double PRICE_TRANSFER = 10, PRICE_BANK = 20, PRICE_TEAMLIMIT = 20, PRICE_TRIPLE = 30;
	static final double BUDGET_INCREASE = 5.0;
	static final String[] BENCH = {"gk", "first", "second", "third"};

	static class Team {
		int id, startWeek;
		String name;
		final List<Integer> squad = new ArrayList<>();
		final List<Integer> field = new ArrayList<>();
		final int[] bench = new int[4];
		int captain, tripleWeek;
		boolean tripleUsed, bankEdge, limitEdge;
		int freeTransfers = UNLIMITED;
		double bank;
		final TreeMap<Integer, Week> weeks = new TreeMap<>();
		Pending pending;
	}

	/** A played matchweek as the team stood at its deadline. */
	static class Week {
		List<Integer> field;
		int[] bench;
		int captain, multiplier, points;
	}

	/** What team/transfers proposed: the squad after it, the swaps, chips and price. */
	static class Pending {
		List<Integer> before, after;
		final List<int[]> swaps = new ArrayList<>();
		final List<String> chips = new ArrayList<>();
		double bank, cost, extraCost;
		int free, extra;
	}

	private final GameServer mServer;

	Teams(GameServer server) {
		mServer = server;
	}

	private Season.Footballer p(int id) {
		return mServer.mSeason.mPlayers.get(id);
	}

	List<Team> all() {
		List<Team> list = new ArrayList<>();
		for (Accounts.Account a : mServer.mAccounts.mAccounts.values()) if (a.team != null) list.add(a.team);
		return list;
	}

	int count() {
		return all().size();
	}

	int owners(int playerId) {
		int n = 0;
		for (Team t : all()) if (t.squad.contains(playerId)) n++;
		return n;
	}

	static int posIndex(String position) {
		return Arrays.asList(Season.POSITIONS).indexOf(position);
	}

	double value(Team t) {
		double sum = 0;
		for (int id : t.squad) sum += p(id).price;
		return GameServer.round1(sum);
	}

	/** Why a squad is not valid under the registration rules, or null when it is. */
	String checkSquad(List<Integer> ids, int clubLimit, double budget) {
		if (ids.size() != 15 || new HashSet<>(ids).size() != ids.size()) {
			return "A squad has 15 different players: 2 goalkeepers, 5 defenders, 5 midfielders and 3 forwards";
		}
		int[] positions = new int[4];
		Map<Season.Club, Integer> clubs = new HashMap<>();
		double cost = 0;
		for (int id : ids) {
			Season.Footballer f = p(id);
			if (f == null) return "Unknown player";
			positions[posIndex(f.position)]++;
			clubs.merge(f.club, 1, Integer::sum);
			cost += f.price;
		}
		if (!Arrays.equals(positions, GameServer.MAX_POSITIONS)) {
			return "A squad has 15 different players: 2 goalkeepers, 5 defenders, 5 midfielders and 3 forwards";
		}
		for (Map.Entry<Season.Club, Integer> e : clubs.entrySet()) {
			if (e.getValue() > clubLimit) return "You can't have more than " + clubLimit + " players from " + e.getKey().name;
		}
		if (GameServer.round1(cost) > budget + 1e-9) return "Your squad costs more than your budget";
		return null;
	}

	Team create(Accounts.Account a, String name, List<Integer> ids) {
		Team t = new Team();
		t.id = a.id;
		t.name = name;
		t.startWeek = mServer.mSeason.mCurrentWeek;
		t.squad.addAll(ids);
		t.bank = GameServer.round1(GameServer.START_BANK - value(t));
		// a 4-4-2 of the dearest players, the cheaper ones on the bench, the dearest outfield player captain
		List<Integer> sorted = new ArrayList<>(ids);
		sorted.sort(Comparator.comparingDouble((Integer id) -> -p(id).price).thenComparingInt(id -> id));
		int[] need = {1, 4, 4, 2};
		List<Integer> rest = new ArrayList<>();
		for (int id : sorted) {
			int pos = posIndex(p(id).position);
			if (need[pos] > 0) {
				need[pos]--;
				t.field.add(id);
			} else if (pos == 0) {
				t.bench[0] = id;
			} else {
				rest.add(id);
			}
		}
		for (int i = 0; i < 3; i++) t.bench[i + 1] = rest.get(i);
		for (int id : t.field) {
			if (t.captain == 0 && posIndex(p(id).position) > 0) t.captain = id;
		}
		a.team = t;
		a.teamName = name;
		return t;
	}

	/**
	 * Players completing a squad around the ones already picked, within the budget and the club
	 * limit; null when the picked ones leave no room for that.
	 */
	List<Integer> randomFill(List<Integer> picked) {
		int[] need = GameServer.MAX_POSITIONS.clone();
		Map<Season.Club, Integer> clubs = new HashMap<>();
		double budget = GameServer.START_BANK;
		for (int id : picked) {
			Season.Footballer f = p(id);
			need[posIndex(f.position)]--;
			clubs.merge(f.club, 1, Integer::sum);
			budget -= f.price;
		}
		double[] cheapest = new double[4];
		Arrays.fill(cheapest, Double.MAX_VALUE);
		for (Season.Footballer f : mServer.mSeason.mPlayers.values()) {
			int pos = posIndex(f.position);
			cheapest[pos] = Math.min(cheapest[pos], f.price);
		}
		List<Integer> slots = new ArrayList<>();
		for (int pos = 0; pos < 4; pos++) {
			if (need[pos] < 0) return null;
			for (int k = 0; k < need[pos]; k++) slots.add(pos);
		}
		Collections.shuffle(slots, mServer.mRandom);
		List<Integer> chosen = new ArrayList<>();
		for (int s = 0; s < slots.size(); s++) {
			int pos = slots.get(s);
			double reserve = 0;
			for (int later = s + 1; later < slots.size(); later++) reserve += cheapest[slots.get(later)];
			List<Season.Footballer> candidates = new ArrayList<>();
			for (Season.Footballer f : mServer.mSeason.mPlayers.values()) {
				if (posIndex(f.position) != pos || picked.contains(f.id) || chosen.contains(f.id)) continue;
				if (clubs.getOrDefault(f.club, 0) >= GameServer.MAX_FROM_ONE_TEAM) continue;
				if (f.price > budget - reserve + 1e-9) continue;
				candidates.add(f);
			}
			if (candidates.isEmpty()) return null;
			Season.Footballer f = candidates.get(mServer.mRandom.nextInt(candidates.size()));
			chosen.add(f.id);
			clubs.merge(f.club, 1, Integer::sum);
			budget -= f.price;
		}
		return chosen;
	}

	/** Scores a played matchweek for every team from its line-up, then the weekly free transfer. */
	void scoreWeek(int week) {
		for (Team t : all()) {
			Week w = new Week();
			w.field = new ArrayList<>(t.field);
			w.bench = t.bench.clone();
			w.captain = t.captain;
			w.multiplier = t.tripleWeek == week ? 3 : 2;
			for (int id : t.field) w.points += mServer.mSeason.weekPoints(p(id), week) * (id == t.captain ? w.multiplier : 1);
			t.weeks.put(week, w);
			t.freeTransfers = t.freeTransfers == UNLIMITED ? 1 : Math.min(2, t.freeTransfers + 1);
			t.pending = null;
		}
	}

	int total(Team t, int from, int to) {
		int sum = 0;
		if (to < from) return 0;
		for (Week w : t.weeks.subMap(from, true, to, true).values()) sum += w.points;
		return sum;
	}

	Object handle(String path, GameServer.Req r) throws Exception {
		switch (path) {
			case "register/random-team": return randomTeam(r);
			case "team/newteam": return newTeam(r);
		}
		if (!path.startsWith("team/") && !path.startsWith("points")) return null;
		Accounts.Account a = mServer.mAccounts.user(r);
		if (a == null) return GameServer.unauthorized();
		switch (path) {
			case "team/status": return status(a);
			case "points/history": {
				Accounts.Account other = mServer.mAccounts.mAccounts.get(GameServer.intOr(r.get("id"), -1));
				if (other == null || other.team == null) return GameServer.error(404, "Team not found", "id=" + r.get("id"));
				return points(other.team, r.get("gameweek"));
			}
		}
		Team t = a.team;
		if (t == null) {
			return GameServer.error(404, "You have no team yet", "Pick a squad for the new season first");
		}
		switch (path) {
			case "team/pick-team": return pickTeam(t, r);
			case "team/transfers": return transfers(a, r);
			case "team/transfer-approve": return approve(a);
			case "team/triple-captain": return GameServer.o("allow", GameServer.b(tripleRefusal(a) == null), "price", PRICE_TRIPLE);
			case "team/triple-captain-approve": return tripleApprove(a);
			case "points": return points(t, r.get("gameweek"));
		}
		return null;
	}

	/** Why nothing may change now, or null while the game is open. */
	private String closed() {
		if (mServer.mGameClosed) return "The game is closed";
		if (mServer.mSeason.over()) return "The season is over";
		return null;
	}

	JSONObject status(Accounts.Account a) throws Exception {
		Team t = a.team;
		Season s = mServer.mSeason;
		Week last = t == null ? null : t.weeks.get(s.lastPlayed());
		return GameServer.o("balance", a.balance, "budgetEdgeUsed", t != null && t.bankEdge ? 1 : 0,
				"budgetIncrease", BUDGET_INCREASE, "deadline", s.deadline(),
				"edgePrices", GameServer.o("bank", PRICE_BANK, "teamlimit", PRICE_TEAMLIMIT, "transfer", PRICE_TRANSFER,
						"triple-captain", PRICE_TRIPLE),
				"freeTransfers", t == null ? 0 : t.freeTransfers, "gameClosed", GameServer.b(closed() != null),
				"hasPlayedOnce", t != null && !t.weeks.isEmpty() ? 1 : 0, "latestPoints", last == null ? 0 : last.points,
				"nextGameweek", Math.min(s.mCurrentWeek, Season.WEEKS), "noTeam", GameServer.b(t == null),
				"overallPoints", t == null ? 0 : total(t, 1, Season.WEEKS),
				"showPointsAfterSignin", t != null && !t.weeks.isEmpty() ? 1 : 0,
				"teamBudget", t == null ? 0 : t.bank, "teamLimitEdgeUsed", t != null && t.limitEdge ? 1 : 0,
				"teamValue", t == null ? 0 : value(t), "tripleCaptainEdgeUsed", t != null && t.tripleUsed ? 1 : 0,
				"prizeLeagues", mServer.mLeagues.leagues(a, "prize"), "privateLeagues", mServer.mLeagues.leagues(a, "private"),
				"globalLeagues", mServer.mLeagues.leagues(a, "global"));
	}

	/**
	 * Players grouped by position as the app's Field models read them. With week > 0 they carry
	 * that week's points, the captain's multiplied.
	 */
	private JSONObject byPosition(List<Integer> ids, int captain, int week, int multiplier) throws Exception {
		JSONObject o = new JSONObject();
		for (String pos : Season.POSITIONS) o.put(pos, new JSONArray());
		for (int id : ids) {
			o.getJSONArray(p(id).position).put(player(id, "", id == captain, week, id == captain ? multiplier : 1));
		}
		return o;
	}

	private JSONObject player(int id, String bench, boolean captain, int week, int multiplier) throws Exception {
		JSONObject o = mServer.mSeason.player(p(id));
		o.put("bench", bench);
		o.put("captain", captain ? 1 : 0);
		if (week > 0) {
			Season.Perf perf = p(id).perfs.get(week);
			o.put("score", mServer.mSeason.weekPoints(p(id), week) * multiplier);
			o.put("round_score", mServer.mSeason.weekPoints(p(id), week));
			o.put("mins_played", perf == null ? 0 : perf.minutes);
		}
		return o;
	}

	JSONObject teamJson(Team t) throws Exception {
		List<Integer> field = new ArrayList<>(t.field);
		field.sort(Comparator.comparingInt(id -> posIndex(p(id).position)));
		JSONObject bench = new JSONObject();
		for (int i = 0; i < 4; i++) bench.put(BENCH[i], new JSONArray().put(player(t.bench[i], BENCH[i], false, 0, 1)));
		JSONArray news = new JSONArray();
		for (int id : t.squad) if (!p(id).news.isEmpty()) news.put(p(id).name + ": " + p(id).news);
		Season s = mServer.mSeason;
		return GameServer.o("players", GameServer.o("field", byPosition(field, t.captain, 0, 1), "bench", bench),
				"gameweek", Math.min(s.mCurrentWeek, Season.WEEKS), "deadline", s.deadline(),
				"free-transfers", t.freeTransfers, "triple-captain", t.tripleWeek == s.mCurrentWeek ? 1 : 0, "news", news);
	}

	private JSONObject pickTeam(Team t, GameServer.Req r) throws Exception {
		Map<String, String> sent = r.keyed("players");
		if (sent.isEmpty() && r.get("captain") == null) return teamJson(t);
		if (closed() != null) return GameServer.fail(closed());
		List<Integer> field = new ArrayList<>();
		int[] bench = new int[4];
		for (Map.Entry<String, String> e : sent.entrySet()) {
			int id = GameServer.intOr(e.getKey(), -1);
			if (!t.squad.contains(id)) return GameServer.fail("Only players of your squad can be picked");
			int slot = Arrays.asList(BENCH).indexOf(e.getValue());
			if (e.getValue().isEmpty()) field.add(id);
			else if (slot < 0) return GameServer.fail("Unknown bench place " + e.getValue());
			else if (bench[slot] != 0) return GameServer.fail("Two players on one bench place");
			else bench[slot] = id;
		}
		if (field.size() != 11 || sent.size() != 15) return GameServer.fail("Pick 11 players and 4 substitutes from your squad");
		if (!Season.GK.equals(p(bench[0]).position)) return GameServer.fail("The first substitute must be a goalkeeper");
		int[] count = new int[4];
		for (int id : field) count[posIndex(p(id).position)]++;
		if (count[0] != 1) return GameServer.fail("Your line-up needs exactly one goalkeeper");
		for (int pos = 1; pos < 4; pos++) {
			if (count[pos] < GameServer.MIN_POSITIONS[pos]) {
				return GameServer.fail("Your line-up needs at least " + GameServer.MIN_POSITIONS[pos] + " " + Season.POSITIONS[pos].toLowerCase() + "s");
			}
		}
		int captain = GameServer.intOr(r.get("captain"), t.captain);
		if (!field.contains(captain)) return GameServer.fail("Your captain must be in the line-up");
		t.field.clear();
		t.field.addAll(field);
		System.arraycopy(bench, 0, t.bench, 0, 4);
		t.captain = captain;
		return teamJson(t);
	}

	private Object transfers(Accounts.Account a, GameServer.Req r) throws Exception {
		Team t = a.team;
		if (closed() != null) return GameServer.error(403, closed(), closed());
		Set<String> chips = new LinkedHashSet<>(r.all("chips[]"));
		for (String chip : chips) {
			if (!"bank".equals(chip) && !"teamlimit".equals(chip)) return GameServer.error(400, "Unknown chip", chip);
			if ("bank".equals(chip) && t.bankEdge || "teamlimit".equals(chip) && t.limitEdge) {
				return GameServer.error(400, "You have already used this edge", chip);
			}
		}
		List<Integer> after = new ArrayList<>();
		for (String id : r.all("players[]")) after.add(GameServer.intOr(id, -1));
		int limit = GameServer.MAX_FROM_ONE_TEAM + (t.limitEdge || chips.contains("teamlimit") ? 1 : 0);
		String problem = checkSquad(after, limit, Double.MAX_VALUE);
		if (problem != null) return GameServer.error(400, problem, "players[]=" + after);
		Pending pd = new Pending();
		pd.before = new ArrayList<>(t.squad);
		pd.after = after;
		pd.chips.addAll(chips);
		List<Integer> in = new ArrayList<>(after);
		in.removeAll(t.squad);
		double bank = t.bank + (chips.contains("bank") ? BUDGET_INCREASE : 0);
		for (int out : t.squad) {
			if (after.contains(out)) continue;
			for (int k = 0; k < in.size(); k++) {
				if (p(in.get(k)).position.equals(p(out).position)) {
					pd.swaps.add(new int[]{out, in.remove(k)});
					break;
				}
			}
		}
		for (int[] swap : pd.swaps) bank += p(swap[0]).price - p(swap[1]).price;
		pd.bank = GameServer.round1(bank);
		if (pd.bank < -1e-9) return GameServer.error(400, "Not enough money in the bank for these transfers", "bank " + pd.bank);
		if (pd.swaps.isEmpty() && chips.isEmpty()) return GameServer.error(400, "You have made no changes", "");
		boolean unlimited = t.freeTransfers == UNLIMITED;
		pd.free = unlimited ? pd.swaps.size() : Math.min(t.freeTransfers, pd.swaps.size());
		pd.extra = pd.swaps.size() - pd.free;
		pd.extraCost = pd.extra * PRICE_TRANSFER;
		pd.cost = pd.extraCost;
		JSONArray chipsJson = new JSONArray(), players = new JSONArray();
		for (String chip : chips) {
			double price = "bank".equals(chip) ? PRICE_BANK : PRICE_TEAMLIMIT;
			pd.cost += price;
			chipsJson.put(GameServer.o("type", chip, "cost", price));
		}
		for (int[] swap : pd.swaps) {
			players.put(GameServer.o("name", p(swap[0]).name, "price", p(swap[0]).price,
					"replacedBy", GameServer.o("name", p(swap[1]).name, "price", p(swap[1]).price)));
		}
		t.pending = pd;
		return GameServer.o("allowed", a.balance >= pd.cost - 1e-9 ? 1 : 0, "chips", chipsJson, "cost", pd.cost,
				"extraTransfers", pd.extra, "extraTransfersCost", pd.extraCost, "freeTransfers", pd.free,
				"players", players, "unlimited", GameServer.b(unlimited));
	}

	private JSONObject approve(Accounts.Account a) throws Exception {
		Team t = a.team;
		Pending pd = t.pending;
		if (pd == null) return GameServer.fail("No transfers to confirm");
		if (closed() != null) return GameServer.fail(closed());
		if (!pd.before.equals(t.squad)) return GameServer.fail("Your team has changed, please check the transfers again");
		if (a.balance < pd.cost - 1e-9) return GameServer.fail("Not enough coins");
		for (int[] swap : pd.swaps) {
			t.squad.set(t.squad.indexOf(swap[0]), swap[1]);
			if (t.field.contains(swap[0])) t.field.set(t.field.indexOf(swap[0]), swap[1]);
			for (int i = 0; i < 4; i++) if (t.bench[i] == swap[0]) t.bench[i] = swap[1];
			if (t.captain == swap[0]) t.captain = swap[1];
		}
		t.bank = pd.bank;
		if (t.freeTransfers != UNLIMITED) t.freeTransfers -= pd.free;
		if (pd.extra > 0) mServer.mAccounts.change(a, -pd.extraCost, "Extra transfers (" + pd.extra + ")");
		for (String chip : pd.chips) {
			if ("bank".equals(chip)) {
				t.bankEdge = true;
				mServer.mAccounts.change(a, -PRICE_BANK, "Budget increase");
			} else {
				t.limitEdge = true;
				mServer.mAccounts.change(a, -PRICE_TEAMLIMIT, "Club limit increase");
			}
		}
		t.pending = null;
		return GameServer.ok();
	}

	private String tripleRefusal(Accounts.Account a) {
		if (closed() != null) return closed();
		if (a.team.tripleUsed) return "You have already played the triple captain chip this season";
		if (a.balance < PRICE_TRIPLE - 1e-9) return "Not enough coins";
		return null;
	}

	private JSONObject tripleApprove(Accounts.Account a) throws Exception {
		String refusal = tripleRefusal(a);
		if (refusal != null) return GameServer.fail(refusal);
		a.team.tripleUsed = true;
		a.team.tripleWeek = mServer.mSeason.mCurrentWeek;
		mServer.mAccounts.change(a, -PRICE_TRIPLE, "Triple captain (Matchweek " + a.team.tripleWeek + ")");
		return GameServer.ok();
	}

	private Object newTeam(GameServer.Req r) throws Exception {
		Accounts.Account a = mServer.mAccounts.user(r);
		if (a == null) return GameServer.invalid("access-token", "Please sign in again");
		if (a.team != null) return GameServer.invalid("team", "You already have a team");
		if (closed() != null) return GameServer.invalid("game", closed());
		String name = r.get("name") == null ? "" : r.get("name").trim();
		String problem = mServer.mAccounts.nameProblem(name, a);
		if (problem != null) return GameServer.invalid("name", problem);
		List<Integer> ids = new ArrayList<>();
		for (String id : r.all("players[]")) ids.add(GameServer.intOr(id, -1));
		problem = checkSquad(ids, GameServer.MAX_FROM_ONE_TEAM, GameServer.START_BANK);
		if (problem != null) return GameServer.invalid("players", problem);
		create(a, name, ids);
		return GameServer.ok();
	}

	private JSONObject randomTeam(GameServer.Req r) throws Exception {
		List<Integer> picked = new ArrayList<>();
		for (String id : r.all("picked[]")) {
			int n = GameServer.intOr(id, -1);
			if (p(n) == null) return GameServer.error(400, "Unknown player", "picked[]=" + id);
			if (picked.contains(n)) return GameServer.error(400, "A player can only be picked once", "picked[]=" + id);
			picked.add(n);
		}
		List<Integer> fill = randomFill(picked);
		if (fill == null) return GameServer.error(400, "The players you picked leave no room for a full squad", "picked[]=" + picked);
		return byPosition(fill, 0, 0, 1);
	}

	private JSONObject points(Team t, String gameweek) throws Exception {
		if (t.weeks.isEmpty()) return GameServer.error(404, "No points yet", "The team has not played a matchweek yet");
		int week = GameServer.intOr(gameweek, t.weeks.lastKey());
		Week w = t.weeks.get(week);
		if (w == null) return GameServer.error(404, "No points for this matchweek", "gameweek=" + gameweek);
		JSONObject field = byPosition(w.field, w.captain, week, w.multiplier);
		JSONArray bench = new JSONArray();
		for (int i = 0; i < 4; i++) bench.put(player(w.bench[i], BENCH[i], false, week, 1));
		int sum = 0, best = 0, rank = 1, n = 0;
		for (Team other : all()) {
			Week ow = other.weeks.get(week);
			if (ow == null) continue;
			n++;
			sum += ow.points;
			best = Math.max(best, ow.points);
			if (ow.points > w.points) rank++;
		}
		return GameServer.o("show-popup", GameServer.b(week == mServer.mSeason.lastPlayed()),
				"available", GameServer.o("min", t.weeks.firstKey(), "max", t.weeks.lastKey()), "gameweek", week,
				"field-bench", GameServer.o("bench", bench, "field", field),
				"points", GameServer.o("average", n == 0 ? 0 : Math.round((float) sum / n), "best", best, "gwrank", rank,
						"score", w.points));
	}
}
