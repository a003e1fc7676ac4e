// Stand-in for Minecraft's vanilla sound events (host class): only those the mod names, plain, for building and running the mod.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Each id here is the constant's name in lower case under the minecraft namespace, so it
     * differs from the host's dotted sound id for the same constant, such as block.anvil.land.
     */
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    /**
     * Holder.direct wraps the event itself, whereas the host hands out the sound registry's
     * reference holder for these constants.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_DIAMOND = Holder.direct(register("armor_equip_diamond"));
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent BAT_TAKEOFF = register("bat_takeoff");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent COMPARATOR_CLICK = register("comparator_click");
    public static final SoundEvent CREEPER_PRIMED = register("creeper_primed");
    public static final SoundEvent EGG_THROW = register("egg_throw");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_SHOOT = register("ender_dragon_shoot");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent GENERIC_DRINK = register("generic_drink");
    public static final SoundEvent GHAST_DEATH = register("ghast_death");
    public static final SoundEvent GHAST_HURT = register("ghast_hurt");
    public static final SoundEvent HORSE_ANGRY = register("horse_angry");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("item_frame_add_item");
    public static final SoundEvent ITEM_FRAME_PLACE = register("item_frame_place");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent LEVER_CLICK = register("lever_click");
    public static final SoundEvent LLAMA_SPIT = register("llama_spit");
    public static final SoundEvent MAGMA_CUBE_JUMP = register("magma_cube_jump");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(register("note_block_hat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(register("note_block_pling"));
    public static final SoundEvent PISTON_EXTEND = register("piston_extend");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_HURT = register("player_hurt");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent SHEEP_HURT = register("sheep_hurt");
    public static final SoundEvent SHEEP_SHEAR = register("sheep_shear");
    public static final SoundEvent SHULKER_SHOOT = register("shulker_shoot");
    public static final SoundEvent SKELETON_SHOOT = register("skeleton_shoot");
    public static final SoundEvent SLIME_BLOCK_PLACE = register("slime_block_place");
    public static final SoundEvent SLIME_DEATH = register("slime_death");
    public static final SoundEvent SLIME_HURT = register("slime_hurt");
    public static final SoundEvent SLIME_JUMP = register("slime_jump");
    public static final SoundEvent SLIME_SQUISH = register("slime_squish");
    public static final SoundEvent SNOW_GOLEM_SHOOT = register("snow_golem_shoot");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(register("ui_button_click"));
    public static final SoundEvent VILLAGER_AMBIENT = register("villager_ambient");
    public static final SoundEvent VILLAGER_DEATH = register("villager_death");
    public static final SoundEvent VILLAGER_HURT = register("villager_hurt");
    public static final SoundEvent VILLAGER_YES = register("villager_yes");
    public static final SoundEvent WITCH_THROW = register("witch_throw");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, location, SoundEvent.createVariableRangeEvent(location));
    }
}
