// The host's part, played for the mod: NeoForge loading it, the server ticking, a player online.
import com.mojang.authlib.GameProfile;

import games.brennan.discordpresence.compat.DiscordCommandHooks;
import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.logrequest.LogRequestManager;
import games.brennan.dungeontrain.net.LogRequestPromptPacket;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Puts the manager's static handlers on the bus, so the server's events posted below reach it.
 */
public final class HostExample {
    public static void main(String[] args) {
        NeoForge.EVENT_BUS.register(LogRequestManager.class);
        // The constructor registers the /bug hook; without it the thread replies below match no
        // hook and return false.
        new DungeonTrain();
        MinecraftServer server = new MinecraftServer();
        server.start();
        AtomicInteger promptId = new AtomicInteger();
        ServerPlayer steve = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"), payload -> {
            System.out.println("client received: " + payload);
            // Keeps the prompt's id for the answer below; the tests show an answer naming another
            // id is ignored.
            promptId.set(((LogRequestPromptPacket) payload).id());
        });
        server.getPlayerList().placeNewPlayer(steve);

        DiscordCommandHooks.onThreadReply(steve.getUUID(), " /BUG ", text -> System.out.println("reply: " + text));
        server.tickServer();
        LogRequestManager.onAnswer(steve, promptId.get(), LogRequestManager.Answer.SEND);
        // SEND unlocks a single upload, so this prints true and the next line false.
        System.out.println("upload allowed: " + LogRequestManager.consumeUpload(steve));
        System.out.println("upload allowed again: " + LogRequestManager.consumeUpload(steve));
        LogRequestManager.pingDeveloper(steve);

        // An owner who is not online gets the refusal line without a player name.
        DiscordCommandHooks.onThreadReply(UUID.randomUUID(), "!bug", text -> System.out.println("reply: " + text));
        server.tickServer();
        server.stop();
    }
}
