// Stand-in for CraftBukkit's scheduler: a main-thread tick loop (20 ticks/s) and a cached pool for async tasks.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
	// Work handed to the main thread by sync(), run between ticks
	private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Thread thread = new Thread(this::loop, "Server thread");
	private volatile boolean running = true;
	private boolean alive = true;
	private volatile long tick;

	void start() {
		thread.start();
	}

	boolean isMainThread() {
		return Thread.currentThread() == thread;
	}

	private void loop() {
		long next = System.nanoTime();
		while (running) {
			next = Math.max(next + 50_000_000L, System.nanoTime() - 1_000_000_000L);
			long wait;
			while (running && (wait = next - System.nanoTime()) > 0) {
				try {
					Runnable work = queue.poll(wait, TimeUnit.NANOSECONDS);
					if (work != null) {
						work.run();
					}
				} catch (InterruptedException e) {
					break;
				}
			}
			if (running) {
				tick();
			}
		}
		synchronized (queue) {
			alive = false;
		}
		for (Runnable work; (work = queue.poll()) != null;) {
			work.run();
		}
	}

	private void tick() {
		long now = ++tick;
		List<Task> due = new ArrayList<>();
		for (Task task : tasks.values()) {
			if (task.nextRun <= now) {
				due.add(task);
			}
		}
		due.sort(Comparator.comparingInt(task -> task.id));
		for (Task task : due) {
			if (task.cancelled) {
				continue;
			}
			if (task.sync) {
				task.nextRun = task.period > 0 ? now + task.period : Long.MAX_VALUE;
				execute(task);
				if (task.period <= 0) {
					tasks.remove(task.id);
				}
			} else if (task.running.compareAndSet(false, true)) {
				// an async timer still running from its last period waits: timers never overlap themselves
				task.nextRun = task.period > 0 ? now + task.period : Long.MAX_VALUE;
				pool.execute(() -> {
					try {
						execute(task);
					} finally {
						if (task.period <= 0) {
							tasks.remove(task.id);
						}
						task.running.set(false);
					}
				});
			}
		}
	}

	private static void execute(Task task) {
		if (task.cancelled) {
			return;
		}
		try {
			task.runnable.run();
		} catch (Throwable e) {
			System.out.println("[WARNING] Task #" + task.id + " for " + task.owner.getName() + " generated an exception");
			e.printStackTrace(System.out);
		}
	}

	// Runs call on the main thread and waits for its result
	<T> T sync(Callable<T> call) {
		if (isMainThread()) {
			try {
				return call.call();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		FutureTask<T> future = new FutureTask<>(call);
		boolean queued;
		synchronized (queue) {
			queued = alive;
			if (queued) {
				queue.add(future);
			}
		}
		if (!queued) {
			future.run();
		}
		try {
			return future.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	// Stops the loop, then the pool (waits up to 10 s for each)
	void shutdown() {
		running = false;
		try {
			if (!isMainThread()) {
				thread.join(10_000);
			}
			pool.shutdown();
			pool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
		if (plugin == null || runnable == null) {
			throw new IllegalArgumentException("Plugin and task cannot be null");
		}
		if (!plugin.isEnabled()) {
			throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
		}
		Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period);
		task.nextRun = tick + Math.max(delay, 0);
		tasks.put(task.id, task);
		return task;
	}

	// Bukkit: period 0 means every tick, a negative period no repeating
	private static long timerPeriod(long period) {
		return period == 0 ? 1 : period;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1, true);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, 0, -1, false);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1, true);
	}

	@Override
	public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, delay, -1, false);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, timerPeriod(period), true);
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, delay, timerPeriod(period), false);
	}

	@Override
	public void cancelTask(int taskId) {
		Task task = tasks.remove(taskId);
		if (task != null) {
			task.cancelled = true;
		}
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		for (Task task : tasks.values()) {
			if (task.owner == plugin) {
				cancelTask(task.id);
			}
		}
	}

	private class Task implements BukkitTask {
		final int id;
		final Plugin owner;
		final Runnable runnable;
		final boolean sync;
		final long period;
		final AtomicBoolean running = new AtomicBoolean();
		volatile long nextRun;
		volatile boolean cancelled;

		Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
			this.id = id;
			this.owner = owner;
			this.runnable = runnable;
			this.sync = sync;
			this.period = period;
		}

		@Override
		public int getTaskId() {
			return id;
		}
	}
}
