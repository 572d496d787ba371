/*
 * Creates commands by class, attaches parameters and a listener, and runs them either on the
 * caller's thread or on a shared background pool. One lazily created instance owns the pool. The
 * convenience overloads all funnel into the four-argument execute, with asynchronous running as
 * their default. Pool threads come from a factory that names them and lowers their priority.
 */
package tw.drateria.adwall.command;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CommandExecutor {
    private static CommandExecutor instance = null;

	/**
	 * Holds at most 10 waiting tasks. With 5 core and 20 maximum threads, new tasks fill the core
	 * threads first, then this queue, then extra threads.
	 */
	private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(10);
	private int corePoolSize = 5;
	private int maximumPoolSize = 20;
	private ThreadPoolExecutor poolExecutor = null;
	
    private CommandExecutor() {
        if (poolExecutor == null) {
        	// Threads above the core count exit after 3 idle seconds. No rejection handler is
        	// given, so once 20 threads are busy and 10 tasks wait, the next submission throws
        	// RejectedExecutionException.
        	poolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 3, TimeUnit.SECONDS, queue, new PoolThreadFactory("command-pool", Process.THREAD_PRIORITY_BACKGROUND));
        }
    }
    
    private BaseCommand getCmd(Class<? extends BaseCommand> cls) {
        BaseCommand cmd = null;
        
		try {
			// Needs an accessible no-argument constructor; any failure is printed and yields null.
			cmd = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return cmd;
    }
    
    public static CommandExecutor getInstance() {
        // Double-checked lock, so only the first caller builds the pool.
        if (instance == null) {
            synchronized (CommandExecutor.class) {
                if (instance == null) {
                    instance = new CommandExecutor();
                }
            }
        }

        return instance;
    }
	
	public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls) {
		return execute(cls, null, null, true);
	}
	
	public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls, CommandListener listener) {
		return execute(cls, null, listener, true);
	}
	
	public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls, CommandListener listener, boolean async) {
		return execute(cls, null, listener, async);
	}
	
	public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls, CommandParams params, CommandListener listener) {
		return execute(cls, params, listener, true);
	}
	
	@SuppressWarnings("unchecked")
    public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls, CommandParams params, CommandListener listener, boolean async) {
        BaseCommand cmd = this.getCmd(cls);
        
        // A command that could not be created makes execute return null without running anything.
        if (cmd == null)
            return null;
        
        if (params != null)
            cmd.setParams(params);
        
        if (listener != null)
            cmd.setListener(listener);

        // Asynchronous runs return the command at once; synchronous runs call execute on the
        // caller's thread before returning.
        if (async)
        	poolExecutor.execute(new CommandRunnable(this, cmd));
        else
        	cmd.execute();

        // Unchecked cast: T must match cls, or the caller gets a ClassCastException at the
        // assignment.
        return (T) cmd;
    }
	
	public <T extends BaseCommand> T execute(Class<? extends BaseCommand> cls, boolean async) {
		return execute(cls, null, null, async);
	}
	
	class PoolThreadFactory implements ThreadFactory {
		private final AtomicInteger threadCount = new AtomicInteger();
	    private final String namePrefix;
	    final int priority;

	    public PoolThreadFactory(String namePrefix, int priority) {
	        this.namePrefix = namePrefix;
	        this.priority = priority;
	    }

	    @Override
	    public Thread newThread(Runnable r) {
	        // Threads are named command-pool-0, command-pool-1 and so on; each thread applies the
	        // priority itself when it starts.
	        return new PriorityThread(this, r, namePrefix + "-" + threadCount.getAndIncrement());
	    }
	}
	
}
