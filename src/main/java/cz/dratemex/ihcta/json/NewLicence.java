/*
 * Declares sendNewLicence, which takes a serial and a key and returns an integer status.
 */
package cz.dratemex.ihcta.json;

public interface NewLicence {
	
	public LicenceCall sendNewLicence(String sn, String key);

	public static class LicenceCall {
		public int status;
	}
	
}
