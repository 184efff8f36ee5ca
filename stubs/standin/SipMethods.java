/*
 * Part of the stand-in controller (see Controller): intercom accounts.
 */
package standin;

public class SipMethods {

	private final Controller c;

	SipMethods(Controller c) {
		this.c = c;
	}
}
