// Stand-in for the companion Discord mod's hooks for developer replies in a player's thread.
package games.brennan.discordpresence.compat;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

public final class DiscordCommandHooks {

    /** The developer's answer handle in the thread. */
    public interface Reply {
        void send(String text);
    }

    /** Takes a developer's reply in the thread of {@code owner}; true when it was its command. */
    public interface Hook {
        boolean handle(@Nullable UUID owner, String text, Reply reply);
    }

    private static final List<Hook> HOOKS = new CopyOnWriteArrayList<>();

    private DiscordCommandHooks() {
    }

    public static void register(Hook hook) {
        HOOKS.add(hook);
    }

    /** A developer replied in a player's thread: the hooks are asked until one takes it. */
    public static boolean onThreadReply(@Nullable UUID owner, String text, Reply reply) {
        return HOOKS.stream().anyMatch(h -> h.handle(owner, text, reply));
    }
}
