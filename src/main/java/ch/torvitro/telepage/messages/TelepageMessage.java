package ch.torvitro.telepage.messages;

import java.util.Objects;

/**
 * One message as TelepageSharedPreference keeps it: Gson writes and reads its fields, and a
 * message is removed by equality.
 */
public class TelepageMessage {

	private String receiverNumber;
	private String legi;
	private String message;

	public TelepageMessage(String receiverNumber, String legi, String message) {
		this.receiverNumber = receiverNumber;
		this.legi = legi;
		this.message = message;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TelepageMessage)) return false;
		TelepageMessage other = (TelepageMessage) o;
		return Objects.equals(receiverNumber, other.receiverNumber) && Objects.equals(legi, other.legi)
				&& Objects.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(receiverNumber, legi, message);
	}
}
