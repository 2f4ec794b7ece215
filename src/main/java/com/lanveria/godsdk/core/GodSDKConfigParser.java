/*
 * Reads the plugin configuration XML with a pull parser into a list of Plugin records. The
 * attributes of each Plugin element fill one record, and a Params element inside it collects the
 * name and text of each child element into a map. That map is attached to the plugin when Params
 * closes, and the plugin is added to the list when its own element closes. Two flags, isPluginTag
 * and isParamsTag, carry the nesting state from one event to the next. Logging goes through
 * GodSDK's debugger, so GodSDK.getInstance must be usable while parse runs.
 */
package com.lanveria.godsdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GodSDK配置文件解析
 */
public class GodSDKConfigParser {

	private static final String MARK_PLUGIN = "Plugin";
	private static final String MARK_PARAMS = "Params";
	
	/**
	 * Holds one Plugin element's values as raw strings; params stays null when the element has no
	 * Params child.
	 */
	public static class Plugin {
		public static final String CARD_TYPE = "cardType";
		public static final String PLUGIN_TYPE = "pluginType";
		public static final String CLASS_NAME = "className";
		public static final String VERSION_NAME = "versionName";
		public static final String VERSION_CODE = "versionCode";

		private String versionName;
		private String versionCode;
		private String className;
		private String pluginType;
		private String cardType;
		private Map<String, String> params;

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getVersionCode() {
			return versionCode;
		}

		public void setVersionCode(String versionCode) {
			this.versionCode = versionCode;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public String getPluginType() {
			return pluginType;
		}

		public void setPluginType(String pluginType) {
			this.pluginType = pluginType;
		}
		
		public String getCardType() {
			return cardType;
		}

		public void setCardType(String cardType) {
			this.cardType = cardType;
		}

		public Map<String, String> getParams() {
			return params;
		}

		public void setParams(Map<String, String> params) {
			this.params = params;
		}

		@Override
		public String toString() {
			return "Plugin [versionName=" + versionName + ", versionCode="
					+ versionCode + ", className=" + className
					+ ", pluginType=" + pluginType + ", cardType=" + cardType +", params=" + params + "]";
		}

	}

	public static List<Plugin> parse(InputStream inStream, String encode) throws XmlPullParserException,
			IOException, Exception {
		// The list is created only on the START_DOCUMENT event, which the pull parser reports
		// first, so it exists before any tag is handled.
		List<Plugin> pluginList = null;
		Plugin plugin = null;
		Map<String, String> params = null;
		
		boolean isPluginTag = false;
		boolean isParamsTag = false;

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inStream, encode); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != eventType) {
			String name = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				pluginList = new ArrayList<Plugin>();
				break;
			case XmlPullParser.START_TAG:
				GodSDK.getInstance().getDebugger().i("START_TAG name == " + name);

				if (name.equals(MARK_PLUGIN)) {
					// This value is used only for the log line below; the attribute loop stores
					// pluginType in the record.
					String pluginType = parser.getAttributeValue(null, Plugin.PLUGIN_TYPE);
					GodSDK.getInstance().getDebugger().d(Plugin.PLUGIN_TYPE + " == " + pluginType);
					plugin = new Plugin();

					// Attributes other than the five known names are ignored.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String attName = parser.getAttributeName(i);
						String attValue = parser.getAttributeValue(i);
						if (attName.equals(Plugin.CLASS_NAME)) {
							plugin.setClassName(attValue);
						} else if (attName.equals(Plugin.VERSION_NAME)) {
							plugin.setVersionName(attValue);
						} else if (attName.equals(Plugin.VERSION_CODE)) {
							plugin.setVersionCode(attValue);
						} else if (attName.equals(Plugin.PLUGIN_TYPE)) {
							plugin.setPluginType(attValue);
						} else if (attName.equals(Plugin.CARD_TYPE)) {
							plugin.setCardType(attValue);
						}
					}
					
					isPluginTag = true;

				} else if (isPluginTag && name.equals(MARK_PARAMS)) {
					params = new HashMap<String, String>();
					isParamsTag = true;
				} else if (isParamsTag) {
					String key = name;
					String value = parser.nextText();
					params.put(key, value);
					
					GodSDK.getInstance().getDebugger().i(MARK_PARAMS + " TEXT == " + key + " = " + value);
				}

				break;
			case XmlPullParser.END_TAG:
				GodSDK.getInstance().getDebugger().i("END_TAG name == " + name);
				
				if (isPluginTag && name.equals(MARK_PARAMS)) {
					// Replaces any map set by an earlier Params element in the same plugin.
					plugin.setParams(params);
					
					isParamsTag = false;
				} else if (name.equals(MARK_PLUGIN)) {
					
					// The plugin is added whether or not it had Params or a class name.
					pluginList.add(plugin);
					isPluginTag = false;
				}
				break;
			}
			// Text and other events fall through the switch unchanged; the loop ends at
			// END_DOCUMENT.
			eventType = parser.next();
		}

		GodSDK.getInstance().getDebugger().i("List<Plugin> == " + pluginList);
		return pluginList;
	}

}
