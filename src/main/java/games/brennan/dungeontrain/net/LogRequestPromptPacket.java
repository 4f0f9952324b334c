package games.brennan.dungeontrain.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server to client: prompt the player to send their logs for request {@code id}. */
public record LogRequestPromptPacket(int id) implements CustomPacketPayload {

    public static final Type<LogRequestPromptPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dungeontrain", "log_request_prompt"));

    @Override
    public Type<LogRequestPromptPacket> type() {
        return TYPE;
    }
}
