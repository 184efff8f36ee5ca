/*
 * Holds one process-wide set of seven module flags and a licence state. instantiate and setDebug
 * both switch every flag on. instantiate also sets the state to intial for a null or empty string
 * and to checked otherwise, without inspecting the string further.
 */
package cz.dratemex.ihcta.common;

public enum LicenceManager {
	INSTANCE;
	public LicenceState state;
	public boolean hasInels,hasMultimedia,hasClimm,hasMiele,hasHeat,hasCameras,hasNilan;
	

	public void instantiate(String lic) {		
		this.hasInels = true;
		this.hasMultimedia = true;
		this.hasClimm = true;
		this.hasMiele = true;
		this.hasHeat = true;
		this.hasCameras = true;
		this.hasNilan = true;
		if (lic == null || lic.isEmpty()) {
			state = LicenceState.intial;
		} else {
			state = LicenceState.checked;
		}
	};
	
	public void setDebug(){
		this.hasInels = true;
		this.hasMultimedia = true;
		this.hasClimm = true;
		this.hasMiele = true;
		this.hasHeat = true;
		this.hasCameras = true;
		this.hasNilan = true;
	}
		

	public enum Module {
		iNELS, iMM, Klimatizce, Miele, Topeni, Kamery
	}

	public enum LicenceState {
		intial, demo, checked
	}

}
