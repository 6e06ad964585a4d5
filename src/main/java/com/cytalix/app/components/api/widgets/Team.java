/*
 * Keeps a squad of players split into four position groups (goalkeeper, defender, midfielder,
 * forward) and enforces squad-building rules on it. Each group is held twice: a list that carries
 * the JSON field name, and a fixed-size slot array whose length comes from the client
 * configuration's per-position maximum. init builds the slot arrays from the lists, so it has to
 * run before addTeam, reset, the remove methods or any add call that writes a slot. The add
 * methods check position, position limit, per-club limit, duplicates and budget before touching
 * either structure. Ids, price, count and completion are read from the lists, not the slots.
 */
package com.cytalix.app.components.api.widgets;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the four lists carry JsonSerializableField annotations; the slot arrays have none and are
 * rebuilt by init.
 */
public class Team extends JSONSerializable {
    /**
     * Insertion order of this list is the order used by getIds and by init when it refills slots;
     * it is not tied to slot positions.
     */
    @JsonSerializableField(type = JsonSerializableField.Type.JSON_ARRAY,
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = Player.class,
            name = "Goalkeeper")
    private List<Player> mGoalkeepers = new ArrayList<Player>();

    /**
     * Null until init runs. Its length is the configured goalkeeper maximum, a null entry marks an
     * empty slot, and the index is the pos passed to addGoalkeeper.
     */
    private Player[] mGoalkeepersArr;

    @JsonSerializableField(type = JsonSerializableField.Type.JSON_ARRAY,
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = Player.class,
            name = "Defender")
    private List<Player> mDefenders = new ArrayList<Player>();

    /**
     * Defender slots, sized and filled by init the same way as the goalkeeper slots.
     */
    private Player[] mDefendersArr;

    @JsonSerializableField(type = JsonSerializableField.Type.JSON_ARRAY,
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = Player.class,
            name = "Midfielder")
    private List<Player> mMidfielders = new ArrayList<Player>();

    /**
     * Midfielder slots, sized and filled by init the same way as the goalkeeper slots.
     */
    private Player[] mMidfieldersArr;

    @JsonSerializableField(type = JsonSerializableField.Type.JSON_ARRAY,
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = Player.class,
            name = "Forward")
    private List<Player> mForwards = new ArrayList<Player>();

    /**
     * Forward slots, sized and filled by init the same way as the goalkeeper slots.
     */
    private Player[] mForwardsArr;


    /**
     * The slot getters return the field itself, not a copy, so writes into the returned array
     * change this team; they return null before init.
     */
    public Player[] getForwardsArr() {
        return mForwardsArr;
    }

    public Player[] getDefendersArr() {
        return mDefendersArr;
    }

    public Player[] getGoalkeepersArr() {
        return mGoalkeepersArr;
    }

    public Player[] getMidfieldersArr() {
        return mMidfieldersArr;
    }

    /**
     * Merges another team's players into this one's free slots: each incoming player goes into the
     * first null slot of its group and is appended to the list. A player with no free slot is
     * skipped without error, e.g. goalkeeper slots [A, null] and incoming B, C gives [A, B] and C
     * is dropped. None of the add-method checks (club limit, duplicates, budget) are applied here,
     * and only the other team's lists are read.
     */
    public void addTeam(Team team){

        for (Player p: team.mGoalkeepers){
            for (int i = 0; i<mGoalkeepersArr.length; i++){
                if (mGoalkeepersArr[i] == null){
                    mGoalkeepersArr[i] = p;
                    mGoalkeepers.add(p);
                    break;
                }
            }
        }

        for (Player p: team.mDefenders){
            for (int i = 0; i<mDefendersArr.length; i++){
                if (mDefendersArr[i] == null){
                    mDefendersArr[i] = p;
                    mDefenders.add(p);
                    break;
                }
            }
        }

        for (Player p: team.mMidfielders){
            for (int i = 0; i<mMidfieldersArr.length; i++){
                if (mMidfieldersArr[i] == null){
                    mMidfieldersArr[i] = p;
                    mMidfielders.add(p);
                    break;
                }
            }
        }
        for (Player p: team.mForwards){
            for (int i = 0; i<mForwardsArr.length; i++){
                if (mForwardsArr[i] == null){
                    mForwardsArr[i] = p;
                    mForwards.add(p);
                    break;
                }
            }
        }

    }

