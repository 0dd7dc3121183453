/*
 * Three run modes; Combined answers false to both isClient and isServer.
 */
package com.dorrovan.mmm.modules.api;

public enum ApplicationMode {

	Client,
	Server,
	Combined;

	public boolean isClient(){
		return this==Client;
	}

	public boolean isServer(){
		return this==Server;
	}
}
