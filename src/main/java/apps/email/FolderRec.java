/*
 * Carries one folder name as a network record: ReadFromStream fills mFolder from a single string
 * and WriteToStream writes that string back in the same layout.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 *  Network record holding a single folder name.
 */

public class FolderRec extends NetObject implements EmailResources
{
	public String mFolder;

/**
 * The version argument is not used, so every version reads the same single string.
 */
public final void ReadFromStream( ObjectInputStream s, int version ) throws IOException, ObjectFormatException {
	mFolder = s.readString();
}

public final void WriteToStream( ObjectOutputStream s ) throws IOException {
	s.writeString( mFolder );
}

} /* FolderRec */
