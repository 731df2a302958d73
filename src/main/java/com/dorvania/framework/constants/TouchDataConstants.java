/*
 * Defines shared string constants: four keys (child element, action, x and y), and in the nested
 * Action class a set of action names.
 */
package com.dorvania.framework.constants;

public class TouchDataConstants
{
	public static final String KEY_CHILD_ELEMENT = "child_element";
	public static final String KEY_ACTION = "action";

	public static final String KEY_EVENT_X = "x";
	public static final String KEY_EVENT_Y = "y";

	/**
	 * Action names are plain strings, so callers must compare them with equals and not by
	 * reference.
	 */
	public static final class Action
	{
		public static final String NONE = "";

		public static final String HANG_UP = "hang_up";
		public static final String PICK_UP = "pick_up";
		public static final String INTERACT = "interact";
		public static final String VOTE = "vote";
		public static final String OPEN_MAP = "open_map";
		public static final String OPEN_URL = "open_url";
		public static final String YUBL_TOUCH = "yubl_touch";
		public static final String YUBL_TAP = "yubl_tap";
	}
}
