/*
 * Holds layout resource ids as static int fields, a literal block followed by fields copied from
 * R.layout when LayoutIds is initialized. Named fields mix styles: some keep the lower-case file
 * name, others use a camel-case form, so the field name is not always the R name.
 */
package app.resources;

import net.calbevia.lml.R;

// Layout resource ids
public abstract class LayoutIds {
	/**
	 * Each literal equals the hex in its name: 0x7f0d001c is 0x7f0d0000 (2131558400) plus 28,
	 * giving 2131558428. The last, 0x7f0d00a8, adds 168 for 2131558568.
	 */
	public static int layoutId7f0d001c = 2131558428;
	public static int layoutId7f0d001d = 2131558429;
	public static int layoutId7f0d001e = 2131558430;
	public static int layoutId7f0d0023 = 2131558435;
	public static int layoutId7f0d0024 = 2131558436;
	public static int layoutId7f0d0025 = 2131558437;
	public static int layoutId7f0d0038 = 2131558456;
	public static int layoutId7f0d0039 = 2131558457;
	public static int layoutId7f0d003a = 2131558458;
	public static int layoutId7f0d003b = 2131558459;
	public static int layoutId7f0d003c = 2131558460;
	public static int layoutId7f0d003d = 2131558461;
	public static int layoutId7f0d003e = 2131558462;
	public static int layoutId7f0d0040 = 2131558464;
	public static int layoutId7f0d0041 = 2131558465;
	public static int layoutId7f0d0042 = 2131558466;
	public static int layoutId7f0d0043 = 2131558467;
	public static int layoutId7f0d0044 = 2131558468;
	public static int layoutId7f0d00a8 = 2131558568;
	/**
	 * Named ids point at the app's R ids (aapt); layout file names are lower case.
	 */
	public static int activity_quick_lookup = R.layout.activity_quick_lookup;
	/**
	 * The camel-case fields map to underscored files; for example, callListItem reads
	 * R.layout.call_list_item. callerBox here is a layout id and differs from ViewIds.callerBox, a
	 * view id with the same field name.
	 */
	public static int callListItem = R.layout.call_list_item;
	public static int callerBox = R.layout.caller_box;
	public static int callerOverlay = R.layout.caller_overlay;
	public static int callerView = R.layout.caller_view;
	public static int fragmentSearch = R.layout.fragment_search;
	public static int fragmentUnknownCalls = R.layout.fragment_unknown_calls;
	public static int fragment_history = R.layout.fragment_history;
	public static int fragment_name_report = R.layout.fragment_name_report;
	public static int fragment_reject_log = R.layout.fragment_reject_log;
	public static int fragment_search_result = R.layout.fragment_search_result;
	public static int loadingView = R.layout.loading_view;
	public static int activity_main = R.layout.activity_main;
	public static int history_item = R.layout.history_item;
	public static int name_report_item = R.layout.name_report_item;
	public static int pref_number_picker_dialog = R.layout.pref_number_picker_dialog;
	public static int reject_log_item = R.layout.reject_log_item;
}
