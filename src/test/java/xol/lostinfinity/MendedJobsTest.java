package xol.lostinfinity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import example.ExampleLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xol.lostinfinity.compat.LegacyItemStackData;
import xol.lostinfinity.content.LegacyBattleSnakeControllerEntity;
import xol.lostinfinity.content.LegacyContent;
import xol.lostinfinity.content.LegacyMob;
import xol.lostinfinity.content.LegacyProjectile;
import xol.lostinfinity.content.LegacyWorldContent;
import xol.lostinfinity.content.LostFluids;
import xol.lostinfinity.item.LegacyCthulhuBarrierState;

/** The jobs that ended in nothing or a wrong result, reached from the example loader's start as the host reaches them. */
class MendedJobsTest {
    private static ServerLevel overworld;

    @BeforeAll
    static void start() throws Exception {
        overworld = ExampleLoader.started().server().overworld();
    }

    private static Item item(String id) {
        return LegacyContent.item(id);
    }

    /** A player joined to the level at the position, keeping the action-bar messages it is shown. */
    private static ServerPlayer player(ServerLevel level, double x, double y, double z, List<String> actionBar) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "mended"),
                ClientInformation.createDefault()) {
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                if (overlay) actionBar.add(message.getString());
            }
        };
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addNewPlayer(player);
        return player;
    }

    private static ServerPlayer player(double x, double y, double z) {
        return player(overworld, x, y, z, new ArrayList<>());
    }

    private static void use(Player player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /** A right-click on the block, posted as the host posts it. */
    private static void click(Player player, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private static BlockPos place(BlockPos pos, String id) {
        overworld.setBlockAndUpdate(pos, LegacyContent.block(id).defaultBlockState());
        return pos;
    }

    /** Ticks every entity in the box, as the level's tick does. */
    private static void tick(AABB area, int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            for (Entity entity : overworld.getEntitiesOfClass(Entity.class, area)) {
                if (!entity.isRemoved()) overworld.tickNonPassenger(entity);
            }
        }
    }

    private static LegacyMob mob(String id, double x, double y, double z) {
        LegacyMob mob = LegacyWorldContent.mobType(id).create(overworld);
        mob.moveTo(x, y, z, 0.0F, 0.0F);
        overworld.addFreshEntity(mob);
        return mob;
    }

    @Test
    void galacticChallengeTakesTheEmblemToTheShockArenaAndRaisesTheTerror() {
        BlockPos pos = place(new BlockPos(6000, 64, 0), "galactic_challenge");
        ServerPlayer player = player(6000.5, 65.0, 1.5);
        click(player, pos);
        assertEquals(new BlockPos(6000, 65, 1), player.blockPosition());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("galactic_challenge_emblem")));
        click(player, pos);
        assertEquals(new BlockPos(622, 22, 318), player.blockPosition());
        assertTrue(player.getMainHandItem().isEmpty());
        assertEquals(1, overworld.getEntitiesOfClass(LegacyMob.class, new AABB(new BlockPos(673, 23, 369)).inflate(2.0D),
                mob -> "galacticterror".equals(mob.getRecoveredId())).size());
        player.discard();
    }

    private static Zombie zombie(double x, double y, double z) {
        Zombie zombie = (Zombie) EntityType.ZOMBIE.create(overworld);
        zombie.moveTo(x, y, z);
        overworld.addFreshEntity(zombie);
        return zombie;
    }

    /** Ticks each weapon until it is caught, and tells whether the stack it was thrown from is still out. */
    private static boolean stillOut(ItemStack stack, List<LegacyProjectile> weapons) {
        for (LegacyProjectile weapon : weapons) {
            for (int tick = 0; tick < 200 && !weapon.isRemoved(); tick++) overworld.tickNonPassenger(weapon);
            assertTrue(weapon.isRemoved());
        }
        return LegacyItemStackData.getOrCreate(stack).getInt("empty_data") != 0;
    }

    /** Places the inputs through the menu's input slots and returns what its first output slot then shows. */
    private static ItemStack fill(AbstractContainerMenu menu, List<String> inputs) {
        for (int slot = 0; slot < inputs.size(); slot++) {
            if (!inputs.get(slot).isEmpty()) menu.getSlot(slot).set(new ItemStack(item(inputs.get(slot))));
        }
        return menu.getSlot(inputs.size()).getItem().copy();
    }

}
