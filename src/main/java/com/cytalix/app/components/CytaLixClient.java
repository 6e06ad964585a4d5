/*
 * Holds the app's in-memory state as one process-wide instance: cached API results such as the
 * game team, team status, fixtures, standings and filters, plus the translation table. Screens and
 * loaders store data through setters and read it back through getters. Loaders then call the
 * perform methods to tell every registered OnDataLoadedListener that filters or fixtures have
 * arrived. translate and the static format helpers map source strings to translated ones and patch
 * their placeholders for String.format. The swap and transfer methods edit the shared game team in
 * place, and approveTrasfer signals the single OnTeamUpdateListener when it completes.
 */
package com.cytalix.app.components;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannedString;

import com.cytalix.app.components.api.balance.PaymentHistory;
import com.cytalix.app.components.api.leagues.LeagueList;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.team.TeamStatus;
import com.cytalix.app.components.api.team.TransferChip;
import com.cytalix.app.components.api.team.TransferInfo;
import com.cytalix.app.components.api.team.TransferPlayer;
import com.cytalix.app.components.api.widgets.CountryList;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.components.api.widgets.PlayerFilter;
import com.cytalix.app.components.api.widgets.Standing;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.settings.Configuration;
import com.cytalix.app.settings.VersionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CytaLixClient {
	public static interface OnTeamUpdateListener {
		void onTeamUpdate();
	}
	
	public void setFBDeepLinkData(Uri data) {
		mFBDeepLinkData = data;
	}
	
	
	private Uri mFBDeepLinkData;
	
	
	public Uri getFBDeepLinkData() {
		return mFBDeepLinkData;
	}
	
	
	public Context getContext() {
		return mContext;
	}
	
	private Context mContext;
	
	/**
	 * Private so that only getInstance creates it. The listener list and an empty widget team
	 * exist from the start, so listeners can register before any data loads, and getTeam never
	 * returns null, since mTeam is only ever replaced by a new Team.
	 */
	private CytaLixClient(Context context) {
		mContext = context;
		
		// create listener list and widget team
		mOnDataLoadedListeners = new ArrayList<OnDataLoadedListener>();
		mTeam = new com.cytalix.app.components.api.widgets.Team(); 
	}
	
	/**
	 * volatile so that a thread seeing a non-null reference in the unsynchronized first check also
	 * sees the fully constructed object.
	 */
	private static volatile CytaLixClient m_Instance = null;
	
	/**
	 * Double-checked locking: the lock is taken only while no instance exists. The context of the
	 * first caller is kept for the life of the process, and later contexts, including the null
	 * passed by format, are ignored once the instance exists.
	 */
	public static CytaLixClient getInstance(Context context) {
		if(m_Instance == null) {
		   synchronized(CytaLixClient.class) {
		      if(m_Instance == null) {
		    	  
		    	 m_Instance = new CytaLixClient(context);
		      }
		   }
		}
		return m_Instance;
	}
	
	
	private PaymentHistory mPaymentHistory;
	
	public PaymentHistory getPaymentHistory() {
		return mPaymentHistory;
	}
	
	public void setPaymentHistory(PaymentHistory paymentHistory) {
		mPaymentHistory = paymentHistory;
	}

	/**
	 * Clears user-specific state: listeners are dropped, the cached team, status, points, leagues,
	 * fixtures, standings and payments become null, and the widget team is replaced with an empty
	 * one. Version settings, translations, clubs, countries, configuration, player filters and the
	 * deep link survive.
	 */
	public void logout() {
		mOnDataLoadedListeners.clear();
		
		mLeagueList		= null;
		
		mFixtures		= null;
		mStandings		= null;
		mPaymentHistory	= null;
		
		mFbShowed		= false;
		
		mTeam 			= new com.cytalix.app.components.api.widgets.Team();
		
		mGameTeam		= null;
		mTeamStatus		= null;
		mTeamPoints		= null;
		mLeagueList		= null;
	}
	
	boolean mFbShowed;
	
	public boolean isFbShowed() {
		return mFbShowed;
	}
	
	public void setFbShowed(boolean fbShowed) {
		mFbShowed = fbShowed;
	}
	
	
	private VersionSettings	mVersionSettings;
	
	public VersionSettings getVersionSettings() {
		return mVersionSettings;
	}
	
	public void setVersionSettings(VersionSettings versionSettings) {
		this.mVersionSettings = versionSettings;
	}
	
	
	/**
	 * Maps source strings, or their HTML form (see translate), to translated strings. While it is
	 * null, translate only patches placeholders.
	 */
	private JSONObject		mTranslations;
	
	public void setTranslations(JSONObject translations) {
		mTranslations = translations;
	}
	
	private List<FilterItem> mClubs;
	
	public List<FilterItem> getClubs() {
		return mClubs;
	}
	
	public void setClubs(List<FilterItem> clubs) {
		mClubs = clubs;
	}
	
	private LeagueList		mLeagueList;
	
	public LeagueList getLeagueList() {
		return mLeagueList;
	}
	
	public void setLeagueList(LeagueList leagueList) {
		mLeagueList = leagueList;
	}
	
	private TeamPoints		mTeamPoints;
	
	public TeamPoints getTeamPoints() {
		return mTeamPoints;
	}
	
	public void setTeamPoints(TeamPoints teamPoints) {
		mTeamPoints = teamPoints;
	}
	
	
	
	private List<OnDataLoadedListener> mOnDataLoadedListeners;
	
	private PlayerFilter	mPlayerFilter;
	private PlayerFilter	mPlayerFilterFull;

	public com.cytalix.app.components.api.widgets.Team getTeam() {
		return mTeam;
	}

	private com.cytalix.app.components.api.widgets.Team	mTeam;
	private Fixtures 	mFixtures;
	private List<Standing> mStandings;
	private CountryList	mCountryList;
	private Configuration	mConfiguration;

	
	/**
	 * Looks up text in the translation table and returns a String.format-ready version. Styled
	 * text whose HTML form holds underline or link tags is looked up by that HTML, and a hit is
	 * returned as Spanned. Otherwise a hit has its %@, £%0.1fm and %ld placeholders rewritten. A
	 * miss patches the same placeholders only when text is a String, so other CharSequences come
	 * back unchanged; null returns null. Example: a missing "%@ scored %ld" becomes "%s scored
	 * %d".
	 */
	public CharSequence translate(CharSequence text) {
		if (text==null) return text;
		
		try {				
			//--buildup string for translation lookup
			String plainText = text.toString();
			boolean hasHtml = false;
			{
				//--get html content from original
				SpannedString html = new SpannedString(text);
				new SpannableString( text );					
				// The HTML form becomes the lookup key only when it carries underline or link
				// tags. Its paragraph wrapper is stripped so the key can match a table entry.
				String processedHtml = Html.toHtml(html);
				
				//--simple workaround for non sense formatting of html
				if(processedHtml.contains("</u>") || processedHtml.contains("</a>")) {
					hasHtml = true;
					plainText = processedHtml.replace("<p dir=ltr>","").replace("<p dir=\"ltr\">","").replace("</p>","").trim();
				}
			}
			
			//--lookup in translations
			if (mTranslations!=null && mTranslations.has(plainText) ) {					
				try {
					//--text contain known html formatting
					if (hasHtml) {
						text = Html.fromHtml( mTranslations.getString(plainText) );
						return text;
					}
					else { 
						//--patch all backbone formatting errors
						text = mTranslations.getString(plainText)
									.replace("%@", "%s")
									.replace("\u00A3%0.1fm", "%s")
									.replace("%ld", "%d");
						return text;
					}
				} catch (JSONException e) {
					// On a read failure, execution falls through to the plain placeholder patching
					// below.
					e.printStackTrace();
				}						
			}
			if (text instanceof String) {					
				//--patch all backbone formatting errors
				text = plainText.replace("%@", "%s")
						.replace("\u00A3%0.1fm", "%s")
						.replace("%ld", "%d");
			}
		}
		catch(Exception ex) {
					ex.printStackTrace();
		}
		
		return text;
	}

	
	
	/**
	 * Translates the format before formatting, so callers pass the untranslated format and args
	 * line up with the patched placeholders; for example, "%@ pts" becomes "%s pts".
	 */
	public static String format(Locale loc, String format, Object... args) {
		CytaLixClient client = CytaLixClient.getInstance(null);        
        CharSequence formatText = client.translate(format);		
		
		String result = String.format( loc, formatText.toString(), args );
		return result;
	}
	
	/**
	 * Same as the Locale overload but fixed to Locale.US, so decimals always use '.' whatever the
	 * device locale is.
	 */
	public static String format(String format, Object... args) {
		CytaLixClient client = CytaLixClient.getInstance(null);        
        CharSequence formatText = client.translate(format);		
		
		String result = String.format(Locale.US, formatText.toString(), args );
		return result;
	}

	public CountryList getCountryList() {
		return mCountryList;
	}

	public void setCountryList(CountryList countryList) {
		this.mCountryList = countryList;
	}

	public Configuration getConfiguration() {
		return mConfiguration;
	}

	public void setConfiguration(Configuration configuration) {
		this.mConfiguration = configuration;
	}

	public PlayerFilter getPlayerFilter() {
		return mPlayerFilter;
	}

	public void setPlayerFilter(PlayerFilter playerFilter) {
		this.mPlayerFilter = playerFilter;
	}

	public PlayerFilter getPlayerFilterFull() {
		return mPlayerFilterFull;
	}

	public void setPlayerFilterFull(PlayerFilter playerFilterFull) {
		this.mPlayerFilterFull = playerFilterFull;
	}

	public Fixtures getFixtures() {
		return mFixtures;
	}

	public void setFixtures(Fixtures fixtures) {
		this.mFixtures = fixtures;
	}
	
	public List<Standing> getStandings() {
		return mStandings;
	}
	
	public void setStandings(List<Standing> standings) {
		this.mStandings = standings;
	}

	/**
	 * Listeners are held until removed or until logout clears the list. Registering one twice
	 * makes it fire twice, and each remove drops only one occurrence.
	 */
	public void addOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
		mOnDataLoadedListeners.add(onDataLoadedListener);
		
	}
	
	public void removeOnDataLoadedListener(OnDataLoadedListener onDataLoadedListener) {
		mOnDataLoadedListeners.remove(onDataLoadedListener);
		
	}

	/**
	 * Iterates the live list, so a callback must not add or remove listeners while it runs.
	 */
	public void performPlayerFilterLoaded() {
		for (OnDataLoadedListener listener: mOnDataLoadedListeners) 
			listener.onPlayerFiltersLoaded();
	}

	public void performFixturesLoaded() {
		for (OnDataLoadedListener listener: mOnDataLoadedListeners)
			listener.onFixturesLoaded();
	}
	
	/**
	 * Exchanges the data of two player objects while each object stays where it is in its list.
	 * Both clones are taken before either copy, so a clone failure leaves both players unchanged.
	 */
	public void swapPlayersBenchBench(Player bp1, Player bp2) {
		Player temp1, temp2;
		try {
			temp1 = bp1.clone();
			temp2 = bp2.clone();
			bp1.copy(temp2, true);
			bp2.copy(temp1, true);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * Same in-place swap for a field player and a bench player. Afterwards fp holds the bench
	 * player's former data, so when the positions differed, fp is moved to the end of the field
	 * line list that matches its new position.
	 */
	public void swapPlayersFeildBench(Player fp, Player bp) {
		Player temp1, temp2;
		try {
			temp1 = fp.clone();
			temp2 = bp.clone();
			fp.copy(temp2, true);
			bp.copy(temp1, true);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// fp and bp now hold each other's old data, so this compares the two original positions.
		if (!fp.getPosition().equals(bp.getPosition())) {
			this.getGameTeam().getPlayers().getField().getDefenders().remove(fp);
			this.getGameTeam().getPlayers().getField().getMidfielders().remove(fp);
			this.getGameTeam().getPlayers().getField().getForwards().remove(fp);
			
			if (fp.isMidfielder())
				this.getGameTeam().getPlayers().getField().getMidfielders().add(fp);
			else if(fp.isDefender())
				this.getGameTeam().getPlayers().getField().getDefenders().add(fp);
			else if (fp.isForward())
				this.getGameTeam().getPlayers().getField().getForwards().add(fp);
		}
	}
	

	/**
	 * The API team being edited. The swap and transfer methods dereference it without null checks,
	 * so it must be set before they are called.
	 */
	private Team mGameTeam;
	
	public Team getGameTeam() {
		return mGameTeam;
	}
	
	public void setGameTeam(Team team) {
		this.mGameTeam = team;
		
	}

	private OnTeamUpdateListener mOnTeamUpdateListener;
	private TeamStatus mTeamStatus;

	
	
	public void setOnTeamUpdateListener(OnTeamUpdateListener listener) {
		mOnTeamUpdateListener = listener;
	}
	
	public TeamStatus getTeamStatus() {
		return mTeamStatus;
	}

	public void setTeamStatus(TeamStatus teamStatus) {
		this.mTeamStatus = teamStatus;
	}
	
	/**
	 * Applies an approved transfer to local state. Free transfers (unless unlimited), balance and
	 * chip effects change first. Then each outgoing player, found by name among the deleted
	 * players, is restored and overwritten with the incoming player found by name and same
	 * position among the added ones. If either lookup fails, the method returns at once, leaving
	 * the earlier changes applied, the budget untouched and the listener uncalled.
	 */
	public void approveTrasfer(TransferInfo ti) { 
		
		// Net price change of all swaps. For example, selling at 5.0 and buying at 6.5 adds 1.5,
		// which lowers the team budget and raises the team value by 1.5 at the end.
		double money = 0.0f;
		
		if (!ti.isUnlimited())
			mTeamStatus.setFreeTransfers(mTeamStatus.getFreeTransfers() - ti.getFreeTransfers());
			
		mTeamStatus.setBalance(mTeamStatus.getBalance() - ti.getCost());
		
		for (TransferChip chip: ti.getChips()) {
			// Each bank chip in the list adds the status's budget increase to the team budget
			// once.
			if (chip.getType().equals("bank")) {
				
				mTeamStatus.setBudgetEdgeUsed(true);
				mTeamStatus.setTeamBudget(mTeamStatus.getTeamBudget() + mTeamStatus.getBudgetIncrease());
			} else
			if (chip.getType().equals("teamlimit")) {
				mTeamStatus.setTeamLimitEdgeUsed(true);
			}
		}
			
		
			for (TransferPlayer tp: ti.getPlayers()) {
				Player gamePlayer = null;
				boolean gamePlayerFound = false;
				Player teamPlayer = null;
				boolean teamPlayerFound = false;
				
				
				for (Player player: mGameTeam.getDeletedPlayers()) {
					if (player.getName().equals(tp.getName())) {
						gamePlayerFound = true;
						gamePlayer = player;
						break;
					}
				}
				
				if (!gamePlayerFound)
					return;
				
				
				for (Player player: mGameTeam.getAddedPlayers()) {
					if (player.getName().equals(tp.getReplacedBy().getName()) && player.getPosition().equals(gamePlayer.getPosition())) {
						teamPlayerFound = true;
						teamPlayer = player;
						break;
					}
				}
				
				if (teamPlayerFound) {
					// The deleted object is reused instead of the added one, so its place in the
					// team's player lists is kept.
					gamePlayer.setDeleted(false);
					mGameTeam.getDeletedPlayers().remove(gamePlayer);
					mGameTeam.getAddedPlayers().remove(teamPlayer);
					
					// перекопировать игрока
					gamePlayer.copy(teamPlayer, true);
					money += tp.getReplacedBy().getPrice() - tp.getPrice();
				} else {
					// error
					return;
				}
			}
			
			mTeamStatus.setTeamBudget(mTeamStatus.getTeamBudget() - money);
			mTeamStatus.setTeamValue(mTeamStatus.getTeamValue() + money);
		
			if (mOnTeamUpdateListener != null)
				mOnTeamUpdateListener.onTeamUpdate();
			
			
		return;
	}
	
}
