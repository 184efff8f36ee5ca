/*
 * Stand-in for the android-json-rpc library's exception (see JSONRPCClient).
 */
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONRPCException(String message) {
		super(message);
	}
}
