package ch.std.message.ucp;

public enum UCP {
	STX					("\u0002"),
	ETX					("\u0003"),
	SEPERATOR			("/"),
	STYP_OPEN			("1"),
	STYP_ALPFANUMERIC 	("3"),
	VERSION				("0100"),
	OPERATION			("O"),
	REPLY				("R"),
	OTYP_ALLIP			("60"),
	OTYP_MSG			("01");
	
	
	private UCP(String value) {
		this.value = value;
	}

	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

}
