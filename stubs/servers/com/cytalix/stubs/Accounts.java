/*
 * Stand-in for the game server's account side: accounts keyed by country and phone, the SMS
 * codes it "sends" (read back by tests through GameServer.lastSmsCode), access tokens,
 * registration, sign-in and password reset, profile, phone change, push settings, invitations,
 * the coin balance with its payment history, Play purchase verification, sharing and the
 * server's popups. The other managers of the game are generated here too.
 */
package com.cytalix.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Accounts {
	static final double WELCOME_COINS = 50, INVITE_REWARD = 20, SHARE_REWARD = 5;
	static final int CODE_SENDS = 3;
	static final String APP_PACKAGE = "com.cytalix.app";
	/** The app's own link scheme (GameActivity routes these hosts). */
	static final String APP_LINK = "fbYOUR_FACEBOOK_APP_ID://";
	static final String[][] PUSH_TYPES = {{"deadline", "Deadline reminder", "A reminder before each matchweek deadline"},
			{"points", "Matchweek points", "Your points when a matchweek is over"},
			{"leagues", "League news", "New members and results of your leagues"},
			{"offers", "Offers", "Coin offers and new prize leagues"}};
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

	static class Account {
		int id, country;
		String phone, intl, password, inviteCode, teamName = "";
		String firstName = "", lastName = "", email = "", sex = "", clubId = "", birthDate = "", createdAt, updatedAt;
		double balance;
		boolean bot;
		Teams.Team team;
		final List<JSONObject> history = new ArrayList<>();
		final Set<String> pushDisabled = new HashSet<>();
		final Set<Integer> rewardedWeeks = new HashSet<>();
		final Deque<JSONObject> popups = new ArrayDeque<>();
		/** A phone change waiting for its code. */
		int newCountry;
		String newPhone, newIntl, newCode;
	}

	static class Registration {
		int country;
		String name, phone, intl, password, mediaSource, campaign, code;
		final List<Integer> players = new ArrayList<>();
	}

	private final GameServer mServer;
	final Map<Integer, Account> mAccounts = new LinkedHashMap<>();
	private final Map<String, Integer> mTokens = new HashMap<>();
	private final Map<String, Registration> mRegistrations = new HashMap<>();
	/** intl number, phone as typed, code */
	private final List<String[]> mSms = new ArrayList<>();
	private final Map<String, Integer> mSends = new HashMap<>();
	private final Map<String, String> mResetCodes = new HashMap<>();
	private final Set<String> mUsedPurchases = new HashSet<>();
	final List<Map<String, String>> mContactMessages = new ArrayList<>();
	private int mNextId = 1;

	Accounts(GameServer server) {
		mServer = server;
	}

	// ------------------------------------------------------------------ seed: the other managers

	private static final String[] ADJECTIVES = {"Red", "Blue", "Golden", "Silver", "Iron", "Northern", "Royal",
			"Flying", "Wild", "Lucky", "Mighty", "Rapid", "Brave", "Electric", "Crimson", "Green"};
	private static final String[] NOUNS = {"Foxes", "Lions", "Eagles", "Wolves", "Hawks", "Rockets", "Tigers",
			"Falcons", "Bulls", "Dragons", "Sharks", "Owls", "Stags", "Comets"};

	void seedManagers() {
		for (int i = 0; i < 40; i++) {
			Account a = new Account();
			a.bot = true;
			a.country = 1 + mServer.mRandom.nextInt(GameServer.COUNTRIES.length);
			a.phone = "9" + (10000000 + mServer.mRandom.nextInt(89999999));
			a.password = code(12);
			add(a);
			do {
				a.teamName = ADJECTIVES[mServer.mRandom.nextInt(ADJECTIVES.length)] + " "
						+ NOUNS[mServer.mRandom.nextInt(NOUNS.length)];
			} while (nameProblem(a.teamName, a) != null);
			mServer.mTeams.create(a, a.teamName, mServer.mTeams.randomFill(new ArrayList<>()));
		}
	}

	private void add(Account a) {
		a.id = mNextId++;
		a.intl = intl(a.country, a.phone);
		a.createdAt = a.updatedAt = LocalDateTime.now().format(STAMP);
		a.inviteCode = "U" + a.id + code(5);
		mAccounts.put(a.id, a);
	}

	void newSeason() {
		for (Account a : mAccounts.values()) {
			a.team = null;
			a.rewardedWeeks.clear();
			if (a.bot) {
				mServer.mTeams.create(a, a.teamName, mServer.mTeams.randomFill(new ArrayList<>()));
			} else {
				a.popups.clear();
				a.popups.add(popup("A new season has started", "Pick your squad for the new season.", "my-team", "Pick squad"));
			}
		}
	}

	/** After a matchweek: each manager's popup with the points the team scored. */
	void weekPlayed(int week) {
		for (Account a : mAccounts.values()) {
			if (a.bot || a.team == null || a.team.weeks.get(week) == null) continue;
			a.popups.clear();
			a.popups.add(popup("Matchweek " + week + " is over", "Your team scored " + a.team.weeks.get(week).points
					+ " points in Matchweek " + week + ".", "my-points", "See points"));
		}
	}

	private JSONObject popup(String title, String text, String host, String button) {
		return GameServer.o("title", title, "text", text, "link", APP_LINK + host, "confirmtTitle", button,
				"prompt", GameServer.b(true), "imageUrl", "");
	}

	// ------------------------------------------------------------------ phones, codes, tokens

	private String code(int length) {
		StringBuilder sb = new StringBuilder();
		String chars = length == 5 ? "0123456789" : "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		for (int i = 0; i < length; i++) sb.append(chars.charAt(mServer.mRandom.nextInt(chars.length())));
		return sb.toString();
	}

	/** The number with its country prefix and without "+" or a leading 0, as the app shows it. */
	static String intl(int country, String phone) {
		String digits = phone.replaceAll("\\D", "").replaceFirst("^0+", "");
		Object[] c = GameServer.country(country);
		String prefix = c == null ? "" : c[2].toString();
		return phone.trim().startsWith("+") && digits.startsWith(prefix) ? digits : prefix + digits;
	}

	private static String phoneProblem(String phone) {
		if (phone == null || !phone.trim().matches("\\+?[0-9 ()-]+")) return "Please enter a valid phone number";
		int digits = phone.replaceAll("\\D", "").length();
		return digits < 6 || digits > 15 ? "Please enter a valid phone number" : null;
	}

	private static String passwordProblem(String password) {
		return password == null || password.length() < 4 ? "The password needs at least 4 characters" : null;
	}

	Account find(int country, String phone) {
		if (phone == null) return null;
		String intl = intl(country, phone);
		for (Account a : mAccounts.values()) {
			if (a.country == country && (a.phone.equals(phone.trim()) || a.intl.equals(intl))) return a;
		}
		return null;
	}

	Account byPhone(String phone) {
		String digits = phone.replaceAll("\\D", "");
		for (Account a : mAccounts.values()) if (a.phone.equals(phone.trim()) || a.intl.equals(digits)) return a;
		return null;
	}

	private Account byIntl(String intl) {
		for (Account a : mAccounts.values()) if (a.intl.equals(intl)) return a;
		return null;
	}

	/** "Texts" a new code to the number; null when this number has had all its codes for this purpose. */
	private String sendCode(String purpose, String intl, String typed) {
		int sent = mSends.getOrDefault(purpose + ":" + intl, 0);
		if (sent >= CODE_SENDS) return null;
		mSends.put(purpose + ":" + intl, sent + 1);
		String code = code(5);
		mSms.add(new String[]{intl, typed.trim(), code});
		return code;
	}

	private int left(String purpose, String intl) {
		return CODE_SENDS - mSends.getOrDefault(purpose + ":" + intl, 0);
	}

	String lastSmsCode(String phone) {
		String digits = phone.replaceAll("\\D", "");
		for (int i = mSms.size() - 1; i >= 0; i--) {
			if (mSms.get(i)[0].equals(digits) || mSms.get(i)[1].equals(phone.trim())) return mSms.get(i)[2];
		}
		return null;
	}

	private String token(Account a) {
		String token;
		do {
			token = Long.toHexString(mServer.mRandom.nextLong()) + Long.toHexString(mServer.mRandom.nextLong());
		} while (mTokens.containsKey(token));
		mTokens.put(token, a.id);
		return token;
	}

	/** The signed-in account of a request, from its access-token; null when missing or unknown. */
	Account user(GameServer.Req r) {
		Integer id = r.get("access-token") == null ? null : mTokens.get(r.get("access-token"));
		return id == null ? null : mAccounts.get(id);
	}

	/** Why a team name can't be used by this account, or null. */
	String nameProblem(String name, Account self) {
		if (name == null || name.trim().isEmpty()) return "Please enter a team name";
		if (name.trim().length() < 3) return "The team name is too short";
		if (name.trim().length() > 25) return "The team name is too long";
		for (Account a : mAccounts.values()) {
			if (a != self && a.teamName.equalsIgnoreCase(name.trim())) return "This team name is already taken";
		}
		return null;
	}

	/** Adds (or takes, when negative) coins and records it in the payment history. */
	void change(Account a, double amount, String comment) {
		a.balance = GameServer.round1(a.balance + amount);
		a.history.add(GameServer.o("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.US)),
				"comment", comment, "amount", (int) Math.round(Math.abs(amount)), "type", amount < 0 ? "-" : "+",
				"balance", (int) Math.round(a.balance)));
	}

	/** A store link that hands the code to the app on install (InstallReferrerReceiver reads utm_source/utm_medium). */
	static String playLink(String source, String code) {
		return "https://play.google.com/store/apps/details?id=" + APP_PACKAGE + "&referrer="
				+ URLEncoder.encode("utm_source=" + source + "&utm_medium=" + code, StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ paths

	Object handle(String path, GameServer.Req r) throws Exception {
		switch (path) {
			case "default/login": return login(r);
			case "register/validate-name": {
				String problem = nameProblem(r.get("name"), null);
				return problem == null ? GameServer.ok() : GameServer.invalid("name", problem);
			}
			case "register/create-team": return createTeam(r);
			case "register/resend": return resend(r);
			case "register/code": return registerCode(r);
			case "default/forgot-request": return forgotRequest(r);
			case "default/forgot-code": return forgotCode(r);
			case "share/card": return card(r);
		}
		if (!path.startsWith("user/") && !path.startsWith("payment/") && !path.startsWith("share/")
				&& !"help/contact".equals(path) && !"popup/check".equals(path)) {
			return null;
		}
		Account a = user(r);
		if (a == null) return GameServer.unauthorized();
		switch (path) {
			case "user/profile": return r.get("email") != null || r.get("first_name") != null ? saveProfile(a, r) : profile(a);
			case "user/update-password": return updatePassword(a, r);
			case "user/request-phone-code": return requestPhoneCode(a, r);
			case "user/check-phone-code": return checkPhoneCode(a, r);
			case "user/push-settings": return pushSettings(a);
			case "user/push-settings-save": return savePushSettings(a, r);
			case "user/logout":
				mTokens.remove(r.get("access-token"));
				return GameServer.ok();
			case "user/invitation": return invitation(a);
			case "help/contact": return contact(a, r);
			case "payment/google-verify": return verifyPurchase(a, r);
			case "payment/history": return history(a, r);
			case "share/points": return sharePoints(a, r);
			case "share/reward": return shareReward(a);
			case "popup/check": {
				JSONObject popup = a.popups.poll();
				return popup != null ? popup : GameServer.error(404, "No popup", "Nothing to show");
			}
		}
		return null;
	}

	private JSONObject login(GameServer.Req r) throws Exception {
		Account a = find(GameServer.intOr(r.get("country"), -1), r.get("username"));
		if (a == null || a.bot) {
			return GameServer.invalid("username", "Wrong phone number or password").put("newUser", true);
		}
		if (!a.password.equals(r.get("password"))) {
			return GameServer.invalid("password", "Wrong phone number or password").put("newUser", false);
		}
		return GameServer.o("status", "ok", "access-token", token(a), "team-name", a.teamName);
	}

	private JSONObject createTeam(GameServer.Req r) throws Exception {
		Registration reg = new Registration();
		reg.name = r.get("name") == null ? "" : r.get("name").trim();
		reg.phone = r.get("phone") == null ? "" : r.get("phone").trim();
		reg.country = GameServer.intOr(r.get("country"), -1);
		reg.password = r.get("password");
		reg.mediaSource = r.get("media_source");
		reg.campaign = r.get("campaign");
		for (String id : r.all("players[]")) reg.players.add(GameServer.intOr(id, -1));
		String problem = nameProblem(reg.name, null);
		if (problem != null) return GameServer.invalid("name", problem);
		if (GameServer.country(reg.country) == null) return GameServer.invalid("country", "Please choose your country");
		if ((problem = phoneProblem(reg.phone)) != null) return GameServer.invalid("phone", problem);
		if (find(reg.country, reg.phone) != null) return GameServer.invalid("phone", "This phone number is already registered");
		if ((problem = passwordProblem(reg.password)) != null) return GameServer.invalid("password", problem);
		problem = mServer.mTeams.checkSquad(reg.players, GameServer.MAX_FROM_ONE_TEAM, GameServer.START_BANK);
		if (problem != null) return GameServer.invalid("players", problem);
		reg.intl = intl(reg.country, reg.phone);
		reg.code = sendCode("register", reg.intl, reg.phone);
		if (reg.code == null) return GameServer.invalid("phone", "No more codes can be sent to this number");
		mRegistrations.put(reg.intl, reg);
		return GameServer.o("status", "ok", "phone", reg.intl, "left", left("register", reg.intl));
	}

	private JSONObject resend(GameServer.Req r) throws Exception {
		Registration reg = r.get("phone") == null ? null : mRegistrations.get(r.get("phone"));
		if (reg == null) return GameServer.invalid("phone", "No registration is waiting for this number");
		String code = sendCode("register", reg.intl, reg.phone);
		if (code == null) return GameServer.invalid("phone", "No more codes can be sent to this number");
		reg.code = code;
		return GameServer.o("status", "ok", "left", left("register", reg.intl));
	}

	private JSONObject registerCode(GameServer.Req r) throws Exception {
		Registration reg = r.get("phone") == null ? null : mRegistrations.get(r.get("phone"));
		if (reg == null) return GameServer.invalid("phone", "No registration is waiting for this number");
		if (r.get("code") == null || !reg.code.equals(r.get("code").trim())) return GameServer.invalid("code", "Wrong code");
		String problem = nameProblem(reg.name, null);
		if (problem != null) return GameServer.invalid("name", problem);
		if (find(reg.country, reg.phone) != null) return GameServer.invalid("phone", "This phone number is already registered");
		mRegistrations.remove(reg.intl);
		Account a = new Account();
		a.country = reg.country;
		a.phone = reg.phone;
		a.password = reg.password;
		add(a);
		mServer.mTeams.create(a, reg.name, reg.players);
		change(a, WELCOME_COINS, "Welcome bonus");
		if ("invitation-user".equals(reg.mediaSource)) {
			for (Account inviter : mAccounts.values()) {
				if (inviter != a && inviter.inviteCode.equals(reg.campaign)) change(inviter, INVITE_REWARD, "Invited a friend: " + reg.name);
			}
		}
		return GameServer.o("status", "ok", "access-token", token(a));
	}

	private JSONObject forgotRequest(GameServer.Req r) throws Exception {
		Account a = find(GameServer.intOr(r.get("country"), -1), r.get("phone"));
		if (a == null || a.bot) return GameServer.fail("No account is registered with this phone number");
		String code = sendCode("reset", a.intl, a.phone);
		if (code == null) return GameServer.fail("No more codes can be sent to this number");
		mResetCodes.put(a.intl, code);
		return GameServer.o("status", "ok", "phone", a.intl, "left", left("reset", a.intl));
	}

	private JSONObject forgotCode(GameServer.Req r) throws Exception {
		String phone = r.get("phone") == null ? "" : r.get("phone");
		Account a = byIntl(phone);
		String expected = mResetCodes.get(phone);
		if (a == null || expected == null) return GameServer.fail("Please request a code first");
		if (r.get("code") == null || !expected.equals(r.get("code").trim())) return GameServer.fail("Wrong code");
		String password = r.get("password");
		String problem = passwordProblem(password);
		if (problem != null) return GameServer.fail(problem);
		if (!password.equals(r.get("password_repeat"))) return GameServer.fail("The passwords do not match");
		a.password = password;
		mResetCodes.remove(phone);
		return GameServer.ok();
	}

	private JSONObject profile(Account a) throws Exception {
		return GameServer.o("appSource", "android", "birth_date", a.birthDate, "club_id", a.clubId, "created_at", a.createdAt,
				"email", a.email, "first_name", a.firstName, "id", a.id, "last_name", a.lastName, "phone", a.intl,
				"sex", a.sex, "updated_at", a.updatedAt);
	}

	boolean profileComplete(Account a) {
		return !a.firstName.isEmpty() && !a.lastName.isEmpty() && !a.email.isEmpty() && !a.birthDate.isEmpty();
	}

	private JSONObject saveProfile(Account a, GameServer.Req r) throws Exception {
		String email = trim(r.get("email")), first = trim(r.get("first_name")), last = trim(r.get("last_name"));
		String sex = trim(r.get("sex")), club = trim(r.get("club_id")), birth = trim(r.get("birth_date"));
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return GameServer.fail("Please enter a valid e-mail address");
		if (first.length() > 50 || last.length() > 50) return GameServer.fail("Names can have at most 50 characters");
		if (!sex.isEmpty() && !"male".equals(sex) && !"female".equals(sex)) return GameServer.fail("Unknown sex");
		if (!club.isEmpty() && mServer.mSeason.club(club) == null) return GameServer.fail("Unknown club");
		if (!birth.isEmpty()) {
			try {
				if (!LocalDate.parse(birth).isBefore(LocalDate.now().minusYears(13))) {
					return GameServer.fail("You must be at least 13 years old");
				}
			} catch (Exception e) {
				return GameServer.fail("Please enter a valid date of birth");
			}
		}
		a.email = email;
		a.firstName = first;
		a.lastName = last;
		a.sex = sex;
		a.clubId = club;
		a.birthDate = birth;
		a.updatedAt = LocalDateTime.now().format(STAMP);
		return GameServer.ok();
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private JSONObject updatePassword(Account a, GameServer.Req r) throws Exception {
		if (!a.password.equals(r.get("password"))) return GameServer.fail("The current password is wrong");
		String problem = passwordProblem(r.get("newpassword"));
		if (problem != null) return GameServer.fail(problem);
		if (!r.get("newpassword").equals(r.get("password_repeat"))) return GameServer.fail("The passwords do not match");
		a.password = r.get("newpassword");
		return GameServer.ok();
	}

	private JSONObject requestPhoneCode(Account a, GameServer.Req r) throws Exception {
		int country = GameServer.intOr(r.get("country"), -1);
		String phone = trim(r.get("phone"));
		if (GameServer.country(country) == null) return GameServer.fail("Please choose your country");
		String problem = phoneProblem(phone);
		if (problem != null) return GameServer.fail(problem);
		Account owner = find(country, phone);
		if (owner == a) return GameServer.fail("This is already your phone number");
		if (owner != null) return GameServer.fail("This phone number is already registered");
		String intl = intl(country, phone);
		String code = sendCode("phone", intl, phone);
		if (code == null) return GameServer.fail("No more codes can be sent to this number");
		a.newCountry = country;
		a.newPhone = phone;
		a.newIntl = intl;
		a.newCode = code;
		return GameServer.o("status", "ok", "phone", intl, "left", left("phone", intl));
	}

	private JSONObject checkPhoneCode(Account a, GameServer.Req r) throws Exception {
		if (a.newCode == null) return GameServer.fail("Please request a code first");
		if (r.get("code") == null || !a.newCode.equals(r.get("code").trim())) return GameServer.fail("Wrong code");
		a.country = a.newCountry;
		a.phone = a.newPhone;
		a.intl = a.newIntl;
		a.newCode = null;
		a.updatedAt = LocalDateTime.now().format(STAMP);
		return GameServer.ok();
	}

	private JSONArray pushSettings(Account a) throws Exception {
		JSONArray list = new JSONArray();
		for (String[] t : PUSH_TYPES) {
			list.put(GameServer.o("type", t[0], "name", t[1], "description", t[2], "disabled", GameServer.b(a.pushDisabled.contains(t[0]))));
		}
		return list;
	}

	private JSONObject savePushSettings(Account a, GameServer.Req r) throws Exception {
		Set<String> disabled = new LinkedHashSet<>();
		for (Map.Entry<String, String> e : r.keyed("types").entrySet()) {
			boolean known = false;
			for (String[] t : PUSH_TYPES) known |= t[0].equals(e.getKey());
			if (!known) return GameServer.fail("Unknown notification type " + e.getKey());
			if ("1".equals(e.getValue())) disabled.add(e.getKey());
		}
		a.pushDisabled.clear();
		a.pushDisabled.addAll(disabled);
		return GameServer.ok();
	}

	private JSONObject invitation(Account a) throws Exception {
		String url = playLink("invitation-user", a.inviteCode);
		return GameServer.o("code", a.inviteCode, "url", url, "emailContent", "Join me in the fantasy football game and"
				+ " pick your own team! Install the app from <a href=\"" + url + "\">" + url + "</a>.");
	}

	private JSONObject contact(Account a, GameServer.Req r) throws Exception {
		String name = trim(r.get("name")), subject = trim(r.get("subject")), body = trim(r.get("body")), email = trim(r.get("email"));
		if (name.isEmpty() || subject.isEmpty() || body.isEmpty()) return GameServer.fail("Please fill in every field");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return GameServer.fail("Please enter a valid e-mail address");
		Map<String, String> message = new LinkedHashMap<>();
		message.put("account", Integer.toString(a.id));
		message.put("name", name);
		message.put("email", email);
		message.put("subject", subject);
		message.put("body", body);
		mContactMessages.add(message);
		return GameServer.ok();
	}

	/** Credits a purchase once, and only one whose signature the Play key verifies. */
	private JSONObject verifyPurchase(Account a, GameServer.Req r) throws Exception {
		String data = r.get("data"), signature = r.get("signature");
		int coins = 0;
		String token = null;
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(mServer.mPlayKey);
			check.update(data.getBytes(StandardCharsets.UTF_8));
			if (check.verify(Base64.getDecoder().decode(signature))) {
				JSONObject purchase = new JSONObject(data);
				String product = purchase.getString("productId");
				token = purchase.getString("purchaseToken");
				boolean ours = APP_PACKAGE.equals(purchase.optString("packageName", APP_PACKAGE))
						&& purchase.optInt("purchaseState", 0) == 0
						&& (purchase.optString("developerPayload", "").isEmpty()
						|| purchase.optString("developerPayload").equals(Integer.toString(a.id)));
				if (ours && product.matches("com\\.cytalix\\.coins\\d+")) coins = Integer.parseInt(product.substring(17));
			}
		} catch (Exception e) {
			coins = 0;
		}
		boolean approved = coins > 0 && mUsedPurchases.add(token);
		if (approved) change(a, coins, "Bought " + coins + " coins");
		return GameServer.o("status", "ok", "approved", approved ? 1 : 0, "balance", a.balance);
	}

	private JSONObject history(Account a, GameServer.Req r) throws Exception {
		List<JSONObject> items = new ArrayList<>(a.history);
		Collections.reverse(items);
		int pages = Math.max(1, (items.size() + Season.PAGE - 1) / Season.PAGE);
		int page = Math.max(1, GameServer.intOr(r.get("page"), 1));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * Season.PAGE; i < Math.min(items.size(), page * Season.PAGE); i++) data.put(items.get(i));
		return GameServer.o("page", page, "pages", pages, "data", data, "more", GameServer.b(page < pages));
	}

	private JSONObject sharePoints(Account a, GameServer.Req r) throws Exception {
		if (a.team == null || a.team.weeks.isEmpty()) return GameServer.fail("You have no points to share yet");
		int week = GameServer.intOr(r.get("matchweek"), a.team.weeks.lastKey());
		if (!a.team.weeks.containsKey(week)) return GameServer.fail("You have no points in this matchweek");
		return GameServer.o("status", "ok", "url", mServer.url() + "share/card?team=" + a.id + "&matchweek=" + week);
	}

	/** The page a shared link opens. */
	private String card(GameServer.Req r) {
		Account a = mAccounts.get(GameServer.intOr(r.get("team"), -1));
		int week = GameServer.intOr(r.get("matchweek"), -1);
		Teams.Week w = a == null || a.team == null ? null : a.team.weeks.get(week);
		String text = w == null ? "No such points" : a.teamName + " scored " + w.points + " points in Matchweek " + week;
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><h1>"
				+ text + "</h1></body></html>";
	}

	private JSONObject shareReward(Account a) throws Exception {
		int week = mServer.mSeason.lastPlayed();
		if (a.team == null || !a.team.weeks.containsKey(week)) return GameServer.fail("You have no points to share yet");
		if (!a.rewardedWeeks.add(week)) return GameServer.fail("You already got the reward for sharing this matchweek");
		change(a, SHARE_REWARD, "Shared Matchweek " + week + " points");
		return GameServer.ok();
	}

	JSONObject snapshot(Account a) throws Exception {
		JSONObject o = GameServer.o("id", a.id, "country", a.country, "phone", a.phone, "intl", a.intl,
				"firstName", a.firstName, "lastName", a.lastName, "email", a.email, "sex", a.sex, "clubId", a.clubId,
				"birthDate", a.birthDate, "balance", a.balance, "pushDisabled", new JSONArray(a.pushDisabled),
				"teamName", a.teamName, "leagues", new JSONArray(mServer.mLeagues.leagueIds(a)));
		Teams.Team t = a.team;
		if (t != null) {
			JSONObject bench = new JSONObject();
			for (int i = 0; i < 4; i++) bench.put(Teams.BENCH[i], t.bench[i]);
			JSONObject points = new JSONObject();
			for (Map.Entry<Integer, Teams.Week> e : t.weeks.entrySet()) points.put(e.getKey().toString(), e.getValue().points);
			o.put("team", GameServer.o("id", t.id, "name", t.name, "squad", new JSONArray(t.squad), "field", new JSONArray(t.field),
					"bench", bench, "captain", t.captain, "tripleCaptainWeek", t.tripleWeek, "tripleCaptainUsed", t.tripleUsed,
					"freeTransfers", t.freeTransfers, "bank", t.bank, "value", mServer.mTeams.value(t),
					"bankEdgeUsed", t.bankEdge, "teamLimitEdgeUsed", t.limitEdge, "points", points));
		}
		return o;
	}
}
