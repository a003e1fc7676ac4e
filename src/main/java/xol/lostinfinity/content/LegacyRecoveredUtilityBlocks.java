/*
 * Creates the mod's special-behaviour blocks from a registry id and defines each one as a private
 * nested Block subclass. Most of them swap themselves for another block, looked up by id through
 * LegacyContent, when right-clicked with a particular item. The hyper generator and melder blocks
 * act on random ticks instead: a melder counts powered generators in the layer below it, and a
 * powered melder turns dropped power banks and recyclers into a power hub, then unpowers the
 * generators it counted. Any block, item, sound or entity type that a lookup cannot find is
 * skipped instead of raising an error.
 */
package xol.lostinfinity.content;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

import xol.lostinfinity.entity.LegacyGameMerchantEntities;

final class LegacyRecoveredUtilityBlocks {
  private LegacyRecoveredUtilityBlocks() {}

  /**
   * Maps an id to a new block instance; any id not listed yields null, so callers must check the
   * result before using it.
   */
  @Nullable
  static Block tryCreate(String id, BlockBehaviour.Properties properties) {
    return switch (id) {
      case "void_flower" -> new VoidFlowerBlock(properties);
      case "labyrinth_charger_unpowered" -> new UnpoweredChargerBlock(properties);
      case "hyper_generator_unpowered" -> new UnpoweredHyperGeneratorBlock(properties);
      case "hyper_melder_unpowered" -> new UnpoweredHyperMelderBlock(properties);
      case "hyper_generator_powered" -> new PoweredHyperGeneratorBlock(properties);
      case "hyper_melder_powered" -> new PoweredHyperMelderBlock(properties);
      case "puzzle_lava" -> new PuzzleLavaBlock(properties);
      // Both battery ids share one class; the string passed in is the id of the block it turns
      // into once powered.
      case "unpowered_fabrication_battery" -> new UnpoweredBatteryBlock("fabrication_battery", properties);
      case "unpowered_modulation_battery" -> new UnpoweredBatteryBlock("modulation_battery", properties);
      case "melody_button" -> new MelodyButtonBlock(properties);
      case "rhythm_button" -> new RhythmButtonBlock(properties);
      default -> null;
    };
  }

  /**
   * Returns false when the item id is not registered in LegacyContent, so callers return PASS and
   * ignore the click.
   */
  private static boolean holding(Player player, InteractionHand hand, String id) {
    Item expected = LegacyContent.item(id);
    return expected != null && player.getItemInHand(hand).is(expected);
  }

  /**
   * Creative (instabuild) players keep their item; everyone else loses one from the stack in that
   * hand.
   */
  private static void consume(Player player, InteractionHand hand) {
    if (!player.getAbilities().instabuild) {
      player.getItemInHand(hand).shrink(1);
    }
  }

  /**
   * A null player argument means the sound is sent to every nearby player, including the one who
   * clicked.
   */
  private static void poweredSound(Level level, BlockPos position) {
    level.playSound(null, position, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.MASTER, 1F, 1F);
  }

  private static final class VoidFlowerBlock extends Block {
    private VoidFlowerBlock(BlockBehaviour.Properties properties) {
      super(properties.noOcclusion());
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      // PASS when the hand holds anything else, so the game's normal item use can go ahead.
      if (!holding(player, hand, "vacuum_container")) {
        return InteractionResult.PASS;
      }
      // The block swap, item use and sound run only on the server; the client just returns
      // success, which swings the arm.
      if (!level.isClientSide) {
        Block vacuum = LegacyContent.block("void_vacuum");
        if (vacuum != null) {
          level.setBlockAndUpdate(position, vacuum.defaultBlockState());
        }
        consume(player, hand);
        poweredSound(level, position);
      }
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }

  private static final class UnpoweredChargerBlock extends Block {
    private UnpoweredChargerBlock(BlockBehaviour.Properties properties) {
      super(properties);
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      if (!holding(player, hand, "electrified_quartz")) {
        return InteractionResult.PASS;
      }
      if (!level.isClientSide) {
        Block lit = LegacyContent.block("labyrinth_charger_lit");
        if (lit != null) {
          level.setBlockAndUpdate(position, lit.defaultBlockState());
        }
        consume(player, hand);
      }
      poweredSound(level, position);
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }

  private static final class UnpoweredHyperGeneratorBlock extends Block {
    private UnpoweredHyperGeneratorBlock(BlockBehaviour.Properties properties) {
      super(properties);
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      if (!holding(player, hand, "external_clovinite_battery")) {
        return InteractionResult.PASS;
      }
      if (!level.isClientSide) {
        Block powered = LegacyContent.block("hyper_generator_powered");
        if (powered != null) {
          level.setBlockAndUpdate(position, powered.defaultBlockState());
        }
        consume(player, hand);
      }
      poweredSound(level, position);
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }

