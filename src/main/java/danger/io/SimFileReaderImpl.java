/*
 * File access for the simulator, built on java.io. The path and file name are joined as a child of
 * the path directory. IOExceptions are logged or dropped rather than thrown, so failures show up
 * as a null stream or a silent no-op.
 */
package danger.io;

import danger.util.DEBUG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimFileReaderImpl extends FileReaderImpl {

    /**
     * Returns null when the file cannot be opened, after logging, so callers must check before
     * reading.
     */
    InputStream read( String path, String file) {
        FileInputStream fis = null;
        File p = new File( path);
        try {
            fis = new FileInputStream( new File( p, file));
        } catch (IOException e) {
            DEBUG.p( "SimFileReaderImpl.read: failed to read file, path = " +
                path + ", file = " + file);
        }
        return fis;
    }

    /**
     * Creates or truncates the file, writes all of b and closes it in one call.
     */
    void write( byte[] b, String path, String file) {
        FileOutputStream fos = null;
        File p = new File( path);
        try {
            File f = new File( p, file);
            fos = new FileOutputStream( f);
            fos.write( b);
            fos.close();
        } catch (IOException e) {
            DEBUG.p( "SimFileReaderImpl.write: failed to write to file, path = " +
                path + ", file = " + file);
        }
    }

    /**
     * Writes to a stream obtained from openFile; an IOException is dropped with no log.
     */
    public void write(byte[] buf, OutputStream stream) {
        try {
            stream.write(buf);
        } catch (IOException e) {
        }
    }

    /**
     * Returns null on failure. Otherwise the caller owns the open stream and releases it with
     * closeFile.
     */
    public OutputStream openFile(String pathname, String filename) {
        FileOutputStream fos = null;

        try {
            File path = new File(pathname);
            File file = new File(path, filename);
            fos = new FileOutputStream(file);
        } catch (IOException e) {
            DEBUG.p( "SimFileReaderImpl.openFile: failed to open file, path=" +
                pathname + ", file=" + filename);
        }

        return fos;
    }

    public void closeFile(OutputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
        }

    }
}
