/*
 * Declares a licence check by serial, returning a valid flag and a validTo long.
 */
package cz.dratemex.ihcta.json;

public interface CheckLicence {
	public CheckLicenceCall checkLicence(String sn);
	public static class CheckLicenceCall {
		public boolean valid;
		public long validTo;
	}
}
