package com.bradanor.webapi;

/**
 * The connector constructor calls getAuth once when a store is given.
 */
public interface BaronWebConnector$AuthStore
{
	BaronWebConnector$Auth getAuth();
}
