/*
 * Collects named wall-clock timings per thread: each instance makes itself the current thread's
 * collector when built, begin and end stamp a point under a key, and log writes one line per key
 * in insertion order. One static switch, shared by every instance and thread, turns begin, end and
 * log on or off.
 */
package ch.std.util;

import ch.std.logger.ILogger;
import ch.std.logger.Level;
import ch.std.logger.LoggerFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PerformancePoint {

	/**
	 * Times one span in milliseconds; until end() runs, end stays -1 and getDuration reports -1.
	 */
	public class Point {
		private long begin;
		
		private long end;
		
		public Point() {
			this.begin = System.currentTimeMillis();
			this.end = -1;
		}
		
		public void end() {
			this.end = System.currentTimeMillis(); 
		}
		
		public long getDuration() {
			if(end < 1) {
				return -1;
			}
			return end - begin;
		}
	}
	
	private static boolean on;
	
	private static final ThreadLocal<PerformancePoint> threadScope = new ThreadLocal<>();
	
	private Map<String,Point> pointMap = Collections.synchronizedMap(new LinkedHashMap<String,Point>());
	
	public PerformancePoint() {
		// The newest instance built on a thread replaces any earlier one there; a thread that
		// never built one gets null from getCurrentPerformancePoint.
		threadScope.set(this);
	}
	
	public static PerformancePoint getCurrentPerformancePoint() {
		return threadScope.get();
	}
	
	public int getSize() {
		return pointMap.size();
	}
	
	public void begin(String key) {
		if(! isOn()) {
			return;
		}
		// A repeated key restarts its timing but keeps the key's first place in the log order.
		pointMap.put(key, new Point());
	}
	
	public void end(String key) {
		if(! isOn()) {
			return;
		}
		Point point = pointMap.get(key);
		if(point == null) {
			return;
		}
		point.end();
	}
	
	public void clear() {
		pointMap.clear();
	}

	public void log(Level level, ILogger logger) throws IOException {
		if(! LoggerFactory.isLogLevel(level)) {
			return;
		}
		if(!isOn()) {
			return;
		}
		Set<Map.Entry<String,Point>> set = pointMap.entrySet();
		logger.log(level,";;++++++++++++++++ begin performance log +++++++++++++++++;");
		for(Map.Entry<String,Point> entry : set) {
			String key = entry.getKey();
			// Lines read like ;153;loadData, with -1 for a point whose end was never called.
			logger.log(level,";"+entry.getValue().getDuration()+";"+key);
		}
		logger.log(level,";;++++++++++++++++ end performance log +++++++++++++++++;");
	}

	public static void setOn(boolean on) {
		PerformancePoint.on = on;
	}

	public static boolean isOn() {
		return on;
	}
}
