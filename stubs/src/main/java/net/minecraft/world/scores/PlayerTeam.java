// Stand-in for Minecraft's player team (host class): a name and its members, plain, for building and running the mod.
package net.minecraft.world.scores;

import java.util.HashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new HashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPlayers() {
        return players;
    }
}
