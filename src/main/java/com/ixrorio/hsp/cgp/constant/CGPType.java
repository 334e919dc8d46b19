package com.ixrorio.hsp.cgp.constant;

/**
 * Promotion types.
 */
public final class CGPType {

	private CGPType() {
	}

	/**
	 * The event type of a promotion answer, by its server code.
	 */
	public enum EventType {
		CROSS_GAME_PROMOTION(0);

		private final int code;

		EventType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** The type of that code, or null for a code this client does not know. */
		public static EventType valueOf(int code) {
			for (EventType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}
	}
}
