/*
 * Sends one payload to a single player's client through NeoForge's PacketDistributor.
 */
package games.brennan.dungeontrain.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The mod's server-to-client packets. */
public final class DungeonTrainNet {

    private DungeonTrainNet() {
    }

    public static void sendTo(ServerPlayer player, CustomPacketPayload payload) {
        // Reaches only this player; nothing is broadcast to others.
        PacketDistributor.sendToPlayer(player, payload);
    }
}
