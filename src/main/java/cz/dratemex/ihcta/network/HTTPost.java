/*
 * Sends GET requests to command URLs through URLConnection. Post supplies credentials through a
 * process-wide Authenticator, while postMiele sends none. The response stream is opened but never
 * read.
 */
package cz.dratemex.ihcta.network;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

public class HTTPost {
	private String kuser = "";
	private String kpass = "";

	public HTTPost(String login, String pass) {
		this.kuser = login;
		this.kpass = pass;
	}

	public void Post(final String PostCmd) throws Exception {

		// Authenticator.setDefault is global, so these credentials answer authentication
		// challenges for every URLConnection in the process until another default replaces them.
		Authenticator.setDefault(new MyAuthenticator());

		URL url = new URL(PostCmd);

		URLConnection c = url.openConnection();

		c.setReadTimeout(3000);
		c.setConnectTimeout(3000);
		// Opening the input stream is what sends the request; an HTTP error or a 3-second timeout
		// surfaces as an exception to the caller.
		c.getInputStream();
	}

	public static void postMiele(final String cmd) throws Exception {

		URL url = new URL(cmd);

		URLConnection c = url.openConnection();
		c.setReadTimeout(3000);
		c.setConnectTimeout(3000);
		c.getInputStream();
	}

	class MyAuthenticator extends Authenticator {
		@Override
		public PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(kuser, kpass.toCharArray());
		}
	}
}
