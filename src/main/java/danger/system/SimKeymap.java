package danger.system;

/**
 * The simulator keyboard's map (US layout), one entry per key: the key code in decimal, a space,
 * then the key's character plain, with shift and with alt, three characters in all. Key codes
 * are the ones danger.ui.AWTScreen sends for the PC keys.
 */
class SimKeymap
{
	/**
	 * The three characters start right after the code and its space, e.g. "165 ;:;" gives ';'
	 * plain, ':' with shift and ';' with alt. Entry 85 gives a space in all three, 92 backspace
	 * and 93 return.
	 */
	static final String[] KEYMAP = {
		"16 1!1", "17 2@2", "18 3#3", "19 4$4", "20 5%5",
		"21 6^6", "22 7&7", "23 8*8", "24 9(9", "25 0)0",
		"32 qQ!", "33 wW@", "34 eE#", "35 rR$", "36 tT%",
		"37 yY^", "38 uU&", "39 iI*", "40 oO(", "41 pP)",
		"48 aA`", "49 sS~", "50 dD{", "51 fF}", "52 gG[",
		"53 hH]", "54 jJ<", "55 kK>", "56 lL;",
		"64 zZ|", "65 xX\\", "66 cC_", "67 vV=", "68 bB+",
		"69 nN-", "70 mM\"",
		"85    ", "92 \b\b\b", "93 \r\r\r",
		"160 `~`", "161 -_-", "162 =+=", "163 [{[", "164 ]}]",
		"165 ;:;", "166 '\"'", "167 ,<,", "168 .>.", "169 /?/",
		"170 \\|\\",
		"171 000", "172 ...", "173 ///", "174 ***", "175 ---", "176 +++"
	};
}
