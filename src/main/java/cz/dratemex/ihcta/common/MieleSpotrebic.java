/*
 * Mutable record keyed by the id passed to the constructor; name, type, state, actions and the
 * text fields are filled in later. toString returns name, which stays null until it is set.
 */
package cz.dratemex.ihcta.common;

public class MieleSpotrebic {
	
	public String name,id;
	public MieleType type;
	public String delayedAction;
	public String hdoSignal;
	public MieleState state;
	public MieleAction[] action;
	public String detail;
	
	public MieleSpotrebic(String id) {
		this.id = id;
	}
	
	public enum MieleState{
		off,on,running;
	}
	
	public enum ActionType{
		start,stop,on,off,lightOn,lightOff,switchOn;
	}
	
	public enum MieleType{
		trouba,susicka,mrazak,lednicka,pracka,konvice,mikrovlnka,odsavac,steamCombi,deska,parniTrouba,kavovar,mycka,vinoteka,undefined;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
