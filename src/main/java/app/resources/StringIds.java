package app.resources;

import net.calbevia.lml.R;

// String resource ids
public abstract class StringIds {
	/**
	 * Each value is the name's hex suffix in decimal. The shared base 0x7f140000 is 2132017152, so
	 * 0x7f14005d adds 93 to give 2132017245. Fields are static but not final: each read fetches
	 * the current value, the compiler cannot inline it, and it cannot be a switch case label.
	 */
	public static int stringId7f14005d = 2132017245;
	public static int stringId7f1401b4 = 2132017588;
	public static int stringId7f140240 = 2132017728;
	/**
	 * Fields are interleaved rather than sorted. Order has no effect, because every initializer is
	 * a constant independent of the others.
	 */
	public static int stringId7f14005e = 2132017246;
	public static int stringId7f1401b5 = 2132017589;
	public static int stringId7f140241 = 2132017729;
	public static int stringId7f14005f = 2132017247;
	public static int stringId7f1401b9 = 2132017593;
	public static int stringId7f140242 = 2132017730;
	public static int stringId7f140060 = 2132017248;
	public static int stringId7f1401ba = 2132017594;
	public static int stringId7f140243 = 2132017731;
	public static int stringId7f140061 = 2132017249;
	public static int stringId7f1401bb = 2132017595;
	public static int stringId7f140244 = 2132017732;
	/**
	 * Adjacent suffixes can jump: 0x61 to 0x7a is a step of 25. Ids are not consecutive, so never
	 * derive one by adding an offset to another field.
	 */
	public static int stringId7f14007a = 2132017274;
	public static int stringId7f1401bd = 2132017597;
	public static int stringId7f14024f = 2132017743;
	public static int stringId7f140087 = 2132017287;
	public static int stringId7f1401bf = 2132017599;
	public static int stringId7f140253 = 2132017747;
	public static int stringId7f14008a = 2132017290;
	public static int stringId7f1401ce = 2132017614;
	public static int stringId7f140254 = 2132017748;
	public static int stringId7f140091 = 2132017297;
	public static int stringId7f1401cf = 2132017615;
	public static int stringId7f140255 = 2132017749;
	public static int stringId7f140092 = 2132017298;
	public static int stringId7f1401d0 = 2132017616;
	public static int stringId7f140256 = 2132017750;
	public static int stringId7f140096 = 2132017302;
	public static int stringId7f1401de = 2132017630;
	public static int stringId7f140257 = 2132017751;
	public static int stringId7f140097 = 2132017303;
	public static int stringId7f1401e1 = 2132017633;
	public static int stringId7f140258 = 2132017752;
	public static int stringId7f140098 = 2132017304;
	public static int stringId7f1401e3 = 2132017635;
	public static int stringId7f14025a = 2132017754;
	public static int stringId7f140099 = 2132017305;
	public static int stringId7f1401ec = 2132017644;
	public static int stringId7f14025d = 2132017757;
	public static int stringId7f14009a = 2132017306;
	public static int stringId7f1401f1 = 2132017649;
	/**
	 * Largest string id here: 0x25e is 606, so 2132017152 + 606 = 2132017758.
	 */
	public static int stringId7f14025e = 2132017758;
	public static int stringId7f1400fe = 2132017406;
	public static int stringId7f140200 = 2132017664;
	public static int stringId7f1400ff = 2132017407;
	public static int stringId7f140201 = 2132017665;
	public static int stringId7f140100 = 2132017408;
	public static int stringId7f140203 = 2132017667;
	public static int stringId7f140101 = 2132017409;
	public static int stringId7f140204 = 2132017668;
	public static int stringId7f140106 = 2132017414;
	public static int stringId7f140205 = 2132017669;
	public static int stringId7f140107 = 2132017415;
	public static int stringId7f140206 = 2132017670;
	public static int stringId7f14010a = 2132017418;
	public static int stringId7f140207 = 2132017671;
	public static int stringId7f14010c = 2132017420;
	public static int stringId7f140209 = 2132017673;
	public static int stringId7f14010f = 2132017423;
	public static int stringId7f14020b = 2132017675;
	public static int stringId7f140110 = 2132017424;
	public static int stringId7f14020c = 2132017676;
	public static int stringId7f140111 = 2132017425;
	public static int stringId7f14020f = 2132017679;
	/**
	 * Smallest string id here: 0x1e is 30, so 2132017152 + 30 = 2132017182.
	 */
	public static int stringId7f14001e = 2132017182;
	public static int stringId7f140112 = 2132017426;
	public static int stringId7f140210 = 2132017680;
	public static int stringId7f14001f = 2132017183;
	public static int stringId7f140113 = 2132017427;
	public static int stringId7f140212 = 2132017682;
	public static int stringId7f140020 = 2132017184;
	public static int stringId7f140116 = 2132017430;
	public static int stringId7f140213 = 2132017683;
	public static int stringId7f140021 = 2132017185;
	public static int stringId7f140118 = 2132017432;
	public static int stringId7f140214 = 2132017684;
	public static int stringId7f140023 = 2132017187;
	public static int stringId7f140119 = 2132017433;
	public static int stringId7f140217 = 2132017687;
	public static int stringId7f14002f = 2132017199;
	public static int stringId7f14011a = 2132017434;
	public static int stringId7f140218 = 2132017688;
	public static int stringId7f140030 = 2132017200;
	public static int stringId7f140130 = 2132017456;
	public static int stringId7f14021a = 2132017690;
	public static int stringId7f140031 = 2132017201;
	public static int stringId7f14018b = 2132017547;
	public static int stringId7f14021c = 2132017692;
	public static int stringId7f140032 = 2132017202;
	public static int stringId7f14018c = 2132017548;
	public static int stringId7f14021d = 2132017693;
	public static int stringId7f140033 = 2132017203;
	public static int stringId7f14018d = 2132017549;
	public static int stringId7f14021e = 2132017694;
	public static int stringId7f140034 = 2132017204;
	public static int stringId7f14018e = 2132017550;
	public static int stringId7f14021f = 2132017695;
	public static int stringId7f140035 = 2132017205;
	public static int stringId7f14018f = 2132017551;
	public static int stringId7f140220 = 2132017696;
	public static int stringId7f140036 = 2132017206;
	public static int stringId7f140190 = 2132017552;
	public static int stringId7f140221 = 2132017697;
	public static int stringId7f140037 = 2132017207;
	public static int stringId7f1401a1 = 2132017569;
	public static int stringId7f140222 = 2132017698;
	public static int stringId7f140038 = 2132017208;
	public static int stringId7f1401a2 = 2132017570;
	public static int stringId7f14022d = 2132017709;
	public static int stringId7f140039 = 2132017209;
	public static int stringId7f1401a3 = 2132017571;
	public static int stringId7f140232 = 2132017714;
	public static int stringId7f14003a = 2132017210;
	public static int stringId7f1401a4 = 2132017572;
	public static int stringId7f140233 = 2132017715;
	public static int stringId7f14003c = 2132017212;
	public static int stringId7f1401a5 = 2132017573;
	public static int stringId7f140234 = 2132017716;
	public static int stringId7f14003d = 2132017213;
	public static int stringId7f1401a7 = 2132017575;
	public static int stringId7f140235 = 2132017717;
	public static int stringId7f14003f = 2132017215;
	public static int stringId7f1401ab = 2132017579;
	public static int stringId7f140236 = 2132017718;
	public static int stringId7f140041 = 2132017217;
	public static int stringId7f1401ac = 2132017580;
	public static int stringId7f140239 = 2132017721;
	public static int stringId7f140048 = 2132017224;
	public static int stringId7f1401ad = 2132017581;
	public static int stringId7f14023a = 2132017722;
	public static int stringId7f140049 = 2132017225;
	public static int stringId7f1401ae = 2132017582;
	public static int stringId7f14023b = 2132017723;
	public static int stringId7f140055 = 2132017237;
	public static int stringId7f1401b0 = 2132017584;
	public static int stringId7f14023c = 2132017724;
	public static int stringId7f140056 = 2132017238;
	public static int stringId7f1401b1 = 2132017585;
	public static int stringId7f14023d = 2132017725;
	public static int stringId7f14005a = 2132017242;
	public static int stringId7f1401b2 = 2132017586;
	public static int stringId7f14023f = 2132017727;
	/**
	 * Named ids point at the app's R ids (aapt); invalidNumber shares invalid_number.
	 */
	public static int accessDenied = R.string.accessDenied;
	public static int blockAdded = R.string.blockAdded;
	public static int blockChannelDescription = R.string.blockChannelDescription;
	public static int blockChannelName = R.string.blockChannelName;
	public static int blockExists = R.string.blockExists;
	public static int blockFailed = R.string.blockFailed;
	public static int blockedCallText = R.string.blockedCallText;
	public static int call_listener_disabled = R.string.call_listener_disabled;
	public static int call_listener_enabled = R.string.call_listener_enabled;
	public static int contacts_permission_needed = R.string.contacts_permission_needed;
	public static int copied = R.string.copied;
	public static int copied_to_clipboard = R.string.copied_to_clipboard;
	public static int copy_listener_disabled = R.string.copy_listener_disabled;
	public static int copy_listener_enabled = R.string.copy_listener_enabled;
	public static int defaultChannelDescription = R.string.defaultChannelDescription;
	public static int defaultChannelName = R.string.defaultChannelName;
	public static int error = R.string.error;
	public static int errorDetail = R.string.errorDetail;
	public static int errorHint = R.string.errorHint;
	public static int errorUnexpected = R.string.errorUnexpected;
	public static int error_connection_lost = R.string.error_connection_lost;
	public static int error_forbidden = R.string.error_forbidden;
	public static int error_generic = R.string.error_generic;
	public static int error_legal_block = R.string.error_legal_block;
	public static int error_no_internet = R.string.error_no_internet;
	public static int error_payment_required = R.string.error_payment_required;
	public static int error_rate_limited = R.string.error_rate_limited;
	public static int error_server_timeout = R.string.error_server_timeout;
	public static int error_too_many_requests = R.string.error_too_many_requests;
	public static int error_unauthorized = R.string.error_unauthorized;
	public static int error_unexpected = R.string.error_unexpected;
	public static int error_upgrade_required = R.string.error_upgrade_required;
	public static int forbidden = R.string.forbidden;
	public static int grant_permission = R.string.grant_permission;
	public static int historyDisabled = R.string.historyDisabled;
	public static int history_disabled = R.string.history_disabled;
	public static int invalidNumber = R.string.invalid_number;
	public static int invalidResponse = R.string.invalidResponse;
	public static int invalid_number = R.string.invalid_number;
	public static int legalRestriction = R.string.legalRestriction;
	public static int legal_block_message = R.string.legal_block_message;
	public static int loading = R.string.loading;
	public static int loadingDetail = R.string.loadingDetail;
	public static int loadingDetails = R.string.loadingDetails;
	public static int loadingTitle = R.string.loadingTitle;
	public static int lookingUp = R.string.lookingUp;
	public static int lookupCanceled = R.string.lookupCanceled;
	public static int lookupFailed = R.string.lookupFailed;
	public static int noConnection = R.string.noConnection;
	public static int noInternet = R.string.noInternet;
	public static int noResult = R.string.noResult;
	public static int no_network = R.string.no_network;
	public static int no_results = R.string.no_results;
	public static int notFound = R.string.notFound;
	public static int nothing_to_show = R.string.nothing_to_show;
	public static int notificationCallListener = R.string.notificationCallListener;
	public static int notificationCopyListener = R.string.notificationCopyListener;
	public static int notificationRejectCalls = R.string.notificationRejectCalls;
	public static int numberCopied = R.string.numberCopied;
	public static int numberNotFound = R.string.numberNotFound;
	public static int ongoingChannelDescription = R.string.ongoingChannelDescription;
	public static int ongoingChannelName = R.string.ongoingChannelName;
	public static int ongoingText = R.string.ongoingText;
	public static int overlay_permission_message = R.string.overlay_permission_message;
	public static int permission_missing = R.string.permission_missing;
	public static int pleaseWait = R.string.pleaseWait;
	public static int points_remaining = R.string.points_remaining;
	public static int quotaExceeded = R.string.quotaExceeded;
	public static int rateLimited = R.string.rateLimited;
	public static int rejectChannelDescription = R.string.rejectChannelDescription;
	public static int rejectChannelName = R.string.rejectChannelName;
	public static int reject_disabled = R.string.reject_disabled;
	public static int reject_enabled = R.string.reject_enabled;
	public static int rejectedCallText = R.string.rejectedCallText;
	public static int remove_ads_unavailable = R.string.remove_ads_unavailable;
	public static int reportCount = R.string.reportCount;
	public static int reportInProgress = R.string.reportInProgress;
	public static int reportPending = R.string.reportPending;
	public static int reportSending = R.string.reportSending;
	public static int reportSent = R.string.reportSent;
	public static int report_failed = R.string.report_failed;
	public static int report_sent = R.string.report_sent;
	public static int reportedTimes = R.string.reportedTimes;
	public static int reporting = R.string.reporting;
	public static int reportsCount = R.string.reportsCount;
	public static int restart_required = R.string.restart_required;
	public static int restore_service = R.string.restore_service;
	public static int searching = R.string.searching;
	public static int serverUnreachable = R.string.serverUnreachable;
	public static int service_disabled = R.string.service_disabled;
	public static int service_disabled_for_broadcast = R.string.service_disabled_for_broadcast;
	public static int service_enabled = R.string.service_enabled;
	public static int statusChannelDescription = R.string.statusChannelDescription;
	public static int statusChannelName = R.string.statusChannelName;
	public static int timeout = R.string.timeout;
	public static int tooManyRequests = R.string.tooManyRequests;
	public static int unavailableForLegalReasons = R.string.unavailableForLegalReasons;
	public static int unknownHost = R.string.unknownHost;
	public static int unsupportedNumber = R.string.unsupportedNumber;
	public static int updateRequired = R.string.updateRequired;
	public static int update_fallback_url = R.string.update_fallback_url;
	public static int update_url = R.string.update_url;
}
