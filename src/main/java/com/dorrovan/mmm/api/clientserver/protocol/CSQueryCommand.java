/*
 * Lists the three query commands a client can send: login, subscribe and request.
 */
package com.dorrovan.mmm.api.clientserver.protocol;

public enum CSQueryCommand {

   LoginUser, Subscribe, Request
   
}
