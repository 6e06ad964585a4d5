/*
 * Stand-in for the game server's football data: 20 generated clubs with their squads, the
 * 38-matchweek fixture list, and the results, player points and standings that playing a
 * matchweek produces. Serves the widgets/* paths (players, filters, player info, fixtures, match
 * details, standings, clubs).
 */
package com.cytalix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Season {
	static final String GK = "Goalkeeper", DEF = "Defender", MID = "Midfielder", FWD = "Forward";
	static final String[] POSITIONS = {GK, DEF, MID, FWD};
	static final int WEEKS = 38;
	static final int PAGE = 20;
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
	static final DateTimeFormatter DEADLINE = DateTimeFormatter.ofPattern("EEE d MMM HH:mm", Locale.US);

	private static final String[][] CLUBS = {
			{"Ashford", "Rovers", "ASH"}, {"Brookvale", "United", "BRV"}, {"Castleton", "City", "CAS"},
			{"Dunmore", "Athletic", "DUN"}, {"Eastwick", "Town", "EWK"}, {"Fairhaven", "Albion", "FAI"},
			{"Glenford", "Wanderers", "GLE"}, {"Harrowgate", "Rangers", "HGT"}, {"Ironbridge", "Forest", "IRB"},
			{"Kingsmead", "United", "KGM"}, {"Lakeside", "Athletic", "LAK"}, {"Millbrook", "City", "MIL"},
			{"Northport", "Harriers", "NPT"}, {"Oakridge", "Town", "OAK"}, {"Pembury", "Rovers", "PEM"},
			{"Queensferry", "Albion", "QFY"}, {"Riverton", "Wanderers", "RIV"}, {"Stonebridge", "City", "STB"},
			{"Thornbury", "Athletic", "THB"}, {"Westfield", "Rangers", "WFD"}};
	private static final String[] FIRST = {"Adam", "Ben", "Carlos", "Daniel", "Eric", "Felix", "George", "Hugo",
			"Ivan", "Jonas", "Karim", "Liam", "Marco", "Nathan", "Oscar", "Pablo", "Rafael", "Samuel", "Tomas",
			"Umar", "Victor", "William", "Xavier", "Yusuf", "Aaron", "Bruno", "Callum", "Diego", "Elias", "Finn",
			"Gabriel", "Henrik", "Isaac", "Jamal", "Kevin", "Luca", "Mateo", "Noah", "Owen", "Ruben"};
	private static final String[] LAST = {"Abbott", "Barlow", "Carver", "Dalton", "Ellison", "Fenwick", "Garrow",
			"Hadley", "Ingram", "Jarvis", "Kettle", "Lowther", "Marsden", "Norcott", "Oakes", "Pendry", "Quill",
			"Rowntree", "Selby", "Thorne", "Upton", "Varley", "Wardle", "Yardley", "Ashby", "Brennock", "Colby",
			"Dunstan", "Elwood", "Farrant", "Gilroy", "Hensley", "Ibbotson", "Jessop", "Kirkham", "Lockett",
			"Mabry", "Nettleton", "Orford", "Pocklington", "Redfern", "Stainton", "Tilley", "Usher", "Vickery",
			"Whitlock", "Yeoman", "Alderton", "Burnell", "Crossley", "Dovey", "Eskdale", "Frith", "Gosney",
			"Hollins", "Iveson", "Jowett", "Kinsey", "Lomax", "Mottram"};
	private static final String[] INJURIES = {"Hamstring injury", "Knee injury", "Ankle injury", "Calf strain", "Illness"};
	/** sort id, label, abbreviation the app knows, postfix */
	static final String[][] SORTS = {
			{"total_score", "Total points", "TP", " pts"}, {"round_score", "Matchweek points", "MP", " pts"},
			{"price", "Price", "P", "m"}, {"selected", "Selected by", "TSB", "%"},
			{"goals", "Goals scored", "GS", ""}, {"assists", "Assists", "A", ""},
			{"clean_sheets", "Clean sheets", "CS", ""}, {"yellow_cards", "Yellow cards", "YC", ""},
			{"red_cards", "Red cards", "RC", ""}, {"saves", "Saves", "S", ""}};

	static class Club {
		int id;
		String town, name, alias;
		double strength;
	}

	static class Footballer {
		int id;
		String name, position;
		Club club;
		double price, quality;
		String status = "normal", news = "";
		int outWeeks;
		final Map<Integer, Perf> perfs = new HashMap<>();

		int total() {
			int sum = 0;
			for (Perf p : perfs.values()) sum += p.points;
			return sum;
		}

		int count(String what) {
			int sum = 0;
			for (Perf p : perfs.values()) {
				switch (what) {
					case "goals": sum += p.goals; break;
					case "assists": sum += p.assists; break;
					case "clean_sheets": sum += p.cleanSheet ? 1 : 0; break;
					case "yellow_cards": sum += p.yellow; break;
					case "red_cards": sum += p.red; break;
					case "saves": sum += p.saves; break;
				}
			}
			return sum;
		}
	}

	static class Perf {
		Footballer player;
		Fixture fixture;
		int minutes, goals, assists, conceded, saves, yellow, red, points;
		boolean cleanSheet;
	}

	static class Fixture {
		int id, week;
		Club home, away;
		LocalDateTime date;
		int homeGoals = -1, awayGoals = -1;
		final List<Perf> perfs = new ArrayList<>();

		boolean played() {
			return homeGoals >= 0;
		}
	}

	private final GameServer mServer;
	final List<Club> mClubs = new ArrayList<>();
	final Map<Integer, Footballer> mPlayers = new LinkedHashMap<>();
	final List<Fixture> mFixtures = new ArrayList<>();
	int mSeasonIndex;
	/** The matchweek whose deadline comes next; WEEKS + 1 once the season is over. */
	int mCurrentWeek = 1;
	private Random mRandom;

	Season(GameServer server) {
		mServer = server;
		Random rnd = new Random(GameServer.SEED);
		for (int i = 0; i < CLUBS.length; i++) {
			Club c = new Club();
			c.id = i + 1;
			c.town = CLUBS[i][0];
			c.name = CLUBS[i][0] + " " + CLUBS[i][1];
			c.alias = CLUBS[i][2];
			c.strength = rnd.nextDouble();
			mClubs.add(c);
		}
		Set<String> names = new HashSet<>();
		int id = 1;
		for (Club c : mClubs) {
			int[] counts = {2 + rnd.nextInt(2), 7 + rnd.nextInt(2), 7 + rnd.nextInt(2), 4 + rnd.nextInt(2)};
			for (int pos = 0; pos < 4; pos++) {
				for (int k = 0; k < counts[pos]; k++) {
					Footballer p = new Footballer();
					p.id = id++;
					do {
						p.name = FIRST[rnd.nextInt(FIRST.length)] + " " + LAST[rnd.nextInt(LAST.length)];
					} while (!names.add(p.name));
					p.position = POSITIONS[pos];
					p.club = c;
					p.quality = rnd.nextDouble();
					double[] base = {4.0, 4.0, 4.5, 4.5}, range = {2.5, 3.5, 8.0, 8.5};
					double q = p.quality * p.quality * (0.6 + 0.4 * c.strength);
					p.price = Math.round((base[pos] + range[pos] * q) * 2) / 2.0;
					mPlayers.put(p.id, p);
				}
			}
		}
		newSeason(0);
	}

	/** Fresh fixtures and cleared results for season number index (0 = the first). */
	void newSeason(int index) {
		mSeasonIndex = index;
		mCurrentWeek = 1;
		mRandom = new Random(GameServer.SEED + 7919L * (index + 1));
		mFixtures.clear();
		for (Footballer p : mPlayers.values()) {
			p.perfs.clear();
			p.status = "normal";
			p.news = "";
			p.outWeeks = 0;
			if (mRandom.nextInt(40) == 0) injure(p);
		}
		// round robin by the circle method, the second half with home and away swapped
		List<Club> order = new ArrayList<>(mClubs);
		Collections.shuffle(order, mRandom);
		int n = order.size();
		LocalDate firstSaturday = LocalDate.of(2025, 8, 16).plusWeeks(52L * index);
		int[][] slots = {{0, 12, 30}, {0, 15, 0}, {0, 15, 0}, {0, 15, 0}, {0, 15, 0}, {0, 15, 0}, {0, 17, 30},
				{1, 14, 0}, {1, 16, 30}, {2, 20, 0}};
		for (int week = 1; week <= WEEKS; week++) {
			int round = (week - 1) % (n - 1);
			List<Club> list = new ArrayList<>();
			list.add(order.get(0));
			for (int k = 0; k < n - 1; k++) list.add(order.get(1 + (k + round) % (n - 1)));
			for (int i = 0; i < n / 2; i++) {
				Club a = list.get(i), b = list.get(n - 1 - i);
				boolean aHome = (round + i) % 2 == 0;
				if (week > n - 1) aHome = !aHome;
				Fixture f = new Fixture();
				f.id = (index + 1) * 1000 + week * 10 + i;
				f.week = week;
				f.home = aHome ? a : b;
				f.away = aHome ? b : a;
				int[] s = slots[i];
				f.date = firstSaturday.plusWeeks(week - 1).plusDays(s[0]).atTime(s[1], s[2]);
				mFixtures.add(f);
			}
		}
	}

	boolean over() {
		return mCurrentWeek > WEEKS;
	}

	int lastPlayed() {
		return mCurrentWeek - 1;
	}

	List<Fixture> week(int week) {
		List<Fixture> list = new ArrayList<>();
		for (Fixture f : mFixtures) if (f.week == week) list.add(f);
		list.sort(Comparator.comparing((Fixture f) -> f.date).thenComparing(f -> f.home.name));
		return list;
	}

	Fixture fixture(Club club, int week) {
		for (Fixture f : mFixtures) if (f.week == week && (f.home == club || f.away == club)) return f;
		return null;
	}

	/** Deadline text of the current matchweek: 90 minutes before its first kick-off; "" when over. */
	String deadline() {
		if (over()) return "";
		return week(mCurrentWeek).get(0).date.minusMinutes(90).format(DEADLINE);
	}

	int weekPoints(Footballer p, int week) {
		Perf perf = p.perfs.get(week);
		return perf == null ? 0 : perf.points;
	}

	// ------------------------------------------------------------------ playing a matchweek

	void play() {
		int week = mCurrentWeek;
		List<Footballer> unavailable = new ArrayList<>();
		for (Footballer p : mPlayers.values()) if (!"normal".equals(p.status)) unavailable.add(p);
		for (Fixture f : week(week)) play(f);
		for (Footballer p : unavailable) {
			if (--p.outWeeks <= 0) {
				p.status = "normal";
				p.news = "";
			} else if ("injury".equals(p.status)) {
				p.news = p.news.replaceAll("back in \\d+ weeks?", "back in " + p.outWeeks + (p.outWeeks == 1 ? " week" : " weeks"));
			}
		}
		for (Fixture f : week(week)) {
			for (Perf perf : f.perfs) {
				if (perf.red > 0) {
					perf.player.status = "red";
					perf.player.outWeeks = 1;
					perf.player.news = "Suspended for 1 match";
				} else if (perf.minutes > 0 && mRandom.nextInt(60) == 0) {
					injure(perf.player);
				}
			}
		}
		mCurrentWeek++;
	}

	private void injure(Footballer p) {
		p.status = "injury";
		p.outWeeks = 1 + mRandom.nextInt(3);
		p.news = INJURIES[mRandom.nextInt(INJURIES.length)] + " - expected back in " + p.outWeeks + (p.outWeeks == 1 ? " week" : " weeks");
	}

	private void play(Fixture f) {
		double edge = 1.2 * (f.home.strength - f.away.strength);
		f.homeGoals = poisson(Math.max(0.3, Math.min(3.2, 1.5 + edge)));
		f.awayGoals = poisson(Math.max(0.3, Math.min(3.0, 1.15 - edge)));
		List<Perf> home = lineup(f, f.home), away = lineup(f, f.away);
		goals(home, f.homeGoals);
		goals(away, f.awayGoals);
		score(home, f.awayGoals);
		score(away, f.homeGoals);
		f.perfs.addAll(home);
		f.perfs.addAll(away);
	}

	private List<Perf> lineup(Fixture f, Club club) {
		Map<String, List<Footballer>> byPos = new HashMap<>();
		for (String pos : POSITIONS) byPos.put(pos, new ArrayList<>());
		for (Footballer p : mPlayers.values()) {
			if (p.club == club && "normal".equals(p.status)) byPos.get(p.position).add(p);
		}
		for (List<Footballer> list : byPos.values()) {
			Map<Footballer, Double> weight = new HashMap<>();
			for (Footballer p : list) weight.put(p, p.quality + mRandom.nextDouble() * 0.6);
			list.sort((a, b) -> Double.compare(weight.get(b), weight.get(a)));
		}
		List<Footballer> starters = new ArrayList<>(), rest = new ArrayList<>();
		int[] need = {1, 4, 4, 2};
		for (int i = 0; i < 4; i++) {
			List<Footballer> list = byPos.get(POSITIONS[i]);
			starters.addAll(list.subList(0, Math.min(need[i], list.size())));
			if (i > 0) rest.addAll(list.subList(Math.min(need[i], list.size()), list.size()));
		}
		while (starters.size() < 11 && !rest.isEmpty()) starters.add(rest.remove(0));
		List<Perf> perfs = new ArrayList<>();
		for (Footballer p : starters) perfs.add(perf(f, p, 90));
		Collections.shuffle(rest, mRandom);
		for (int s = 0; s < 3 && s < rest.size(); s++) {
			Perf off = perfs.get(1 + mRandom.nextInt(perfs.size() - 1));
			if (off.minutes < 90) continue;
			int minute = 55 + mRandom.nextInt(31);
			off.minutes = minute;
			perfs.add(perf(f, rest.get(s), 90 - minute));
		}
		return perfs;
	}

	private Perf perf(Fixture f, Footballer p, int minutes) {
		Perf perf = new Perf();
		perf.player = p;
		perf.fixture = f;
		perf.minutes = minutes;
		p.perfs.put(f.week, perf);
		return perf;
	}

	private void goals(List<Perf> team, int goals) {
		for (int g = 0; g < goals; g++) {
			Perf scorer = pick(team, null, new double[]{0.05, 1, 3, 6});
			scorer.goals++;
			if (mRandom.nextInt(4) > 0) pick(team, scorer, new double[]{0.3, 2, 4, 3}).assists++;
		}
	}

	private Perf pick(List<Perf> team, Perf not, double[] byPosition) {
		double sum = 0;
		double[] w = new double[team.size()];
		for (int i = 0; i < team.size(); i++) {
			Perf p = team.get(i);
			if (p == not) continue;
			w[i] = byPosition[Arrays.asList(POSITIONS).indexOf(p.player.position)] * (0.5 + p.player.quality) * p.minutes / 90.0;
			sum += w[i];
		}
		double r = mRandom.nextDouble() * sum;
		for (int i = 0; i < w.length; i++) {
			r -= w[i];
			if (w[i] > 0 && r <= 0) return team.get(i);
		}
		return team.get(0) == not ? team.get(1) : team.get(0);
	}

	/** Points as the help screens describe them: appearance, goals, assists, clean sheets, saves, cards. */
	private void score(List<Perf> team, int against) {
		for (Perf p : team) {
			String pos = p.player.position;
			boolean back = GK.equals(pos) || DEF.equals(pos);
			p.conceded = p.minutes >= 60 ? against : Math.round(against * p.minutes / 90f);
			p.cleanSheet = p.minutes >= 60 && against == 0;
			if (GK.equals(pos)) p.saves = poisson(2.5);
			if (mRandom.nextInt(9) == 0) p.yellow = 1;
			if (mRandom.nextInt(80) == 0) p.red = 1;
			int pts = p.minutes >= 60 ? 2 : 1;
			pts += p.goals * (back ? 6 : MID.equals(pos) ? 5 : 4);
			pts += p.assists * 3;
			if (p.cleanSheet) pts += back ? 4 : MID.equals(pos) ? 1 : 0;
			if (back) pts -= p.conceded / 2;
			pts += p.saves / 3;
			pts -= p.yellow + 3 * p.red;
			p.points = pts;
		}
	}

	private int poisson(double lambda) {
		double l = Math.exp(-lambda), prod = mRandom.nextDouble();
		int k = 0;
		while (prod > l) {
			prod *= mRandom.nextDouble();
			k++;
		}
		return k;
	}

	// ------------------------------------------------------------------ JSON

	/** A player as the app's Player model reads it, with the latest played week's figures. */
	JSONObject player(Footballer p) throws Exception {
		int last = lastPlayed();
		Perf perf = p.perfs.get(last);
		String next = "";
		if (!over()) {
			Fixture f = fixture(p.club, mCurrentWeek);
			if (f != null) next = f.home == p.club ? f.away.alias + " (H)" : f.home.alias + " (A)";
		}
		return GameServer.o("id", p.id, "name", p.name, "position", p.position, "teamAlias", p.club.alias,
				"teamName", p.club.name, "price", p.price, "price_buy", p.price, "price_current", p.price,
				"bench", "", "captain", 0, "mins_played", perf == null ? 0 : perf.minutes, "nextGame", next,
				"round_score", perf == null ? 0 : perf.points, "score", perf == null ? 0 : perf.points,
				"@sort", p.id, "sortValue", Integer.toString(p.total()), "status", p.status,
				"total_score", p.total(), "tempScore", 0);
	}

	double selected(Footballer p) {
		int teams = mServer.mTeams.count();
		return teams == 0 ? 0 : Math.round(1000.0 * mServer.mTeams.owners(p.id) / teams) / 10.0;
	}

	private double sortKey(Footballer p, String sort) {
		switch (sort) {
			case "round_score": return weekPoints(p, lastPlayed());
			case "price": return p.price;
			case "selected": return selected(p);
			case "total_score": return p.total();
			default: return p.count(sort);
		}
	}

	private String sortValue(Footballer p, String sort) {
		double v = sortKey(p, sort);
		if ("price".equals(sort)) return "\u00A3" + v;
		if ("selected".equals(sort)) return Double.toString(v);
		return Integer.toString((int) v);
	}

	Object handle(String path, GameServer.Req r) throws Exception {
		switch (path) {
			case "widgets/players": return players(r);
			case "widgets/player-filter": return filter("true".equals(r.get("register")));
			case "widgets/player-info": return playerInfo(r);
			case "widgets/fixtures": return fixtures(r);
			case "widgets/match-details": return matchDetails(r);
			case "widgets/standings": return standings();
			case "widgets/list-teams": return clubs();
		}
		return null;
	}

	private JSONObject players(GameServer.Req r) throws Exception {
		String sort = r.get("sort") == null ? "total_score" : r.get("sort");
		String[] sortDef = null;
		for (String[] s : SORTS) if (s[0].equals(sort)) sortDef = s;
		if (sortDef == null) return GameServer.error(400, "Unknown sort order", "sort=" + sort);
		double max = Double.MAX_VALUE;
		if (r.get("maxprice") != null) {
			try {
				max = Double.parseDouble(r.get("maxprice"));
			} catch (NumberFormatException e) {
				return GameServer.error(400, "Unknown price filter", "maxprice=" + r.get("maxprice"));
			}
		}
		Set<String> positions = new HashSet<>();
		Set<Integer> clubs = new HashSet<>();
		List<String> filters = r.all("filter[]");
		if (r.get("view") != null && !r.get("view").isEmpty()) filters.add(r.get("view"));
		for (String f : filters) {
			if (Arrays.asList(POSITIONS).contains(f)) positions.add(f);
			else if (f.startsWith("club_") && club(f.substring(5)) != null) clubs.add(club(f.substring(5)).id);
			else return GameServer.error(400, "Unknown player filter", "filter[]=" + f);
		}
		List<Footballer> list = new ArrayList<>();
		for (Footballer p : mPlayers.values()) {
			if (p.price > max + 1e-9) continue;
			if (!positions.isEmpty() && !positions.contains(p.position)) continue;
			if (!clubs.isEmpty() && !clubs.contains(p.club.id)) continue;
			list.add(p);
		}
		final String key = sort;
		list.sort(Comparator.comparingDouble((Footballer p) -> -sortKey(p, key))
				.thenComparingInt(p -> -p.total()).thenComparing(p -> p.name));
		int pages = Math.max(1, (list.size() + PAGE - 1) / PAGE);
		int page = Math.max(1, GameServer.intOr(r.get("page"), 1));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++) {
			JSONObject o = player(list.get(i));
			o.put("sortValue", sortValue(list.get(i), sort));
			items.put(o);
		}
		return GameServer.o("items", items, "page", page, "pages", pages, "sortAbbr", sortDef[2],
				"sortPostfix", sortDef[3], "more", GameServer.b(page < pages));
	}

	Club club(String id) {
		for (Club c : mClubs) if (Integer.toString(c.id).equals(id)) return c;
		return null;
	}

	private JSONObject filter(boolean register) throws Exception {
		JSONArray view = new JSONArray(), sort = new JSONArray(), price = new JSONArray();
		int n = 0;
		view.put(GameServer.o("@sort", n++, "id", "", "name", "All players"));
		if (!register) {
			String[] plural = {"Goalkeepers", "Defenders", "Midfielders", "Forwards"};
			for (int i = 0; i < 4; i++) view.put(GameServer.o("@sort", n++, "id", POSITIONS[i], "name", plural[i]));
		}
		for (Club c : sortedClubs()) view.put(GameServer.o("@sort", n++, "id", "club_" + c.id, "name", c.name));
		for (int i = 0; i < SORTS.length; i++) sort.put(GameServer.o("@sort", i, "id", SORTS[i][0], "name", SORTS[i][1]));
		price.put(GameServer.o("@sort", 0, "id", "", "name", "Any price"));
		for (int i = 1; i <= 17; i++) {
			String v = Double.toString(13.0 - (i - 1) * 0.5);
			price.put(GameServer.o("@sort", i, "id", v, "name", "\u00A3" + v + "m"));
		}
		return GameServer.o("view", view, "sort", sort, "maxprice", price);
	}

	private List<Club> sortedClubs() {
		List<Club> list = new ArrayList<>(mClubs);
		list.sort(Comparator.comparing(c -> c.name));
		return list;
	}

	private JSONArray clubs() throws Exception {
		JSONArray a = new JSONArray();
		int n = 0;
		for (Club c : sortedClubs()) a.put(GameServer.o("@sort", n++, "id", Integer.toString(c.id), "name", c.name));
		return a;
	}

	private JSONArray stats(Perf p) throws Exception {
		JSONArray a = new JSONArray();
		boolean back = GK.equals(p.player.position) || DEF.equals(p.player.position);
		a.put(GameServer.o("title", "Minutes played", "value", p.minutes, "score", p.minutes >= 60 ? 2 : 1));
		int goal = back ? 6 : MID.equals(p.player.position) ? 5 : 4;
		if (p.goals > 0) a.put(GameServer.o("title", "Goals scored", "value", p.goals, "score", p.goals * goal));
		if (p.assists > 0) a.put(GameServer.o("title", "Assists", "value", p.assists, "score", p.assists * 3));
		int cs = back ? 4 : MID.equals(p.player.position) ? 1 : 0;
		if (p.cleanSheet && cs > 0) a.put(GameServer.o("title", "Clean sheets", "value", 1, "score", cs));
		if (back && p.conceded >= 2) a.put(GameServer.o("title", "Goals conceded", "value", p.conceded, "score", -(p.conceded / 2)));
		if (p.saves >= 3) a.put(GameServer.o("title", "Saves", "value", p.saves, "score", p.saves / 3));
		if (p.yellow > 0) a.put(GameServer.o("title", "Yellow cards", "value", p.yellow, "score", -p.yellow));
		if (p.red > 0) a.put(GameServer.o("title", "Red cards", "value", p.red, "score", -3 * p.red));
		return a;
	}

	private String result(Fixture f) {
		return f.home.alias + " " + f.homeGoals + "-" + f.awayGoals + " " + f.away.alias;
	}

	private JSONObject playerInfo(GameServer.Req r) throws Exception {
		Footballer p = mPlayers.get(GameServer.intOr(r.get("id"), -1));
		if (p == null) return GameServer.error(404, "Player not found", "id=" + r.get("id"));
		double selected = selected(p);
		JSONObject details = GameServer.o("club", p.club.name, "id", p.id, "loan", 0, "loan_team", "", "name", p.name,
				"position", p.position, "price", p.price, "selected", selected,
				"suspension", "red".equals(p.status) ? p.news : "", "teamAlias", p.club.alias, "teamID", p.club.id,
				"total_score", p.total(), "injury", "injury".equals(p.status) ? p.news : "");
		JSONArray latest = new JSONArray(), history = new JSONArray(), upcoming = new JSONArray();
		Perf last = p.perfs.get(lastPlayed());
		if (last != null) {
			latest.put(GameServer.o("matchweek", lastPlayed(), "matchweekPoints", last.points, "stats", stats(last)));
		}
		for (int w = 1; w <= lastPlayed(); w++) {
			Fixture f = fixture(p.club, w);
			Perf perf = p.perfs.get(w);
			history.put(GameServer.o("date", f.date.toLocalDate().toString(), "gameName", result(f), "matchweek", w,
					"matchweekPoints", perf == null ? 0 : perf.points, "stats", perf == null ? new JSONArray() : stats(perf),
					"price", p.price, "selected_by", (int) Math.round(selected)));
		}
		for (int w = mCurrentWeek; w <= WEEKS && upcoming.length() < 5; w++) {
			Fixture f = fixture(p.club, w);
			boolean home = f.home == p.club;
			Club other = home ? f.away : f.home;
			upcoming.put(GameServer.o("Date", f.date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.US)),
					"MatchDay", w, "originalMatchDay", w, "side", home ? "H" : "A", "status", "PreMatch",
					"team", other.alias, "teamFull", other.name, "unixDate", f.date.toEpochSecond(ZoneOffset.UTC)));
		}
		return GameServer.o("player", details, "news", p.news, "latestMatchweek", latest, "history", history,
				"upcomingMatches", upcoming);
	}

	JSONObject game(Fixture f) throws Exception {
		return GameServer.o("id", f.id, "home", f.home.town, "homeAlias", f.home.alias, "homeFull", f.home.name,
				"homeScore", f.played() ? Integer.toString(f.homeGoals) : "", "away", f.away.town,
				"awayAlias", f.away.alias, "awayFull", f.away.name,
				"awayScore", f.played() ? Integer.toString(f.awayGoals) : "", "matchDate", f.date.format(DATE_TIME),
				"Period", f.played() ? "FullTime" : "PreMatch");
	}

	private JSONObject fixtures(GameServer.Req r) throws Exception {
		int week = GameServer.intOr(r.get("gameweek"), Math.min(mCurrentWeek, WEEKS));
		if (week < 1 || week > WEEKS) return GameServer.error(404, "No such matchweek", "gameweek=" + r.get("gameweek"));
		JSONArray days = new JSONArray();
		JSONArray games = null;
		LocalDate day = null;
		for (Fixture f : week(week)) {
			if (!f.date.toLocalDate().equals(day)) {
				day = f.date.toLocalDate();
				games = new JSONArray();
				days.put(GameServer.o("date", day.format(DateTimeFormatter.ofPattern("EEEE / d MMMM yyyy", Locale.US)), "games", games));
			}
			games.put(game(f));
		}
		return GameServer.o("games", days, "gameweek", week, "previous", week > 1 ? Integer.toString(week - 1) : "false",
				"next", week < WEEKS ? Integer.toString(week + 1) : "false");
	}

	private JSONObject matchDetails(GameServer.Req r) throws Exception {
		int id = GameServer.intOr(r.get("id"), -1);
		for (Fixture f : mFixtures) {
			if (f.id != id) continue;
			if (!f.played()) return GameServer.error(404, "This match has not been played yet", "id=" + id);
			return GameServer.o("home", details(f, f.home), "away", details(f, f.away));
		}
		return GameServer.error(404, "Match not found", "id=" + id);
	}

	private JSONArray details(Fixture f, Club club) throws Exception {
		String[][] groups = {{"goals", "Goals scored"}, {"assists", "Assists"}, {"yellow", "Yellow cards"},
				{"red", "Red cards"}, {"saves", "Saves"}};
		JSONArray a = new JSONArray();
		for (String[] g : groups) {
			JSONArray names = new JSONArray();
			for (Perf p : f.perfs) {
				if (p.player.club != club) continue;
				int n = "goals".equals(g[0]) ? p.goals : "assists".equals(g[0]) ? p.assists
						: "yellow".equals(g[0]) ? p.yellow : "red".equals(g[0]) ? p.red : p.saves;
				if (n > 0) names.put(n > 1 ? p.player.name + " (" + n + ")" : p.player.name);
			}
			if (names.length() > 0) a.put(GameServer.o("title", g[1], "players", names));
		}
		return a;
	}

	private JSONArray standings() throws Exception {
		Map<Club, int[]> table = new HashMap<>(); // games, points, goal difference, goals for
		for (Club c : mClubs) table.put(c, new int[4]);
		for (Fixture f : mFixtures) {
			if (!f.played()) continue;
			add(table.get(f.home), f.homeGoals, f.awayGoals);
			add(table.get(f.away), f.awayGoals, f.homeGoals);
		}
		List<Club> list = new ArrayList<>(mClubs);
		list.sort(Comparator.comparingInt((Club c) -> -table.get(c)[1]).thenComparingInt(c -> -table.get(c)[2])
				.thenComparingInt(c -> -table.get(c)[3]).thenComparing(c -> c.name));
		JSONArray a = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			Club c = list.get(i);
			a.put(GameServer.o("alias", c.alias, "games", table.get(c)[0], "id", c.id, "name", c.name,
					"points", table.get(c)[1], "rank", i + 1, "@sort", i + 1));
		}
		return a;
	}

	private static void add(int[] row, int scored, int against) {
		row[0]++;
		row[1] += scored > against ? 3 : scored == against ? 1 : 0;
		row[2] += scored - against;
		row[3] += scored;
	}
}
