package danger.parsing;

/**
 * Values shared by the SMS PDU parser and encoder and the SMS application (GSM 03.40 / 03.38).
 */
public interface SMSParserConstants
{
	/* message types (TP-MTI) */
	int kSMSMessageType_Deliver = 0;
	/**
	 * Message types equal the TP-MTI bits, so parse() compares them with first & 3 directly.
	 */
	int kSMSMessageType_Submit = 1;
	int kSMSMessageType_StatusReport = 2;

	/* alphabets of the data coding scheme */
	int kSMSAlphabet_Default = 0;
	/**
	 * Alphabets equal bits 2-3 of a general data coding scheme and are used unchanged.
	 */
	int kSMSAlphabet_8Bit = 1;
	int kSMSAlphabet_UCS2 = 2;

	/* data coding groups */
	int kSMSCodingGroup_General = 0;
	/**
	 * Coding groups are numbered here, not by the coding scheme's high nibble.
	 */
	int kSMSCodingGroup_AutomaticDeletion = 1;
	int kSMSCodingGroup_MessageWaiting = 2;
	int kSMSCodingGroup_MessageClass = 3;

	/* message class when the data coding scheme gives none */
	int kSMSMessageClass_None = 4;

	/* types of number (the address type values) */
	int kSMSAddressType_Unknown = 0;
	/**
	 * Types of number equal bits 4-6 of the address type octet.
	 */
	int kSMSAddressType_International = 1;
	int kSMSAddressType_Alphanumeric = 5;

	/* user data content types, told by the destination port */
	int kSMSContentType_Text = 0;
	/**
	 * Binary is set for 8-bit data on no listed port; the other content types come from a port.
	 */
	int kSMSContentType_Binary = 1;
	int kSMSContentType_RingTone = 2;
	int kSMSContentType_VCard = 6;
	int kSMSContentType_WAPPush = 9;

	/* destination port of each content type above that has one: { content type, port } */
	int[][] kSMSContentTypePorts =
	{
		{ kSMSContentType_RingTone, 5505 },
		{ kSMSContentType_VCard, 9204 },
		{ kSMSContentType_WAPPush, 2948 },
		{ kSMSContentType_WAPPush, 2949 },
	};

	/* WAP push content type -> name of the service (Registrar provider) that takes it */
	String[][] kWSPContentTypeToServiceMappings =
	{
		{ "application/vnd.wap.sic", "wap-push" },
		{ "application/vnd.wap.slc", "wap-push" },
		{ "application/vnd.wap.mms-message", "mms" },
	};
}
