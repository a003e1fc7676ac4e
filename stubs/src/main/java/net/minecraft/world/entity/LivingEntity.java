// Stand-in for Minecraft's living entity (host class): health, effects, attributes and equipment; its AI step moves it and pushes what it overlaps, plain, for building and running the mod.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Holds health, attribute values, effects keyed by effect and equipment by slot; damage, healing,
 * death, drops and effect changes go through the NeoForge game bus before they take hold.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** Active effects by effect, so holders made at different times for one effect meet. */
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private float lastHurt;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    public float yHeadRot;
    public float yBodyRot;
    public float xxa;
    public float zza;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        (supplier == null ? createLivingAttributes().build() : supplier).values()
                .forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.STEP_HEIGHT);
    }

    // Attributes

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        // A missing attribute gives its default in this stub, whereas Minecraft's attribute map
        // throws for an attribute the entity's supplier lacks.
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    // Health

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    /** Heals by the amount, after the game bus may change or cancel it. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (!event.isCanceled() && event.getAmount() > 0.0F && health > 0.0F) {
            setHealth(health + event.getAmount());
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead && health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable();
    }

    /**
     * Posts the incoming damage on the game bus and, unless cancelled, takes it from health. Within the
     * hurt cooldown only damage above the last hit counts, by the difference. At zero health the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        float taken;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            taken = amount - lastHurt;
        } else {
            taken = amount;
            invulnerableTime = 20;
        }
        lastHurt = amount;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
            attacker.setLastHurtMob(this);
        }
        // Armor, absorption and effects never reduce the damage here and no knockback is dealt,
        // unlike Minecraft.
        if (taken > 0.0F) {
            setHealth(health - taken);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Hurts the entity by more than any health. */
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Posts the death on the game bus; unless cancelled the entity dies and its drops are announced. */
    public void die(DamageSource source) {
        if (dead || isRemoved() || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (!level().isClientSide) {
            // Only the event is posted in this stub, with no loot or experience dropped, unlike
            // Minecraft, which rolls the loot table.
            NeoForge.EVENT_BUS.post(new LivingDropsEvent(this));
        }
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity living ? living : null;
        lastHurtMobTimestamp = tickCount;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public boolean canAttack(LivingEntity target) {
        return !target.isInvulnerable();
    }

    public boolean hasLineOfSight(Entity other) {
        // Only the level is compared in this stub; Minecraft also traces a ray between the eyes
        // that blocks can stop.
        return other.level() == level();
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        // Null in this stub, where Minecraft gives the generic hurt sound.
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        // Null here, where Minecraft gives the generic death sound.
        return null;
    }

    // Effects

    /** Adds the effect, or keeps the stronger or longer of it and the one already there; posts it on the game bus. */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect));
        activeEffects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    /** Counts every effect down; those that run out are removed and posted as expired. */
    protected void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (!effect.tick()) {
                activeEffects.remove(effect.getEffect().value());
                NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, effect));
            }
        }
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Feet, legs, chest and head, in that order. */
    public Iterable<ItemStack> getArmorSlots() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD)) {
            armor.add(getItemBySlot(slot));
        }
        return armor;
    }

    public HumanoidArm getMainArm() {
        // Always right in this stub; Minecraft's mobs and players can have a left main arm.
        return HumanoidArm.RIGHT;
    }

    /**
     * This and the next three members keep no item-use state in this stub, so nothing is ever in
     * use and stopping does nothing, unlike Minecraft.
     */
    public ItemStack getUseItem() {
        return ItemStack.EMPTY;
    }

    public boolean isUsingItem() {
        return false;
    }

    public int getUseItemRemainingTicks() {
        return 0;
    }

    public void stopUsingItem() {
    }

    // Ticking and movement

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    /** Ticks the effects and movement; a dead entity is removed 20 ticks after dying. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            tickEffects();
        }
        aiStep();
        if (isDeadOrDying() && ++deathTime >= 20 && !level().isClientSide) {
            remove(RemovalReason.KILLED);
        }
    }

    /** Moves, then pushes the entities it overlaps. */
    public void aiStep() {
        travel(Vec3.ZERO);
        pushEntities();
    }

    /** Each pushable entity whose box meets this one's is pushed by it. */
    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    /** Moves by the motion, which then slows; nothing falls or collides here. */
    public void travel(Vec3 input) {
        moveRelative((float) getAttributeValue(Attributes.MOVEMENT_SPEED) * 0.1F, input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }

    /**
     * Empty in this stub; Minecraft updates the walking animation here.
     */
    public void calculateEntityAnimation(boolean flying) {
    }
}
