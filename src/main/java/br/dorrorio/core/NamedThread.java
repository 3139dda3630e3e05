/*
 * Runs named background jobs that report progress. Each instance registers itself by name in a
 * shared static map when it is constructed, so other code can read its percent and message, or ask
 * whether it is still alive, knowing only the name. Subclasses set percent and message while
 * execute runs, and run is the fixed entry point that wraps execute.
 */
package br.dorrorio.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class NamedThread extends Thread {

    /**
     * Entries are only added or replaced, never removed, so a lookup by name still finds a thread
     * after it has finished.
     */
    private static final Map<String, NamedThread> threads = Collections.synchronizedMap(new HashMap<String, NamedThread>());
    protected Double percent = null;
    protected String message = null;

    public NamedThread(String name) {
        super(name);
        addThread();
        init();
    }

    protected abstract void init();

    @Override
    public final void run() {
        try {
            execute();
        } finally {
            // run is final so this thread's entity manager is closed once execute ends, even when
            // it throws.
            AbstractBasicService.closeEntityManager();
        }
    }

    public abstract void execute();

    private void addThread() {
        // A thread that was constructed but not yet started is not alive, so constructing another
        // with the same name quietly replaces it instead of throwing.
        if (threads.containsKey(this.getName()) && threads.get(this.getName()).isAlive()) {
            throw new Error("Thread já em execução.");
        } else {
            threads.put(this.getName(), this);
        }
    }

    public static Double getThreadPercent(String name) {
        if (!threads.containsKey(name)) {
            return null;
        }
        return threads.get(name).getPercent();
    }

    public static String getThreadMessage(String name) {
        if (!threads.containsKey(name)) {
            return null;
        }
        return threads.get(name).getMessage();
    }

    public Double getPercent() {
        return percent;
    }

    public String getMessage() {
        return message;
    }

    public static boolean isAlive(String name) {
        if (threads.containsKey(name)) {
            return threads.get(name).isAlive();
        }
        return false;
    }

}
