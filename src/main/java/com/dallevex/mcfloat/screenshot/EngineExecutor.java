/*
 * Holds one shared executor named "McBox-Engine" behind a lazily created singleton, guarded by the
 * class lock. init() and getInstance() build it the same way, so calling init() first only makes
 * creation eager. EditNameDialog runs screenshot compression and saving on it.
 */
package com.dallevex.mcfloat.screenshot;

import java.util.concurrent.ExecutorService;

public class EngineExecutor {

    private static volatile EngineExecutor instance;
    private static ExecutorService executor;


    public static void init() {
        synchronized (EngineExecutor.class) {
            if (instance == null) {
                executor = NamedThreadPoolExecutor.newNamedExecutor("McBox-Engine", false);
                instance = new EngineExecutor();
            }
        }
    }

    /**
     * Double-checked locking: once instance is set, calls return it without taking the lock.
     */
    public static EngineExecutor getInstance() {
        if (instance == null) {
            synchronized (EngineExecutor.class) {
                if (instance == null) {
                    executor = NamedThreadPoolExecutor.newNamedExecutor("McBox-Engine", false);
                    instance = new EngineExecutor();
                }
            }
        }
        return instance;
    }


    public ExecutorService getExecutor() {
        return executor;
    }


    private EngineExecutor() {

    }


}
