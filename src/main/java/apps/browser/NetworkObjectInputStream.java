/*
 * Reads browser message blocks from an underlying stream into a ProgressiveInputStream buffer and
 * reports each one to the requesting listener as an event. The three type-lookup hooks pass
 * straight to NetworkObjectFactory. readProgressiveStream runs the read loop, sends percent
 * progress to an optional NetworkProgressListener, and may hand a partly filled top-level Kimba
 * document to startParsing early. It finishes with streamLoaded, which posts the loaded cache
 * entry, updates sub-resource progress on the shared ConnectionPoolWorker and ends the download on
 * error. setRequestMessage and setWorker must be called before reading, because those fields are
 * used without null checks.
 */
package apps.browser;

import danger.app.Event;
import danger.app.Listener;
import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ProgressiveInputStream;
import danger.io.Storable;
import danger.system.Config;

import java.io.IOException;
import java.io.InputStream;

// NetworkObjectInputStream reads Storable objects from an InputStream,
// creating new instances of them as needed.
// It understands blocks written by NetworkObjectOutputStream.
// A NetworkObjectInputStream can read objects from a non-network stream
// only if they've also been written by NetworkObjectOutputStream
// as it rebuilds an entire NetworkObject block.
// Use ObjectInputStream instead.

public class NetworkObjectInputStream extends ObjectInputStream
{
    /**
     * Optional; while null, updateProgressState and updateProgress do nothing.
     */
    NetworkProgressListener mProgressListener;
    ConnectionPoolWorker mConnectionWorker;
    /**
     * Supplies the listener that receives events, and a message that startParsing and streamLoaded
     * cast to FetchMessage.
     */
    RequestMessage mRequestMsg;

    public NetworkObjectInputStream(InputStream is)
    {
        super(is);
    }

    /**
     * Any IOException from closing is swallowed, so callers get no signal that closing failed.
     */
    void close()
    {
        try
        {
            if (mStream != null)
                mStream.close();
        }
        catch (IOException err)
        {
        }
    }

    protected String getObjectName(int id)
    {
        return NetworkObjectFactory.Name(id);
    }

    protected Storable makeObject(int id)
    {
        return NetworkObjectFactory.MakeObject(id);
    }

    protected int getObjectFlags(int id)
    {
        return NetworkObjectFactory.getFlags(id);
    }

    void setRequestMessage(RequestMessage requestMsg)
    {
        mRequestMsg = requestMsg;
    }

    void setWorker(ConnectionPoolWorker worker)
    {
        mConnectionWorker = worker;
    }

    void setProgressListener(NetworkProgressListener listener)
    {
        mProgressListener = listener;
    }

    void updateProgressState(int progressState, boolean force)
    {
        if (mProgressListener != null)
        {
            mProgressListener.setNetworkState(progressState, force);
        }
    }

    void updateProgress(int percentCompleted)
    {
        if (mProgressListener != null)
        {
            mProgressListener.setNetworkProgress(percentCompleted);
        }
    }

    /**
     * Pause per read chunk in tenths of a second, used only in the simulator; 0 turns the pause
     * off.
     */
    static int SIMULATOR_DOWNLOAD_FACTOR = 0;
    /**
     * Read once when the class loads, so the simulator branch in the read loop is fixed for the
     * whole run.
     */
    private static final boolean IN_SIMULATOR = Config.SIMULATOR();

    static int getSimulatorDownloadSpeed()
    {
        return SIMULATOR_DOWNLOAD_FACTOR;
    }

    /**
     * Clamps the factor to 0..10, for example 15 becomes 10 and -3 becomes 0, so one read waits at
     * most 1000 ms.
     */
    static void setSimulatorDownloadSpeed(int newDownloadSpeed)
    {
        if (newDownloadSpeed > 10)
            newDownloadSpeed = 10;
        else if (newDownloadSpeed < 0)
            newDownloadSpeed = 0;

        SIMULATOR_DOWNLOAD_FACTOR = newDownloadSpeed;
    }

    /**
     * Wraps the buffer in a URLResponseMessage with the fetch URL and referer and sends it, so the
     * listener can start parsing while later bytes are still being written into the same buffer.
     */
    void startParsing(ProgressiveInputStream pIn)
    {
        Listener listener = mRequestMsg.mListener;
        Storable pubMsg = mRequestMsg.getMessage();
        FetchMessage fetchMsg = (FetchMessage)pubMsg;

        URLResponseMessage msg = new URLResponseMessage(fetchMsg.getURL(), fetchMsg.getReferer(),  pIn);

        if (BDEBUG.REQUEST_PERF)
            msg.setInitialDataLoadedTime(mConnectionWorker.getInitialDataLoadedTime());

        // 32826: initial page data is available
        Event ev = new Event(listener, 32826, 0, 0, msg);
        listener.sendEvent(ev);
    }

