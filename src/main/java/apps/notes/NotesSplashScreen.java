/*
 * Renders the launcher splash screen for the notes app from a decoded resource and draws a
 * staggered stack of note frames over it. onDecoded finds the child views and derives how many
 * frames fit, and each paint rebuilds a cache of trimmed note texts and pixel widths, draws from
 * it, then frees it. The caption and the chooser folder label both get the note-count text.
 */
package apps.notes;

import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.SplashScreen;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

class NotesSplashScreen extends SplashScreen
{
	/**
	 * Decodes splash resource -1008 into a fresh instance; onDecoded then runs on that instance.
	 */
	public static NotesSplashScreen create()
	{
		return (NotesSplashScreen)Notes.mMe.getResources().getSplashScreen(-1008, new NotesSplashScreen());
	}

    // Called immediately after decoding is complete.
	public void onDecoded()
	{
		mNumWritten = (StaticTextBox)getDescendantWithID(3);
		mNotesView = getDescendantWithID(4);
		// Frames are stacked at a fixed height, so a notes view 115 pixels tall gives 115 / 23 = 5
		// frames.
		mMaxSplashNotes = mNotesView.getHeight() / kSplashNoteHeight;
		mBackground = (ImageView)getDescendantWithID(1);
	}

    // Update the Splash Screen cache.
	final void UpdateSplashCache()
	{
		Font theFont = Font.findSystemFont();
		Vector notes = Notes.mMe.getNotes();
		int noteCount = notes.size();

		mSplashNoteCount = 0;
		if (noteCount == 0)
		{
			mSplashNoteTitles = null;
			return;
		}

		// Only as many notes as fit are cached, so the frame loop in paint never runs past
		// mMaxSplashNotes.
		if (noteCount > mMaxSplashNotes)
			noteCount = mMaxSplashNotes;

		mSplashNoteCount = noteCount;

		// Arrays are sized to the maximum, not the current count, so later updates can reuse them
		// until ClearSplashCache drops them.
		if (mSplashNoteTitles == null)
		{
			mSplashNoteTitles = new String[mMaxSplashNotes];
			mSplashNoteWidths = new int[mMaxSplashNotes];
		}
		
       	for (int i = 0; i < noteCount; i++)
		{
			NoteRecord theNote = (NoteRecord)notes.elementAt(i);
			String noteTitle = theNote.Body();

	       	if (noteTitle != null)
    	   	{
        	   	// Trims the body to 122 pixels; the measured width then sizes the frame drawn
        	   	// around it.
        	   	noteTitle = StringUtils.makeDisplayString(noteTitle, kSplashNoteInnerWidth, theFont);
	       	}
    	   else
       	   	{
          	 	noteTitle = "";
       		}

       		mSplashNoteTitles[i] = noteTitle;
       		mSplashNoteWidths[i] = theFont.getWidth(noteTitle);
       	}
	}

	final void ClearSplashCache()
	{
		mSplashNoteTitles = null;
		mSplashNoteWidths = null;
		mSplashNoteCount = 0;
	}
    
	public void paint(View inView, Pen inPen)
	{
		UpdateSplashCache();

		String notesString;
		int noteCount = mSplashNoteCount;
		Vector notes = Notes.mMe.getNotes();

		notesString = "";

		// Dims the background to alpha 165 when frames are drawn over it, and leaves it opaque
		// otherwise.
		if (noteCount > 0)
		{
			mBackground.setAlpha(165);

			if (noteCount == 1)
				notesString = Notes.mMe.getString(14);
			else
				notesString = StringFormat.fromRsrc(15, String.valueOf(notes.size()));
		}
		else
		{
			mBackground.setAlpha(255);
			notesString = Notes.mMe.getString(8);
		}
		
		mNumWritten.setText(notesString);
		Notes.mMe.setChooserFolderLabel(notesString);

		// Paints the child views first so the note frames land on top of them.
		super.paint(inView, inPen);

		Rect noteRect = new Rect();
		noteRect.top = mNotesView.getTop();
		noteRect.bottom = noteRect.top + kSplashNoteHeight;
		noteRect.left = mNotesView.getLeft() + 4;

		inPen.setFont(Font.findSystemFont());
		
		int delta = -4;
		for (int i = 0; i < noteCount; i++)
		{
			// The frame is 28 pixels wider than its text, and the text starts 16 pixels in.
			noteRect.right = noteRect.left + mSplashNoteWidths[i] + 28;
       		NoteView.PaintNoteFrame(inPen, inView.getStyle(), noteRect, false, true);
			inPen.setColor(inView.getStyle().getTextColor(true, false));
			inPen.drawText(noteRect.left + 16, noteRect.top + 14, mSplashNoteTitles[i]);
			// delta flips sign each time, so frames zigzag: 4, 0, 4, 0 pixels from the view's left
			// edge, each 23 pixels lower.
			noteRect.translate(delta, kSplashNoteHeight);
			delta = -delta;
		}
		
		ClearSplashCache();
	}

	private final void init()
	{
		mSplashNoteCount = 0;
	}

	private NotesSplashScreen()
	{
		init();
	}
	
	String mSplashNoteTitles[];
	int mSplashNoteWidths[];
	int mSplashNoteCount;
	private int mMaxSplashNotes;

	private View mNotesView;
	private	 StaticTextBox mNumWritten;
	private ImageView mBackground;

	private final static int kSplashNoteInnerWidth = 122;
	private final static int kSplashNoteHeight = 23;
}
