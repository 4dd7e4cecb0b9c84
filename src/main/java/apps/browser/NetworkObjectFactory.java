/*
 * Maps numeric browser message type IDs to stream flags, to new message objects and to dotted
 * class-name strings, for a stream reader that rebuilds objects by type. getFlags marks the Kimba
 * document type as both dispatch-stream and streamable, and the image and data types as
 * dispatch-stream only; getDispatchStream and getIsStreamable test those bits. MakeObject and Name
 * use separate switches, so some types, such as image and the cache types, have a name but no
 * object, and both return null for IDs they do not list.
 */
package apps.browser;

import danger.io.Storable;

public class NetworkObjectFactory
{
    /**
     * Type IDs are not contiguous (58, 59, 73 and 74 follow 17), so code must match on these
     * constants and cannot use them as array indexes.
     */
    public static final int TYPE_BROWSER_FETCH_REQUEST= 1;
    public static final int TYPE_BROWSER_IMAGE_REQUEST= 2;
    public static final int TYPE_BROWSER_FORM_SUBMIT= 3;
    public static final int TYPE_BROWSER_AUTHENTICATION= 4;
    public static final int TYPE_BROWSER_CACHE_ADD= 5;
    public static final int TYPE_BROWSER_CACHE_UPDATE= 6;
    public static final int TYPE_BROWSER_CACHE_DELETE= 7;
    public static final int TYPE_BROWSER_COOKIES= 8;
    public static final int TYPE_BROWSER_KIMBA_DOC= 9;
    public static final int TYPE_BROWSER_IMAGE= 10;
    public static final int TYPE_BROWSER_DOC_BEGIN= 11;
    public static final int TYPE_BROWSER_DOC_END= 12;
    public static final int TYPE_BROWSER_ERROR= 13;
    public static final int TYPE_BROWSER_CERT_REQUEST= 14;
    public static final int TYPE_BROWSER_CERT_RESPONSE= 15;
    public static final int TYPE_BROWSER_AUTH_REQUEST= 16;
    public static final int TYPE_BROWSER_AUTH_RESPONSE= 17;
    public static final int TYPE_BROWSER_NEED_DATA= 58;
    public static final int TYPE_BROWSER_DATA= 59;
    public static final int TYPE_BROWSER_PROTOCOL_VERSION= 73;
    public static final int TYPE_BROWSER_GENERIC_MESSAGE= 74;

    /**
     * Independent bits combined with OR; for the Kimba document type the flags word is 1 | 2 = 3.
     */
    public static final int FLAG_DISPATCH_STREAM= 1;
    public static final int FLAG_STREAMABLE= 2;

    /**
     * Returns a flags word for a type ID. For example, TYPE_BROWSER_KIMBA_DOC gives 3,
     * TYPE_BROWSER_IMAGE or TYPE_BROWSER_DATA gives 1, and any other ID, including unknown ones,
     * gives 0.
     */
    public static int getFlags(int id)
    {
      int flags = 0;

      switch (id)
        {
        case NetworkObjectFactory.TYPE_BROWSER_KIMBA_DOC:
          flags = FLAG_DISPATCH_STREAM | FLAG_STREAMABLE;
          break;
        case NetworkObjectFactory.TYPE_BROWSER_IMAGE:
        case NetworkObjectFactory.TYPE_BROWSER_DATA:
          flags = FLAG_DISPATCH_STREAM;
          break;
        default:
          flags = 0;
          break;
        } // switch (id)

      return flags;

    } // getFlags

    /**
     * Tests bit 1 of a flags word from getFlags: 3 and 1 give true, 0 gives false.
     */
    public static boolean getDispatchStream(int flags)
    {
      return (0 != (flags & FLAG_DISPATCH_STREAM));
    }

    /**
     * Tests bit 2: flags 3 give true, but 1, the value for image and data, gives false.
     */
    public static boolean getIsStreamable(int flags) // need better name, as in "seekable"
    {
      return (0 != (flags & FLAG_STREAMABLE));
    }

    /**
     * Builds an empty message object for the type, to be filled by reading the stream. Only the
     * ten listed types produce an object; fetch, image, form submit, authentication, cache,
     * need-data, protocol-version, generic-message and unknown IDs return null, so callers must
     * handle null.
     */
    public static Storable MakeObject(int id)
    {
        Storable obj = null;
            switch (id)
            {
                case NetworkObjectFactory.TYPE_BROWSER_CERT_REQUEST:
                    obj = new CertificateApprovalRequestMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_CERT_RESPONSE:
                    obj = new CertificateApprovalResponseMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_AUTH_REQUEST:
                    obj = new AuthenticationInformationRequestMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_AUTH_RESPONSE:
                    obj = new AuthenticationInformationResponseMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_DOC_BEGIN:
                    obj = new DocBeginMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_DOC_END:
                    obj = new DocEndMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_KIMBA_DOC:
                    obj = new KimbaDocMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_DATA:
                    obj = new DataMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_ERROR:
                    obj = new ErrorMessage();
                    break;

                case NetworkObjectFactory.TYPE_BROWSER_COOKIES:
                    obj = new CookiesMessage();
                    break;
            }
            return obj;

    } // Make object

    /**
     * Returns a dotted name for the type, used by the input stream as the object name, for example
     * in its read log. Unlisted IDs fall to the default case and return null.
     */
    public static String Name(int msgType)
    {
        String name;

        switch (msgType)
        {
            case NetworkObjectFactory.TYPE_BROWSER_IMAGE:
                name = "kbrowser.message.Image";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_DOC_BEGIN:
                name = "kbrowser.message.DocBeginMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_DOC_END:
                name = "kbrowser.message.DocEndMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_KIMBA_DOC:
                name = "kbrowser.message.KimbaDoc";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_CACHE_DELETE:
                name = "kbrowser.message.CacheDeleteMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_CACHE_ADD:
                name = "kbrowser.message.CacheAddMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_CACHE_UPDATE:
                name = "kbrowser.message.CacheUpdateMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_DATA:
                name = "kbrowser.message.DataMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_CERT_REQUEST:
                name = "kbrowser.message.CertificateApprovalRequestMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_CERT_RESPONSE:
                name = "kbrowser.message.CertificateApprovalResponseMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_AUTH_REQUEST:
                name = "kbrowser.message.CertificateApprovalRequestMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_AUTH_RESPONSE:
                name = "kbrowser.message.CertificateApprovalResponseMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_COOKIES:
                name = "kbrowser.message.CookiesMessage";
                break;
            case NetworkObjectFactory.TYPE_BROWSER_ERROR:
                name = "kbrowser.message.ErrorMessage";
                break;
            default:
                name = null;
                break;
        }

        return name;
    } // Name
}
