/*
 * Holder for one action's kind, URL string and main-action flag.
 */
package cz.dratemex.ihcta.common;

public class MieleAction {
	public boolean isMain;
	public MieleSpotrebic.ActionType type;
	public String url;

}
