/*
 * Builds the item object for a registry id by walking a fixed chain of candidate factories and
 * returning the first one that matches. Each tryCreate helper returns null when it does not handle
 * the id, so the order of checks decides which class wins when more than one could claim an id.
 * The exact-match switch only runs after the seven helpers ahead of it have declined. Its default
 * branch tries more helpers, a "cube_" prefix rule and an artifact list, and finally falls back to
 * a plain Item.
 */
package xol.lostinfinity.item;

import java.util.Set;

import net.minecraft.world.item.Item;

public final class LegacyItemFactory {
    /**
     * Ids that become LegacyArtifactItem, which receives the id itself; Set.of is immutable and
     * rejects a repeated entry at class initialisation, so adding a duplicate id here fails when
     * the class loads.
     */
    private static final Set<String> ARTIFACT_IDS = Set.of(
            "ironheart_elixir",
            "guardian_elixir",
            "drink_of_duality",
            "rampage_injection",
            "blight_cure",
            "unstable_nitrous_bottle",
            "flask_of_the_forbidden",
            "reaction_chamber",
            "flask_of_the_corrupted",
            "brew_of_forbidden_arts",
            "energetic_heart",
            "dose_of_deception",
            "potion_of_panic",
            "super_charged_injection",
            "potion_polarizer",
            "dark_gift"
    );

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private LegacyItemFactory() {
    }

    /**
     * Reports the count kept by LegacyDescribedItem, the described-item fallback used near the end
     * of create.
     */
    public static int recoveredDescriptionCount() {
        return LegacyDescribedItem.recoveredCount();
    }

