package br.dorrorio.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gerenciador de uma fila de threads sendo execultadas.
 */
public class ThreadQueue extends Thread {

    /**
     * One queue per name: threads added under the same name run one at a time in order, while
     * different names run in parallel.
     */
    private static Map<String, ThreadQueue> monitor = Collections.synchronizedMap(new HashMap<String, ThreadQueue>());
    public static final Object staticLock = new Object();

    /**
     * Adiciona uma nova thread para execução.
     * 
     * @param name Nome do monte.
     * @param thread Thread a ser executada.
     */
    public static void addThread(String name, Thread thread) {
        // Holding staticLock makes the check and create one step, so a name never gets two queues.
        synchronized (staticLock) {
            if (!monitor.containsKey(name)) {
                monitor.put(name, new ThreadQueue());
            }
            monitor.get(name).addThread(thread);
        }
    }
    private final Queue<Thread> queue = new ConcurrentLinkedQueue<Thread>();

    public synchronized void addThread(Thread t) {
        queue.offer(t);
        // The worker starts on the first add. run never returns, so start is called only once.
        if (!this.isAlive()) {
            this.start();
        }
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            Thread t = queue.poll();
            // A thread that was already started, running or finished, is only waited for, never
            // started again.
            if (t.getState() == Thread.State.NEW) {
                t.start();
            }

            try {
                t.join();
            } catch (InterruptedException ex) {
                Logger.getLogger(ThreadQueue.class.getName()).log(Level.SEVERE, null, ex);
            }

            synchronized (this) {
                // This waits on the same monitor that addThread notifies. The loop waits again
                // while the queue is still empty after waking.
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ThreadQueue.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }
}