    /**
     * The slot arrays stay null after construction; init must be called to create them.
     */
    public Team(){
        super();
    }

    /**
     * When the configuration is null, nothing changes and a fresh team keeps null arrays.
     * Otherwise it allocates new arrays and copies list entries into slots 0..n-1 in list order,
     * so earlier slot placement is not preserved. A list longer than its configured maximum would
     * overrun the new array.
     */
    public void init(Context context){
        CytaLixClient client  = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            mGoalkeepersArr = new Player[client.getConfiguration().getRegisterConfig().getMaxPositions().getGoalkeeper()];
            mDefendersArr = new Player[client.getConfiguration().getRegisterConfig().getMaxPositions().getDefender()];
            mMidfieldersArr = new Player[client.getConfiguration().getRegisterConfig().getMaxPositions().getMidfielder()];
            mForwardsArr = new Player[client.getConfiguration().getRegisterConfig().getMaxPositions().getForward()];

            // Example: one goalkeeper in the list and a configured maximum of 2 gives slots [GK,
            // null].
            for (int i=0; i < mGoalkeepers.size(); i++){
                mGoalkeepersArr[i] = mGoalkeepers.get(i);
            }

            for (int i=0; i < mDefenders.size(); i++){
                mDefendersArr[i] = mDefenders.get(i);
            }

            for (int i=0; i < mMidfielders.size(); i++){
                mMidfieldersArr[i] = mMidfielders.get(i);
            }

            for (int i=0; i < mForwards.size(); i++){
                mForwardsArr[i] = mForwards.get(i);
            }
        }
    }

    /**
     * Ids come out grouped as goalkeepers, defenders, midfielders, forwards, each in list order.
     * An empty team gives a zero-length array.
     */
    public int[] getIds(){
        List<Integer> ids = new ArrayList<Integer>();
        for (Player wi: mGoalkeepers){
            ids.add(wi.getId());
        }
        for (Player wi: mDefenders){
            ids.add(wi.getId());
        }
        for (Player wi: mMidfielders){
            ids.add(wi.getId());
        }
        for (Player wi: mForwards){
            ids.add(wi.getId());
        }
        int[] ret = new int[ids.size()];
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = ids.get(i).intValue();
        }
        return ret;
    }

    /**
     * Sums the prices and then rounds to one decimal. Example: 4.25 + 5.0 = 9.25, times 10 is
     * 92.5, Math.round gives 93, and dividing by 10 gives 9.3.
     */
    public double getTotalPrice(){
        double sum = 0;
        for (Player wi: mGoalkeepers){
            sum+=wi.getPrice();
        }
        for (Player wi: mDefenders){
            sum+=wi.getPrice();
        }
        for (Player wi: mMidfielders){
            sum+=wi.getPrice();
        }
        for (Player wi: mForwards){
            sum+=wi.getPrice();
        }
        sum= Math.round(sum*10.0);
        sum/=10.0;
        return sum;
    }

    /**
     * Counts list entries, not filled slots.
     */
    public int getCount(){
        return mGoalkeepers.size() + mDefenders.size() + mForwards.size() + mMidfielders.size();
    }


    /**
     * Counts squad members whose team alias equals p's across all four groups and returns true
     * while that count is below the limit, meaning one more from that club fits. With a limit of
     * 3, two members give true and three give false; a limit of 0 gives false. If p is already in
     * the squad, it is included in the count.
     */
    public boolean checkMaxFromOneTeam(Player p, int maxFromOneTeam){

        int count = 0;
        for (Player wi: mGoalkeepers){
            if (wi.getTeamAlias().equals(p.getTeamAlias())){
                count++;
            }
        }
        for (Player wi: mDefenders){
            if (wi.getTeamAlias().equals(p.getTeamAlias())){
                count++;
            }
        }
        for (Player wi: mMidfielders){
            if (wi.getTeamAlias().equals(p.getTeamAlias())){
                count++;
            }
        }
        for (Player wi: mForwards){
            if (wi.getTeamAlias().equals(p.getTeamAlias())){
                count++;
            }
        }

        return count < maxFromOneTeam;
    }

    /**
     * Matches on getId() compared with ==, not on equals, and returns at the first hit while
     * searching goalkeepers, then defenders, midfielders and forwards. A null player gives false.
     */
    public boolean hasPlayer(Player p){
        if (p == null)
            return false;
        for (Player wi: mGoalkeepers){
            if (wi.getId() == p.getId()){
                return true;
            }
        }
        for (Player wi: mDefenders){
            if (wi.getId() == p.getId()){
                return true;
            }
        }
        for (Player wi: mMidfielders){
            if (wi.getId() == p.getId()){
                return true;
            }
        }
        for (Player wi: mForwards){
            if (wi.getId() == p.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when the configuration is null, and then nothing changes; otherwise it
     * returns true or throws. Checks run in a fixed order: position (104), position limit (105),
     * per-club limit (102), duplicate (103), budget (101). All of them come before any mutation,
     * so a thrown exception leaves the team unchanged. pos indexes the slot array directly, so it
     * must lie within the configured maximum and init must have run.
     */
    public boolean addGoalkeeper(Context context, Player w, int pos) throws EplException{
        boolean res = false;
        CytaLixClient client = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            // The position string is compared case-insensitively, so "goalkeeper" also passes.
            if ("Goalkeeper".equalsIgnoreCase(w.getPosition()) == true){
                // Rejects when the list already holds the maximum, e.g. a maximum of 2 with 2
                // goalkeepers present throws 105.
                if (client.getConfiguration().getRegisterConfig().getMaxPositions().getGoalkeeper() <= mGoalkeepers.size()){
                    throw new EplException(105, context.getString(R.string.e_max_from_position));
                }
                if (checkMaxFromOneTeam(w, client.getConfiguration().getRegisterConfig().mMaxFromOneTeam) == false){
                    throw new EplException(102, CytaLixClient.format(context.getString(R.string.e_max_from_one_team), w.getTeamName()));
                }
                // Duplicates are looked for only among goalkeepers, by id.
                for (Player wi: mGoalkeepers){
                    if (wi.getId() == w.getId() ){
                        throw new EplException(103, context.getString(R.string.e_player_already_in_team));
                    }
                }

                // The new total is rounded to one decimal like getTotalPrice and may equal the
                // start bank. With a total of 95.0 and a bank of 100, a 5.0 player gives 100.0 and
                // is accepted; a 5.1 player gives 100.1 and throws 101.
                double sum = getTotalPrice() + w.getPrice();
                sum = Math.round(sum*10.0);
                sum = sum/10.0;
                if (sum > client.getConfiguration().getRegisterConfig().getStartBank()){
                    throw new EplException(101, context.getString(R.string.e_not_enough_money));
                }
                // Both structures are updated together so list-based totals and slot-based display
                // stay in step.
                mGoalkeepers.add(w);
                mGoalkeepersArr[pos] = w;
                res = true;
            }else{
                throw new EplException(104, context.getString(R.string.e_wrong_player_position));
            }
        }
        return res;
    }

    /**
     * Same checks, order, error codes and return rule as addGoalkeeper, applied to the defender
     * limit, the defender list and the defender slots.
     */
    public boolean addDefender(Context context, Player w, int pos) throws EplException{
        boolean res = false;

        CytaLixClient client = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            if ("Defender".equalsIgnoreCase(w.getPosition()) == true){
                if (client.getConfiguration().getRegisterConfig().getMaxPositions().getDefender() <= mDefenders.size()){
                    throw new EplException(105, context.getString(R.string.e_max_from_position));
                }
                if (checkMaxFromOneTeam(w, client.getConfiguration().getRegisterConfig().getMaxFromOneTeam()) == false){
                    throw new EplException(102, CytaLixClient.format(context.getString(R.string.e_max_from_one_team), w.getTeamName()));
                }
                for (Player wi: mDefenders){
                    if (wi.getId() == w.getId() ){
                        throw new EplException(103, context.getString(R.string.e_player_already_in_team));
                    }
                }
                double sum = getTotalPrice() + w.getPrice();
                sum = Math.round(sum*10.0);
                sum = sum/10.0;
                if (sum > client.getConfiguration().getRegisterConfig().getStartBank()){
                    throw new EplException(101, context.getString(R.string.e_not_enough_money));
                }
                mDefenders.add(w);
                mDefendersArr[pos] = w;
                res = true;
            }else{
                throw new EplException(104, context.getString(R.string.e_wrong_player_position));
            }
        }
        return res;
    }

    /**
     * Same checks, order, error codes and return rule as addGoalkeeper, applied to the midfielder
     * limit, the midfielder list and the midfielder slots.
     */
    public boolean addMidfielder(Context context, Player w, int pos) throws EplException{
        boolean res = false;
        CytaLixClient client = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            if ("Midfielder".equalsIgnoreCase(w.getPosition()) == true){
                if (client.getConfiguration().getRegisterConfig().getMaxPositions().getMidfielder() <= mMidfielders.size()){
                    throw new EplException(105, context.getString(R.string.e_max_from_position));
                }
                if (checkMaxFromOneTeam(w, client.getConfiguration().getRegisterConfig().mMaxFromOneTeam) == false){
                    throw new EplException(102, CytaLixClient.format(context.getString(R.string.e_max_from_one_team), w.getTeamName()));
                }
                for (Player wi: mMidfielders){
                    if (wi.getId() == w.getId() ){
                        throw new EplException(103, context.getString(R.string.e_player_already_in_team));
                    }
                }
                double sum = getTotalPrice() + w.getPrice();
                sum = Math.round(sum*10.0);
                sum = sum/10.0;
                if (sum > client.getConfiguration().getRegisterConfig().getStartBank()){
                    throw new EplException(101, context.getString(R.string.e_not_enough_money));
                }
                mMidfielders.add(w);
                mMidfieldersArr[pos] = w;
                res = true;
            }else{
                throw new EplException(104, context.getString(R.string.e_wrong_player_position));
            }
        }
        return res;
    }


    /**
     * Same checks, order, error codes and return rule as addGoalkeeper, applied to the forward
     * limit, the forward list and the forward slots.
     */
    public boolean addForward(Context context, Player w, int pos) throws EplException{
        boolean res = false;
        CytaLixClient client = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            if ("Forward".equalsIgnoreCase(w.getPosition()) == true){
                if (client.getConfiguration().getRegisterConfig().getMaxPositions().getForward() <= mForwards.size()){
                    throw new EplException(105, context.getString(R.string.e_max_from_position));
                }
                if (checkMaxFromOneTeam(w, client.getConfiguration().getRegisterConfig().mMaxFromOneTeam) == false){
                    throw new EplException(102, CytaLixClient.format(context.getString(R.string.e_max_from_one_team), w.getTeamName()));
                }
                for (Player wi: mForwards){
                    if (wi.getId() == w.getId() ){
                        throw new EplException(103, context.getString(R.string.e_player_already_in_team));
                    }
                }
                double sum = getTotalPrice() + w.getPrice();
                sum = Math.round(sum*10.0);
                sum = sum/10.0;
                if (sum > client.getConfiguration().getRegisterConfig().getStartBank()){
                    throw new EplException(101, context.getString(R.string.e_not_enough_money));
                }
                mForwards.add(w);
                mForwardsArr[pos] = w;
                res = true;
            }else{
                throw new EplException(104, context.getString(R.string.e_wrong_player_position));
            }
        }
        return res;
    }

    /**
     * Matching here relies on Player.equals, both in List.remove and in the slot scan, unlike
     * hasPlayer which compares ids. Only the first matching list entry and the first matching slot
     * are cleared, and a null p throws at p.equals once the array has slots.
     */
    public void removeGoalkeeper(Player p){
        mGoalkeepers.remove(p);
        for (int i=0; i < mGoalkeepersArr.length; i++){
            if (p.equals(mGoalkeepersArr[i])) {
                mGoalkeepersArr[i] = null;
                break;
            }
        }
    }

    /**
     * Defender version of removeGoalkeeper(Player): uses equals, clears the first matching entry
     * in the list and in the slots.
     */
    public void removeDefender(Player p){
        mDefenders.remove(p);
        for (int i=0; i < mDefendersArr.length; i++){
            if (p.equals(mDefendersArr[i])) {
                mDefendersArr[i] = null;
                break;
            }
        }
    }

    /**
     * Midfielder version of removeGoalkeeper(Player): uses equals, clears the first matching entry
     * in the list and in the slots.
     */
    public void removeMidfielder(Player p){
        mMidfielders.remove(p);
        for (int i=0; i < mMidfieldersArr.length; i++){
            if (p.equals(mMidfieldersArr[i])) {
                mMidfieldersArr[i] = null;
                break;
            }
        }
    }

    /**
     * Forward version of removeGoalkeeper(Player): uses equals, clears the first matching entry in
     * the list and in the slots.
     */
    public void removeForward(Player p){
        mForwards.remove(p);
        for (int i=0; i < mForwardsArr.length; i++){
            if (p.equals(mForwardsArr[i])) {
                mForwardsArr[i] = null;
                break;
            }
        }
    }

    /**
     * Removes the player in slot idx from the list and empties the slot. If the slot is null, the
     * list is unchanged.
     */
    public void removeGoalkeeper(int idx){
        Player p = mGoalkeepersArr[idx];
        mGoalkeepers.remove(p);
        mGoalkeepersArr[idx] = null;
    }

    /**
     * Defender version of removeGoalkeeper(int); idx must be a valid slot index.
     */
    public void removeDefender(int idx){
        Player p = mDefendersArr[idx];
        mDefenders.remove(p);
        mDefendersArr[idx] = null;
    }

    /**
     * Midfielder version of removeGoalkeeper(int); idx must be a valid slot index.
     */
    public void removeMidfielder(int idx){
        Player p = mMidfieldersArr[idx];
        mMidfielders.remove(p);
        mMidfieldersArr[idx] = null;
    }

    /**
     * Forward version of removeGoalkeeper(int); idx must be a valid slot index.
     */
    public void removeForward(int idx){
        Player p = mForwardsArr[idx];
        mForwards.remove(p);
        mForwardsArr[idx] = null;
    }

    /**
     * Empties all four lists and nulls every slot but keeps the array lengths, so the team can be
     * refilled by slot index without calling init again. The arrays must already exist.
     */
    public void reset(){
        mDefenders.clear();
        mGoalkeepers.clear();
        mForwards.clear();
        mMidfielders.clear();
        for (int i=0; i < mGoalkeepersArr.length; i++){
            mGoalkeepersArr[i] = null;
        }
        for (int i=0; i < mDefendersArr.length; i++){
            mDefendersArr[i] = null;
        }
        for (int i=0; i < mMidfieldersArr.length; i++){
            mMidfieldersArr[i] = null;
        }
        for (int i=0; i < mForwardsArr.length; i++){
            mForwardsArr[i] = null;
        }
    }

    /**
     * True only when every group's list size equals its configured maximum exactly; a missing
     * configuration gives false. Filled slots are not consulted.
     */
    public boolean isCompleted(Context context){
        CytaLixClient client  = CytaLixClient.getInstance(context);
        if (client.getConfiguration() != null){
            return mGoalkeepers.size() == client.getConfiguration().getRegisterConfig().getMaxPositions().getGoalkeeper() &&
                    mMidfielders.size() == client.getConfiguration().getRegisterConfig().getMaxPositions().getMidfielder() &&
                    mDefenders.size() == client.getConfiguration().getRegisterConfig().getMaxPositions().getDefender() &&
                    mForwards.size() == client.getConfiguration().getRegisterConfig().getMaxPositions().getForward();
        }
        return false;
    }
}