    /**
     * A null id gets past the equals checks, but if every helper before the switch declines it,
     * the switch on a null string throws NullPointerException.
     */
    public static Item create(String id, Item.Properties properties) {
        // Both spellings map to the same class, are checked before any helper, and are capped at a
        // stack size of one.
        if ("cane_of_venoms".equals(id) || "bane_of_venoms".equals(id)) {
            return new LegacyCaneOfVenomsItem(properties.stacksTo(1));
        }
        // Each helper below returns null for ids it does not recognise, so control falls through
        // to the next; moving a helper earlier lets it take ids that a later check would otherwise
        // handle.
        Item sakaarToken = LegacySakaarTokenItem.tryCreate(id, properties);
        if (sakaarToken != null) {
            return sakaarToken;
        }
        Item trialItem = LegacyTrialItem.tryCreate(id, properties);
        if (trialItem != null) {
            return trialItem;
        }
        Item deviationTool = LegacyDeviationToolItem.tryCreate(id, properties);
        if (deviationTool != null) {
            return deviationTool;
        }
        Item heldDefense = LegacyHeldDefenseItem.tryCreate(id, properties);
        if (heldDefense != null) {
            return heldDefense;
        }
        Item selectionWeapon = LegacySelectionWeaponItem.tryCreate(id, properties);
        if (selectionWeapon != null) {
            return selectionWeapon;
        }
        Item cthulhuSword = LegacyCthulhuSwordItem.tryCreate(id, properties);
        if (cthulhuSword != null) {
            return cthulhuSword;
        }
        Item meleeWeapon = LegacyMeleeWeaponItem.tryCreate(id, properties);
        if (meleeWeapon != null) {
            return meleeWeapon;
        }
        // These cases only see ids that none of the seven helpers above claimed; several force
        // stacksTo(1) and the rest pass the properties through as given.
        return switch (id) {
            case "lostinfinity_guide" -> new LegacyGuideBookItem(properties.stacksTo(1));
            case "mirror_shield" -> new LegacyMirrorShieldItem(properties);
            case "arc_zapper" -> new LegacyArcZapperItem(properties);
            case "laser_zapper" -> new LegacyLaserZapperItem(properties);
            case "dark_zapper" -> new LegacyDarkZapperItem(properties);
            case "rift_walker" -> new LegacyRiftWalkerItem(properties);
            case "acidic_concoction" -> new LegacyAcidicConcoctionItem(properties);
            case "aura_of_allegiance" -> new LegacyAuraOfAllegianceItem(properties);
            case "arc_blaster" -> new LegacyArcBlasterItem(properties);
            case "essence_possessor" -> new LegacyEssencePossessorItem(properties);
            case "holo_point" -> new LegacyHoloPointItem(properties);
            case "hyper_knuckle" -> new LegacyHyperKnuckleItem(properties);
            case "lost_blades_of_infinity" -> new LegacyLostBladesItem(properties);
            case "lifevessel" -> new LegacyLifeVesselItem(properties);
            case "ring_of_illusions" -> new LegacyRingOfIllusionsItem(properties);
            case "debt_collector" -> new LegacyDebtCollectorItem(properties);
            case "hot_pod" -> new LegacyHotPodItem(properties);
            case "extremely_hot_pod" -> new LegacyExtremelyHotPodItem(properties);
            case "geolocation_orb" -> new LegacySoulboundDataItem(LegacySoulboundDataItem.Kind.GEOLOCATION_ORB, properties);
            case "player_essence" -> new LegacySoulboundDataItem(LegacySoulboundDataItem.Kind.PLAYER_ESSENCE, properties);
            case "box_of_life" -> new LegacyBoxOfLifeItem(properties);
            case "augmenticon_box" -> new LegacyAugmenticonBoxItem(properties);
            case "shipment_box" -> new LegacyShipmentBoxItem(properties);
            case "sabre_of_the_pickle_lord" -> new LegacyPickleSabreItem(properties);
            case "replica_infinity_gauntlet" -> new ReplicaInfinityGauntletItem(properties.stacksTo(1));
            case "relic_of_the_mirage" -> new RelicOfMirageItem(properties.stacksTo(1));
            case "razor_of_infinity" -> new RazorOfInfinityItem(properties.stacksTo(1));
            case "infinity_trident" -> new LegacyReturningWeaponItem(LegacyReturningWeaponItem.Kind.INFINITY_TRIDENT, properties.stacksTo(1));
            case "infinity_trident_mk2" -> new LegacyReturningWeaponItem(LegacyReturningWeaponItem.Kind.INFINITY_TRIDENT_MK2, properties.stacksTo(1));
            case "ionic_chakram" -> new LegacyReturningWeaponItem(LegacyReturningWeaponItem.Kind.IONIC_CHAKRAM, properties.stacksTo(1));
            case "moonglow_throwingknife" -> new LegacyGalaxyKnifeItem(LegacyGalaxyKnifeItem.Kind.MOONGLOW, properties);
            case "novacron_throwingknife" -> new LegacyGalaxyKnifeItem(LegacyGalaxyKnifeItem.Kind.NOVACRON, properties);
            case "aurorus_throwingknife" -> new LegacyGalaxyKnifeItem(LegacyGalaxyKnifeItem.Kind.AURORUS, properties);
            case "starfire_throwingknife" -> new LegacyGalaxyKnifeItem(LegacyGalaxyKnifeItem.Kind.STARFIRE, properties);
            case "cluster_knives" -> new LegacyGalaxyKnifeItem(LegacyGalaxyKnifeItem.Kind.CLUSTER, properties);
            // The three tiers share one factory and pass 4, 5 and 7 to it, while the prime bow
            // uses its own factory method.
            case "elementium_bow_mk1" -> LegacyElementiumBowItem.ordinary(4, properties);
            case "elementium_bow_mk2" -> LegacyElementiumBowItem.ordinary(5, properties);
            case "elementium_bow_mk3" -> LegacyElementiumBowItem.ordinary(7, properties);
            case "prime_elementium_bow" -> LegacyElementiumBowItem.prime(properties);
            // Fallback order matters here too: helper lookups run first, then the "cube_" prefix
            // rule, then the artifact set, then the described and recovered-ability helpers.
            default -> {
                Item galaxyWeapon = LegacyGalaxyWeaponItem.tryCreate(id, properties);
                if (galaxyWeapon != null) {
                    yield galaxyWeapon;
                }
                Item seed = LegacySeedItem.tryCreate(id, properties);
                if (seed != null) {
                    yield seed;
                }
                Item tool = LegacyToolItem.tryCreate(id, properties);
                if (tool != null) {
                    yield tool;
                }
                Item armor = LegacyArmorItem.tryCreate(id, properties);
                if (armor != null) {
                    yield armor;
                }
                // Any id starting with "cube_" that the earlier helpers declined becomes a raw
                // stone item, whatever follows the prefix.
                if (id.startsWith("cube_")) {
                    yield new RawInfinityStoneItem(properties);
                }
                if (ARTIFACT_IDS.contains(id)) {
                    yield new LegacyArtifactItem(id, properties);
                }
                Item described = LegacyDescribedItem.tryCreate(id, properties);
                if (described != null) {
                    yield described;
                }
                Item recoveredAbility = LegacyRecoveredAbilityItem.tryCreate(id, properties);
                if (recoveredAbility != null) {
                    yield recoveredAbility;
                }
                // Ids that nothing matches still register as a plain Item with the given
                // properties, so an unknown id never fails here.
                yield new Item(properties);
            }
        };
    }
}
