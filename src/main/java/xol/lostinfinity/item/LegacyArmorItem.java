/*
 * Turns string ids into armor items and answers questions about them at runtime. tryCreate maps an
 * id either to one of two standalone helmets with no set, or to a piece of one of the named sets,
 * parsed from "<set>_<piece>". The stored id and setId then drive everything else: full-set checks
 * against a player's four armor slots, texture paths (animated for prime sets), and the tooltip
 * lines for each set. Both materials are built once when the class loads and are shared by every
 * item of that kind.
 */
package xol.lostinfinity.item;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import xol.lostinfinity.client.LegacyArmorModels;

public final class LegacyArmorItem extends ArmorItem
{
    /**
     * tryCreate matches ids against these as prefixes, and isPrimeSet treats a "_prime" suffix as
     * the prime variant of a set.
     */
    public static final Set<String> SET_IDS = Set.of("vampyreon", "graviterium", "plasmythic", "spectros", "vitraliton", "blightcyst",
        "bionic_veggitron", "vampyreon_prime", "spectros_prime", "vitraliton_prime", "blightcyst_prime");

    /**
     * Defense comes in boots, leggings, chestplate, helmet order, then enchantment value and
     * toughness, so lost armor gives 12/24/32/12 with toughness 3.0.
     */
    private static final Holder<ArmorMaterial> LOST_MATERIAL = material("lost_armor", 12, 24, 32, 12, 20, 3.0f);
    private static final Holder<ArmorMaterial> CELESTIAL_MATERIAL = material("celestial", 3, 6, 8, 3, 10, 2.0f);

    private final String id;
    @Nullable
    private final String setId;

    private LegacyArmorItem(String id, @Nullable String setId, Holder<ArmorMaterial> material,
        ArmorItem.Type type, Item.Properties properties)
    {
        // Every armor item is forced to a stack size of 1, whatever the caller's properties say.
        super(material, type, properties.stacksTo(1));
        this.id = id;
        this.setId = setId;
    }

    @Nullable
    static Item tryCreate(String id, Item.Properties properties)
    {
        // These two ids become helmets with no set, so every set-based check treats them as
        // standalone.
        if ("celestialheadguard".equals(id) || "filtrationmask".equals(id))
        {
            return new LegacyArmorItem(id, null, CELESTIAL_MATERIAL, ArmorItem.Type.HELMET, properties);
        }

        for (String setId : SET_IDS)
        {
            String prefix = setId + "_";
            if (!id.startsWith(prefix))
            {
                continue;
            }

            // "vampyreon_prime_helmet" also matches the "vampyreon_" prefix, but its remainder
            // "prime_helmet" yields null and the loop moves on, so the result does not depend on
            // the set iteration order.
            ArmorItem.Type type = switch (id.substring(prefix.length()))
            {
                case "helmet" -> ArmorItem.Type.HELMET;
                case "chestplate" -> ArmorItem.Type.CHESTPLATE;
                case "leggings" -> ArmorItem.Type.LEGGINGS;
                case "boots" -> ArmorItem.Type.BOOTS;
                default -> null;
            };
            if (type != null)
            {
                return new LegacyArmorItem(id, setId, LOST_MATERIAL, type, properties);
            }
        }

        // Ids with no recognised piece suffix, such as "vampyreon_sword", get null so the caller
        // can build a different item.
        return null;
    }

    @Nullable
    public String setId()
    {
        return this.setId;
    }

    public boolean isPrimeSet()
    {
        // The two standalone helmets have a null setId and are never prime.
        return this.setId != null && this.setId.endsWith("_prime");
    }

    public String id()
    {
        return this.id;
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer)
    {
        // Client-side model setup is handed off to LegacyArmorModels with this item.
        LegacyArmorModels.initializeClient(this, consumer);
    }

