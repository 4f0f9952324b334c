package games.brennan.dungeontrain.logrequest;

import com.mojang.logging.LogUtils;

import games.brennan.discordpresence.compat.DiscordCommandHooks;
import games.brennan.discordpresence.discord.DiscordService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The "message didn't land" notice: the developer gets a Discord line when a
 * log request can't go through, so nobody is left waiting on a prompt that
 * will never come.
 *
 * <p>Reasons describe why the exchange stopped, in plain language. A choice the
 * player made (decline, silence, switching developer chat off) is reported the
 * same way as one the system made (the player left, a request was already
 * waiting).
 */
public final class DeliveryFailureReport {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Why the exchange stopped. {@link #text()} is the phrase after the em dash. */
    public enum Reason {
        KID_MODE("Kid mode is on"),
        DEV_CHAT_OFF("Developer chat is switched off"),
        NOT_IN_WORLD("they aren't in a world right now"),
        ALREADY_PENDING("a log request is already waiting on them"),
        TOO_SOON("a log request was sent less than a minute ago"),
        DECLINED("they declined to send their logs"),
        NO_ANSWER("they didn't answer the log request in time");

        private final String text;

        Reason(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }
    }

    private DeliveryFailureReport() {
    }

    /** The notice text: {@code Message didn't land (Name) — reason}. */
    public static String line(@Nullable String playerName, Reason reason) {
        // A null or blank name drops the parentheses entirely, giving "Message didn't land — Kid
        // mode is on".
        String who = playerName == null || playerName.isBlank() ? "" : " (" + playerName + ")";
        return "Message didn't land" + who + " — " + reason.text();
    }

    /**
     * Sends the notice through {@code reply} when there is one, otherwise posts
     * it as the player's survey response; always mirrors it to the server log.
     * Never throws.
     */
    public static void report(@Nullable DiscordCommandHooks.Reply reply, @Nullable ServerPlayer player,
            @Nullable String playerName, Reason reason) {
        String text = line(playerName, reason);
        // Throwable is caught so a Discord failure never escapes into the tick or event handler
        // that called this. The log line below still runs afterwards.
        try {
            if (reply != null) {
                reply.send(text);
            } else if (player != null) {
                DiscordService.get().postSurveyResponse(player, "⚠️ " + text, "", List.of());
            }
        } catch (Throwable t) {
            LOGGER.warn("[DungeonTrain] delivery-failure notice to Discord failed: {}", t.toString());
        }
        // This sits outside the try, so the notice is logged whether or not the Discord send
        // worked.
        LOGGER.info("[DungeonTrain] {}", text);
    }
}
