// Stand-in for CraftBukkit (org.bukkit.craftbukkit.scheduler.CraftScheduler): the stand-in server's scheduler.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sync tasks run in tick(), in the order they fall due. Async tasks queue up and run one after
 * another on a worker thread when the server waits for them (before and after every tick), so the
 * output of a console line does not depend on thread timing.
 */
public class CraftScheduler implements BukkitScheduler {
    private static final long ASYNC_TIMEOUT_SECONDS = 60;

    private final Logger logger;
    private final List<Task> syncTasks = new ArrayList<>();
    private final List<Task> asyncQueue = new ArrayList<>();
    /**
     * One thread, where Bukkit uses a pool: async tasks never overlap, and one waiting for a later
     * one blocks.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    private long currentTick;

    public CraftScheduler(Logger logger) {
        this.logger = logger;
    }

    private final class Task implements BukkitTask, Runnable {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long runAt;

        Task(int id, Plugin owner, Runnable body, long runAt) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.runAt = runAt;
        }

        @Override
        public void run() {
            try {
                body.run();
            } catch (Throwable e) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", e);
            }
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable body, boolean sync, long delay) {
        if (plugin == null || body == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here, which is not an
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, body, currentTick + Math.max(1, delay));
        (sync ? syncTasks : asyncQueue).add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, false, 0); }

    /** Cancels the plugin's sync tasks; queued async ones stand for tasks already started, so they still run. */
    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        syncTasks.removeIf(task -> task.owner == plugin);
    }

    /** Advances one tick and runs the sync tasks that are due, in order. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : syncTasks) {
                if (task.runAt <= currentTick) {
                    due.add(task);
                }
            }
            syncTasks.removeAll(due);
        }
        due.forEach(Task::run);
    }

    /** Runs queued async tasks (and the ones they queue) on the worker thread until none is left. */
    public void awaitAsync() {
        while (true) {
            List<Task> batch;
            synchronized (this) {
                if (asyncQueue.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(asyncQueue);
                asyncQueue.clear();
            }
            for (Task task : batch) {
                try {
                    worker.submit(task).get(ASYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    logger.warning("Async task #" + task.id + " still runs after " + ASYNC_TIMEOUT_SECONDS + " s");
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Async task #" + task.id + " failed", e);
                }
            }
        }
    }

    /** Runs the queued async tasks, then stops the worker thread. */
    public void shutdown() {
        awaitAsync();
        worker.shutdown();
    }
}
