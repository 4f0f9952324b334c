package games.brennan.dungeontrain;

import games.brennan.discordpresence.compat.DiscordCommandHooks;
import games.brennan.dungeontrain.logrequest.LogRequestManager;

import net.neoforged.fml.common.Mod;

/** The mod's start: hands a developer's {@code /bug} in a player's thread to the log requests. */
@Mod("dungeontrain")
public final class DungeonTrain {

    public DungeonTrain() {
        DiscordCommandHooks.register((owner, text, reply) -> {
            if (!LogRequestManager.isCommand(text)) {
                return false;
            }
            LogRequestManager.onThreadCommand(owner, reply);
            return true;
        });
    }
}
