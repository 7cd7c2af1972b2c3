package com.fenlefen.dispose;

/**
 * An implementation of the Disposable interface that registers itself on construction
 * with the Disposer currently bound to the calling thread (see Disposer.forThread()).
 * If no Disposer is bound to the thread the instance is not registered.
 */
public abstract class DefaultDisposable implements Disposable
{
	protected DefaultDisposable()
	{
		// Runs before any subclass constructor body, so the instance is registered while only
		// partly built.
		Disposer.addDisposableForThread(this);
	}
}
