// Stand-in for the resource viewer's plant registry behind its API (host class): plain, keeps registrations.
package jeresources.compatibility.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeresources.api.IPlantRegistry;
import jeresources.api.drop.PlantDrop;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class PlantRegistryImpl implements IPlantRegistry {
    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public void registerWithSoil(ItemStack plant, BlockState soil, PlantDrop... drops) {
        registrations.add(new Registration(plant, soil, List.of(drops)));
    }

    public List<Registration> getRegistrations() {
        return Collections.unmodifiableList(registrations);
    }

    public record Registration(ItemStack plant, BlockState soil, List<PlantDrop> drops) {
    }
}
