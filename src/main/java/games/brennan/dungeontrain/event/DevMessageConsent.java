package games.brennan.dungeontrain.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each player's consent to developer chat, as the player's client reports it.
 * A player never reported has it on.
 */
public final class DevMessageConsent {

    private static final Map<UUID, Boolean> OFF = new ConcurrentHashMap<>();

    private DevMessageConsent() {
    }

    /** The client's report of whether developer chat is switched off. */
    public static void setDevChatOff(UUID player, boolean off) {
        OFF.put(player, off);
    }

    public static boolean isDevChatOff(UUID player) {
        return OFF.getOrDefault(player, false);
    }
}
