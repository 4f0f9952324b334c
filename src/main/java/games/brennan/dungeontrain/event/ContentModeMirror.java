package games.brennan.dungeontrain.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's copy of each player's content mode, as the player's client
 * reports it. A player never reported is not in kid mode.
 */
public final class ContentModeMirror {

    private static final Map<UUID, Boolean> KID = new ConcurrentHashMap<>();

    private ContentModeMirror() {
    }

    /** The client's report of whether kid mode is on. */
    public static void set(UUID player, boolean kid) {
        KID.put(player, kid);
    }

    public static boolean isKid(ServerPlayer player) {
        return KID.getOrDefault(player.getUUID(), false);
    }
}
