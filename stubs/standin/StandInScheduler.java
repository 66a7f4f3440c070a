// Stand-in for the Bukkit server, not part of the plug-in.
package standin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs tasks on a background thread after their delay in 50 ms ticks. */
public final class StandInScheduler implements BukkitScheduler {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "scheduler");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        // Every task shares one thread; Bukkit's async pool has many.
        executor.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {
        };
    }
}
