package com.fenlefen.dispose;

import com.fenlefen.trace.Trace;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Provides a context for classes implementing the Disposable interface.
 *
 * Disposable instances registered with a Disposer have their dispose() method invoked
 * when disposeAll() is called on that Disposer.
 *
 * A thread-local stack of Disposer instances is kept. Disposable objects registered through
 * addDisposableForThread() are added to the Disposer at the top of the current thread's stack.
 * The example below illustrates a typical request handler:
 *
 * <pre>
 * public void service(Request req, Response resp) {
 * 	Disposer.pushForThread();
 * 	try {
 * 		Foo f = new Foo();
 * 		...
 * 		f.invoke();
 * 	} finally {
 * 		Disposer.popForThread().disposeAll();
 * 	}
 * }
 * </pre>
 *
 * Sub classes should register themselves using #Disposer.addDisposableForThread
 * in their constructors.
 */
public class Disposer
{
    /**
     * Each thread lazily gets its own empty deque, and push, pop and peekFirst all work on its
     * head, so it acts as a stack.
     */
    private static ThreadLocal<Deque<Disposer>> forThread = new ThreadLocal<Deque<Disposer>>() {
    	public Deque<Disposer> initialValue() {
    		return new ArrayDeque<Disposer>();
    	}
    };

    private List<Disposable> items = new ArrayList<Disposable>();

    private void add(Disposable disp) {
        // There is no duplicate check, so an object added twice is disposed twice.
        items.add(disp);
    }

    /**
     * Detaches a Disposable instance from the Disposer context causing the instance
     * not to be invoked when disposeAll() is next invoked.
     * @param disp the Disposable instance to pull from the context
     */
    public void remove(Disposable disp) {
        // Removes only the first equal entry.
        items.remove(disp);
    }

    /**
     * Returns the Disposer associated with the current thread. If no Disposer
     * is associated with the current thread then return null.
     * @return Disposer context for current thread
     */
    public static Disposer forThread() {
        // peekFirst returns null on an empty deque instead of throwing.
        return forThread.get().peekFirst();
    }

    /**
     * Push a new Disposer instance on to the Thread Stack. Shorthand for pushForThread(new Disposer())
     */
    public static void pushForThread() {
        pushForThread(new Disposer());
    }

    /**
     * Push a new Disposer instance on to the Thread Stack. Any Disposable instances that
     * are constructed by the current calling thread will be registered with the disp object.
     * If disp is null, a fatal trace is logged and a new Disposer is pushed instead.
     * @param disp the Disposer instance to bind to the current thread
     */
    public static void pushForThread(Disposer disp) {
    	if (disp == null) {
    		Trace.fatal("Invalid pushForThread context", new NullPointerException("Null Disposer found"));
    		// A fresh Disposer is still pushed so that a later popForThread stays balanced.
    		pushForThread();
    	} else {
    		forThread.get().push(disp);
    	}
    }

    /**
     * Pull a Disposer instance from the current thread stack returning it. The returned object
     * is no longer the thread-current context for object registration.
     * @return the Disposer instance previously registered for the current thread
     */
    public static Disposer popForThread() {
        // Throws NoSuchElementException if the stack is empty, so each pop must match an earlier
        // push.
        return forThread.get().pop();
    }

    /**
     * Register a Disposable object for the current thread. This method should generally be used
     * inside the constructor for a sub-class of #Disposable. If no Disposer is bound to the
     * current thread the object is not registered.
     * @param disposable the Disposable instance to register
     */
     public static void addDisposableForThread(Disposable disposable) {
        // Only the innermost Disposer receives the object, and outer ones never see it.
        Disposer d = forThread.get().peekFirst();
        if (d != null) {
            d.add(disposable);
        } else if (Trace.isVerboseEnabled()) {
            Trace.verbose("No Disposer available for thread " + Thread.currentThread());
        }
    }

     /**
      * Invoke the dispose methods for all registered items, then clear them. Exceptions are
      * handled generating a Trace error.
      */
    public void disposeAll() {
        // Runs in registration order, and dispose() must not add to or remove from this Disposer
        // during the loop.
        for (Disposable item : items) {
            // Only Exception is caught, so an Error stops the loop and leaves the items uncleared.
            try {
                item.dispose();
            } catch (Exception e) {
                Trace.error("The memory leak, exception was " + e.getMessage());
            }
        }
        items.clear();
    }
}
