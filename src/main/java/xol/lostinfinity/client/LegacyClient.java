/*
 * Registers the mod's client-side content on the mod event bus, only on the client dist, with one
 * @SubscribeEvent handler per NeoForge registration event. The handlers cover item model property
 * functions, menu screens, key mappings, particle providers, dimension fog and sky effects, model
 * layer definitions, and entity and block-entity renderers. Most property functions read values
 * stored on the stack through LegacyItemStackData and turn them into floats that item model
 * overrides select on. The MOB_LAYERS map is shared: registerLayerDefinitions fills it, and
 * registerEntityRenderers reads it. Renderer registration throws if a layer it needs was never
 * added to the map.
 */
package xol.lostinfinity.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToDoubleFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBlockEntities;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMenus;
import xol.lostinfinity.content.LegacyMobRenderMetadata;
import xol.lostinfinity.content.LegacyProjectileRenderMetadata;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.item.LegacyDarkZapperItem;
import xol.lostinfinity.item.LegacyElementiumBowItem;
import xol.lostinfinity.item.LegacyHeldDefense;
import xol.lostinfinity.item.LegacyHeldDefenseItem;
import xol.lostinfinity.item.LegacyMeleeWeaponItem;
import xol.lostinfinity.item.LegacyReturningWeaponItem;
import xol.lostinfinity.item.LegacySelectionSwordItem;
import xol.lostinfinity.item.LegacySelectionWeaponItem;
import xol.lostinfinity.item.LegacyUtilityToolItem;

