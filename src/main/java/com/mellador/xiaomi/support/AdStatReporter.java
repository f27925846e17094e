/*
 * Builds a named ad analytics event with string parameters kept in insertion order, and hands it
 * to a stats agent class that is found by reflection at send time. EventBuilder takes the event
 * name and label from an AdActionType, collects parameters, and build wraps the builder in a
 * reporter. sendEvent calls the agent's static storeAdActionEvent with the name, label and
 * parameter map.
 */
package com.mellador.xiaomi.support;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class AdStatReporter {

	private EventBuilder event;

	public static class EventBuilder {

		private String eventName;
		private String label;
		/**
		 * LinkedHashMap keeps parameters in the order they were added; a repeated key replaces the
		 * value but keeps its first position.
		 */
		private LinkedHashMap<String, String> params = new LinkedHashMap<>();

		public EventBuilder(AdActionType eventType) {
			this.eventName = eventType.eventName;
			this.label = eventType.displayName;
		}

		public EventBuilder addParam(String key, String value) {
			params.put(key, value);
			// Returns the same builder so calls can be chained before build.
			return this;
		}

		public AdStatReporter build() {
			return new AdStatReporter(this);
		}

	}

	public enum AdActionType {
		AdRequest("ad_request", "广告请求"),
		AdFill("ad_fill", "广告填充"),
		AdImpression("ad_impression", "广告展示"),
		AdClick("ad_click", "广告点击"),
		AdRequestAll("ad_request_all", "广告触发");

		String eventName;
		String displayName;

		AdActionType(String eventName, String displayName) {
			this.eventName = eventName;
			this.displayName = displayName;
		}
	}

	public AdStatReporter(EventBuilder event) {
		this.event = event;
	}

	public void sendEvent() {
		try {
			Class<?> cls = Class.forName("com.mellador.stat.core.StatAgent");
			Method storeAdActionEvent = cls.getDeclaredMethod("storeAdActionEvent",
					new Class[]{String.class, String.class, LinkedHashMap.class});
			storeAdActionEvent.setAccessible(true);
			// A null target works because the method is invoked as static; any failure, such as a
			// missing agent class or method, is printed and swallowed, so the event is dropped
			// without the caller knowing.
			storeAdActionEvent.invoke(null, event.eventName, event.label, event.params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
