/*
 * Reads setting and list elements from an already parsed config document, then hands the collected
 * settings and the application to MSBaseConfig.bind; the two lists are written straight into
 * MSBaseConfig's static fields. bind has to run before anything reads MSBaseConfig, whose context
 * getters go through the application.
 */
package com.velneza.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.HashMap;

/**
 * Binds the parsed assets/config.xml into MSBaseConfig: each <setting name="KEY">value</setting>
 * becomes a setting, and each <list name="loggedActivities|recordedActions"> its <item>s.
 */
public class Binder {
	public static void bind(final IMyApp application, final Document document) {
		final HashMap<String, String> values = new HashMap<String, String>();
		// A missing or malformed config.xml leaves every setting unset.
		if (document != null) {
			final NodeList settings = document.getElementsByTagName("setting");
			for (int i = 0; i < settings.getLength(); i++) {
				final Element setting = (Element) settings.item(i);
				// A name that appears twice keeps the later value, and text is trimmed so the
				// XML's indentation does not reach the value.
				values.put(setting.getAttribute("name"), setting.getTextContent().trim());
			}
			MSBaseConfig.loggedActivities = list(document, "loggedActivities");
			MSBaseConfig.recordedActions = list(document, "recordedActions");
		}
		MSBaseConfig.bind(application, values);
	}

	private static String[] list(final Document document, final String name) {
		final NodeList lists = document.getElementsByTagName("list");
		for (int i = 0; i < lists.getLength(); i++) {
			final Element list = (Element) lists.item(i);
			// Only the first list with the name counts, and with no such list the result is an
			// empty array.
			if (name.equals(list.getAttribute("name"))) {
				final NodeList items = list.getElementsByTagName("item");
				final String[] result = new String[items.getLength()];
				for (int j = 0; j < result.length; j++) {
					result[j] = items.item(j).getTextContent().trim();
				}
				return result;
			}
		}
		return new String[0];
	}
}
