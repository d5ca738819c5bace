package com.bradanor.webapi;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

/**
 * Every route gets 8 connections, within the overall cap of 20.
 */
final class BaronWebConnector$MaxConnectionsPerRoute implements ConnPerRoute
{
	@Override
	public final int getMaxForRoute(HttpRoute hr)
	{
		  return 8;		
	}
}
