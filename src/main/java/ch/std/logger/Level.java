package ch.std.logger;

/**
 * A lower priority number means more severe. Several levels share priority 1, so compare returns 0
 * between them.
 */
public enum Level {

	ERROR("ERR", 0),
	EXCEPTION("EXC", 1),
	STACKTRACE("STC", 1),
	PERFORMANCE("PRF", 1),
	MEMORYTRACE("MEM", 1),
	WARN("WRN", 2),
	TRACE("TRC", 2),
	INFO("INF", 3),
	DEBUG("DBG", 4);

	private String level;

	/**
	 * used to evaluate the priority order, for example, to see
	 * if a stacktrace is higher than an error...
	 */
	private int priority;
	
	private Level(String level, int priority) {
		this.level = level;
		this.priority = priority;
	}
	
	public String getLevel() {
		return level;
	}
	
	/**
	 * Positive when this level is less severe than the argument, for example INFO.compare(ERROR) =
	 * 3 - 0 = 3.
	 */
	public int compare(Level level) {
		return priority - level.priority;
	}


}
