// Stand-in for Minecraft's server (host class): a plain holder of levels by key, the player list, the tick count and scheduled tasks, whose tick advances each level's game time, for building and running the mod.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final List<TickTask> pendingTasks = new ArrayList<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    /** Adds the level under its dimension key. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        // Always the built-in registries here; Minecraft's gives the server's loaded registries.
        return RegistryAccess.BUILT_IN;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task; it runs on the first tick at or after its tick. */
    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    public int getPendingTasksCount() {
        return pendingTasks.size();
    }

    /** One server tick: the count goes up, each level's game time advances, then the tasks that are due run in order. */
    public void tickServer() {
        tickCount++;
        levels.values().forEach(ServerLevel::tickTime);
        List<TickTask> due = pendingTasks.stream().filter(task -> task.getTick() <= tickCount).toList();
        pendingTasks.removeAll(due);
        due.forEach(TickTask::run);
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored; Minecraft changes a locked difficulty only when forced.
        this.difficulty = difficulty;
    }

    /** Nothing is stored: saving always succeeds. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean forced) {
        return true;
    }
}
