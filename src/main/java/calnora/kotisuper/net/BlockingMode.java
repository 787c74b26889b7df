/*
 * Send mode token, compared by identity and logged by name.
 */
package calnora.kotisuper.net;

public class BlockingMode {
	private final String mode;	
	
	BlockingMode(String mode) { 
		this.mode = mode;
	}
	
	@Override
	public String toString() { 
		return mode; 
	}
}
