/*
 * Models a team for one gameweek and tracks pending transfers on top of it. The squad, gameweek,
 * deadline, free transfers, triple-captain flag and news sit in annotated fields, while two plain
 * lists hold players queued to join and to leave. addPlayer checks for duplicates and a per-alias
 * limit before it queues a player. hasPlayer and getTransfersIds read the squad with
 * deleted-flagged entries skipped and queued additions included, and refresh drops all pending
 * changes. Every method that walks the squad needs mPlayers, and its bench and field, to be
 * non-null.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.R;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Team extends JSONSerializable
{
    /**
     * This must be set before findCaptain, addPlayer, getPlayersIds, hasPlayer, getTransfersIds or
     * replace runs, since each one dereferences it and its field or bench without a null check.
     */
    @JsonSerializableField(name = "players", type = JsonSerializableField.Type.JSON_OBJECT)
    private Players mPlayers;
    @JsonSerializableField(name = "gameweek", type = JsonSerializableField.Type.INT)
    private int     mGameWeek;
    @JsonSerializableField(name = "deadline", type = JsonSerializableField.Type.STRING)
    private String  mDeadline;
    @JsonSerializableField(name = "free-transfers", type = JsonSerializableField.Type.INT)
    private int     mFreeTransfers;
    /**
     * Kept as an int to match the INT key; isTripleCaptain and setTripleCaptain are the only
     * places in this class that convert it.
     */
    @JsonSerializableField(name = "triple-captain", type = JsonSerializableField.Type.INT)
    //1 | 0
    private int mTripleCaptain;



    @JsonSerializableField(name = "news", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.STRING)
    private List<String> mNews = new ArrayList<String>();

    /**
     * Players queued to join. It carries no annotation, so it sits outside the JSON-mapped fields.
     * addPlayer appends to it, refresh clears it, and hasPlayer and getTransfersIds treat its
     * entries as present.
     */
    private List<Player> mAddedPlayers   = new ArrayList<Player>();
    /**
     * Players queued to leave. Nothing in this class adds to it, so callers fill it through
     * getDeletedPlayers, and refresh clears each entry's deleted flag before emptying it.
     */
    private List<Player> mDeletedPlayers = new ArrayList<Player>();


    public String getDeadline()
    {
        return mDeadline;
    }


    public int getFreeTransfers()
    {
        return mFreeTransfers;
    }


    public int getGameWeek()
    {
        return mGameWeek;
    }


    public List<String> getNews()
    {
        return mNews;
    }


    public Players getPlayers()
    {
        return mPlayers;
    }


    /**
     * True only for exactly 1, so a stored 2 or -1 reads as false.
     */
    public boolean isTripleCaptain()
    {
        return mTripleCaptain == 1;
    }


    public void setTripleCaptain(final boolean tripleCaptain)
    {
        mTripleCaptain = tripleCaptain ? 1 : 0;
    }


    /**
     * Searches the field only, in the order goalkeepers, defenders, midfielders, forwards, and
     * returns the first player flagged as captain. Bench players are never checked, and null comes
     * back when no field player is flagged.
     */
    public Player findCaptain()
    {
        for (Iterator iter = mPlayers.getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (item.isCaptain())
            {
                return item;
            }
        }
        for (Iterator iter = mPlayers.getField().getDefenders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (item.isCaptain())
            {
                return item;
            }
        }
        for (Iterator iter = mPlayers.getField().getMidfielders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (item.isCaptain())
            {
                return item;
            }
        }
        for (Iterator iter = mPlayers.getField().getForwards().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (item.isCaptain())
            {
                return item;
            }
        }
        return null;
    }


    /**
     * Queues the player for addition or throws EplException; it never returns false. The checks
     * run in order: already present (code 103), queued for removal (code 103), then the count for
     * the player's alias against teamLimit (code 1). Messages come from the client context's
     * string resources.
     */
    public boolean addPlayer(final Player player, final int teamLimit) throws EplException
    {
        final CytaLixClient client = CytaLixClient.getInstance(null);
        // hasPlayer matches by id and ignores squad entries flagged as deleted, so a flagged
        // player passes this check and is stopped by isDeleted next only if it is also in
        // mDeletedPlayers.
        if (hasPlayer(player))
        {
            throw new EplException(103, client.getContext().getString(R.string.e_player_already_in_team));
        }
        if (isDeleted(player))
        {
            throw new EplException(103, client.getContext().getString(R.string.e_player_removed));
        }
        // Counts every squad player and queued addition whose team alias equals the new player's.
        // player.getTeamAlias() must be non-null, because equals is called on it.
        int counter = 0;
        for (Iterator iter = mPlayers.getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getField().getDefenders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getField().getMidfielders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getField().getForwards().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getBench().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getBench().getFirst().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getBench().getSecond().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mPlayers.getBench().getThird().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }
        for (Iterator iter = mAddedPlayers.iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter++;
            }
        }

        // Each queued removal with the same alias takes one off the count. Example: with teamLimit
        // 3, suppose two squad players and one queued addition share the alias, and one of those
        // squad players is queued for removal. The count is 2 + 1 - 1 = 2, which is below 3, so
        // the add goes through.
        for (Iterator iter = mDeletedPlayers.iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            if (player.getTeamAlias().equals(item.getTeamAlias()))
            {
                counter--;
            }
        }
        // Reaching the limit rejects the player: with limit 3 and a count of 3, another player
        // from that alias is refused.
        if (counter >= teamLimit)
        {
            throw new EplException(1, CytaLixClient.format(client.getContext().getString(R.string.e_max_from_one_team), player.getTeamName()));
        }
        mAddedPlayers.add(player);
        return true;
    }


    /**
     * Returns the id of every squad player, including ones flagged as deleted and excluding queued
     * additions. Field lists come first (goalkeepers, defenders, midfielders, forwards), then
     * bench lists (goalkeepers, first, second, third).
     */
    public int[] getPlayersIds()
    {
        // Sums all eight list sizes first so the array is allocated once. The summing order
        // differs from the fill order, but only the total is used.
        int addedSize = 0;
        addedSize += mPlayers.getBench().getGoalkeepers().size();
        addedSize += mPlayers.getBench().getFirst().size();
        addedSize += mPlayers.getBench().getSecond().size();
        addedSize += mPlayers.getBench().getThird().size();

        addedSize += mPlayers.getField().getGoalkeepers().size();
        addedSize += mPlayers.getField().getDefenders().size();
        addedSize += mPlayers.getField().getMidfielders().size();
        addedSize += mPlayers.getField().getForwards().size();


        int[] res = new int[addedSize];
        int index = 0;

        for (Iterator iter = mPlayers.getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getField().getDefenders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getField().getMidfielders().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getField().getForwards().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }

        for (Iterator iter = mPlayers.getBench().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getBench().getFirst().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getBench().getSecond().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        for (Iterator iter = mPlayers.getBench().getThird().iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            res[index] = item.getId();
            index++;
        }
        return res;
    }


    /**
     * Returns the live list, so callers see pending additions and can change them directly.
     */
    public List<Player> getAddedPlayers()
    {
        return mAddedPlayers;
    }


    /**
     * Discards pending changes: it empties the addition queue, clears the deleted flag on each
     * queued removal, then empties that list. The flags are reset before the clear because, within
     * this class, the list is the only way to reach those players.
     */
    public void refresh()
    {
        mAddedPlayers.clear();
        for (Iterator iter = mDeletedPlayers.iterator(); iter.hasNext(); )
        {
            Player item = (Player) iter.next();
            item.setDeleted(false);

        }
        mDeletedPlayers.clear();
    }


    /**
     * Returns the live list; this is how removals get queued, since the class itself never adds to
     * it.
     */
    public List<Player> getDeletedPlayers()
    {
        return mDeletedPlayers;
    }


    /**
     * Matches by id, not by object, so a different Player instance with the same id counts as
     * deleted.
     */
    public boolean isDeleted(final Player item)
    {
        for (Iterator iter = mDeletedPlayers.iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * The first id match in the squad lists decides the result: true only if that entry is not
     * flagged as deleted, and the added queue is then not consulted. Squad lists are searched
     * field first, then bench. A match in mAddedPlayers always gives true, and no match anywhere
     * gives false.
     */
    public boolean hasPlayer(final Player item)
    {
        for (Iterator iter = mPlayers.getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }

        for (Iterator iter = mPlayers.getField().getDefenders().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getField().getMidfielders().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getField().getForwards().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getBench().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getBench().getFirst().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getBench().getSecond().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mPlayers.getBench().getThird().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true && !i.isDeleted();
            }
        }
        for (Iterator iter = mAddedPlayers.iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (i.getId() == item.getId())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds the squad as it would stand after pending changes: the non-deleted squad ids, in the
     * same list order as getPlayersIds, followed by every queued addition. Example: 15 squad
     * players with one flagged as deleted and one queued addition gives 14 + 1 = 15 ids.
     */
    public int[] getTransfersIds()
    {
        // Uses a growable list because the number of non-deleted players is unknown until every
        // list has been walked.
        List<Integer> res = new ArrayList<Integer>();

        for (Iterator iter = mPlayers.getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getField().getDefenders().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getField().getMidfielders().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getField().getForwards().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getBench().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getBench().getFirst().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getBench().getSecond().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mPlayers.getBench().getThird().iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            if (!i.isDeleted())
            {
                res.add(i.getId());
            }
        }
        for (Iterator iter = mAddedPlayers.iterator(); iter.hasNext(); )
        {
            Player i = (Player) iter.next();
            res.add(i.getId());
        }
        // Copies into a primitive array by unboxing each Integer in order.
        int[] result = new int[res.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = res.get(i);
        }
        return result;
    }


    /**
     * Calls copy with added and false on the first goalkeeper entry whose id equals deleted's id,
     * searching bench goalkeepers before field goalkeepers and stopping after one match. Defender,
     * midfielder, forward and the other bench lists are never searched. With no match, nothing
     * changes.
     */
    public void replace(final Player deleted, final Player added)
    {

        for (Iterator iter = getPlayers().getBench().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player d = (Player) iter.next();

            if (d.getId() == deleted.getId())
            {
                d.copy(added, false);
                // Returning here means a bench match ends the search before the field is examined.
                return;
            }
        }


        for (Iterator iter = getPlayers().getField().getGoalkeepers().iterator(); iter.hasNext(); )
        {
            Player d = (Player) iter.next();

            if (d.getId() == deleted.getId())
            {
                d.copy(added, false);
                break;
            }
        }
    }
}
