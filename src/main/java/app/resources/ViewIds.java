/*
 * Maps R.id values to static int fields so code can refer to ids by name. The first block holds
 * literal ids; the second copies ids from R.id when ViewIds is first initialized, keeping each R
 * name as the field name. No field is final, so none is a compile-time constant: a field cannot
 * serve as a switch case label, and code must compare against these fields with == in if chains.
 * The class is abstract and has only static members.
 */
package app.resources;

import net.calbevia.lml.R;

// View resource ids
public abstract class ViewIds {
	/**
	 * Literal ids equal the hex in their names, all within the 0x7f0a block that starts at
	 * 2131361792. 0x7f0a0097 adds 151 for 2131361943, 0x7f0a017b adds 379 for 2131362171, and
	 * 0x7f0a0291 adds 657 for 2131362449.
	 */
	public static int viewId7f0a0097 = 2131361943;
	public static int viewId7f0a017b = 2131362171;
	public static int viewId7f0a0291 = 2131362449;
	/**
	 * The literal list runs in rows of three, one id each from a low, middle and high range,
	 * rather than in numeric order. To find or add an id, search by field name, and check a new
	 * literal's decimal value against its hex name.
	 */
	public static int viewId7f0a0098 = 2131361944;
	public static int viewId7f0a017c = 2131362172;
	public static int viewId7f0a0292 = 2131362450;
	public static int viewId7f0a0099 = 2131361945;
	public static int viewId7f0a0198 = 2131362200;
	public static int viewId7f0a02b9 = 2131362489;
	public static int viewId7f0a009a = 2131361946;
	public static int viewId7f0a0199 = 2131362201;
	public static int viewId7f0a02be = 2131362494;
	public static int viewId7f0a009b = 2131361947;
	public static int viewId7f0a01be = 2131362238;
	public static int viewId7f0a02c5 = 2131362501;
	public static int viewId7f0a009c = 2131361948;
	public static int viewId7f0a01bf = 2131362239;
	/**
	 * 0x7f0a02d3, which adds 723 for 2131362515, is the largest literal in the class.
	 */
	public static int viewId7f0a02d3 = 2131362515;
	/**
	 * From here to viewId7f0a01f3 the rows come in pairs, not triples. Field order among these
	 * literal initializers has no effect on their values.
	 */
	public static int viewId7f0a009d = 2131361949;
	public static int viewId7f0a01c1 = 2131362241;
	public static int viewId7f0a009e = 2131361950;
	public static int viewId7f0a01c2 = 2131362242;
	public static int viewId7f0a009f = 2131361951;
	public static int viewId7f0a01c3 = 2131362243;
	public static int viewId7f0a00a0 = 2131361952;
	public static int viewId7f0a01c4 = 2131362244;
	public static int viewId7f0a00a1 = 2131361953;
	public static int viewId7f0a01c5 = 2131362245;
	public static int viewId7f0a00a2 = 2131361954;
	public static int viewId7f0a01c6 = 2131362246;
	public static int viewId7f0a00a3 = 2131361955;
	public static int viewId7f0a01c7 = 2131362247;
	public static int viewId7f0a00a4 = 2131361956;
	public static int viewId7f0a01c8 = 2131362248;
	public static int viewId7f0a00a5 = 2131361957;
	public static int viewId7f0a01c9 = 2131362249;
	public static int viewId7f0a00a6 = 2131361958;
	public static int viewId7f0a01ca = 2131362250;
	public static int viewId7f0a00a7 = 2131361959;
	public static int viewId7f0a01cb = 2131362251;
	public static int viewId7f0a00a8 = 2131361960;
	public static int viewId7f0a01cd = 2131362253;
	public static int viewId7f0a00a9 = 2131361961;
	public static int viewId7f0a01cf = 2131362255;
	public static int viewId7f0a00aa = 2131361962;
	public static int viewId7f0a01d0 = 2131362256;
	public static int viewId7f0a00ac = 2131361964;
	public static int viewId7f0a01d2 = 2131362258;
	public static int viewId7f0a00b8 = 2131361976;
	public static int viewId7f0a01d4 = 2131362260;
	public static int viewId7f0a00c1 = 2131361985;
	public static int viewId7f0a01d5 = 2131362261;
	public static int viewId7f0a00c3 = 2131361987;
	public static int viewId7f0a01d6 = 2131362262;
	public static int viewId7f0a00c4 = 2131361988;
	public static int viewId7f0a01ec = 2131362284;
	public static int viewId7f0a00c5 = 2131361989;
	public static int viewId7f0a01f3 = 2131362291;
	/**
	 * Rows of three resume here with a lower start. 0x7f0a0030 adds 48 to 2131361792 for
	 * 2131361840, the smallest literal in the class.
	 */
	public static int viewId7f0a0030 = 2131361840;
	public static int viewId7f0a00c6 = 2131361990;
	public static int viewId7f0a0219 = 2131362329;
	public static int viewId7f0a0031 = 2131361841;
	public static int viewId7f0a010e = 2131362062;
	public static int viewId7f0a0220 = 2131362336;
	public static int viewId7f0a0032 = 2131361842;
	public static int viewId7f0a010f = 2131362063;
	public static int viewId7f0a0222 = 2131362338;
	public static int viewId7f0a0041 = 2131361857;
	public static int viewId7f0a0110 = 2131362064;
	public static int viewId7f0a0227 = 2131362343;
	public static int viewId7f0a0042 = 2131361858;
	public static int viewId7f0a0111 = 2131362065;
	public static int viewId7f0a0228 = 2131362344;
	public static int viewId7f0a0049 = 2131361865;
	public static int viewId7f0a011c = 2131362076;
	public static int viewId7f0a022b = 2131362347;
	public static int viewId7f0a004b = 2131361867;
	public static int viewId7f0a013f = 2131362111;
	public static int viewId7f0a022c = 2131362348;
	public static int viewId7f0a004e = 2131361870;
	public static int viewId7f0a0140 = 2131362112;
	public static int viewId7f0a0230 = 2131362352;
	public static int viewId7f0a004f = 2131361871;
	public static int viewId7f0a0141 = 2131362113;
	public static int viewId7f0a0231 = 2131362353;
	public static int viewId7f0a0051 = 2131361873;
	public static int viewId7f0a0142 = 2131362114;
	public static int viewId7f0a0246 = 2131362374;
	public static int viewId7f0a0052 = 2131361874;
	public static int viewId7f0a0143 = 2131362115;
	public static int viewId7f0a024b = 2131362379;
	public static int viewId7f0a005b = 2131361883;
	public static int viewId7f0a0144 = 2131362116;
	public static int viewId7f0a024c = 2131362380;
	public static int viewId7f0a005c = 2131361884;
	public static int viewId7f0a0145 = 2131362117;
	public static int viewId7f0a024d = 2131362381;
	public static int viewId7f0a005d = 2131361885;
	public static int viewId7f0a0146 = 2131362118;
	public static int viewId7f0a024e = 2131362382;
	public static int viewId7f0a005e = 2131361886;
	public static int viewId7f0a0147 = 2131362119;
	public static int viewId7f0a0253 = 2131362387;
	public static int viewId7f0a005f = 2131361887;
	public static int viewId7f0a0148 = 2131362120;
	public static int viewId7f0a0254 = 2131362388;
	public static int viewId7f0a0060 = 2131361888;
	public static int viewId7f0a0149 = 2131362121;
	public static int viewId7f0a0255 = 2131362389;
	public static int viewId7f0a0067 = 2131361895;
	public static int viewId7f0a014a = 2131362122;
	public static int viewId7f0a0257 = 2131362391;
	public static int viewId7f0a0069 = 2131361897;
	public static int viewId7f0a0160 = 2131362144;
	public static int viewId7f0a026b = 2131362411;
	public static int viewId7f0a007b = 2131361915;
	public static int viewId7f0a0161 = 2131362145;
	public static int viewId7f0a026e = 2131362414;
	public static int viewId7f0a007d = 2131361917;
	public static int viewId7f0a0162 = 2131362146;
	public static int viewId7f0a028b = 2131362443;
	public static int viewId7f0a007e = 2131361918;
	public static int viewId7f0a0163 = 2131362147;
	public static int viewId7f0a028c = 2131362444;
	public static int viewId7f0a007f = 2131361919;
	public static int viewId7f0a0165 = 2131362149;
	public static int viewId7f0a028d = 2131362445;
	public static int viewId7f0a0080 = 2131361920;
	public static int viewId7f0a0174 = 2131362164;
	public static int viewId7f0a028e = 2131362446;
	public static int viewId7f0a0095 = 2131361941;
	public static int viewId7f0a0175 = 2131362165;
	public static int viewId7f0a028f = 2131362447;
	public static int viewId7f0a0096 = 2131361942;
	public static int viewId7f0a017a = 2131362170;
	/**
	 * The last literal, 0x7f0a0290, adds 656 for 2131362448, one below viewId7f0a0291 near the
	 * top. Neighbouring hex names do not sit next to each other in this list.
	 */
	public static int viewId7f0a0290 = 2131362448;
	/**
	 * Named ids point at the app's R ids (aapt).
	 */
	public static int accuracy = R.id.accuracy;
	public static int action_add = R.id.action_add;
	public static int action_call = R.id.action_call;
	public static int action_copy_all = R.id.action_copy_all;
	public static int action_copy_name = R.id.action_copy_name;
	public static int action_copy_name_to_clipboard = R.id.action_copy_name_to_clipboard;
	public static int action_copy_to_clipboard = R.id.action_copy_to_clipboard;
	public static int action_delete_history = R.id.action_delete_history;
	public static int action_delete_reject_log = R.id.action_delete_reject_log;
	public static int action_remove_from_history = R.id.action_remove_from_history;
	public static int action_report_name = R.id.action_report_name;
	public static int action_search = R.id.action_search;
	/**
	 * activity_quick_lookup_query carries the name of LayoutIds.activity_quick_lookup as a prefix.
	 * The fragment_ ids below do the same for LayoutIds.fragment_history, fragment_name_report and
	 * fragment_reject_log.
	 */
	public static int activity_quick_lookup_query = R.id.activity_quick_lookup_query;
	public static int addContact = R.id.addContact;
	public static int blockNumber = R.id.blockNumber;
	/**
	 * btnClose, close and closeButton are three R.id names and so three different ids. A lookup
	 * with one does not find a view declared with another, so match the name used in the layout.
	 */
	public static int btnClose = R.id.btnClose;
	public static int btnReport = R.id.btnReport;
	public static int call = R.id.call;
	public static int callList = R.id.callList;
	public static int callNumber = R.id.callNumber;
	/**
	 * This has the same simple name as LayoutIds.callerBox but holds a view id rather than a
	 * layout id. With static imports of both classes, any use of the bare name is ambiguous, so
	 * qualify it.
	 */
	public static int callerBox = R.id.callerBox;
	public static int clearCalls = R.id.clearCalls;
	public static int close = R.id.close;
	public static int closeButton = R.id.closeButton;
	public static int contactIcon = R.id.contactIcon;
	public static int copyName = R.id.copyName;
	public static int copyNumber = R.id.copyNumber;
	public static int deleteCalls = R.id.deleteCalls;
	public static int emptyText = R.id.emptyText;
	public static int fragment_history_emptyview = R.id.fragment_history_emptyview;
	public static int fragment_history_progressbar = R.id.fragment_history_progressbar;
	public static int fragment_history_recyclerview = R.id.fragment_history_recyclerview;
	public static int fragment_name_report_progressBar = R.id.fragment_name_report_progressBar;
	public static int fragment_name_report_recyclerView = R.id.fragment_name_report_recyclerView;
	public static int fragment_name_report_statusText = R.id.fragment_name_report_statusText;
	public static int fragment_reject_log_emptyText = R.id.fragment_reject_log_emptyText;
	public static int fragment_reject_log_progressBar = R.id.fragment_reject_log_progressBar;
	public static int fragment_reject_log_recyclerView = R.id.fragment_reject_log_recyclerView;
	public static int harassCaption = R.id.harassCaption;
	public static int harasserText = R.id.harasserText;
	public static int header = R.id.header;
	public static int historyEmpty = R.id.historyEmpty;
	public static int historyExpandIcon = R.id.historyExpandIcon;
	public static int historyHeader = R.id.historyHeader;
	public static int historyList = R.id.historyList;
	public static int infoLayout = R.id.infoLayout;
	public static int itemText = R.id.itemText;
	public static int loadingIcon = R.id.loadingIcon;
	public static int lookupDestination = R.id.lookupDestination;
	public static int lookupNumber = R.id.lookupNumber;
	public static int number = R.id.number;
	public static int numberText = R.id.numberText;
	public static int owner = R.id.owner;
	public static int popupAddContact = R.id.popupAddContact;
	public static int popupCopyName = R.id.popupCopyName;
	public static int popupReport = R.id.popupReport;
	public static int primaryText = R.id.primaryText;
	/**
	 * progress and progress_bar are distinct ids despite their similar names. The same holds for
	 * report, reportButton, btnReport and popupReport below.
	 */
	public static int progress = R.id.progress;
	public static int progress_bar = R.id.progress_bar;
	public static int ratingIcon = R.id.ratingIcon;
	public static int ratingText = R.id.ratingText;
	public static int report = R.id.report;
	public static int reportAlert = R.id.reportAlert;
	public static int reportButton = R.id.reportButton;
	public static int reportCounter = R.id.reportCounter;
	public static int reportedText = R.id.reportedText;
	public static int resultDetail = R.id.resultDetail;
	public static int resultIcon = R.id.resultIcon;
	public static int resultMenuButton = R.id.resultMenuButton;
	public static int resultName = R.id.resultName;
	public static int result_list = R.id.result_list;
	public static int searchButton = R.id.searchButton;
	public static int secondaryText = R.id.secondaryText;
	public static int showNumber = R.id.showNumber;
	public static int smartFilterSwitch = R.id.smartFilterSwitch;
	public static int toSearchResult = R.id.toSearchResult;
	public static int txtAccuracy = R.id.txtAccuracy;
	public static int txtDescription = R.id.txtDescription;
	public static int txtHarvest = R.id.txtHarvest;
	public static int txtNumber = R.id.txtNumber;
	public static int txtOwner = R.id.txtOwner;
	public static int txtTitle = R.id.txtTitle;
	/**
	 * The fields above, from accuracy to txtTitle, are in ASCII order, with capitals before the
	 * underscore and the underscore before lower case. The fields from here on follow in groups
	 * instead, so a field's position does not help in finding it.
	 */
	public static int drawer_layout = R.id.drawer_layout;
	public static int nav_host_fragment = R.id.nav_host_fragment;
	public static int nav_view = R.id.nav_view;
	public static int toolbar = R.id.toolbar;
	/**
	 * Six ids named with a Fragment suffix. Like every field here, each holds its own R.id value,
	 * separate from nav_host_fragment above.
	 */
	public static int searchFragment = R.id.searchFragment;
	public static int rejectLogFragment = R.id.rejectLogFragment;
	public static int historyFragment = R.id.historyFragment;
	public static int nameReportFragment = R.id.nameReportFragment;
	public static int settingsFragment = R.id.settingsFragment;
	public static int searchResultFragment = R.id.searchResultFragment;
	/**
	 * The history, reject and report ids close the list. historyDetail and itemDetail are separate
	 * ids, as are reportName here and action_report_name above.
	 */
	public static int historyDetail = R.id.historyDetail;
	public static int historyName = R.id.historyName;
	public static int historyNumber = R.id.historyNumber;
	public static int itemDetail = R.id.itemDetail;
	public static int pref_number_picker = R.id.pref_number_picker;
	public static int rejectDate = R.id.rejectDate;
	public static int rejectNumber = R.id.rejectNumber;
	public static int reportComment = R.id.reportComment;
	public static int reportName = R.id.reportName;
	public static int reportNumber = R.id.reportNumber;
	public static int reportStatus = R.id.reportStatus;
}
