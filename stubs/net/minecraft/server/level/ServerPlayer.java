// Stand-in for Minecraft's server-side player: its profile and the connection to its client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerPlayer {
    private final GameProfile profile;
    /** What the player's client receives. */
    public final Consumer<CustomPacketPayload> connection;

    public ServerPlayer(GameProfile profile, Consumer<CustomPacketPayload> connection) {
        this.profile = profile;
        this.connection = connection;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }
}
