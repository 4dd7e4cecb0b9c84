package danger.kimba;

/**
 * The content stream of a page: the bytes of the page in the format Parser reads. Text nodes and
 * scripts keep only offsets into it and read their text from these bytes.
 */
public interface ContentIStream
{
    /**
     * The offsets kept by text nodes and scripts count bytes of this array.
     */
    byte[] getBytes();
}