  private static final class UnpoweredHyperMelderBlock extends Block {
    private UnpoweredHyperMelderBlock(BlockBehaviour.Properties properties) {
      // Random ticks are needed for randomTick below to be called at all.
      super(properties.randomTicks());
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
      // x and z each run from -9 to 8, an 18x18 square of 324 positions one block below the
      // melder.
      int generators = 0;
      Block powered = LegacyContent.block("hyper_generator_powered");
      if (powered == null) {
        return;
      }
      for (int x = -9; x < 9; x++) {
        for (int z = -9; z < 9; z++) {
          if (level.getBlockState(position.offset(x, -1, z)).is(powered)) {
            generators++;
          }
        }
      }
      // Eight or more powered generators convert the melder; with seven it stays unpowered until a
      // later tick finds more.
      if (generators >= 8) {
        Block melder = LegacyContent.block("hyper_melder_powered");
        if (melder != null) {
          level.setBlockAndUpdate(position, melder.defaultBlockState());
        }
      }
    }
  }

  private static final class PoweredHyperGeneratorBlock extends Block {
    private PoweredHyperGeneratorBlock(BlockBehaviour.Properties properties) {
      super(properties.randomTicks());
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
      Block unpowered = LegacyContent.block("hyper_generator_unpowered");
      if (unpowered != null) {
        level.setBlockAndUpdate(position, unpowered.defaultBlockState());
      }
      EntityType<LegacyMob> type = LegacyWorldContent.mobType("tornindividual");
      LegacyMob torn = type == null ? null : type.create(level);
      // No mob spawns when the type is not registered or create returns null.
      if (torn != null) {
        torn.moveTo(position.getX(), position.getY() + 1D, position.getZ(), 0F, 0F);
        level.addFreshEntity(torn);
      }
    }
  }

  private static final class PoweredHyperMelderBlock extends Block {
    private PoweredHyperMelderBlock(BlockBehaviour.Properties properties) {
      super(properties.randomTicks());
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
      // Same scan as the unpowered melder, but positions are kept so these exact generators can be
      // reset after crafting.
      List<BlockPos> generators = new ArrayList<>();
      Block poweredGenerator = LegacyContent.block("hyper_generator_powered");
      if (poweredGenerator == null) {
        return;
      }
      for (int x = -9; x < 9; x++) {
        for (int z = -9; z < 9; z++) {
          BlockPos candidate = position.offset(x, -1, z);
          if (level.getBlockState(candidate).is(poweredGenerator)) {
            generators.add(candidate);
          }
        }
      }
      // With fewer than eight generators the melder reverts to unpowered and crafts nothing.
      if (generators.size() < 8) {
        Block unpowered = LegacyContent.block("hyper_melder_unpowered");
        if (unpowered != null) {
          level.setBlockAndUpdate(position, unpowered.defaultBlockState());
        }
        return;
      }
      Item powerBank = LegacyContent.item("clovinite_power_bank");
      Item recycler = LegacyContent.item("electron_recycler");
      if (powerBank == null || recycler == null) {
        return;
      }
      // The box covers every block from (-2,0,-2) to (2,3,2) around the melder, a 5x4x5 region.
      AABB search = AABB.encapsulatingFullBlocks(position.offset(-2, 0, -2), position.offset(2, 3, 2));
      ItemEntity bankEntity = null;
      ItemEntity recyclerEntity = null;
      // Takes the first suitable entity of each kind. Because of the else-if, one entity fills at
      // most one role. A bank stack needs at least 10 items and a recycler stack at least 20, so a
      // stack of 9 banks is ignored.
      for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, search)) {
        ItemStack stack = entity.getItem();
        if (bankEntity == null && stack.is(powerBank) && stack.getCount() >= 10) {
          bankEntity = entity;
        } else if (recyclerEntity == null && stack.is(recycler) && stack.getCount() >= 20) {
          recyclerEntity = entity;
        }
      }
      if (bankEntity == null || recyclerEntity == null) {
        return;
      }
      Item hub = LegacyContent.item("clovinite_power_hub");
      if (hub != null) {
        // One hub spawns two blocks above the melder's corner with zero velocity, so it does not
        // fly off.
        ItemEntity result = new ItemEntity(
            level, position.getX(), position.getY() + 2D, position.getZ(), new ItemStack(hub));
        result.setDeltaMovement(0D, 0D, 0D);
        level.addFreshEntity(result);
      }
      SoundEventBridge.play(level, position, "special_craft", SoundSource.BLOCKS, 2F, 1F);
      // Exactly 10 and 20 items are taken from the chosen stacks, and any surplus stays on the
      // ground.
      bankEntity.getItem().shrink(10);
      recyclerEntity.getItem().shrink(20);
      Block unpowered = LegacyContent.block("hyper_generator_unpowered");
      if (unpowered != null) {
        // Every counted generator is reset, so the next random tick finds fewer than eight and the
        // melder reverts too.
        for (BlockPos generator : generators) {
          level.setBlockAndUpdate(generator, unpowered.defaultBlockState());
        }
      }
    }
  }

  private static final class PuzzleLavaBlock extends Block {
    private PuzzleLavaBlock(BlockBehaviour.Properties properties) {
      // noCollission lets entities stand inside the block, which is what makes entityInside run.
      super(properties.noCollission().noOcclusion());
    }

