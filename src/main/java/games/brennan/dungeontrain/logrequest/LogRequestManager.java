package games.brennan.dungeontrain.logrequest;

import com.mojang.logging.LogUtils;

import games.brennan.discordpresence.compat.DiscordCommandHooks;
import games.brennan.discordpresence.discord.DiscordService;
import games.brennan.dungeontrain.event.ContentModeMirror;
import games.brennan.dungeontrain.event.DevMessageConsent;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LogRequestPromptPacket;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The developer's log requests.
 *
 * <ul>
 *   <li>A request comes either from a developer reply in the player's thread
 *       ({@code /bug}, {@code !bug}) or from a throttled live in-game request.
 *       The player's client is prompted; on Send the upload is unlocked for
 *       two minutes.</li>
 *   <li>The upload checks {@link #consumeUpload}, which takes the unlock
 *       once.</li>
 * </ul>
 *
 * <p>Every failure path (kid mode, developer chat off, player absent, declined
 * or silent, request too soon, a request already waiting) surfaces the
 * {@link DeliveryFailureReport} notice. State is in-memory and server-ticked;
 * the maps are concurrent.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LogRequestManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** No prompt answer within this window abandons the request. */
    static final long ANSWER_WINDOW_MS = 10 * 60 * 1000;
    /** A Send unlocks the upload for this long. */
    static final long UPLOAD_WINDOW_MS = 2 * 60 * 1000;
    /** Back-to-back live requests from one player are refused within this gap. */
    static final long LIVE_GAP_MS = 60 * 1000;

    /** The label used for an upload made on a developer request. */
    public static final String UPLOAD_LABEL = "Developer request";

    public enum Origin { THREAD, LIVE }

    /** The prompt's outcomes as the packet reports them. */
    public enum Answer { SEND, DECLINE, BLOCKED }

    /**
     * An open request: prompted, answer pending (before Send) or unlocked (after
     * Send). {@code reply} is the Discord respond handle when the request came
     * from a thread.
     */
    record Pending(int id, Origin origin, long deadlineMs, boolean sending,
                   @Nullable DiscordCommandHooks.Reply reply) {
        Pending sendingUntil(long newDeadline) {
            return new Pending(id, origin, newDeadline, true, reply);
        }
    }

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_LIVE_MS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private LogRequestManager() {
    }

    /** Whether a developer thread reply invokes the log request command. */
    public static boolean isCommand(@Nullable String content) {
        if (content == null) {
            return false;
        }
        String c = content.trim().toLowerCase(Locale.ROOT);
        return c.equals("/bug") || c.equals("!bug");
    }

    /**
     * Thread hook: {@code /bug} arrived as the developer's reply. Failures are
     * reported back through {@code reply}; the request itself runs on the
     * server thread.
     */
    public static void onThreadCommand(@Nullable UUID owner, DiscordCommandHooks.Reply reply) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no owner or no running server there is no thread to hop onto, so the failure is
        // reported straight from the calling thread.
        if (owner == null || server == null) {
            DeliveryFailureReport.report(reply, null, null, DeliveryFailureReport.Reason.NOT_IN_WORLD);
            return;
        }
        // The player lookup and every PENDING change for thread requests happen on the server
        // thread.
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(owner);
            if (player == null) {
                DeliveryFailureReport.report(reply, null, null,
                        DeliveryFailureReport.Reason.NOT_IN_WORLD);
                return;
            }
            request(player, Origin.THREAD, reply);
        });
    }

    /** Live in-game request, refused if the previous one was under a minute ago. */
    public static void onLiveRequest(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_LIVE_MS.get(player.getUUID());
        // The gap is exclusive. A last request at 10,000 ms refuses a new one at 69,999 ms (59,999
        // < 60,000) and allows one at 70,000 ms.
        if (last != null && now - last < LIVE_GAP_MS) {
            DeliveryFailureReport.report(null, player, name(player),
                    DeliveryFailureReport.Reason.TOO_SOON);
            return;
        }
        // The timestamp is stored before the block checks in request, so a live request refused
        // for kid mode or similar still starts the one-minute gap.
        LAST_LIVE_MS.put(player.getUUID(), now);
        request(player, Origin.LIVE, null);
    }

    /** Single entry for both origins once the player is in hand. */
    private static void request(ServerPlayer player, Origin origin,
                                @Nullable DiscordCommandHooks.Reply reply) {
        // The check order in blockReason picks the reported reason when several apply: kid mode
        // beats developer chat off, which beats already pending.
        var blocked = blockReason(ContentModeMirror.isKid(player),
                DevMessageConsent.isDevChatOff(player.getUUID()),
                PENDING.containsKey(player.getUUID()));
        if (blocked != null) {
            DeliveryFailureReport.report(reply, player, name(player), blocked);
            return;
        }
        // Ids only grow, so an answer carrying an older prompt's id fails the match in onAnswer
        // and is ignored.
        int id = NEXT_ID.getAndIncrement();
        PENDING.put(player.getUUID(), new Pending(id, origin,
                System.currentTimeMillis() + ANSWER_WINDOW_MS, false, reply));
        DungeonTrainNet.sendTo(player, new LogRequestPromptPacket(id));
        LOGGER.info("[DungeonTrain] Developer log request #{} ({}) sent to {}",
                id, origin, name(player));
    }

    /**
     * The pure decision in front of {@link #request}: why this request cannot
     * be asked, or {@code null} when it can.
     */
    @Nullable
    static DeliveryFailureReport.Reason blockReason(boolean kid, boolean devChatOff, boolean alreadyPending) {
        if (kid) {
            return DeliveryFailureReport.Reason.KID_MODE;
        }
        if (devChatOff) {
            return DeliveryFailureReport.Reason.DEV_CHAT_OFF;
        }
        if (alreadyPending) {
            return DeliveryFailureReport.Reason.ALREADY_PENDING;
        }
        return null;
    }

    /** The player's answer to prompt {@code id}. */
    public static void onAnswer(ServerPlayer player, int id, Answer answer) {
        Pending p = PENDING.get(player.getUUID());
        if (p == null || p.id() != id || p.sending()) {
            return; // unknown, stale, or already answered — ignore
        }
        switch (answer) {
            // The entry stays in PENDING with a fresh two-minute deadline. Until it is uploaded or
            // expires, new requests for this player get ALREADY_PENDING.
            case SEND -> PENDING.put(player.getUUID(),
                    p.sendingUntil(System.currentTimeMillis() + UPLOAD_WINDOW_MS));
            case DECLINE -> {
                PENDING.remove(player.getUUID());
                DeliveryFailureReport.report(p.reply(), player, name(player),
                        DeliveryFailureReport.Reason.DECLINED);
            }
            // A blocked prompt is reported the same way as developer chat being switched off on
            // the server side.
            case BLOCKED -> {
                PENDING.remove(player.getUUID());
                DeliveryFailureReport.report(p.reply(), player, name(player),
                        DeliveryFailureReport.Reason.DEV_CHAT_OFF);
            }
        }
    }

    /**
     * Whether {@code player} may upload right now: a Sent request inside its
     * window. A valid upload takes the unlock; an upload that finds the window
     * closed does not consume it.
     */
    public static boolean consumeUpload(ServerPlayer player) {
        Pending p = PENDING.get(player.getUUID());
        // The deadline is inclusive, so an upload at exactly deadlineMs passes. A closed window
        // returns false without removing the entry, and the tick sweep clears it later.
        if (p == null || !p.sending() || System.currentTimeMillis() > p.deadlineMs()) {
            return false;
        }
        // Removing the entry makes the unlock single-use, so a second upload finds nothing.
        PENDING.remove(player.getUUID());
        return true;
    }

    /** Posts "logs sent at your request", mentioning the developer. */
    public static void pingDeveloper(ServerPlayer player) {
        try {
            DiscordService.get().postSurveyResponse(player,
                    "📎 Logs sent at your request — " + name(player),
                    "They approved the developer log request; the files are in the bug report above.",
                    List.of(), List.of("000000000000000000"));
        } catch (Throwable t) {
            LOGGER.warn("[DungeonTrain] developer log-request ping failed: {}", t.toString());
        }
    }

    /** Once a second: expired requests lapse; unanswered ones are reported. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // At the normal 20 ticks per second this sweeps once a second. An empty map skips the work
        // entirely.
        if (PENDING.isEmpty() || event.getServer().getTickCount() % 20 != 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Expiry removes both unanswered and Sent entries. Only unanswered ones produce a notice.
        PENDING.entrySet().removeIf(e -> {
            Pending p = e.getValue();
            if (now <= p.deadlineMs()) {
                return false;
            }
            // The player may be offline, giving null. The notice then goes through the reply
            // handle if there is one, otherwise only to the log.
            var player = event.getServer().getPlayerList().getPlayer(e.getKey());
            if (!p.sending()) {
                DeliveryFailureReport.report(p.reply(), player,
                        player == null ? null : name(player),
                        DeliveryFailureReport.Reason.NO_ANSWER);
            }
            return true; // an unused Send unlock just expires with the entry
        });
    }

    /** Logout: a pending request has nobody to answer it. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // An unused Send unlock is dropped silently on logout. Only an unanswered prompt is
        // reported, with a null player and the name taken from the profile.
        Pending p = PENDING.remove(event.getEntity().getUUID());
        if (p != null && !p.sending()) {
            DeliveryFailureReport.report(p.reply(), null,
                    event.getEntity().getGameProfile().getName(),
                    DeliveryFailureReport.Reason.NOT_IN_WORLD);
        }
    }

    /** Server stop: a restarted world is a fresh slate. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing LAST_LIVE_MS means the live-request gap does not carry over a restart. NEXT_ID
        // keeps counting.
        PENDING.clear();
        LAST_LIVE_MS.clear();
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }
}
