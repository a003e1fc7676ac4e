/*
 * Connects armor items to LegacyArmorModel by building one model layer location per Kind and
 * registering the layer definitions at client startup. Each item gets a client extension that maps
 * the item to a Kind, bakes the model on first use and reuses it for every later call.
 * validateRegisteredItems checks at load that every armor item has a mapping and that their count
 * matches the expected total.
 */
package xol.lostinfinity.client;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

import xol.lostinfinity.item.LegacyArmorItem;

public final class LegacyArmorModels {
    /**
     * Filled once in the static block with one entry per Kind, each at
     * lostinfinity:legacy_armor/<layerPath> with the layer name main.
     */
    private static final Map<LegacyArmorModel.Kind, ModelLayerLocation> LAYERS =
            new EnumMap<>(LegacyArmorModel.Kind.class);

    static {
        for (LegacyArmorModel.Kind kind : LegacyArmorModel.Kind.values()) {
            LAYERS.put(
                    kind,
                    new ModelLayerLocation(Objects.requireNonNull(
                            ResourceLocation.tryBuild("lostinfinity", "legacy_armor/" + kind.layerPath())), "main"));
        }
    }

    private LegacyArmorModels() {
    }

    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        LAYERS.forEach((kind, layer) -> {
            event.registerLayerDefinition(layer, () -> LegacyArmorLayerDefinitions.create(kind));
            // Validate every element at client startup so broken content fails before a player equips it.
            new LegacyArmorModel(LegacyArmorLayerDefinitions.create(kind).bakeRoot(), kind);
        });
    }

    public static void initializeClient(LegacyArmorItem item, Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Per-item cache: kind and model are set together on the first call and then reused,
            // so every wearer of this item shares one model instance.
            private LegacyArmorModel.Kind kind;
            private LegacyArmorModel model;

            @NotNull
            @Override
            public Model getGenericArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                              EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                if (model == null) {
                    kind = kindFor(item);
                    ModelLayerLocation layer = Objects.requireNonNull(LAYERS.get(kind),
                            "No legacy armor layer for " + kind);
                    model = new LegacyArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(layer), kind);
                }
                // Pose is copied from the vanilla model first, and visibility and animation are
                // applied on top of it. Because the model is shared, all three steps run on every
                // call to overwrite the previous wearer's state.
                ClientHooks.copyModelProperties(original, model);
                model.applyLegacyVisibility(equipmentSlot);
                model.applyLegacyAnimation(livingEntity,
                        livingEntity.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true));
                return model;
            }
        });
    }

    public static void validateRegisteredItems() {
        // peek calls kindFor on each armor item only for its exceptions, so an unmapped item fails
        // here; the result is a plain count, which must equal 46.
        long routed = BuiltInRegistries.ITEM.stream()
                .filter(LegacyArmorItem.class::isInstance)
                .map(LegacyArmorItem.class::cast)
                .peek(LegacyArmorModels::kindFor)
                .count();
        if (routed != 46L) {
            throw new IllegalStateException("Expected 46 recovered armor/headgear items, routed " + routed);
        }
    }

    private static LegacyArmorModel.Kind kindFor(LegacyArmorItem item) {
        // These two items are matched by item id before the set id is consulted, so they get the
        // head-only kinds whatever set they belong to.
        if ("celestialheadguard".equals(item.id())) {
            return LegacyArmorModel.Kind.HEADGUARD;
        }
        if ("filtrationmask".equals(item.id())) {
            return LegacyArmorModel.Kind.FILTRATION_MASK;
        }
        // A null set id throws NullPointerException and an unknown one IllegalArgumentException.
        // Prime variants share their base Kind, except vitraliton_prime, which has its own layer.
        String setId = Objects.requireNonNull(item.setId(), "No custom armor model mapping for " + item.id());
        return switch (setId) {
            case "bionic_veggitron" -> LegacyArmorModel.Kind.BIONIC_VEGGITRON;
            case "blightcyst", "blightcyst_prime" -> LegacyArmorModel.Kind.BLIGHTCYST;
            case "graviterium" -> LegacyArmorModel.Kind.GRAVITERIUM;
            case "plasmythic" -> LegacyArmorModel.Kind.PLASMYTHIC;
            case "spectros", "spectros_prime" -> LegacyArmorModel.Kind.SPECTROS;
            case "vampyreon", "vampyreon_prime" -> LegacyArmorModel.Kind.VAMPYREON;
            case "vitraliton" -> LegacyArmorModel.Kind.VITRALITON;
            case "vitraliton_prime" -> LegacyArmorModel.Kind.VITRALITON_PRIME;
            default -> throw new IllegalArgumentException("No custom armor model mapping for " + item.id());
        };
    }
}
