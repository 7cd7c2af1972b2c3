package com.fenlefen.dispose;

/**
 * Generic interface for types that need to perform some cleanup 
 * operation when they are done.
 * 
 * Implementations may register themselves with an instance of #Disposer
 * so that dispose() is invoked when that Disposer's disposeAll() is called.
 */
public interface Disposable {
	/**
	 * Perform whatever cleanup tasks are necessary.
	 */
	public void dispose() ;
}