    @Override
    public void entityInside(BlockState state, Level level, BlockPos position, Entity entity) {
      // On the server, a non-creative player with health above zero loses a sixth of their maximum
      // health every fifth tick of their tickCount. For example, with 20 max health they lose
      // about 3.33 per hit, so about six hits take them from full. Health is set directly rather
      // than through a damage source.
      if (!level.isClientSide && entity instanceof Player player && !player.getAbilities().instabuild
          && player.tickCount % 5 == 0 && !(player.getHealth() <= 0F)) {
        player.setHealth(player.getHealth() - player.getMaxHealth() / 6F);
      }
    }
  }

  /**
   * Plays a sound looked up by id and does nothing when the id is not registered.
   */
  private static final class SoundEventBridge {
    private static void play(
        Level level, BlockPos position, String id, SoundSource source, float volume, float pitch) {
      SoundEvent sound = LegacyContent.sound(id);
      if (sound != null) {
        level.playSound(null, position, sound, source, volume, pitch);
      }
    }
  }

  private static final class UnpoweredBatteryBlock extends Block {
    /**
     * Id of the block this battery becomes when charged.
     */
    private final String poweredId;

    private UnpoweredBatteryBlock(String poweredId, BlockBehaviour.Properties properties) {
      super(properties);
      this.poweredId = poweredId;
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      // Both battery variants are charged by the same power core item.
      if (!holding(player, hand, "fabrication_power_core")) {
        return InteractionResult.PASS;
      }
      if (!level.isClientSide) {
        Block powered = LegacyContent.block(poweredId);
        if (powered != null) {
          level.setBlockAndUpdate(position, powered.defaultBlockState());
        }
        consume(player, hand);
      }
      poweredSound(level, position);
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }

  private static final class MelodyButtonBlock extends Block {
    /**
     * Selects which note the button plays, from 0 to 4, with 0 as the default.
     */
    static final IntegerProperty AMOUNT = IntegerProperty.create("amount", 0, 4);

    private MelodyButtonBlock(BlockBehaviour.Properties properties) {
      super(properties);
      registerDefaultState(stateDefinition.any().setValue(AMOUNT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
      builder.add(AMOUNT);
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      // Sneak-clicks are passed on without playing or pressing anything.
      if (player.isShiftKeyDown()) {
        return InteractionResult.PASS;
      }
      int note = state.getValue(AMOUNT);
      String soundId;
      if (!level.isClientSide) {
        boolean played = false;
        Block sequencerBlock = LegacyContent.block("melodic_sequencer");
        if (sequencerBlock != null) {
          // The server searches a 15x15 square two blocks above the button for melodic_sequencer
          // blocks whose block entity is a LegacyMachineBlockEntity. Every match is offered the
          // note, and the loop does not stop at the first one.
          for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
              BlockPos sequencerPos = position.above(2).offset(x, 0, z);
              if (level.getBlockState(sequencerPos).is(sequencerBlock)
                  && level.getBlockEntity(sequencerPos)
                      instanceof LegacyMachineBlockEntity machine
                  && machine.pressMelodicNote(note, player)) {
                played = true;
              }
            }
          }
        }
        // If any sequencer accepted the note, the button's own sound is skipped.
        // sidedSuccess(false) gives CONSUME.
        if (played) {
          return InteractionResult.sidedSuccess(false);
        }
      }
      // Notes 0 to 3 map to note_type_1 through note_type_4; 4 and any other value map to
      // note_type_5.
      soundId =
          switch (note) {
            case 0 -> "note_type_1";
            case 1 -> "note_type_2";
            case 2 -> "note_type_3";
            case 3 -> "note_type_4";
            default -> "note_type_5";
          };
      SoundEvent event = LegacyContent.sound(soundId);
      // The sound is played only on the server, with a null player so that it reaches everyone
      // nearby, including the clicker.
      if (event != null && !level.isClientSide) {
        level.playSound(null, position, event, SoundSource.BLOCKS, 0.8F, 1F);
      }
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }

  private static final class RhythmButtonBlock extends Block {
    static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    private RhythmButtonBlock(BlockBehaviour.Properties properties) {
      super(properties.noOcclusion());
      registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
      builder.add(ACTIVE);
    }

    @Override
    public InteractionResult use(
        BlockState state,
        Level level,
        BlockPos position,
        Player player,
        InteractionHand hand,
        BlockHitResult hit) {
      if (!level.isClientSide) {
        boolean pressed = false;
        // Every Rhythm entity within the block's box grown by 10 in each direction (21x21x21) gets
        // the press, not just the nearest.
        for (LegacyGameMerchantEntities.Rhythm game
            : level.getEntitiesOfClass(
                LegacyGameMerchantEntities.Rhythm.class, new AABB(position).inflate(10D))) {
          game.pressButton(position);
          pressed = true;
        }
        // The ACTIVE toggle and hat sound happen only when no Rhythm game was in range.
        if (!pressed) {
          level.setBlockAndUpdate(
              position, state.setValue(ACTIVE, !state.getValue(ACTIVE)));
          level.playSound(null, position, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 1F, 1F);
        }
      }
      return InteractionResult.sidedSuccess(level.isClientSide);
    }
  }
}
