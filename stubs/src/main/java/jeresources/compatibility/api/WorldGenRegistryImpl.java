// Stand-in for the resource viewer's world generation registry behind its API (host class): plain, keeps registrations.
package jeresources.compatibility.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeresources.api.IWorldGenRegistry;
import jeresources.api.distributions.DistributionBase;
import jeresources.api.drop.LootDrop;
import jeresources.api.restrictions.Restriction;
import net.minecraft.world.item.ItemStack;

public class WorldGenRegistryImpl implements IWorldGenRegistry {
    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public void register(ItemStack block, DistributionBase distribution, Restriction restriction, LootDrop... drops) {
        registrations.add(new Registration(block, distribution, restriction, List.of(drops)));
    }

    /** Extra drops of a block that generates anyway, with no distribution of its own. */
    @Override
    public void registerDrops(ItemStack block, LootDrop... drops) {
        registrations.add(new Registration(block, null, null, List.of(drops)));
    }

    public List<Registration> getRegistrations() {
        return Collections.unmodifiableList(registrations);
    }

    public record Registration(ItemStack block, DistributionBase distribution, Restriction restriction, List<LootDrop> drops) {
    }
}
