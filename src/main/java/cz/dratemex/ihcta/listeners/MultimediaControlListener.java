/*
 * Three callbacks, for volume as a string and for the shuffle and repeat flags, plus the inherited
 * connection-error hook.
 */
package cz.dratemex.ihcta.listeners;

public interface MultimediaControlListener extends BasicListener {

	public void onVolumeReceived(String volume);

	public void onShuffleReceived(boolean shuffle);

	public void onRepeatReceived(boolean repeat);

}
