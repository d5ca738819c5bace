package com.bradanor.webapi;

public interface BaronWebConnector$Logger
{
	/**
	 * level is one of BaronWebConnector.DEBUG, INFO or ERR.
	 */
	void log(int level, String str);
}
