/*
 * Handles one request inside a thread-bound Disposer context, so the Foo objects created during it
 * are disposed together when that context is popped.
 */
import com.fenlefen.dispose.DefaultDisposable;
import com.fenlefen.dispose.Disposer;

/**
 * The request handler from Disposer's class comment, made real.
 */
public class Example
{
	static class Foo extends DefaultDisposable
	{
		private final String name;

		Foo(String name)
		{
			this.name = name;
		}

		public void dispose()
		{
			System.out.println(name + " disposed");
		}
	}

	public static void main(String[] args)
	{
		Disposer.pushForThread();
		try {
			new Foo("first");
			new Foo("second");
			System.out.println("request handled");
		} finally {
			// In finally, so disposal still runs if handling throws.
			Disposer.popForThread().disposeAll();
		}
	}
}
