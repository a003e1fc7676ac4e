// Stand-in for Minecraft's scoreboard (host class): teams and their members, plain, for building and running the mod.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam previous = teamsByPlayer.put(player, team);
        if (previous != null) {
            previous.getPlayers().remove(player);
        }
        team.getPlayers().add(player);
        return true;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teams.remove(team.getName());
        team.getPlayers().forEach(teamsByPlayer::remove);
        team.getPlayers().clear();
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