    /**
     * Builds a cache entry from the finished or truncated buffer and notifies the listener. For
     * sub-resources it advances the shared progress count, and on error, or for a top page that is
     * not a Kimba document, it ends the download on the worker.
     */
    void streamLoaded(ProgressiveInputStream pIn, int classId, int err)
    {
        Listener listener = mRequestMsg.mListener;
        boolean isTopPage = false;

        CacheEntry entry= new CacheEntry(pIn);
        int flags= entry.initialize();
        int subfilesCount;

        // Only a non-subordinate request whose entry has a nonzero sequence ID counts as the top
        // page.
        if (!mRequestMsg.isSubordinateResource())
        {
            int seqId= entry.getSequenceID();

            isTopPage = (seqId != 0);

            subfilesCount= mConnectionWorker.getSubfilesCount();
            if (BDEBUG.NETWORK_VERBOSE && isTopPage)
                _debug("topPage! seqId=" + seqId + ", url=" + entry.getURL());
        }
        else
        {   // !topPage is_subordinateResource
            // Sub-resources take their count from the request rather than from the worker.
            subfilesCount= mRequestMsg.getMessagesCount();
        }

        if (listener != null)
        {   // send event to deliver this msg (32818: stream loaded)
            Storable pubMsg= mRequestMsg.getMessage();
            FetchMessage fetchMsg = (FetchMessage)pubMsg;
            StreamLoadedArg arg= new StreamLoadedArg(fetchMsg.getURL(), entry);
            listener.sendEvent(new Event(listener, 32818, isTopPage ? 1 : 0, flags, arg));
        }

        if (!isTopPage)
        {
            int totalDownload = mConnectionWorker.getDownloadedBytes();
            int previousSubfilesDownloaded = mConnectionWorker.getSubfilesDownloaded();

            int subfilesDownloaded= previousSubfilesDownloaded;
            subfilesDownloaded+= 1;

            int percentDownloaded= 0;
            // Example: with a weight of 40, 4 subfiles, some bytes already downloaded and 0
            // subfiles done before, progress is 40 + 60 * 1 / 4 = 55.
            int topPageProgressWeight= mConnectionWorker.getMainDocProgressWeight();

            if (totalDownload > 0)
                percentDownloaded+= topPageProgressWeight; // Kimba doc is done

            // Report this sub-resource download
            percentDownloaded += (100 - topPageProgressWeight) * subfilesDownloaded / subfilesCount;

            updateProgress(percentDownloaded);

            // Stored back on the worker so the next sub-resource continues from this count.
            mConnectionWorker.setSubfilesDownloaded(subfilesDownloaded);

        } // not top page

        // End the download if we've encountered an error,
        // or if this is the top page and it isn't Kimba content.

        if (err != 0 || (isTopPage && (classId != NetworkObjectFactory.TYPE_BROWSER_KIMBA_DOC)))
        {
            mConnectionWorker.downloadEnded(err);
        }

    } // stream loaded

