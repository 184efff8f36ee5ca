/*
 * Adds a callback that receives a GetEpg.EpgWrapper, alongside the inherited connection-error
 * hook.
 */
package cz.dratemex.ihcta.listeners;

import cz.dratemex.ihcta.threads.GetEpg;

public interface EpgListener extends BasicListener {

	public void onEpgReceived(GetEpg.EpgWrapper wrapper);

}
