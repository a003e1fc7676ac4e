// Stand-in for the resource viewer's shared list of shown mobs (host class): plain.
package jeresources.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeresources.compatibility.api.MobRegistryImpl;

public final class MobRegistry {
    private static final MobRegistry INSTANCE = new MobRegistry();
    private final List<MobRegistryImpl.Registration> mobs = new ArrayList<>();

    private MobRegistry() {
    }

    public static MobRegistry getInstance() {
        return INSTANCE;
    }

    public void add(MobRegistryImpl.Registration mob) {
        mobs.add(mob);
    }

    public List<MobRegistryImpl.Registration> getMobs() {
        return Collections.unmodifiableList(mobs);
    }

    public void clear() {
        mobs.clear();
    }
}
