/*
 * Drives LogRequestManager through the Discord hook, the NeoForge bus and a running server with
 * Steve online, recording what his client receives, what the thread is told and what Discord
 * posts. Each test gets a fresh server and a Steve with a random UUID, so entries left by other
 * tests never match him. Refusals are compared by the text DeliveryFailureReport.line builds.
 */
package games.brennan.dungeontrain.logrequest;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import games.brennan.discordpresence.compat.DiscordCommandHooks;
import games.brennan.discordpresence.discord.DiscordService;
import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.event.ContentModeMirror;
import games.brennan.dungeontrain.event.DevMessageConsent;
import games.brennan.dungeontrain.logrequest.LogRequestManager.Answer;
import games.brennan.dungeontrain.net.LogRequestPromptPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LogRequestManagerTest {

    /**
     * Payloads sent to Steve's client in order; promptId reads the last.
     */
    private final List<CustomPacketPayload> received = new ArrayList<>();
    /**
     * Texts sent back into the Discord thread through the Reply handle.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * The DiscordService singleton's list outlives each test, hence the clear in startServer.
     */
    private final List<DiscordService.Post> posts = DiscordService.get().posts;
    private MinecraftServer server;
    private ServerPlayer steve;

    /**
     * Once per class: each DungeonTrain construction adds one more hook to a static list.
     */
    @BeforeAll
    static void loadMod() {
        NeoForge.EVENT_BUS.register(LogRequestManager.class);
        new DungeonTrain();
    }

    @BeforeEach
    void startServer() {
        posts.clear();
        server = new MinecraftServer();
        server.start();
        steve = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"), received::add);
        server.getPlayerList().placeNewPlayer(steve);
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    /**
     * Asserts the mod's hook claimed the reply, then ticks once before the caller reads the
     * outcome.
     */
    private void bug(UUID owner) {
        assertTrue(DiscordCommandHooks.onThreadReply(owner, "/bug", replies::add));
        server.tickServer();
    }

    private int promptId() {
        return ((LogRequestPromptPacket) received.get(received.size() - 1)).id();
    }

    private String notice(DeliveryFailureReport.Reason reason) {
        return DeliveryFailureReport.line("Steve", reason);
    }

    /** Runs ticks up to the next once-a-second sweep. */
    private void sweep() {
        do {
            server.tickServer();
        } while (server.getTickCount() % 20 != 0);
    }

    @SuppressWarnings("unchecked")
    private void expire() throws ReflectiveOperationException {
        Field field = LogRequestManager.class.getDeclaredField("PENDING");
        field.setAccessible(true);
        ((Map<UUID, LogRequestManager.Pending>) field.get(null)).computeIfPresent(steve.getUUID(),
                (id, p) -> new LogRequestManager.Pending(p.id(), p.origin(), 0, p.sending(), p.reply()));
    }

    /**
     * A plain message goes unclaimed; the prompt brings no thread reply, and SEND unlocks exactly
     * one upload, none before it.
     */
    @Test
    void threadBugPromptsThePlayerAndSendUnlocksOneUpload() {
        assertFalse(DiscordCommandHooks.onThreadReply(steve.getUUID(), "hello", replies::add));
        bug(steve.getUUID());
        assertEquals(1, received.size());
        assertFalse(LogRequestManager.consumeUpload(steve));
        LogRequestManager.onAnswer(steve, promptId(), Answer.SEND);
        assertTrue(LogRequestManager.consumeUpload(steve));
        assertFalse(LogRequestManager.consumeUpload(steve));
        assertEquals(List.of(), replies);
    }

    /**
     * Precedence traced: a null or offline owner gets the nameless not-in-world line, kid mode
     * outranks dev chat off, then with both cleared the first /bug prompts silently and the second
     * finds one pending.
     */
    @Test
    void threadBugRefusalsInOrderOfPrecedence() {
        bug(null);
        bug(UUID.randomUUID());
        ContentModeMirror.set(steve.getUUID(), true);
        DevMessageConsent.setDevChatOff(steve.getUUID(), true);
        bug(steve.getUUID());
        ContentModeMirror.set(steve.getUUID(), false);
        bug(steve.getUUID());
        DevMessageConsent.setDevChatOff(steve.getUUID(), false);
        bug(steve.getUUID());
        bug(steve.getUUID());
        String offline = DeliveryFailureReport.line(null, DeliveryFailureReport.Reason.NOT_IN_WORLD);
        assertEquals(List.of(offline, offline, notice(DeliveryFailureReport.Reason.KID_MODE),
                notice(DeliveryFailureReport.Reason.DEV_CHAT_OFF),
                notice(DeliveryFailureReport.Reason.ALREADY_PENDING)), replies);
        // With no running server even the listed Steve counts as not in world.
        server.stop();
        bug(steve.getUUID());
        assertEquals(offline, replies.get(5));
    }

    /**
     * Kid mode refuses the first live request yet starts the gap, so the second is posted as
     * TOO_SOON in posts[1] with no prompt; stopping the server clears the gap.
     */
    @Test
    void liveGapStartsEvenWhenRefusedAndClearsOnServerStop() {
        ContentModeMirror.set(steve.getUUID(), true);
        LogRequestManager.onLiveRequest(steve);
        ContentModeMirror.set(steve.getUUID(), false);
        LogRequestManager.onLiveRequest(steve);
        assertEquals("⚠️ " + notice(DeliveryFailureReport.Reason.TOO_SOON), posts.get(1).title());
        assertEquals(0, received.size());
        server.stop();
        LogRequestManager.onLiveRequest(steve);
        assertEquals(1, received.size());
    }

    /**
     * Traced: an answer for id plus one is ignored, the first DECLINE is reported and its repeat
     * is stale; BLOCKED reports dev chat off yet the next /bug still prompts, and DECLINE after
     * SEND keeps the upload.
     */
    @Test
    void declineAndBlockAreReportedAndStaleAnswersIgnored() {
        bug(steve.getUUID());
        LogRequestManager.onAnswer(steve, promptId() + 1, Answer.DECLINE);
        LogRequestManager.onAnswer(steve, promptId(), Answer.DECLINE);
        LogRequestManager.onAnswer(steve, promptId(), Answer.DECLINE);
        bug(steve.getUUID());
        LogRequestManager.onAnswer(steve, promptId(), Answer.BLOCKED);
        bug(steve.getUUID());
        LogRequestManager.onAnswer(steve, promptId(), Answer.SEND);
        LogRequestManager.onAnswer(steve, promptId(), Answer.DECLINE);
        assertEquals(List.of(notice(DeliveryFailureReport.Reason.DECLINED),
                notice(DeliveryFailureReport.Reason.DEV_CHAT_OFF)), replies);
        assertTrue(LogRequestManager.consumeUpload(steve));
    }

    /**
     * The mention list is matched against a fixed id; a player with no profile, on whom profile
     * lookups throw, must not make pingDeveloper throw.
     */
    @Test
    void pingMentionsTheDeveloperAndSwallowsFailures() {
        LogRequestManager.pingDeveloper(steve);
        assertEquals(List.of("000000000000000000"), posts.get(0).mentions());
        assertEquals("Steve", posts.get(0).player());
        assertDoesNotThrow(() -> LogRequestManager.pingDeveloper(new ServerPlayer(null, null)));
    }

    /**
     * Traced: an expired live request is posted as NO_ANSWER; an expired unlock is refused at once
     * but blocks /bug as pending until the sweep drops it, with no second post.
     */
    @Test
    void sweepReportsAnUnansweredRequestAndDropsAClosedUnlock() throws ReflectiveOperationException {
        LogRequestManager.onLiveRequest(steve);
        expire();
        sweep();
        assertEquals("⚠️ " + notice(DeliveryFailureReport.Reason.NO_ANSWER), posts.get(0).title());
        bug(steve.getUUID());
        LogRequestManager.onAnswer(steve, promptId(), Answer.SEND);
        expire();
        assertFalse(LogRequestManager.consumeUpload(steve));
        bug(steve.getUUID());
        assertEquals(List.of(notice(DeliveryFailureReport.Reason.ALREADY_PENDING)), replies);
        sweep();
        bug(steve.getUUID());
        assertEquals(1, replies.size());
        assertEquals(1, posts.size());
    }

    /**
     * An unanswered prompt gets a NOT_IN_WORLD reply on logout; after SEND, logout adds no reply
     * but drops the unlock.
     */
    @Test
    void logoutReportsAnUnansweredPromptOnlyAndDropsTheUnlock() {
        bug(steve.getUUID());
        server.getPlayerList().remove(steve);
        assertEquals(List.of(notice(DeliveryFailureReport.Reason.NOT_IN_WORLD)), replies);
        server.getPlayerList().placeNewPlayer(steve);
        bug(steve.getUUID());
        LogRequestManager.onAnswer(steve, promptId(), Answer.SEND);
        server.getPlayerList().remove(steve);
        assertEquals(1, replies.size());
        assertFalse(LogRequestManager.consumeUpload(steve));
    }

    /**
     * Both / and ! prefixes pass in any case once spaces are trimmed; extra words fail, and null
     * gives false, not an exception.
     */
    @Test
    void isCommandTakesBugInAnyCaseTrimmedOnly() {
        assertTrue(LogRequestManager.isCommand(" !BuG "));
        assertFalse(LogRequestManager.isCommand("/bug now"));
        assertFalse(LogRequestManager.isCommand(null));
    }
}