    public static boolean isFullSet(Player player, String expectedSet)
    {
        // Every slot must pass, and the first mismatch returns false.
        for (EquipmentSlot slot : new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
        {
            String piece = switch (slot)
            {
                case HEAD -> "helmet";
                case CHEST -> "chestplate";
                case LEGS -> "leggings";
                case FEET -> "boots";
                // Unreachable, because the array holds only the four armor slots.
                default -> throw new IllegalStateException("Unexpected armor slot " + slot);
            };

            // The exact id must match as well as the set, so wearing a "vampyreon_prime" piece
            // does not count toward "vampyreon".
            if (!(player.getItemBySlot(slot).getItem() instanceof LegacyArmorItem armor)
                || !expectedSet.equals(armor.setId)
                || !(expectedSet + "_" + piece).equals(armor.id))
            {
                return false;
            }
        }

        return true;
    }

    @Nullable
    public static String equippedFullSet(Player player)
    {
        // The helmet alone decides which set to check, and isFullSet then verifies the other three
        // slots against it.
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!(helmet.getItem() instanceof LegacyArmorItem armor) || armor.setId == null)
        {
            return null;
        }
        return isFullSet(player, armor.setId) ? armor.setId : null;
    }

    @Override
    public ResourceLocation getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot,
        ArmorMaterial.Layer layer, boolean inner)
    {
        if ("celestialheadguard".equals(this.id))
        {
            return texture("textures/armor/celestial_headguard.png");
        }
        if ("filtrationmask".equals(this.id))
        {
            return texture("textures/armor/filtration_mask.png");
        }

        // Only set pieces can reach the prime branch, so setId is non-null here.
        if (this.isPrimeSet())
        {
            // Prime textures are animated: the frame index follows the wearer's tick count
            int frame = "spectros_prime".equals(this.setId)
                ? Math.min(4, Math.abs(20 - ((entity.tickCount / 2) % 40)))
                : Math.abs(4 - ((entity.tickCount / 3) % 8));
            // Spectros prime uses an 80-tick cycle and shows frames 0 to 4 only in the middle of
            // it: tickCount 36 gives 18, |20-18| = 2, frame 2, while tickCount 10 gives |20-5| =
            // 15, which is clamped to 4. Other prime sets bounce 4,3,2,1,0,1,2,3 every 3 ticks,
            // for example tickCount 15 gives |4-5| = 1.
            return texture("textures/armor/prime/" + this.setId + "_armor_" + frame + ".png");
        }

        // The null-set helmets have already returned, so this path always names a real set.
        return texture("textures/armor/" + this.setId + "_armor.png");
    }

    private static ResourceLocation texture(String path)
    {
        // All armor textures resolve in the "lostinfinity" namespace.
        return ResourceLocation.fromNamespaceAndPath("lostinfinity", path);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag)
    {
        // The standalone helmets show no extra tooltip lines.
        if (this.setId == null)
        {
            return;
        }

        // These sets differ only in the capitalisation of the first line.
        boolean capitalizedNormal = Set.of("plasmythic", "vitraliton", "vitraliton_prime", "blightcyst",
            "blightcyst_prime", "bionic_veggitron").contains(this.setId);
        addLine(tooltip, capitalizedNormal ? "Immune to Normal Hits." : "Immune to normal hits.", ChatFormatting.GOLD);
        addLine(tooltip, "2% Max HP Damage Reduction Per Piece", ChatFormatting.GREEN);
        if ("vitraliton_prime".equals(this.setId))
        {
            // Only vitraliton prime gets a blank spacer before the set bonus heading.
            tooltip.add(Component.empty());
        }
        addLine(tooltip, "Set Bonuses:", ChatFormatting.BOLD);
        // Prime sets show a larger bonus than base sets, 22% against 7%.
        addLine(tooltip, this.isPrimeSet() ? "+22% Max HP Damage Reduction" : "+7% Max HP Damage Reduction",
            ChatFormatting.GREEN);

        // Every id in SET_IDS has a case here that appends the lines for that set's effect.
        switch (this.setId)
        {
            case "vampyreon" -> addLine(tooltip, "Steal max life constantly from nearby players.", ChatFormatting.RED);
            case "vampyreon_prime" ->
            {
                addLine(tooltip, "Steal max life constantly from creatures in a large radius.", ChatFormatting.RED);
                addLine(tooltip, "Drain heavily increases while you are below 50% life.", ChatFormatting.BOLD);
            }
            case "graviterium" ->
            {
                addLine(tooltip, "Enemies you attack with melee hits are marked for 10s.", ChatFormatting.RED);
                addLine(tooltip, "Marked enemies are pulled towards you if they get too far.", ChatFormatting.RED);
            }
            case "plasmythic" -> addLine(tooltip, "Deal 35% of Melee Damage Taken to the Attacker", ChatFormatting.RED);
            case "spectros" -> addLine(tooltip, "20% Chance to Summon a Spectre When You Deal Max HP Damage", ChatFormatting.RED);
            case "spectros_prime" -> addLine(tooltip, "33% Chance to Summon a Super Spectre When You Deal Max HP Damage", ChatFormatting.RED);
            case "vitraliton" -> addLine(tooltip, "Increased % Health Regeneration Based on Missing Health", ChatFormatting.GREEN);
            case "vitraliton_prime" ->
            {
                addLine(tooltip, "Increased % Health Regeneration Based on Missing Health", ChatFormatting.GREEN);
                addLine(tooltip, "75% Chance To Dodge (Infinity) Damage While On Full Life", ChatFormatting.AQUA);
                tooltip.add(Component.empty());
                addLine(tooltip, "While restoring life while below half health:", ChatFormatting.ITALIC);
                addLine(tooltip, "Rapidly restore cooldowns (prioritizing left to right) of items in your hotbar.",
                    ChatFormatting.GOLD);
            }
            case "blightcyst" ->
            {
                addLine(tooltip, "25% of Max Health Damage Taken is Stored", ChatFormatting.GOLD);
                addLine(tooltip, "Your next Max Health attack deals ALL the stored damage as True Damage.",
                    ChatFormatting.GOLD);
                addLine(tooltip, "Attacking with no damage stored takes life from you to store instead.",
                    ChatFormatting.RED);
            }
            case "blightcyst_prime" ->
            {
                addLine(tooltip, "100% of Max Health Damage Taken is Stored", ChatFormatting.GOLD);
                addLine(tooltip, "50% Chance To Store True Damage Instead Of Taking It", ChatFormatting.GOLD);
                addLine(tooltip, "Your next Max Health attack deals ALL the stored damage as True Damage.",
                    ChatFormatting.GOLD);
            }
            case "bionic_veggitron" ->
            {
                addLine(tooltip, "Summon a Pickle Man when you kill an entity.", ChatFormatting.GOLD);
                addLine(tooltip, "When you take Max Health or True Damage:", ChatFormatting.GOLD);
                addLine(tooltip, "Sacrifice it to block the damage.", ChatFormatting.RED);
            }
            default ->
            {
            }
        }
    }

    private static void addLine(List<Component> tooltip, String text, ChatFormatting style)
    {
        tooltip.add(Component.literal(text).withStyle(style));
    }

    private static Holder<ArmorMaterial> material(String path, int boots, int leggings, int chestplate,
        int helmet, int enchantmentValue, float toughness)
    {
        // The BODY type reuses the chestplate value so that every armor type has an entry in the
        // map.
        Map<ArmorItem.Type, Integer> defense = Map.of(
            ArmorItem.Type.BOOTS, boots,
            ArmorItem.Type.LEGGINGS, leggings,
            ArmorItem.Type.CHESTPLATE, chestplate,
            ArmorItem.Type.HELMET, helmet,
            ArmorItem.Type.BODY, chestplate);
        // The repair ingredient is empty, and knockback resistance is fixed at 0.
        ArmorMaterial value = new ArmorMaterial(defense, enchantmentValue, SoundEvents.ARMOR_EQUIP_DIAMOND,
            () -> Ingredient.EMPTY,
            List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("lostinfinity", path))), toughness, 0.0f);
        // A direct holder wraps the material without registering it.
        return Holder.direct(value);
    }
}