@EventBusSubscriber(modid = "lostinfinity", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LegacyClient {
    /**
     * Maps a model class name to the layer created for it. registerMobLayer writes each entry
     * once, and the renderer handler reads the entries back. LinkedHashMap keeps the entries in
     * insertion order.
     */
    private static final Map<String, ModelLayerLocation> MOB_LAYERS = new LinkedHashMap<>();
    /**
     * tryBuild returns null for an invalid path, so requireNonNull makes a bad id fail while the
     * class initialises instead of leaving a null key. The later constants get the same check
     * through property().
     */
    private static final ResourceLocation EMPTY_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "empty"));
    private static final ResourceLocation ELEMENTS_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "elements"));
    private static final ResourceLocation CLOAKING_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "cloaking"));
    private static final ResourceLocation MODE_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "mode"));
    private static final ResourceLocation USE_TYPE_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "usetype"));
    private static final ResourceLocation CHARACTERS_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "characters"));
    private static final ResourceLocation ZAP_TYPE_ITEM_PROPERTY = Objects.requireNonNull(
            ResourceLocation.tryBuild("lostinfinity", "zaptype"));
    private static final ResourceLocation ATTACK_ITEM_PROPERTY = property("attack");
    private static final ResourceLocation SWORD_TYPE_ITEM_PROPERTY = property("swordtype");
    private static final ResourceLocation BANE_MODE_ITEM_PROPERTY = property("bane_mode");
    private static final ResourceLocation BEAM_TYPE_ITEM_PROPERTY = property("beamtype");
    private static final ResourceLocation BALL_TYPE_ITEM_PROPERTY = property("balltype");
    private static final ResourceLocation COSMOS_TYPE_ITEM_PROPERTY = property("cosmostype");
    private static final ResourceLocation DEVIATION_ITEM_PROPERTY = property("deviation");
    private static final ResourceLocation DRINK_ITEM_PROPERTY = property("drink");
    private static final ResourceLocation FIRE_MODE_ITEM_PROPERTY = property("firemode");
    private static final ResourceLocation ACTIVATED_ITEM_PROPERTY = property("activated");
    private static final ResourceLocation CHARGING_ITEM_PROPERTY = property("charging");
    private static final ResourceLocation CHARGE_ITEM_PROPERTY = property("charge");
    private static final ResourceLocation COLLECTION_ITEM_PROPERTY = property("collection");
    private static final ResourceLocation MIRROR_TYPE_ITEM_PROPERTY = property("mirrortype");
    private static final ResourceLocation SEPARATION_ITEM_PROPERTY = property("separation");
    private static final ResourceLocation PRIMARY_TYPE_ITEM_PROPERTY = property("primarytype");

    /**
     * Never instantiated; all of its members are static event handlers and helpers.
     */
    private LegacyClient() {
    }

    @SubscribeEvent
    public static void registerItemProperties(FMLClientSetupEvent event) {
        // ItemProperties keeps a plain map, and client setup can run off the main thread. For that
        // reason every property registration is queued onto the main thread through enqueueWork.
        event.enqueueWork(() -> {
            LegacyArmorModels.validateRegisteredItems();
            // Every returning weapon reports 1 when its stored empty_data is nonzero and 0
            // otherwise. A stack with no stored data also reports 0. Unlike tagInt, a negative
            // value counts as nonzero here and still gives 1.
            BuiltInRegistries.ITEM.stream().filter(LegacyReturningWeaponItem.class::isInstance)
                    .forEach(item -> ItemProperties.register(item, EMPTY_ITEM_PROPERTY, (stack, level, holder, seed) -> LegacyItemStackData.has(stack)
                            && LegacyItemStackData.get(stack).getInt("empty_data") != 0 ? 1.0F : 0.0F));
            // Prime bows are left out, so only non-prime elementium bows get the elements
            // property. The lambda calls the item captured at registration rather than the stack's
            // item.
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> item instanceof LegacyElementiumBowItem bow && !bow.isPrime())
                    .forEach(item -> ItemProperties.register(item, ELEMENTS_ITEM_PROPERTY,
                            (stack, level, holder, seed) -> ((LegacyElementiumBowItem) item).elementsProperty(stack, holder)));
            // Only utility tools whose kind is CLOAKING get this property; other utility tools are
            // skipped.
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> item instanceof LegacyUtilityToolItem utility
                            && utility.kind() == LegacyUtilityToolItem.Kind.CLOAKING)
                    .forEach(item -> ItemProperties.register(item, CLOAKING_ITEM_PROPERTY,
                            (stack, level, holder, seed) -> ((LegacyUtilityToolItem) item).cloakingProperty(stack, holder)));
            // Each held-defense item gets two properties, mode and usetype. Both are computed by
            // the same static helper, which is passed the property name as its key.
            BuiltInRegistries.ITEM.stream().filter(LegacyHeldDefense.class::isInstance).forEach(item -> {
                ItemProperties.register(item, MODE_ITEM_PROPERTY,
                        (stack, level, holder, seed) -> LegacyHeldDefenseItem.modelProperty(stack, "mode"));
                ItemProperties.register(item, USE_TYPE_ITEM_PROPERTY,
                        (stack, level, holder, seed) -> LegacyHeldDefenseItem.modelProperty(stack, "usetype"));
            });
            // Only melee weapons that report hasModeProperty get a mode function. It is computed
            // per item through modeProperty.
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> item instanceof LegacyMeleeWeaponItem weapon && weapon.hasModeProperty())
                    .forEach(item -> ItemProperties.register(item, MODE_ITEM_PROPERTY,
                            (stack, level, holder, seed) -> ((LegacyMeleeWeaponItem) item).modeProperty(stack)));
            // Selection weapons and selection swords share one characters function. That function
            // also receives the holder.
            BuiltInRegistries.ITEM.stream()
                    .filter(item -> item instanceof LegacySelectionWeaponItem
                            || item instanceof LegacySelectionSwordItem)
                    .forEach(item -> ItemProperties.register(item, CHARACTERS_ITEM_PROPERTY,
                            (stack, level, holder, seed) -> LegacySelectionWeaponItem.charactersProperty(stack, holder)));
            BuiltInRegistries.ITEM.stream().filter(LegacyDarkZapperItem.class::isInstance)
                    .forEach(item -> ItemProperties.register(item, ZAP_TYPE_ITEM_PROPERTY,
                            (stack, level, holder, seed) -> LegacyDarkZapperItem.zapTypeProperty(stack, holder)));

            // Per-item model selectors read from the stack's stored data.
            registerRecoveredProperty("attractor_beam", BEAM_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "beamtype_data", 1.0F));
            // With divisor 1, any positive empty_data gives 1.0, and zero or a negative value
            // gives 0.0 after clamping.
            registerRecoveredProperty("avenger", EMPTY_ITEM_PROPERTY, stack -> tagInt(stack, "empty_data", 1.0F));
            // With divisor 2, attack_data values 0, 1 and 2 give 0.0, 0.5 and 1.0. A value of 3
            // gives 1.5, which is clamped back to 1.0.
            registerRecoveredProperty("blade_of_the_conqueror", ATTACK_ITEM_PROPERTY, stack -> tagInt(stack, "attack_data", 2.0F));
            registerRecoveredProperty("blade_of_the_forbidden", SWORD_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "swordtype_data", 1.0F));
            // With divisor 3, deviation_data values 0 to 3 give 0.0, about 0.333, about 0.667 and
            // 1.0.
            registerRecoveredProperty("branch_of_life", DEVIATION_ITEM_PROPERTY, stack -> tagInt(stack, "deviation_data", 3.0F));
            registerRecoveredProperty("call_of_the_cosmos", COSMOS_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "cosmostype_data", 1.0F));
            // Reads a boolean flag directly rather than an int. A stack without stored data
            // reports 0.
            registerRecoveredProperty("cane_of_venoms", BANE_MODE_ITEM_PROPERTY,
                    stack -> LegacyItemStackData.has(stack) && LegacyItemStackData.get(stack).getBoolean("bane_mode") ? 1.0 : 0.0);
            registerRecoveredProperty("champion_dodgeball", BALL_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "balltype_data", 2.0F));
            registerRecoveredProperty("comet_cannon", FIRE_MODE_ITEM_PROPERTY, stack -> tagInt(stack, "firemode_data", 1.0F));
            registerRecoveredProperty("drink_of_duality", DRINK_ITEM_PROPERTY, stack -> tagInt(stack, "drink_data", 1.0F));
            // Reads primarytype_data when that key is present and otherwise falls back to
            // DroidPrimary. The int clamp means the value can only be 0 or 1; for example, a
            // stored 5 becomes 1.0 and a stored -2 becomes 0.0.
            registerRecoveredProperty("droidconstructor_mk3", PRIMARY_TYPE_ITEM_PROPERTY, stack -> LegacyItemStackData.has(stack)
                    ? Mth.clamp(LegacyItemStackData.get(stack).contains("primarytype_data")
                    ? LegacyItemStackData.get(stack).getInt("primarytype_data")
                    : LegacyItemStackData.get(stack).getInt("DroidPrimary"), 0, 1)
                    : 0.0);
            registerRecoveredProperty("dryads_grip", USE_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "usetype_data", 1.0F));
            // A present activated_data key wins and counts as active when nonzero. Without that
            // key, the EndlessArmyActive boolean decides.
            registerRecoveredProperty("endless_army", ACTIVATED_ITEM_PROPERTY,
                    stack -> LegacyItemStackData.has(stack) && (LegacyItemStackData.get(stack).contains("activated_data")
                    ? LegacyItemStackData.get(stack).getInt("activated_data") != 0
                    : LegacyItemStackData.get(stack).getBoolean("EndlessArmyActive")) ? 1.0 : 0.0);
            // The number is the tick count at which charge reaches 1.0. Most channelled items
            // reach it after 20 ticks; laser_gun takes 34.
            registerChannelingProperties("cthulhu_spear", 20.0F);
            registerChannelingProperties("emberstorm", 20.0F);
            registerChannelingProperties("ethereal_grasp", 20.0F);
            registerChannelingProperties("laser_gun", 34.0F);
            registerChannelingProperties("plasma_materializer", 20.0F);
            registerChannelingProperties("rise_of_phantoms", 20.0F);
            registerRecoveredProperty("matter_recombiner", SEPARATION_ITEM_PROPERTY, stack -> tagInt(stack, "separation_data", 1.0F));
            registerRecoveredProperty("mirror_of_consumption", MIRROR_TYPE_ITEM_PROPERTY, stack -> tagInt(stack, "mirrortype_data", 1.0F));
            // Unlike the tagInt properties, this one yields stage values from 0 to 3 rather than a
            // 0 to 1 fraction.
            registerRecoveredProperty("rainfall_collector", COLLECTION_ITEM_PROPERTY, LegacyClient::rainfallCollectionProperty);
            // The floor property id is built inline here, not kept as a constant. Divisor 2 maps
            // floor_data 0, 1 and 2 to 0.0, 0.5 and 1.0.
            registerRecoveredProperty("solar_globe", property("floor"), stack -> tagInt(stack, "floor_data", 2.0F));
            registerChannelingProperties("song_of_invigoration", 20.0F);
            registerChannelingProperties("wormhole_rifle", 20.0F);
        });
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(LegacyMenus.sapEvaporator(), LegacySapEvaporatorScreen::new);
        event.register(LegacyMenus.nicroniumInfuser(), LegacyNicroniumInfuserScreen::new);
        event.register(LegacyMenus.compressionTable(), LegacyCompressionTableScreen::new);
        event.register(LegacyMenus.portableBeacon(), LegacyPortableBeaconScreen::new);
        event.register(LegacyMenus.itemCharger(), LegacyItemChargerScreen::new);
        event.register(LegacyMenus.recoveredCrafting(), LegacyRecoveredMachineScreen::new);
        event.register(LegacyMenus.supplyTrader(), LegacySupplyTraderScreen::new);
    }

    /**
     * Builds an id in the lostinfinity namespace. A path that tryBuild rejects throws
     * NullPointerException instead of returning null. Because most property constants call this
     * while the class initialises, such a failure shows up as soon as the class loads.
     */
    private static ResourceLocation property(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    /**
     * If LegacyContent.item returns null for the id, the property is skipped without error. The
     * function uses only the stack; level, holder and seed are ignored. The double result is
     * narrowed to float.
     */
    private static void registerRecoveredProperty(String id, ResourceLocation property, ToDoubleFunction<ItemStack> value) {
        Item item = LegacyContent.item(id);
        if (item != null) {
            ItemProperties.register(item, property, (stack, level, holder, seed) -> (float) value.applyAsDouble(stack));
        }
    }

    /**
     * Divides an int by a float, so the division keeps fractions: 1 divided by 2.0 gives 0.5, not
     * 0. The result is clamped to the range 0 to 1. A stack without data returns 0, and so does a
     * divisor of zero or less, which also keeps the division from running on a bad divisor.
     */
    private static float tagInt(ItemStack stack, String key, float divisor) {
        if (!LegacyItemStackData.has(stack) || divisor <= 0.0F) {
            return 0.0F;
        }

        return Mth.clamp(LegacyItemStackData.get(stack).getInt(key) / divisor, 0.0F, 1.0F);
    }

    /**
     * Works out a fill stage from 0 to 4, then maps it to a model value. Stage 1 gives 1, stages 2
     * and 3 both give 2, and stage 4 gives 3. Any other stage, including a stored collection_data
     * outside 1 to 4, gives 0.
     */
    private static float rainfallCollectionProperty(ItemStack stack) {
        if (!LegacyItemStackData.has(stack)) {
            return 0.0F;
        }

        // Without stored collection data, the fill stage is derived from the progress counter.
        int progress = Mth.clamp(LegacyItemStackData.get(stack).getInt("Progress"), 0, 19);
        // A stored collection_data value overrides the stage derived from Progress.
        int collection = LegacyItemStackData.get(stack).contains("collection_data")
                ? LegacyItemStackData.get(stack).getInt("collection_data")
                : progress < 2 ? 0 : progress < 6 ? 1 : progress < 12 ? 2 : progress < 16 ? 3 : 4;
        return switch (collection) {
            case 1 -> 1.0F;
            case 2, 3 -> 2.0F;
            case 4 -> 3.0F;
            default -> 0.0F;
        };
    }

    /**
     * Registers two properties on one item: charging, a 0 or 1 flag, and charge, a fraction from 0
     * to 1. Both return 0 unless the holder is not null, is currently using an item, and that item
     * is this one.
     */
    private static void registerChannelingProperties(String id, float maxChargeTime) {
        Item item = LegacyContent.item(id);
        if (item == null) {
            return;
        }

        // The holder is null when the item is rendered without an entity. The null check comes
        // first so that isUsingItem is never called on null.
        ItemProperties.register(item, CHARGING_ITEM_PROPERTY, (stack, level, holder, seed) ->
                holder != null && holder.isUsingItem() && holder.getUseItem().is(item) ? 1.0F : 0.0F);
        ItemProperties.register(item, CHARGE_ITEM_PROPERTY, (stack, level, holder, seed) -> {
            if (holder == null || !holder.isUsingItem() || !holder.getUseItem().is(item)) {
                return 0.0F;
            }

            // The full use duration minus the ticks remaining gives the ticks that have passed.
            // For example, with a duration of 72000 and 71990 ticks remaining, 10 ticks have
            // passed, giving 0.5 at a 20-tick charge time. The same 10 ticks give about 0.29 for
            // laser_gun's 34.
            int ticks = holder.getUseItem().getUseDuration(holder) - holder.getUseItemRemainingTicks();
            return Mth.clamp(ticks / maxChargeTime, 0.0F, 1.0F);
        });
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(LegacyClientInput.ITEM_MODE);
        event.register(LegacyClientInput.ARMOR_SET_BONUS);
        event.register(LegacyClientInput.DISMOUNT);
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        var zap = LegacyWorldContent.particle("zap");
        var plasmaExplosion = LegacyWorldContent.particle("plasma_explosion");
        var flameSmall = LegacyWorldContent.particle("flame_small");
        var flameMedium = LegacyWorldContent.particle("flame_medium");
        var flameLarge = LegacyWorldContent.particle("flame_large");
        var dragonFire = LegacyWorldContent.particle("dragon_fire");
        var ancientSpell = LegacyWorldContent.particle("ancient_spell");
        var firegoo = LegacyWorldContent.particle("firegoo");
        LegacyWorldContent.particleTypes().forEach(type -> {
            if (type == zap) {
                event.registerSpriteSet(type, LegacyZapParticle.Provider::new);
            } else if (type == plasmaExplosion) {
                event.registerSpriteSet(type, LegacyPlasmaExplosionParticle.Provider::new);
            } else if (type == flameSmall) {
                // Five particle types share LegacyGrowingParticle.Provider and differ only in the
                // Kind passed to it.
                event.registerSpriteSet(type, sprites -> new LegacyGrowingParticle.Provider(
                        sprites, LegacyGrowingParticle.Kind.FLAME_SMALL));
            } else if (type == flameMedium) {
                event.registerSpriteSet(type, sprites -> new LegacyGrowingParticle.Provider(
                        sprites, LegacyGrowingParticle.Kind.FLAME_MEDIUM));
            } else if (type == flameLarge) {
                event.registerSpriteSet(type, sprites -> new LegacyGrowingParticle.Provider(
                        sprites, LegacyGrowingParticle.Kind.FLAME_LARGE));
            } else if (type == dragonFire) {
                event.registerSpriteSet(type, sprites -> new LegacyGrowingParticle.Provider(
                        sprites, LegacyGrowingParticle.Kind.DRAGON_FIRE));
            } else if (type == ancientSpell) {
                event.registerSpriteSet(type, sprites -> new LegacyGrowingParticle.Provider(
                        sprites, LegacyGrowingParticle.Kind.ANCIENT_SPELL));
            } else if (type == firegoo) {
                event.registerSpriteSet(type, LegacyFiregooParticle.Provider::new);
            } else {
                event.registerSpriteSet(type, LegacyParticle.Provider::new);
            }
        });
    }

    @SubscribeEvent
    public static void registerDimensionSpecialEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(location("infinitemurk"), new LegacyDimensionEffects(0.0F, 0.0F, 0.0F, 8.0F,
                DimensionSpecialEffects.SkyType.NORMAL, false));
        event.register(location("celestialvoid"), new LegacyDimensionEffects(0.1F, 0.1F, 0.1F, 8.0F,
                DimensionSpecialEffects.SkyType.NONE, false));
        event.register(location("cartographerrealm"), new LegacyDimensionEffects(0.0F, 0.0F, 0.0F, 100.0F,
                DimensionSpecialEffects.SkyType.NONE, false));
        // The three cartographer realm layers use the same settings as cartographerrealm itself.
        for (String layer : new String[]{
                "cartographerrealmtop", "cartographerrealmmid", "cartographerrealmbot"
        }) {
            event.register(location(layer), new LegacyDimensionEffects(0.0F, 0.0F, 0.0F, 100.0F,
                    DimensionSpecialEffects.SkyType.NONE, false));
        }
        event.register(location("grandmasteroutpost"), new LegacyDimensionEffects(0.0F, 0.0F, 0.0F, 100.0F,
                DimensionSpecialEffects.SkyType.NONE, false));
        event.register(location("nonexistence"), new LegacyDimensionEffects(0.2F, 0.05F, 0.0F, 100.0F,
                DimensionSpecialEffects.SkyType.NONE, false));
        event.register(location("shadowsea"), new LegacyDimensionEffects(0.15F, 0.1F, 0.85F, 8.0F,
                DimensionSpecialEffects.SkyType.NORMAL, false));
    }

    /**
     * Dimension effects with a fixed fog colour. The colour and brightness the game supplies are
     * ignored, and only a night-vision check changes the result.
     */
    private static final class LegacyDimensionEffects extends DimensionSpecialEffects {
        private final float fogRed;
        private final float fogGreen;
        private final float fogBlue;
        private final boolean foggyAt;

        private LegacyDimensionEffects(float fogRed, float fogGreen, float fogBlue, float cloudLevel,
                SkyType skyType, boolean forceBrightLightmap) {
            // Every dimension registered in this class uses this constructor, so foggyAt is false
            // for all of them.
            this(fogRed, fogGreen, fogBlue, cloudLevel, skyType, forceBrightLightmap, false);
        }

        private LegacyDimensionEffects(float fogRed, float fogGreen, float fogBlue, float cloudLevel,
                SkyType skyType, boolean forceBrightLightmap, boolean foggyAt) {
            // Passes the cloud level, sky type and bright-lightmap flag to the superclass. The two
            // remaining superclass flags are passed as false.
            super(cloudLevel, false, skyType, forceBrightLightmap, false);
            this.fogRed = fogRed;
            this.fogGreen = fogGreen;
            this.fogBlue = fogBlue;
            this.foggyAt = foggyAt;
        }

        @Override
        public Vec3 getBrightnessDependentFogColor(Vec3 color, float brightness) {
            if (hasUsableNightVision()) {
                // Night Vision drops the red channel and keeps a faint green/blue floor.
                return new Vec3(0.0D, Math.max(this.fogGreen, 0.02F),
                        Math.max(this.fogBlue, 0.02F));
            }
            return new Vec3(this.fogRed, this.fogGreen, this.fogBlue);
        }

        /**
         * Night vision counts only while the local player has it and does not also have Darkness.
         * With no player, such as before a world loads, the result is false.
         */
        private static boolean hasUsableNightVision() {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.player != null
                    && minecraft.player.hasEffect(MobEffects.NIGHT_VISION)
                    && !minecraft.player.hasEffect(MobEffects.DARKNESS);
        }

        @Override
        public boolean isFoggyAt(int x, int z) {
            return this.foggyAt;
        }
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        LegacyArmorModels.registerLayerDefinitions(event);
        event.registerLayerDefinition(LegacyLostBladeRenderer.LAYER, LegacyLostBladeModel::createLayer);
        event.registerLayerDefinition(LegacyAndromedaRenderer.LAYER, LegacyAndromedaModel::createLayer);
        registerMobLayer(event, LegacyArmorMinionRenderer.Kind.PICKLE_MAN.modelClass());
        registerMobLayer(event, LegacyArmorMinionRenderer.Kind.SPECTRE.modelClass());
        for (LegacyMobRenderMetadata.RendererDefinition renderer : LegacyMobRenderMetadata.renderers()) {
            registerMobLayer(event, renderer.modelClass());
        }
        event.registerLayerDefinition(LegacyReturningProjectileRenderer.TRIDENT_LAYER,
                LegacyReturningProjectileModel::createTridentLayer);
        event.registerLayerDefinition(LegacyReturningProjectileRenderer.CHAKRAM_LAYER,
                LegacyReturningProjectileModel::createChakramLayer);
        event.registerLayerDefinition(LegacyTitanRingRenderer.LAYER, LegacyTitanRingModel::createLayer);
        registerMobLayer(event, "ModelSpecialBomb");
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("nicronium_infuser"), LegacyNicroniumInfuserRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("eternal_beacon"), LegacyEternalBeaconRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("tesla_tower"), LegacyTeslaTowerRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("killer_vine"), LegacyKillerVineRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("portal_node"), LegacyPortalNodeRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.type("portal_nexus"), LegacyPortalNexusRenderer::new);
        event.registerBlockEntityRenderer(LegacyBlockEntities.spawnerType(), LegacySpawnerRenderer::new);
        // A mob whose registry key is null fails every check below and ends up with
        // InvisibleEntityRenderer.
        LegacyWorldContent.mobTypes().forEach(type -> {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            // A null kind means the path is not an armor minion, and the type continues to the id
            // checks below.
            LegacyArmorMinionRenderer.Kind armorMinionKind = id == null
                    ? null
                    : LegacyArmorMinionRenderer.Kind.fromId(id.getPath());
            if (armorMinionKind != null) {
                // The layer is looked up once here and captured by the renderer factory. A missing
                // entry means the layer pass did not register this model class, and it stops
                // registration with an exception.
                ModelLayerLocation layer = MOB_LAYERS.get(armorMinionKind.modelClass());
                if (layer == null) {
                    throw new IllegalStateException("Missing armor-minion model layer "
                            + armorMinionKind.modelClass());
                }
                event.registerEntityRenderer(type, context ->
                        new LegacyArmorMinionRenderer(context, armorMinionKind, layer));
                return;
            }
            if (id != null && "lost_blade".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyLostBladeRenderer::new);
                return;
            }
            if (id != null && ("leviathan".equals(id.getPath()) || "sea_serpent".equals(id.getPath()))) {
                // The leviathan flag is the only difference between the two paths that share
                // LegacySeaCreatureRenderer.
                boolean leviathan = "leviathan".equals(id.getPath());
                event.registerEntityRenderer(type, context -> new LegacySeaCreatureRenderer(context, leviathan));
                return;
            }
            if (id != null && "celestial_statue".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCelestialStatueRenderer::new);
                return;
            }
            if (id != null && ("cthulhu_tentacle".equals(id.getPath())
                    || "cthulhu_tentacle_persist".equals(id.getPath()))) {
                event.registerEntityRenderer(type, LegacyCthulhuTentacleRenderer::new);
                return;
            }
            if (id != null && "cthulhu".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuRenderer::new);
                return;
            }
            if (id != null && "andromeda".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyAndromedaRenderer::new);
                return;
            }
            if (id != null && "cthulhu_beam".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuBeamRenderer::new);
                return;
            }
            if (id != null && "cthulhu_black_hole".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuBlackHoleRenderer::new);
                return;
            }
            if (id != null && "cthulhu_death_fx".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuDeathFxRenderer::new);
                return;
            }
            if (id != null && "cthulhu_healing_orb".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuHealingOrbRenderer::new);
                return;
            }
            if (id != null && ("cthulhu_rift".equals(id.getPath()) || "rift".equals(id.getPath()))) {
                event.registerEntityRenderer(type, LegacyRiftRenderer::new);
                return;
            }
            if (id != null && "aura_of_allegiance".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyAuraOfAllegianceRenderer::new);
                return;
            }
            if (id != null && "infinitystone".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyInfinityStoneRenderer::new);
                return;
            }
            if (id != null && "multiverseghost".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyMultiverseGhostRenderer::new);
                return;
            }
            if (id != null && "ghostcopy".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyGhostCopyRenderer::new);
                return;
            }
            if (id != null && ("stormbomb".equals(id.getPath()) || "thunderbomb".equals(id.getPath()))) {
                // Both bomb paths reuse the single ModelSpecialBomb layer added at the end of the
                // layer pass. The thunder flag tells the two apart.
                ModelLayerLocation layer = MOB_LAYERS.get("ModelSpecialBomb");
                if (layer == null) {
                    throw new IllegalStateException("Missing special bomb model layer");
                }
                boolean thunder = "thunderbomb".equals(id.getPath());
                event.registerEntityRenderer(type, context ->
                        new LegacySpecialBombRenderer(context, layer, thunder));
                return;
            }
            // Only paths that none of the checks above matched reach the metadata lookup.
            LegacyMobRenderMetadata.RendererDefinition definition = id == null
                    ? null
                    : LegacyMobRenderMetadata.renderer(id.getPath());
            // Without metadata, the fallbacks are tried in order: the player_limb renderer, then
            // the sprite renderer if it supports the path. Otherwise the invisible renderer is
            // used, so every mob type still gets a renderer.
            if (definition == null) {
                if (id != null && "player_limb".equals(id.getPath())) {
                    event.registerEntityRenderer(type, LegacyPlayerLimbRenderer::new);
                } else if (id != null && LegacyRecoveredMobSpriteRenderer.supports(id.getPath())) {
                    event.registerEntityRenderer(type, LegacyRecoveredMobSpriteRenderer::new);
                } else {
                    event.registerEntityRenderer(type, InvisibleEntityRenderer::new);
                }
            } else {
                // Each metadata definition must name a model class that the layer pass registered,
                // or this throws.
                ModelLayerLocation layer = MOB_LAYERS.get(definition.modelClass());
                if (layer == null) {
                    throw new IllegalStateException("Missing recovered model layer "
                            + definition.modelClass());
                }
                event.registerEntityRenderer(type, context ->
                        new LegacyStaticMobRenderer(context, definition, layer));
            }
        });
        // Projectile types follow the same pattern: named special cases first, then returning
        // kinds, then metadata. The invisible renderer is the final fallback.
        LegacyWorldContent.projectileTypes().forEach(type -> {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (id != null && "luminousguardianlaser".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyLuminousGuardianLaserRenderer::new);
                return;
            }
            if (id != null && "lasergunbeam".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyLaserGunBeamRenderer::new);
                return;
            }
            if (id != null && "wormholeportal".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyWormholePortalRenderer::new);
                return;
            }
            if (id != null && "cthulhu_spear".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCthulhuSpearRenderer::new);
                return;
            }
            if (id != null && ("cthulhu_meteor".equals(id.getPath())
                    || "cthulhu_missile".equals(id.getPath())
                    || "cthulhu_turret_bullet".equals(id.getPath()))) {
                event.registerEntityRenderer(type, LegacyCthulhuProjectileRenderer::new);
                return;
            }
            if (id != null && "cryobeam".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyCryoBeamRenderer::new);
                return;
            }
            if (id != null && "selector".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacySelectorAttackRenderer::new);
                return;
            }
            if (id != null && "titanring".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyTitanRingRenderer::new);
                return;
            }
            if (id != null && "wandattack".equals(id.getPath())) {
                event.registerEntityRenderer(type, LegacyWandAttackRenderer::new);
                return;
            }
            // A non-null kind means the path is one of the returning projectiles mapped in
            // returningRenderer.
            LegacyReturningProjectileRenderer.Kind returningKind = id == null ? null : returningRenderer(id.getPath());
            if (returningKind != null) {
                event.registerEntityRenderer(type, context ->
                        new LegacyReturningProjectileRenderer(context, returningKind));
                return;
            }
            LegacyProjectileRenderMetadata.Definition definition = id == null
                    ? null
                    : LegacyProjectileRenderMetadata.get(id.getPath());
            if (definition == null) {
                if (id != null && LegacyRecoveredProjectileSpriteRenderer.supports(id.getPath())) {
                    event.registerEntityRenderer(type, LegacyRecoveredProjectileSpriteRenderer::new);
                } else {
                    event.registerEntityRenderer(type, InvisibleEntityRenderer::new);
                }
            } else {
                // The definition's kind chooses between the arrow renderer and the sprite
                // renderer. Either one receives the whole definition.
                event.registerEntityRenderer(type, definition.kind().arrow()
                        ? context -> new LegacyProjectileArrowRenderer(context, definition)
                        : context -> new LegacyProjectileSpriteRenderer(context, definition));
            }
        });
        // These two entity types are registered directly rather than through either loop.
        event.registerEntityRenderer(LegacyWorldContent.acidicConcoctionType(), LegacyAcidicConcoctionRenderer::new);
        event.registerEntityRenderer(LegacyWorldContent.poisonousBubbleType(), LegacyPoisonousBubbleRenderer::new);
    }

    /**
     * Creates a layer and registers its definition at most once per model class name. For example,
     * ModelSpecialBomb becomes the layer lostinfinity:legacy/modelspecialbomb with the name main.
     * Locale.ROOT keeps the lowercasing the same whatever the system locale is.
     */
    private static void registerMobLayer(EntityRenderersEvent.RegisterLayerDefinitions event, String modelClass) {
        if (MOB_LAYERS.containsKey(modelClass)) {
            return;
        }
        ModelLayerLocation layer = new ModelLayerLocation(Objects.requireNonNull(
                ResourceLocation.tryBuild("lostinfinity",
                        "legacy/" + modelClass.toLowerCase(Locale.ROOT))), "main");
        // The entry is added before the definition is registered, so the renderer pass can find
        // the layer by class name.
        MOB_LAYERS.put(modelClass, layer);
        // The model metadata is fetched right away, while building the layer is left to the
        // supplier.
        LegacyMobRenderMetadata.ModelDefinition model = LegacyMobRenderMetadata.model(modelClass);
        event.registerLayerDefinition(layer, () -> LegacyStaticMobModel.createLayer(model));
    }

    /**
     * Builds a dimension-effects id in the lostinfinity namespace. Like property, it throws
     * NullPointerException instead of returning null for a rejected path.
     */
    private static ResourceLocation location(String path) {
        return Objects.requireNonNull(ResourceLocation.tryBuild("lostinfinity", path));
    }

    /**
     * Maps a projectile registry path to its returning-projectile renderer kind, and returns null
     * for any other path. For example, recursor maps to RAZOR.
     */
    private static LegacyReturningProjectileRenderer.Kind returningRenderer(String id) {
        return switch (id) {
            case "recursor" -> LegacyReturningProjectileRenderer.Kind.RAZOR;
            case "trident" -> LegacyReturningProjectileRenderer.Kind.TRIDENT;
            case "tridentmk2" -> LegacyReturningProjectileRenderer.Kind.TRIDENT_MK2;
            case "ionicchakram" -> LegacyReturningProjectileRenderer.Kind.IONIC_CHAKRAM;
            case "minichakram" -> LegacyReturningProjectileRenderer.Kind.MINI_CHAKRAM;
            default -> null;
        };
    }
}
