/*
 * Run modes, each carrying a lowercase name that getMode returns.
 */
package ch.torvitro.telepage.constants;

public enum TelepageMode {
	DEV("dev"),
	TEST("test"),
	PROD("prod");
	
	private String mode;
	
	private TelepageMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}	
}
