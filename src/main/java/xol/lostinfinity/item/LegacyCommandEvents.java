/*
 * Cancels a kill command, either bare or naming one player, when the life vessel logic claims the
 * target player. It runs at highest priority so that this check comes before other command
 * listeners handle the event.
 */
package xol.lostinfinity.item;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.CommandEvent;

@EventBusSubscriber(modid = "lostinfinity")
public final class LegacyCommandEvents {
    private LegacyCommandEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        String input = event.getParseResults().getReader().getString().trim();
        if (input.startsWith("/")) {
            input = input.substring(1).trim();
        }
        if (input.isEmpty()) {
            return;
        }
        // Splitting on runs of whitespace turns "kill   Steve" into two tokens. Input with three
        // or more tokens, such as "kill @a foo", is left alone.
        String[] tokens = input.split("\\s+");
        if (!"kill".equals(tokens[0]) || tokens.length > 2) {
            return;
        }
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        ServerPlayer target;
        // A bare kill targets the issuing entity only when it is a server player. A named kill
        // looks the player up by exact name on the server's player list.
        if (tokens.length == 1) {
            target = source.getEntity() instanceof ServerPlayer player ? player : null;
        } else {
            target = source.getServer() == null ? null : source.getServer().getPlayerList().getPlayerByName(tokens[1]);
        }
        if (target != null && LegacyLifeVesselItem.interceptCommandKill(target)) {
            event.setCanceled(true);
        }
    }
}
