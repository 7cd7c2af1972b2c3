package com.fenlefen.trace;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports misuse and failures through the java.util.logging logger named "com.fenlefen.trace".
 * Fatal and error messages are logged at SEVERE, verbose messages at FINE.
 */
public final class Trace
{
	private static final Logger LOGGER = Logger.getLogger("com.fenlefen.trace");

	private Trace()
	{
	}

	public static void fatal(String message, Throwable cause)
	{
		LOGGER.log(Level.SEVERE, message, cause);
	}

	public static void error(String message)
	{
		LOGGER.severe(message);
	}

	/**
	 * @return true when the logger is loggable at FINE, so that verbose messages are shown
	 */
	public static boolean isVerboseEnabled()
	{
		return LOGGER.isLoggable(Level.FINE);
	}

	public static void verbose(String message)
	{
		LOGGER.fine(message);
	}
}
