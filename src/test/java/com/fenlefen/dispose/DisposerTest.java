/*
 * Checks the thread-bound Disposer stack with Item objects and lambdas that append names to
 * disposed, comparing the order after pop and disposeAll. A handler added in setUp captures
 * Trace's logger records into logged; tearDown detaches it, restores the logger level and empties
 * the thread's stack.
 */
package com.fenlefen.dispose;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fenlefen.trace.Trace;

public class DisposerTest
{
	private final List<String> disposed = new ArrayList<String>();
	private final List<LogRecord> logged = new ArrayList<LogRecord>();
	private final Logger logger = Logger.getLogger("com.fenlefen.trace");
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) { logged.add(record); }
		public void flush() {}
		public void close() {}
	};

	class Item extends DefaultDisposable
	{
		final String name;
		Item(String name) { this.name = name; }
		public void dispose() { disposed.add(name); }
	}

	@Before
	public void setUp()
	{
		// ALL lets every record that passes the logger's own level reach logged, including FINE
		// ones once the logger allows them.
		handler.setLevel(Level.ALL);
		logger.addHandler(handler);
	}

	@After
	public void tearDown()
	{
		logger.removeHandler(handler);
		// A null level makes the logger inherit its parent's level again, undoing the FINE set
		// during the trace test.
		logger.setLevel(null);
		// Pops leftover contexts so a failing test leaves none bound to this thread.
		while (Disposer.forThread() != null) {
			Disposer.popForThread();
		}
	}

	@Test
	public void requestObjectsAreDisposedInRegistrationOrderOnce()
	{
		Disposer.pushForThread();
		new Item("a");
		Disposer.addDisposableForThread(() -> disposed.add("b"));
		new Item("c");
		Disposer d = Disposer.popForThread();
		d.disposeAll();
		assertEquals(List.of("a", "b", "c"), disposed);
		// Three names after two calls shows that disposeAll does not dispose an object twice.
		d.disposeAll();
		assertEquals(3, disposed.size());
	}

	@Test
	public void onlyInnermostContextReceivesObjects()
	{
		Disposer outer = new Disposer();
		Disposer.pushForThread(outer);
		new Item("outer");
		Disposer.pushForThread();
		Disposer inner = Disposer.forThread();
		assertNotSame(outer, inner);
		new Item("inner");
		assertSame(inner, Disposer.popForThread());
		assertSame(outer, Disposer.forThread());
		assertSame(outer, Disposer.popForThread());
		assertNull(Disposer.forThread());
		outer.disposeAll();
		assertEquals(List.of("outer"), disposed);
		inner.disposeAll();
		assertEquals(List.of("outer", "inner"), disposed);
	}

	@Test
	public void removedObjectIsNotDisposed()
	{
		Disposer.pushForThread();
		new Item("kept");
		Item removed = new Item("removed");
		Disposer.forThread().remove(removed);
		Disposer.popForThread().disposeAll();
		assertEquals(List.of("kept"), disposed);
	}

	@Test
	public void failuresAreReportedThroughTrace()
	{
		// A null context is expected to be logged at SEVERE with its NullPointerException rather
		// than thrown.
		Disposer.pushForThread(null);
		assertEquals(Level.SEVERE, logged.get(0).getLevel());
		assertTrue(logged.get(0).getThrown() instanceof NullPointerException);
		Disposer.addDisposableForThread(() -> { throw new IllegalStateException("boom"); });
		new Item("after");
		Disposer.popForThread().disposeAll();
		assertEquals(Level.SEVERE, logged.get(1).getLevel());
		assertTrue(logged.get(1).getMessage().contains("boom"));
		assertEquals(List.of("after"), disposed);

		// No context is pushed, so this Item is registered nowhere; only with the logger at FINE
		// is that reported.
		new Item("unbound");
		assertEquals(2, logged.size());
		assertFalse(Trace.isVerboseEnabled());
		logger.setLevel(Level.FINE);
		assertTrue(Trace.isVerboseEnabled());
		new Item("unbound");
		assertEquals(Level.FINE, logged.get(2).getLevel());
		Disposer.pushForThread();
		// A fresh empty context disposes nothing, so the unbound items were never registered.
		Disposer.popForThread().disposeAll();
		assertEquals(List.of("after"), disposed);
	}
}
