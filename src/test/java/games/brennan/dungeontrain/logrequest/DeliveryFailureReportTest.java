/*
 * Checks how a failed delivery is worded and reported: line puts the name in parentheses only when
 * there is one, and report must not pass on a reply handle's exception and, with no handle, posts
 * the line behind a warning sign to the player's Discord thread.
 */
package games.brennan.dungeontrain.logrequest;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import games.brennan.discordpresence.discord.DiscordService;
import games.brennan.dungeontrain.logrequest.DeliveryFailureReport.Reason;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DeliveryFailureReportTest {

    @Test
    void lineDropsTheParenthesesWithoutAName() {
        assertEquals("Message didn't land (Alex) — Kid mode is on", DeliveryFailureReport.line("Alex", Reason.KID_MODE));
        // A blank name counts as none, like null, so the parentheses go.
        assertEquals("Message didn't land — Kid mode is on", DeliveryFailureReport.line(" ", Reason.KID_MODE));
        assertEquals("Message didn't land — Kid mode is on", DeliveryFailureReport.line(null, Reason.KID_MODE));
    }

    @Test
    void reportSurvivesAThrowingReplyAndPostsToTheThreadWithoutOne() {
        ServerPlayer alex = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"), p -> { });
        assertDoesNotThrow(() -> DeliveryFailureReport.report(text -> {
            throw new IllegalStateException("Discord is down");
        }, alex, "Alex", Reason.DECLINED));
        DeliveryFailureReport.report(null, alex, "Alex", Reason.DECLINED);
        // The newest post is the one from the null-reply call just above.
        DiscordService.Post post = DiscordService.get().posts.get(DiscordService.get().posts.size() - 1);
        assertEquals("⚠️ Message didn't land (Alex) — they declined to send their logs", post.title());
        assertEquals("Alex", post.player());
    }
}
