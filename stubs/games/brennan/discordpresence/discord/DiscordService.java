// Stand-in for the companion Discord mod's service: posts are kept in memory and logged, not sent.
package games.brennan.discordpresence.discord;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class DiscordService {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final DiscordService INSTANCE = new DiscordService();

    /** A post to a player's Discord thread. */
    public record Post(String player, String title, String body, List<String> mentions) {
    }

    /** Every post made, oldest first. */
    public final List<Post> posts = new CopyOnWriteArrayList<>();

    public static DiscordService get() {
        return INSTANCE;
    }

    public void postSurveyResponse(ServerPlayer player, String title, String body, List<Path> files) {
        postSurveyResponse(player, title, body, files, List.of());
    }

    public void postSurveyResponse(ServerPlayer player, String title, String body, List<Path> files,
            List<String> mentions) {
        Post post = new Post(player.getGameProfile().getName(), title, body, mentions);
        posts.add(post);
        LOGGER.info("[Discord] {}", post);
    }
}