    /**
     * Reads one block whose id, version and body length are given, into a fresh buffer with a
     * 4-byte header. It reports progress as bytes arrive and delivers the result through
     * startParsing and streamLoaded. On an IOException it marks a short buffer as truncated, still
     * reports it with an error, and rethrows the exception.
     */
    protected void readProgressiveStream(int id,
                                         int version,
                                         int streamFlags,
                                         int length)
            throws IOException
    {
        boolean streamable = NetworkObject.getIsStreamable(streamFlags);

        // Rejects a negative length, or one whose 4 added header bytes would overflow an int, so
        // the largest accepted value is Integer.MAX_VALUE - 4.
        if (length < 0 || length > Integer.MAX_VALUE - (2 + 2))
            throw new IOException("invalid stream length " + length);

        // Room for the two shorts (id and version) written below plus the body, for example length
        // 1000 gives a zlen of 1004.
        int zlen = 2 + 2 + length;

        int totalBytesToDownload = mConnectionWorker.getTotalDownloadBytes();

        int readStatus = 0;
        boolean initialSent = false;
        boolean sendProgress = false;
        boolean isKimbaDoc = false;
        boolean isSubordinateFetch = false;

        if (mRequestMsg.isSubordinateResource())
            isSubordinateFetch = true;

        // 6: receiving from the network
        updateProgressState(6, false);

        if (id == NetworkObjectFactory.TYPE_BROWSER_KIMBA_DOC)
        {
            isKimbaDoc = true;
            sendProgress = !isSubordinateFetch;
        }

        // When the worker has no total, the size of this block becomes the total and progress is
        // reported against it.
        if (!isSubordinateFetch && (totalBytesToDownload == 0))
        {
            totalBytesToDownload = zlen;
            sendProgress = true;
        }

        if (BDEBUG.NETWORK_VERBOSE)
            _debug("read: id=" + id + " [" + getObjectName(id) + "], ver=" + version + ", len=" + zlen);

        ProgressiveInputStream pIn= new ProgressiveInputStream(zlen);

        // The header is written first, so the read loop starts at the write offset after it and
        // fills only the body.
        pIn.writeShort((short) id);
        pIn.writeShort((short)version);
        pIn.setDataType(id);
        pIn.setDataVersion(version);

        if (BDEBUG.REQUEST_PERF)
        {
            if (!isSubordinateFetch && isKimbaDoc)
                mConnectionWorker.stopInitialDataLoadedTimer();
        }

        try
        {
            while (readStatus != -1)
            {
                int offset = pIn.getWriteOffset();
                int amountToRead;

                if (IN_SIMULATOR)
                {
                    if (SIMULATOR_DOWNLOAD_FACTOR > 0)
                    {
                        try
                        {
                            Thread.sleep(SIMULATOR_DOWNLOAD_FACTOR*100);
                        }
                        catch(InterruptedException exception)
                        {
                        }
                    }

                    // The simulator reads in chunks of at most 512 bytes, so progress and the
                    // early-parse check run several times.
                    amountToRead = zlen - offset;
                    if (amountToRead > 512)
                        amountToRead = 512;
                }
                else
                {
                    amountToRead = zlen - offset;
                }

                // Reads straight into the buffer's byte array at the current write offset, asking
                // for no more than the bytes still missing.
                readStatus = mStream.read(pIn.getBytes(), offset, amountToRead);

                if (readStatus == -1)
                {
                    if (BDEBUG.NETWORK_INFO)
                    {
                        _debug("socket returned -1 (end of stream)!");
                        _debug("buffer " + (zlen - offset) + " short");
                    }
                    // End of stream before zlen bytes is treated as a failure, and the catch below
                    // reports the partial buffer.
                    throw new IOException();
                }

                offset += readStatus;
                pIn.setWriteOffset(offset);

                if (sendProgress)
                {
                    // Example: with a main-document weight of 40, 502 bytes written and a total of
                    // 1004, the progress sent is 40 * 502 / 1004 = 20.
                    int percentDownloaded =
                            mConnectionWorker.getMainDocProgressWeight() * offset / totalBytesToDownload;

                    updateProgress(percentDownloaded);
                }

                // The loop exits here before the early-parse check, so a block that arrives in one
                // read is parsed after the loop instead.
                if (offset >= zlen)
                {
                    break;
                }

                // A streamable top-level Kimba document starts parsing once, as soon as more than
                // 512 bytes are buffered.
                if (!isSubordinateFetch && isKimbaDoc && streamable && !initialSent && offset > 512)
                {
                    if (BDEBUG.NETWORK_VERBOSE)
                        _debug("send initialPageLoaded");
                    initialSent = true;
                    startParsing(pIn);
                }
            }

            // Guarantees that a top-level Kimba document read without error reaches startParsing
            // even when it was not sent early.
            if (!isSubordinateFetch && isKimbaDoc && !initialSent)
            {
                startParsing(pIn);
            }

            // A Kimba document received for a sub-resource is only logged and is not passed to
            // streamLoaded.
            if (isSubordinateFetch && isKimbaDoc)
            {
                if (BDEBUG.NETWORK_ERROR)
                    _debug("error: got kbc in subrsrc fetch!");
            }
            else
            {
                if (BDEBUG.NETWORK_VERBOSE)
                    _debug("send streamLoaded");
                streamLoaded(pIn, id, 0);
            }

            if (isSubordinateFetch)
            {
                mConnectionWorker.subresourceDownloadProgressUpdate(mRequestMsg, 0);
            }
            else
            {
                // Write the content length over the total download so displays will
                // progress to 100%.
                if (sendProgress)
                    mConnectionWorker.setDownloadedBytes(zlen);
            }
        }
        catch(IOException exception)
        {
            if (BDEBUG.NETWORK_INFO)
                _debug("caught " + exception);

            // Truncation is marked only when fewer bytes than the buffer size arrived; a failure
            // raised after the buffer was full leaves it complete.
            if (pIn.getWriteOffset() < pIn.getSize())
            {
                if (BDEBUG.NETWORK_INFO)
                    _debug("set stream truncated");
                // Only set isTruncated if we got less than our expected size
                pIn.setIsTruncated(true);
                pIn.compact();
            }

            // Error code 1 makes streamLoaded call downloadEnded on the worker.
            streamLoaded(pIn, id, 1);

            // Rethrow the exception so that the caller sees the failure.

            throw exception;
        }
    } // read stream

    /**
     * Adds a short tag so this class's lines can be picked out in the shared debug output.
     */
    static void _debug(String msg)
    {
        BDEBUG.print("[NOIS] " + msg);
    }

} // class
