package app.resources;

// View resource ids
public abstract class ViewIds {
	/**
	 * Each value is the name's hex suffix in decimal: base 0x7f0a0000 is 2131361792, plus 0x97
	 * (151) gives 2131361943. Fields are static but not final. They are not compile-time
	 * constants, so the compiler never inlines them and they cannot be switch case labels. Any
	 * assignment changes the id for every reader.
	 */
	public static int viewId7f0a0097 = 2131361943;
	public static int viewId7f0a017b = 2131362171;
	public static int viewId7f0a0291 = 2131362449;
	/**
	 * Declaration order is not numeric. Nothing depends on it, since every initializer is a plain
	 * constant and no field reads another.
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
	 * Highest view id here: 0x2d3 is 723, so 2131361792 + 723 = 2131362515.
	 */
	public static int viewId7f0a02d3 = 2131362515;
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
	 * Lowest view id here: 0x30 is 48, so 2131361792 + 48 = 2131361840.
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
	 * Every value in this class is unique. Keep it so when adding a field, or two names will
	 * resolve to one id.
	 */
	public static int viewId7f0a0290 = 2131362448;
}
