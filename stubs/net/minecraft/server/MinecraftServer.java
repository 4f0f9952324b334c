// Stand-in for Minecraft's server: its player list, its task queue and its ticks.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues {@code task} for the server thread, which runs it on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        ServerLifecycleHooks.currentServer = this;
    }

    /** One server tick: the queued tasks, then the tick event. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        ServerLifecycleHooks.currentServer = null;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
