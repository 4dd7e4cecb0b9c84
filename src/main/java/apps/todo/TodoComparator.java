package apps.todo;

import danger.text.Collator;
import danger.text.DangerCollator;

import java.util.Comparator;

/**
 * Todo comparitor for doing todo sorting.
 * 
 * 
 */
public class TodoComparator implements Comparator
{

    /**
     * One collator is shared by every comparator instance; compare must stay on one thread at a
     * time if the collator keeps state.
     */
    static DangerCollator sCollator = (DangerCollator) Collator.getInstance();
	/////////////////////////////////////////////////////////////////
	//
	//	 compare
	//
	public int compare(Object inReferenceObject, Object inObject2)
	{
		TodoRecord	theTask1;
		TodoRecord	theTask2;
		
		theTask1 = (TodoRecord)inReferenceObject;
		theTask2 = (TodoRecord)inObject2;
		
		// Field values: 1 priority, 2 done status, 3 title A to Z, 4 title Z to A; 0 and
		// any other value fall to date then title.
		switch (mSortField)
		{
			// Sort by priority
			case 1:
				// Lower numbers sort first, so highest priority (0) comes ahead of lowest (4).
				if (theTask1.GetPriority() > theTask2.GetPriority())
					return (1);
				if (theTask1.GetPriority() < theTask2.GetPriority())
					return (-1);
					
				return (compareByDateAndTitle(theTask1, theTask2));
	
			// Sort by status
			case 2:
				boolean	theOne, theTwo;
				theOne = theTask1.IsDone();
				theTwo = theTask2.IsDone();
				
				// Completed items sort after open ones; ties fall back to date and title.
				if (theOne && !theTwo)
					return (1);
				if (theTwo && !theOne)
					return (-1);
				else
					return compareByDateAndTitle(theTask1, theTask2);
					
			// Title, Z to A
			case 4:
				return compareByTitle(theTask1, theTask2);					

			// Title, A to Z
			case 3:
				// Negating the title order gives A to Z; equal titles stay 0.
				return (-1*compareByTitle(theTask1, theTask2));
							
			default:
				return compareByDateAndTitle(theTask1, theTask2);
		}
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 compareByDateAndTitle 
	//
	private static final int compareByDateAndTitle(TodoRecord theOne, 
												   TodoRecord theTwo)
	{
    int theTime2, theTime1;
    int theCompareResult;
    	
		theTime2 = theTwo.DueDate();
		theTime1 = theOne.DueDate();
		
		// If either time is NULL, then always put that one last.  
		// If they are both NULL or both non-NULL, it will be handled
		// correctly by the call to compare times.
		if (theTime2 == 0)
		{
			if (theTime1 != 0)
				return (-1);
		}
		else if (theTime1 == 0)
		{
			return (1);
		}
		
		// Plain subtraction of the two times; times far enough apart could overflow int and flip
		// the sign.
		theCompareResult = theTime2 - theTime1;
		
        if (theCompareResult == 0)
        {
            // On equal dates, order falls back to the record's title field, compared with the
            // shared collator.
            theCompareResult = theTwo.mRecord.collate(sCollator, 1, 1, theOne.mRecord, 1, 1);
        }
        
        // Both the time difference and the collation are taken as two minus one, so negating
        // yields earlier dates and titles first, e.g. times 100 and 200 give -100 and task one
        // sorts first.
        return -theCompareResult;
	}


	/////////////////////////////////////////////////////////////////
	//
	//	 compareByTitle 
	//
	private static final int compareByTitle(TodoRecord theOne, 
												   TodoRecord theTwo)
	{
	    return theTwo.mRecord.collate(sCollator, 1, 1, theOne.mRecord, 1, 1);
	}


	/////////////////////////////////////////////////////////////////
	//
	//	 SetSortField - Sets the sort field
	//
	public final void setSortField(int inField)
	{
		mSortField = inField;
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	GetSortField - Returns the sort field.
	//
	public final int getSortField()
	{
		return (mSortField);
	}


	/////////////////////////////////////////////////////////////////
	//
	//	 Private Methods
	//
	
	private final void initialize()
	{
		mSortField = 0;
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	 Constructors
	//
	public TodoComparator()
	{
		super();
		
		initialize();
	}

	/////////////////////////////////////////////////////////////////
	//
	//	 Instance Variables
	//
	int	mSortField;
	
}
