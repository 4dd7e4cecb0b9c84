package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.Meta;
import danger.contacts.ContactSearchResult;
import danger.messaging.IMServices;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ProgressBar;
import danger.ui.RoundRectContainer;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

import java.util.Iterator;
import java.util.Vector;

public class ContactBrowser extends ScreenWindow implements ContactCommands, Resources {

	// Dynamics /////////////////////////////////////////////////////////////////////////////////

			// is set when the match text is changed, and manipulated when the list is refreshed.
		int				mFirstVisibleEntry;
		int				mAfterLastVisibleEntry;
		int				mCategory;

		// the list of contacts that matched the search criteria
		Vector			mDisplayList;

		// the views
		Vector			mContactViewList;
		GroupBox		mContactViewGroup;

		Menu			mContextMenu;
		Menu			mViewMenu;

		String			mActionURL;

		boolean			mFindFieldOpen;
		RoundRectContainer
						mMatchGroup;

		ContactMatchField
						mFindField;
		StaticText		mFindLabel;
		StaticText		mContactsLabel;
		StaticText		mInLabel;
		StaticText		mCategoryLabel;

		DataFinder		mFinder;
		ContactDataRecord
						mFinderRecord;


		int				mCurrentSelection;
		int				mSelectedUID;
		int				mSelectedSlot;
		private Menu	mSettingsMenu;

		// Phone Book support
		PhoneBookStatus	mPhoneBookStatus;
		SIMPhoneBook	mExternalPhoneBook;
		Event			mPendingPhoneBookEvent;

		int				mAscent;
		int				mNumDisplayLines;
		int				mMaxDisplayLines;
		int				mLineHeight;
		int				mListTop;

	// Constants ///////////////////////////////////////////////////////////////////////////////////////


		static final int kNameColumnWidth = 110;
		static final int kInfoColumnWidth = 90;
		static final int kNameAndInfoColumnWidth = kNameColumnWidth + kInfoColumnWidth;
		static final int kLabelColumnWidth = 40;
		static final int kFindFieldWidthSmall = 97;

		static final int kContextItem_Action = 0;
		static final int kContextItem_Edit = 1;
		static final int kContextItem_Remove = 2;
		static final int kContextItem_IMChat = 5;


		static final int kHotZoneMargin = 2;	// # rows kept between the selection and the list edge
												// when there are more contacts than fit on screen

		static final int kMinimumForProgressBar = 100;

	public void		        show() {
		            	validateSelectionValues();
		                super.show();
					}



	// Display Management /////////////////////////////////////////////////////////////////

	final void		refreshDisplay() {
							// get positions
						buildDisplayList();

							// and invalidate whole area
						invalidate();
					}

	final int		getCategory() {
			            return mCategory;
					}
	final void		setCategory(int inCategory) {
	                    mCategory = inCategory;

	                    // The value -2 shows all contacts with no category header. -1 shows the
	                    // trash, and -3 shows the SIM phone book.
	                    if (inCategory == -2)
	                        hideCategoryHeader();
	                    else {
	                        showCategoryHeader();

	                        ContactDataRecord theItem = currentSelection();
	                        if (theItem != null) {
	                            if (inCategory != -1) {
	                                                // if the current selection is not in the new category,
	                                                // reset view to top of list

	                                if (theItem.mCategory != inCategory)
	                                    setCurrentSelection(0);
	                            }
	                            else if (theItem.isTrash()) {
	                                                // displaying trash and the selection is a trashed item,
	                                                // reset view to top of list
	                                setCurrentSelection(0);
	                            }
	                        }
	                    }

	                    // The header labels are updated before the list rebuild, so their layout
	                    // matches the new category.
	                    updateMatchGroup();

	                    	// manage the phone book
	                    	// if we are switching to the external phone book view, load and/or show the contents
	                    if (mCategory == -3) {
	                    	// The SIM phone book is created lazily the first time it is viewed. On
	                    	// later visits any progress display that was hidden is shown again
	                    	// instead.
	                    	if (mExternalPhoneBook == null)
	                    		mExternalPhoneBook = SIMPhoneBook.create(this);
	                    	else
	                    		resumePhoneBookProgress();
	                    } else {
	                    		// switching away, hide the view progress
	                    	suspendPhoneBookProgress();
	                    }

	                    // The list must be rebuilt after mCategory is set, because
	                    // buildDisplayList queries by mCategory.
	                    refreshDisplay();

	                    updateSubtitle();
					}

	final void		updateCategoryName(int inCategory) {
							// if the current category has changed
						if (mCategory == inCategory) {
								// update the match group
							updateMatchGroup();
						}
					}

	private final void updateMatchGroup()
					{
					// In the all-contacts view there is no category label, so the find field
					// stretches to 5 pixels from the group's right edge.
					if (mCategory == -2) {
						mFindLabel.setText(Contacts.GetAppString(65), 16);
						Layout.positionToRight(mFindField, mFindLabel, 1, 2);
						mFindField.setWidth(mMatchGroup.getWidth() - mFindField.getLeft() - 5);
						return;
					} else {
						mFindLabel.setText(Contacts.GetAppString(66), 16);
						Layout.positionToRight(mFindField, mFindLabel, 1, 2);

						String theCategoryString = Contacts.GetCategoryDisplayString(mCategory);

						mCategoryLabel.setText(theCategoryString, 16);

						if (mFindFieldOpen) {
							// A find field is open ...
							// arrange so that the second label fits neatly and completely
							final int kFudge = 70;
							// The category label may only take the width left over after the find
							// and "in" labels plus a 70-pixel reserve for the find field. Longer
							// names are shortened to fit.
							int theAvailDisplayRegion = mMatchGroup.getWidth() - (mInLabel.getWidth() + mFindLabel.getWidth() + kFudge);

								// make sure category label fits
							if (mCategoryLabel.getWidth() > theAvailDisplayRegion) {
								mCategoryLabel.setWidth(theAvailDisplayRegion);
								mCategoryLabel.fitTextToWidth();
							}
								// flush the category label
							mCategoryLabel.setRight(mMatchGroup.getWidth() - 5);
								// place the "in" label
							mInLabel.setRight(mCategoryLabel.getLeft() - 2);

							mFindField.setWidth(mInLabel.getLeft() - mFindField.getLeft() - 3);
						} else {
							mContactsLabel.show();

							// place the "in" label
							Layout.positionToRight(mInLabel, mContactsLabel, 2);

							// place the category label
							Layout.positionToRight(mCategoryLabel, mInLabel, 2);
							}
					}

						mMatchGroup.invalidate();
					}


	final void		showCategoryHeader() {

							// set the category names
						updateMatchGroup();
						mInLabel.show();
						mCategoryLabel.show();

						mMatchGroup.show();

							// recalc display region
						recalcDisplayArea();
					 }
	final void		hideCategoryHeader() {
							// if the search field is open, widen it to fill the match group
						if (mFindFieldOpen) {
							// With the header hidden but the search open, the match group stays
							// visible to hold the find field, so the list area does not change.
							mFindField.setWidth(mMatchGroup.getWidth() - mFindField.getLeft() - 5);
						} else {
							// The group is hidden only when no search is open, and
							// recalcDisplayArea then moves the list up.
							mMatchGroup.hide();

								// recalc display region
							recalcDisplayArea();
						}

						mContactsLabel.hide();
						mInLabel.hide();
						mCategoryLabel.hide();

					}

	final void		buildMatchView() {
							// get the system font
						Font theFont = Font.findSystemFont();
						int theRequestedLabelColor = mStyle.getLabelColor(true, true);

						RoundRectContainer theMatchGroup = new RoundRectContainer();
						theMatchGroup.setFillColor(mStyle.getFrameColor(true));
						theMatchGroup.setFrameColor(mStyle.getFrameColor(true));
						theMatchGroup.setTransparent(true);
						theMatchGroup.setArc(7,9);
						theMatchGroup.setSize(getWidth(), 20);
						addChild(theMatchGroup);
						mMatchGroup = theMatchGroup;

						// The "Find:" label
						mFindLabel = new StaticText(Contacts.GetAppString(65));
						mFindLabel.setFont(Font.findBoldOutlineSystemFont());
						mFindLabel.swapStyleColors(6, 7);
						mFindLabel.setTransparent(true);
						mFindLabel.setPosition(6, 3);
						theMatchGroup.addChild(mFindLabel);

						// The first part of the Category: label and Category name
						mContactsLabel = new StaticText(Contacts.GetAppString(89));
						mContactsLabel.setStyleColor(6, theRequestedLabelColor);
						mContactsLabel.setTransparent(true);
						mContactsLabel.setFont(theFont);
						mContactsLabel.setPosition(6, 4);
						theMatchGroup.addChild(mContactsLabel);


						// The MatchField itself
						ContactMatchField theFindField = new ContactMatchField();
						// Match text is limited to 50 characters.
						theFindField.setInputFilter(TextInputFilter.newLengthFilter(50));
						Layout.positionToRight(theFindField, mFindLabel, 1, 2);
						theFindField.enable();
						theMatchGroup.addChild(theFindField);
						mFindField = theFindField;
						theMatchGroup.setFocusedChild(mFindField);


						// The Category: label
						mInLabel = new StaticText(Contacts.GetAppString(22));
						mInLabel.setStyleColor(6, theRequestedLabelColor);
						mInLabel.setTransparent(true);
						mInLabel.setFont(theFont);
						Layout.positionToRight(mInLabel, mContactsLabel, 4, 2);
						theMatchGroup.addChild(mInLabel);

						// The Category label
						mCategoryLabel = new StaticText("");
						mCategoryLabel.setStyleColor(6, theRequestedLabelColor);
						mCategoryLabel.setTransparent(true);
						mCategoryLabel.setFont(Font.findBoldSystemFont());
						Layout.positionToRight(mCategoryLabel, mInLabel, 4, 2);
						mCategoryLabel.setWidth(86);
						theMatchGroup.addChild(mCategoryLabel);
					}

	final void		showMatchField() {
							// if already open ...
						if (mFindFieldOpen)
							return;

							// remember it's open
						mFindFieldOpen = true;

							// Unhide MatchField, focus, etc
						mMatchGroup.show();
						mFindLabel.show();
						mFindField.show();
						mContactsLabel.hide();

						// The header layout depends on mFindFieldOpen, which is now true, so
						// updateMatchGroup places the "in" and category labels to the right of the
						// field.
						if (mCategory != -2)
							updateMatchGroup();
						else {
							// in the all case, we simply resize the find field as
							// needed as the match group is already vertically sized
							mFindField.setWidth(mMatchGroup.getWidth() - mFindField.getLeft() - 5);
						}

							// set new display region
						recalcDisplayArea();

							// set focus for self and match group
						setFocusedChild(mMatchGroup);
						mMatchGroup.setFocusedChild(mFindField);
					}

	final void		hideMatchField() {
							// if not open ...
						if (!mFindFieldOpen)
							return;

							// remember it's closed
						mFindFieldOpen = false;

							// clear text
						mFindField.clear();

							// Hide MatchField, focus, etc
						mFindLabel.hide();
						mFindField.hide();
						mContactsLabel.show();

						if (mCategory != -2)
							updateMatchGroup();
						else {
							// In the all view, the group exists only to hold the find field, so it
							// is hidden and the list reclaims the space.
							mMatchGroup.hide();

								// set new display region
							recalcDisplayArea();
						}

							// set focus for self
						setFocusedChild(mContactViewGroup);

							// rebuild display list
						buildDisplayList();
	                   		// This repaints after the rebuild, because buildDisplayList itself
	                   		// does not invalidate.
	                   		invalidate();
					}

	void		recalcDisplayArea() {
							// if category header is visible, then
						mListTop = 0;
						if (mMatchGroup.isVisible()) {
							// The list starts below the header, with kHotZoneMargin added as a
							// pixel gap.
							mListTop += mMatchGroup.getHeight() + kHotZoneMargin;

							mContactViewGroup.setSize(getWidth(), getHeight());
							mContactViewGroup.setPosition(0, mListTop);
						} else {
							mContactViewGroup.setSize(getWidth(), getHeight());
							mContactViewGroup.setPosition(0, 0);
						}

						// Whole rows only: with a height of 160, a list top of 22 and a line
						// height of 14, this gives 9 rows. Any remainder is left blank.
						mNumDisplayLines = (getHeight() - mListTop) / mLineHeight;
					}

	public	void	refreshContactViews() {
							// get local pointers
						int theAfterLastVisibleEntry = mAfterLastVisibleEntry;
						int theMaxDisplayLines = mMaxDisplayLines;
						Vector theContactViewList = mContactViewList;
						Vector theContactList = mDisplayList;
						int theCount = 0;
						boolean isSelected = false;

							// for each visible entry
							// set each member ...
						//
						// eventually perform this in reverse and only refresh if the cached item
						// is different from the item to set ..
						//

						for (int i = mFirstVisibleEntry; i < theAfterLastVisibleEntry; i++)
						{
							// This relies on the window bounds staying inside mDisplayList.
							// updateSelection clamps the end to the list size.
							ContactDataRecord theItem = (ContactDataRecord) theContactList.elementAt(i);

							if (i == mCurrentSelection) {
								isSelected = true;
								mSelectedSlot = theCount;
							} else {
								isSelected = false;
							}


							// The slot count can't exceed mMaxDisplayLines views, because the
							// window spans at most mNumDisplayLines rows.
							ContactView theContactView = (ContactView) theContactViewList.elementAt(theCount);
							theContactView.setCacheItem(theItem);
							theContactView.setIsSelected(isSelected);


							theCount++;
						}

							// clear the views left over below the last entry
						if (theCount < theMaxDisplayLines)
						{
							// Views past the end of a short list are cleared, so they don't keep
							// showing stale contacts.
							for (int i = theCount; i < theMaxDisplayLines; i++)
							{
								ContactView theContactView = (ContactView) theContactViewList.elementAt(i);
								theContactView.setCacheItem(null);
								theContactView.setIsSelected(false);
							}
						}
					}

			public	void	updateSelection(int inSelectedSlot, int inSelectedIndex)
					{
						//
						// inSelectedSlot	- the slot that is selected
						// inSelectedIndex	- the index of the selected record
						// mFirstVisibleEntry - should be set to the first visible record
						// mAfterLastEntry	  should be set to the first invisible record
						//

						//
						// selected item should be moved into slot ...
						//
						int theListCount = mDisplayList.size();

						// The selected row is kept at slot inSelectedSlot, so the window starts
						// that many rows above it. For example, index 10 in slot 3 gives a first
						// visible entry of 7. It is clamped at 0 and the end is clamped to the
						// list size, so a short list leaves rows empty.
						mFirstVisibleEntry = inSelectedIndex - inSelectedSlot;
						if (mFirstVisibleEntry < 0)
							mFirstVisibleEntry = 0;

						mAfterLastVisibleEntry = mFirstVisibleEntry + mNumDisplayLines;
						if (mAfterLastVisibleEntry > theListCount)
							mAfterLastVisibleEntry = theListCount;

							// set the current selection
						mSelectedSlot = inSelectedSlot;
						// This always refreshes the views, even when the index is unchanged,
						// because the visible window may have moved.
						setCurrentSelection(inSelectedIndex, true);
					}

			private	final void	validateSelectionValues()
					{
						//
						// adjust mFirstVisibleEntry, mSelectedSlot, and mAfterLastVisibleEnty
						// to be valid based on current data and give mCurrentSelection
						//

						int theListCount = mDisplayList.size();
						if (theListCount == 0) {

							// An empty list gives a selection of -1 and a slot of -1. The window
							// then becomes 0..0, and currentSelection() returns null.
							updateSelection(-1, -1);
							return;
						}

						int theResultSlot = mSelectedSlot;

						int theHotZoneSize = kHotZoneMargin;
						// This is the last slot the selection may sit in while more rows follow
						// below it. With 10 display lines and a margin of 2, it is slot 7.
						int theHotZoneMax = mNumDisplayLines - 1 - theHotZoneSize;

						int theSelectedIndex = mCurrentSelection;
						int theListMaxIndex = theListCount - 1;


						// constrain selected item within bounds
						if (theListMaxIndex >= 0) {
							if (theSelectedIndex < 0)
								theSelectedIndex = 0;
							else if (theSelectedIndex > theListMaxIndex)
								theSelectedIndex = theListMaxIndex;
						}
						// if selection is below first hot zone
						if (theSelectedIndex >= theHotZoneSize) {
							// and too much data to fit w/o scrolling
							if (theListCount > mNumDisplayLines) {
								// if selection is entering second hot zone ....
								if (theSelectedIndex >= (theListCount - theHotZoneSize)) {
									// force bottom item near end
									theResultSlot = mNumDisplayLines - (theListCount - theSelectedIndex);

								} else {

									// else not enetering second hot zone
									if (theResultSlot < theHotZoneSize) {
										// if slot is above first hot zone, force to hot zone
										theResultSlot = theHotZoneSize;

									} else if (theResultSlot > theHotZoneMax) {
										// if slot is below hot zone, force to last
										theResultSlot = theHotZoneMax;
									}
								}
							} else {
								// not enough data to cause scrolling ...
								theResultSlot = theSelectedIndex;
							}
						} else {
							// selection is in first hot zone, force to selected item
							theResultSlot = theSelectedIndex;
						}

						updateSelection(theResultSlot, theSelectedIndex);
					}


			public	ContactDataRecord
					currentSelection() {
						// A negative selection means nothing is selected. Any other value must be
						// a valid index into mDisplayList.
						if (mCurrentSelection < 0)
							return null;
						else
							return (ContactDataRecord) mDisplayList.elementAt(mCurrentSelection);
					}
			void	updateSelectedUID() {
						// This must run after mCurrentSelection changes, since it reads the new
						// selection.
						ContactDataRecord theItem = currentSelection();
						// A UID of 0 stands for no selection. buildDisplayList uses the saved UID
						// to find the same contact again after the list is rebuilt.
						mSelectedUID = (theItem != null) ? theItem.mUID : 0;
					}
	private final void	setCurrentSelection(int inNewSelection) {
						setCurrentSelection(inNewSelection, true);
					}
	private final void	setCurrentSelection(int inNewSelection, boolean inShouldRefreshDisplay) {
						// The UID is recomputed only when the index changes, so changing the list
						// alone leaves mSelectedUID pointing at the previously selected contact.
						if (inNewSelection != mCurrentSelection) {
							mCurrentSelection = inNewSelection;
							updateSelectedUID();
						}

						if (inShouldRefreshDisplay) {
							refreshContactViews();
							invalidate();
						}
					}

			void	selectContact(int inUID) {
						Vector theList = mDisplayList;
						int		theCount = theList.size();

						for (int i = 0; i < theCount; i++) {
							ContactDataRecord theItem = (ContactDataRecord) theList.elementAt(i);
							// This is a linear search by UID. An unknown UID leaves the selection
							// unchanged.
							if (theItem.mUID == inUID) {
								setCurrentSelection(i);

									// keep the selected UID in step with the selection
								mSelectedUID = inUID;

									// adjust state
								validateSelectionValues();
								return;
							}
						}
					}

	public	final void
					handleMatchCharacter() {
							// rebuild the whole list on each change of the match text
							buildDisplayList();
							invalidate();
					}

		void		buildDisplayList() {
						//
						// fill in the display list, paying attention to failure,
						// building the vector in order
						//
						String theSearchString = mFindField.toString();

						// The UID is captured before the rebuild so the same contact can be
						// reselected at its new position in the filtered results.
						int		origSelectedUID = mSelectedUID;
						int 	newSelection = -1;

						if (theSearchString.length() > 0) {
        					Vector theMatchingContacts = Contacts.sContactsManager.findMatchesInCategory(theSearchString, 0, mCategory);
							int	   theMatchSize = theMatchingContacts.size();

							Vector theResults = new Vector(theMatchSize);
							for (int i = 0; i < theMatchSize; i++) {
								ContactSearchResult theContactResult = (ContactSearchResult) theMatchingContacts.elementAt(i);
								ContactDataRecord theContact = (ContactDataRecord)theContactResult.mContact;

								// Each match is told which fields matched, so its info column can
								// show the matching field.
								theContact.setInfoStringByFieldTag(theContactResult.mMatchingFields);

								theResults.addElement(theContact);

								if (origSelectedUID == theContact.mUID) {
									newSelection = theResults.size() - 1;
									// The UID is cleared after the first hit, so a later duplicate
									// with the same UID can't move the selection.
									origSelectedUID = 0;
								}
							}

							mDisplayList = theResults;

							if (newSelection != -1) {
								// The display isn't refreshed yet, because validateSelectionValues
								// below does that once the window is settled.
								setCurrentSelection(newSelection,false);
							}
						} else {
							// use my list
							Vector theComplete = Contacts.sContactsManager.getContactsInCategory(mCategory);
							// With no search text, the full category list is shown. The selection
							// is clamped first, so the UID lookup and view refresh work against
							// valid bounds.
							mDisplayList = theComplete;

							// ensure range is okay
							validateSelectionValues();

							selectContact(mSelectedUID);

						}
						// This runs on both paths, so the window and slot are always valid for the
						// new list size.
						validateSelectionValues();
					}

		final void	contactChanged() {
							// rebuild the display list
						refreshDisplay();

						updateSubtitle();
					}
		final void	updateSubtitle() {
						String sub;

						if (mCategory == -3) {
							// A maximum of -1 means the SIM capacity isn't known yet, so the
							// subtitle is cleared. This assumes mExternalPhoneBook was created
							// when the category switched to -3.
							int maxsize = mExternalPhoneBook.getSIMPhoneBookMaxSize();
							sub = (maxsize == -1) ? null : StringFormat.withFormat(
									Contacts.GetAppString(14),
									String.valueOf(Contacts.getSIMContactCount()),
									String.valueOf(maxsize)
								);
						} else
						    sub = StringFormat.withFormat(
									Contacts.GetAppString(27),
									String.valueOf(Contacts.getTotalContactCount()),
									String.valueOf(Contacts.kLimit_ContactCount)
								);
						setSubTitle(sub);
					}
		final void	contactRemoved(ContactDataRecord inContact) {
							// rebuild the display list
						refreshDisplay();
					}

	public		void	adjustActionMenuState(Menu inActionMenu) {
						Listener theListener = getListener();
						ContactDataRecord theItem = currentSelection();
						ResourceDatabase theRsrc = Contacts.mMe.getResources();
						boolean simAvailable = Hardware.getPhoneInterface().isSIMReady();

						MenuItem theSettingsMenuItem;

						inActionMenu.removeAllItems();

							// adjust the view submenu
						adjustViewSubMenu();

						// The trash view gets its own action menu from resource 17. Item 4 there
						// is enabled only when the trash holds contacts.
						if (mCategory == -1) {
							inActionMenu.addFromResource(theRsrc, 17, theListener);

								// disable the first item if nothing is selected
							if (theItem == null)
								inActionMenu.getItemWithID(1).disable();

							inActionMenu.getItemWithID(2).addSubMenu(mViewMenu);

								// disable when the trash holds no contacts
							if (Contacts.getTrashContactCount() <= 0)
								inActionMenu.getItemWithID(4).disable();

							theSettingsMenuItem = inActionMenu.getItemWithID(3);
						}
						else {
							inActionMenu.addFromResource(theRsrc, 16, theListener);


								// for contacts browser, before showing a submenu => queue
							MenuItem theOpenItem = inActionMenu.getItemWithID(1);
							// Events from this item are queued while its submenu opens.
							theOpenItem.queueEventsOnActivation(this);

							// disable these items while the phone book progress is showing
							if (isPhoneBookProgressVisible()) {
								theOpenItem = inActionMenu.getItemWithID(1);
								theOpenItem.disable();

								theOpenItem = inActionMenu.getItemWithID(7);
								theOpenItem.disable();
							}

	                            // adjust context menu
								//  -- this will populate the context menu with
								//     some or all of email, phone, URL, and SMS items.
								//
								//     if there are no contact items, all these menu items
								//     are grayed out
							boolean contactMenuHasItems = false;
							// A failure while building the context menu is logged and treated as
							// no items, so the rest of the action menu still gets built.
							try {
								contactMenuHasItems = adjustContextMenu();
							} catch (Exception ex) {
								System.err.println("Exception encountered while adjusting Context Menu ...");
								ex.printStackTrace(System.err);
							}

							// Be sure the context menu is added to the action menu
							//
							theOpenItem = inActionMenu.getItemWithID(2);
							theOpenItem.addSubMenu(mContextMenu);

							// The contact submenu is disabled when nothing is selected or the
							// contact has nothing to act on.
							if ( (theItem == null) || (contactMenuHasItems == false) )
								theOpenItem.disable();

							MenuItem currentItem = inActionMenu.getItemWithID(6);
							if (theItem == null || theItem.isMine())
								currentItem.disable();

							final MenuItem sortImportMenuItem = inActionMenu.getItemWithID(8);

							// In the SIM view, the sort submenu (85) offers only two orders. The
							// item matching mSortOrder is marked and disabled so it can't be
							// picked again.
							if (mCategory == -3) {
								inActionMenu.showItemWithID(3, false);
								inActionMenu.showItemWithID(5, false);
								if (theItem == null) inActionMenu.enableItemWithID(4, false);

								final Menu theSubMenu = theRsrc.getMenu(85);
								sortImportMenuItem.addSubMenu(theSubMenu);

								if (Contacts.mMe.mSortOrder == 1) {
									theSubMenu.getItemWithID(2).mark();
									theSubMenu.getItemWithID(2).disable();
								} else {
									theSubMenu.getItemWithID(1).mark();
									theSubMenu.getItemWithID(1).disable();
								}
							} else {
								final Menu theSubMenu = theRsrc.getMenu(119);
								sortImportMenuItem.addSubMenu(theSubMenu);

								// Copying to SIM needs both a selection and a ready SIM.
								boolean enable = (theItem == null) ? false : simAvailable;
								inActionMenu.enableItemWithID(3, enable);
								inActionMenu.showItemWithID(4, false);
								inActionMenu.showItemWithID(5, false);

								// The regular sort submenu (119) combines sort type and order.
								// Type 0 uses items 3 and 4, any other type uses items 1 and 2,
								// and order 1 picks the higher ID of each pair.
								if (Contacts.mMe.mSortType == 0) {
									if (Contacts.mMe.mSortOrder == 1) {
										theSubMenu.getItemWithID(4).mark();
										theSubMenu.getItemWithID(4).disable();
									} else {
										theSubMenu.getItemWithID(3).mark();
										theSubMenu.getItemWithID(3).disable();
									}
								} else {
									if (Contacts.mMe.mSortOrder == 1) {
										theSubMenu.getItemWithID(2).mark();
										theSubMenu.getItemWithID(2).disable();
									} else {
										theSubMenu.getItemWithID(1).mark();
										theSubMenu.getItemWithID(1).disable();
									}
								}
							}

							inActionMenu.getItemWithID(9).addSubMenu(mViewMenu);

								// set my card / edit my card depend on whether the selection is my card
							if (theItem == null) {
								inActionMenu.getItemWithID(10).disable();

							} else if (theItem.isMine()) {
								// enable edit of my card
								inActionMenu.removeItemWithID(10);
								inActionMenu.getItemWithID(11).setEventArg(this);
							}
							// Exactly one of items 10 and 11 survives. Item 11 stays only when the
							// selection is the user's own card; otherwise item 10 stays. Whichever
							// remains targets this window.
							if (theItem == null || !theItem.isMine()) {
								inActionMenu.removeItemWithID(11);
								inActionMenu.getItemWithID(10).setEventArg(this);
							}

							if ( Contacts.mMe.getMyContact() == null) {
								inActionMenu.getItemWithID(12).disable();
							} else {
								// the argument of this menu item is initialized
								// to be the my card record, that way received
								// events conform to what is needed to just send off to a subclassed window

								final ContactDataRecord aMyCard = Contacts.mMe.getMyContact();
								final Menu vcardSendSubMenu = theRsrc.getMenu(96, this);
								final MenuItem send = inActionMenu.getItemWithID(12);
								// Every send item carries the user's own card as its argument, so
								// receiveEvent can send it directly.
								send.addSubMenu(adjustSendSubMenu(vcardSendSubMenu, aMyCard));


								// Without hardware feature 23, the send-to-device entry (item 3)
								// is removed.
								if (!HardwareCapabilities.hasFeature(23))
									vcardSendSubMenu.removeItemWithID(3);
							}

							theSettingsMenuItem = inActionMenu.getItemWithID(13);
						}

						mSettingsMenu = theSettingsMenuItem.getSubMenu();
								// route the category item to this window
						mSettingsMenu.getItemWithID(3).setListener(this);
					}

		Menu	getSettingsMenu() {
				return mSettingsMenu;
				}

	private final void		adjustViewSubMenu() {
							mViewMenu.removeAllItems();
							ResourceDatabase theRsrc = Contacts.mMe.getResources();

							// This works out to 4, the highest fixed item ID added below. Category
							// items are added with addItem after it.
							int theMaxID = 1;
							if (2 > theMaxID)
								theMaxID = 2;
							if (4 > theMaxID)
								theMaxID = 4;

							mViewMenu.setMaxItemID(theMaxID);

							Vector theCategories = Contacts.GetCategories();
							int theCount = (theCategories != null) ? theCategories.size() : 0;
							final int theCategoryCount = theCount;
							int theCategory = mCategory;
							Listener theListener = getListener();


							mViewMenu.addItemFromResource(theRsrc, 20, 1, theListener);
							MenuItem theItem = mViewMenu.getItemWithID(1);
							// Every view item sends event 32795 with the target category as its
							// data. -2 means all, 0 means the unfiled category, -3 means SIM and
							// -1 means trash.
							theItem.setEvent(theListener, kEvent_Category, -2, null);
							if (theCategory == -2) {
								theItem.setMarked(true);
								theItem.disable();
							}

							mViewMenu.addItemFromResource(theRsrc, 20, 2, theListener);
							theItem = mViewMenu.getItemWithID(2);
							theItem.setEvent(theListener, kEvent_Category, 0, null);
							if (theCategory == 0) {
								theItem.setMarked(true);
								theItem.disable();
							}

							for (int i = 0; i < theCategoryCount; i++) {
								IDString theDivision = (IDString) theCategories.elementAt(i);

								theItem = mViewMenu.addItem(TranslationMap.getTranslation(TranslationMap.sCategories, theDivision.mString), kEvent_Category, theDivision.mID, null, theListener);
								if (theCategory == theDivision.mID) {
									theItem.setMarked(true);
									theItem.disable();
								}
							}

							mViewMenu.addDivider();
							mViewMenu.addItemFromResource(theRsrc, 20, 3, theListener);
							theItem = mViewMenu.getItemWithID(3);
							theItem.setEvent(theListener, kEvent_Category, -3, null);
							theItem.setMarked(mCategory == -3);
							// The SIM view can be chosen only while the SIM is ready and is not
							// already showing.
							theItem.setEnabled(mCategory != -3 && Hardware.getPhoneInterface().isSIMReady());

							mViewMenu.addDivider();
							mViewMenu.addItemFromResource(theRsrc, 20, 4, theListener);
							theItem = mViewMenu.getItemWithID(4);
							theItem.setEvent(theListener, kEvent_Category, -1, null);
							theItem.setMarked(mCategory == -1);
							theItem.setEnabled(mCategory != -1);

					}

	final	boolean addContextActionMenuItems(final ContactDataRecord inCard, final Menu inTargetMenu) {
							// access the mutable contact
							MutableContact myCard = Contacts.mMe.getMutableContactFromRecord(inCard);
							if (myCard == null) {
								System.err.println("ERROR in ContactBrowser.addContextActionMenuItems() : Null Contact encountered.  This should not have happened!");
								return false;
							}

							// Resource 155 provides fixed placeholders: item 1 for email, 2 for
							// IM, 3 for SMS, 4 for web, 5 for address and 6 for send. Each handler
							// below replaces or fills its own placeholder.
							inTargetMenu.addFromResource(Contacts.mMe.getResources(), 155, this);

							// drop the send-to-device item when data messaging is unsupported
							if ( !HardwareCapabilities.hasFeature(23) ) {
								MenuItem theSendItem = inTargetMenu.getItemWithID(6);
								Menu vcardSendSubMenu = theSendItem.getSubMenu();
								vcardSendSubMenu.removeItemWithID(3);
							}

								// let's let the menu ellipsisize the truncated menu text instead of using hardcoded values
							inTargetMenu.setEllipsizeTruncatedMenuText(true);


							// item pointer position to be inserted in menu
							int menuItemPointer = 0;

							// variable-sized: phone number section
							menuItemPointer = phoneNumberContextMenuHandler(myCard,inTargetMenu,menuItemPointer);

							// variable-sized: email address section
							menuItemPointer = emailAddressContextMenuHandler(myCard,inTargetMenu,menuItemPointer);

							// variable-sized: IM address section
							menuItemPointer = imAddressContextMenuHandler(myCard,inTargetMenu,menuItemPointer);

							// variable-sized: Textable (= Phone+SMS capable) number section
							menuItemPointer = smsPhoneNumberContextMenuHandler(myCard,inTargetMenu,menuItemPointer);

							// variable-sized: web url address section
							menuItemPointer = urlWebAddressContextMenuHandler(myCard,inTargetMenu,menuItemPointer);

							// variable-sized: Maps / street address section
							menuItemPointer = streetAddressContextMenuHandler(myCard,inTargetMenu,menuItemPointer);


							// fixed-sized: Send/Vcard section
							MenuItem sendMenuItem = inTargetMenu.getItemWithID(6);
							Menu vcardSendSubMenu = sendMenuItem.getSubMenu();
							sendMenuItem.addSubMenu(adjustSendSubMenu(vcardSendSubMenu,inCard));

							// increment menuItemPointer
							menuItemPointer++;

							return true;
						}

	private final
	int streetAddressContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// one or two addresses go straight into the menu in place of item 5,
				// more than two go into a submenu under item 5

				int addressCount = inCard.getAddressCount();

				// check to be sure we have a positive count
				if (addressCount < 0) {
					System.err.println("ERROR in ContactBrowser.streetAddressContextMenuHandler() : Negative address count encountered.  This should not have happened!");

					// treat as no addresses
					addressCount = 0;
				}


				// handle each case
				switch (addressCount) {
					case 0:
						inTargetMenu.removeItemWithID(5);
						break;
					case 1:
					case 2:
						// remove former menu ...
						inTargetMenu.removeItemWithID(5);
						// add all street address menus
						addStreetAddressesToContextMenu(inTargetMenu,menuItemPointer,inCard);
						// The position advances by the full count even when blank addresses were
						// skipped, so skipped entries leave the divider placed further down.
						menuItemPointer += addressCount;
						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					default:
						final Menu streetAddressSubMenu = new Menu("");

						// replace former menu with the menu to populate
						inTargetMenu.getItemWithID(5).addSubMenu(streetAddressSubMenu);

						// add street addresses to hot menu
						addStreetAddressesToContextMenu(streetAddressSubMenu,0,inCard);

						// increment menuItemPointer
						menuItemPointer++;

						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					}
				return menuItemPointer;
			}

	private final
	int urlWebAddressContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// one or two web addresses go straight into the menu in place of item 4,
				// more than two go into a submenu under item 4

				int addressCount = inCard.getURLCount();

				// check to be sure we have a positive count
				if (addressCount < 0) {
					System.err.println("ERROR in ContactBrowser.urlWebAddressContextMenuHandler() : Negative URL count encountered.  This should not have happened!");

					// treat as no web addresses
					addressCount = 0;
				}


				// handle each case
				switch (addressCount) {
					case 0:
						inTargetMenu.removeItemWithID(4);
						break;
					case 1:
					case 2:
						// remove former menu ...
						inTargetMenu.removeItemWithID(4);
						// add all web address menus
						addWebPagesToContextMenu(inTargetMenu,menuItemPointer,inCard);
						menuItemPointer += addressCount;
						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					default:
						final Menu urlWebAddressSubMenu = new Menu("");

						// replace former menu with the menu to populate
						inTargetMenu.getItemWithID(4).addSubMenu(urlWebAddressSubMenu);

						// add web addresses to hot menu
						addWebPagesToContextMenu(urlWebAddressSubMenu,0,inCard);

						// increment menuItemPointer
						menuItemPointer++;

						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					}
				return menuItemPointer;
			}


	private final
	int smsPhoneNumberContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// one or two textable numbers go straight into the menu in place of item 3,
				// more than two go into a submenu under item 3

				final Vector textablePhoneNumbers = inCard.getTextablePhoneNumbers();
				// A Vector's size is never negative. The check below only mirrors the other
				// handlers.
				int addressCount = textablePhoneNumbers.size();

				// check to be sure we have a positive count
				if (addressCount < 0) {
					System.err.println("ERROR in ContactBrowser.smsPhoneNumberContextMenuHandler() : Negative phone number count encountered.  This should not have happened!");

					// treat as no numbers
					addressCount = 0;
				}


				// handle each case
				switch (addressCount) {
					case 0:
						inTargetMenu.removeItemWithID(3);
						break;
					case 1:
					case 2:
						// remove former menu ...
						inTargetMenu.removeItemWithID(3);
						// add all SMS menus
						addSMSAddressesToContextMenu(inTargetMenu,menuItemPointer,textablePhoneNumbers);
						menuItemPointer += addressCount;
						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					default:
						final Menu phoneNumberSubMenu = new Menu("");

						// replace former menu with the menu to populate
						inTargetMenu.getItemWithID(3).addSubMenu(phoneNumberSubMenu);

						// add SMS numbers to hot menu
						addSMSAddressesToContextMenu(phoneNumberSubMenu,0,textablePhoneNumbers);

						// increment menuItemPointer
						menuItemPointer++;

						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					}
				return menuItemPointer;
			}



	private final
	int imAddressContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// one or two IM addresses go straight into the menu in place of item 2,
				// more than two go into a submenu under item 2

				int addressCount = inCard.getMessagableIMCount();

				// check to be sure we have a positive count
				if (addressCount < 0) {
					System.err.println("ERROR in ContactBrowser.imAddressContextMenuHandler() : Negative messagable IM count encountered.  This should not have happened!");

					// treat as no IM addresses
					addressCount = 0;
				}


				// handle each case
				switch (addressCount) {
					case 0:
						inTargetMenu.removeItemWithID(2);
						break;
					case 1:
					case 2:
						// remove former menu ...
						inTargetMenu.removeItemWithID(2);
							// add all IM address menus
						addIMAddressesToContextMenu(inTargetMenu,menuItemPointer,inCard);
						menuItemPointer += addressCount;
						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					default:
						final Menu imAddressSubMenu = new Menu("");

						// replace former menu with the menu to populate
						inTargetMenu.getItemWithID(2).addSubMenu(imAddressSubMenu);

						// add IM addresses to hot menu
						addIMAddressesToContextMenu(imAddressSubMenu,0,inCard);

						// increment menuItemPointer
						menuItemPointer++;

						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					}
				return menuItemPointer;
			}



	private final
	int phoneNumberContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// every non-empty phone number gets a call item, followed by a divider

				int phoneCount = inCard.getPhoneCount();

				// check to be sure we have a positive count
				if (phoneCount < 0) {
					System.err.println("ERROR in ContactBrowser.phoneNumberContextMenuHandler() : Negative phone count encountered.  This should not have happened!");

					// treat as no phone numbers
					phoneCount = 0;
				}

				// handle each case
				for (int i = 0; i < phoneCount; i++) {
					// Blank numbers are skipped, but the divider below is still added whenever the
					// count is positive. A card with only blank numbers therefore gets a lone
					// divider.
					String phoneNumberItem = inCard.mPhoneNumbers[i].mPhoneNumber;
					String phoneNumberLabel;

					if (phoneNumberItem != null && phoneNumberItem.length() > 0) {
						String theMailTo = "phone:" + phoneNumberItem;
						phoneNumberLabel = StringFormat.fromRsrc(158, phoneNumberItem,
                                    TranslationMap.getTranslation(TranslationMap.sLabels, inCard.mPhoneNumbers[i].GetLabel()));
						// Call items carry a "phone:" URI. handleContextSelect removes the prefix
						// and dials the rest.
						inTargetMenu.addItemAtPosition(new MenuItem(phoneNumberLabel, kEvent_ContextSelect, kContextItem_Action, theMailTo, this), menuItemPointer++);
					}
				}

				// add final divider
				if (phoneCount > 0) {
					inTargetMenu.addDividerAtPosition(menuItemPointer++);
				}
				return menuItemPointer;
			}


	private final
	int emailAddressContextMenuHandler(final MutableContact inCard, final Menu inTargetMenu, int menuItemPointer) {

				// one or two email addresses go straight into the menu in place of item 1,
				// more than two go into a submenu under item 1

				int addressCount = inCard.getEmailCount();

				// check to be sure we have a positive count
				if (addressCount < 0) {
					System.err.println("ERROR in ContactBrowser.emailAddressContextMenuHandler : Negative email count encountered.  This should not have happened!");
					// treat as no email addresses
					addressCount = 0;
				}


				// handle each case
				switch (addressCount) {
					case 0:
						inTargetMenu.removeItemWithID(1);
						break;
					case 1:
					case 2:
						// remove former menu ...
						inTargetMenu.removeItemWithID(1);
						// add all email address menus
						addEmailAddressesToContextMenu(inTargetMenu,menuItemPointer,inCard);
						menuItemPointer += addressCount;
						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					default:
						final Menu emailAddressSubMenu = new Menu("");

						// replace former menu with the menu to populate
						inTargetMenu.getItemWithID(1).addSubMenu(emailAddressSubMenu);

						// add email addresses to hot menu
						addEmailAddressesToContextMenu(emailAddressSubMenu,0,inCard);

						// increment menuItemPointer
						menuItemPointer++;

						// add final divider
						inTargetMenu.addDividerAtPosition(menuItemPointer++);
						break;
					}
				return menuItemPointer;
			}


	final Menu adjustSendSubMenu(final Menu targetMenu, final ContactDataRecord sendRecord) {
							// The return value is unused. All that matters is that every item of
							// the submenu gets the record as its event argument.
							Contacts.mMe.getResources();

							MenuItem theItem;
							int		theCount = targetMenu.itemCount();

							for (int i = 0; i < theCount; i++) {
								theItem = targetMenu.getItem(i);
								theItem.setEventArg(sendRecord);
							}
							return targetMenu;
						}

	private final
	void addEmailAddressesToContextMenu(final Menu inTargetMenu, int menuItemPointer, final MutableContact inCard) {

				int addressCount = inCard.getEmailCount();

				for (int i = 0; i < addressCount; i++) {
					String emailItem = inCard.mEmailAddresses[i].mAddress;
					String emailLabel;

					if (emailItem != null && emailItem.length() > 0) {
						String theMailTo = "mailto:" + emailItem;
						emailLabel = StringFormat.fromRsrc(77, emailItem);
						inTargetMenu.addItemAtPosition(new MenuItem(emailLabel, kEvent_ContextSelect, kContextItem_Action, theMailTo, this), menuItemPointer++);
					}
				}
			}

	private final
	void addSMSAddressesToContextMenu(final Menu inTargetMenu, int menuItemPointer, final Vector textablePhoneNumbers) {

				Iterator iter = textablePhoneNumbers.iterator();
				while (iter.hasNext()) {
					final ContactPhoneRecord aPhoneRecord = (ContactPhoneRecord)iter.next();
					final String phoneLabel = aPhoneRecord.GetLabel();
					final String phoneNumber = aPhoneRecord.mPhoneNumber;
					String labelString;

					if (phoneNumber != null && phoneNumber.length() > 0) {
						String theMailTo = "sms:" + phoneNumber;
						labelString = StringFormat.fromRsrc(75, phoneNumber,
                                TranslationMap.getTranslation(TranslationMap.sLabels, phoneLabel));
						inTargetMenu.addItemAtPosition(new MenuItem(labelString, kEvent_ContextSelect, kContextItem_Action, theMailTo, this), menuItemPointer++);
					}
				}
			}

	private final
	void addIMAddressesToContextMenu(final Menu inTargetMenu, int menuItemPointer, final MutableContact inCard) {

				int numberOfImNames = inCard.getIMCount();
				String currentIMName;
				String currentLabel;
				StringBuffer imBuffer = null;

				for (int i = 0; i < numberOfImNames; i++) {
					currentIMName = inCard.mIMAccounts[i].mIMAccount;
					currentLabel = inCard.mIMAccounts[i].GetLabel();

					// validity checking
					if (IMServices.isValidBuddyName(currentIMName) && IMServices.isValidServiceLabel(currentLabel)) {
						imBuffer = new StringBuffer();

						// init string
						imBuffer.append("       \t ");

						// overlay the service label
						imBuffer.replace(0, currentLabel.length() - 1, currentLabel);

						// append name
						imBuffer.append(currentIMName);

						// The IM record itself is the argument, so handleContextSelect can read
						// both the account and the service label.
						inTargetMenu.addItemAtPosition(new MenuItem(imBuffer.toString(), kEvent_ContextSelect, kContextItem_IMChat, inCard.mIMAccounts[i], this), menuItemPointer++);
					}
				}
			}

	private final
	void addWebPagesToContextMenu(final Menu inTargetMenu, int menuItemPointer, final MutableContact inCard) {

				int addressCount = inCard.getURLCount();

				for (int i = 0; i < addressCount; i++) {
					String urlItem = inCard.mURLs[i].mURL;
					String urlLabel;

					if (urlItem != null && urlItem.length() > 0) {
						String theURLToLaunch;

						if (urlItem.startsWith("http://")) {
							theURLToLaunch = urlItem;
							urlItem = urlItem.substring("http://".length(), urlItem.length());
						} else {
							theURLToLaunch = "http://" + urlItem;
						}
						urlLabel = StringFormat.fromRsrc(79, urlItem);
						inTargetMenu.addItemAtPosition(new MenuItem(urlLabel, kEvent_ContextSelect, kContextItem_Action, theURLToLaunch, this), menuItemPointer++);
					}
				}
			}

	private final
	void addStreetAddressesToContextMenu(final Menu inTargetMenu, int menuItemPointer, final MutableContact inCard) {

				int addressCount = inCard.getAddressCount();
				String itemLabel;
				String itemName;
				String itemURL;

				for (int i = 0; i < addressCount; i++) {

					ContactAddressRecord currentAddress = inCard.mStreetAddresses[i];
					itemName = "";

					// use the first non-empty of street, city, state, zip and country as the item name
					if (!StringUtils.isEmpty(currentAddress.mStreet)) {
						itemName = currentAddress.mStreet;
					}
					if (StringUtils.isEmpty(itemName)) {
						itemName = currentAddress.mCity;
					}
					if (StringUtils.isEmpty(itemName)) {
						itemName = currentAddress.mState;
					}
					if (StringUtils.isEmpty(itemName)) {
						itemName = currentAddress.mZip;
					}
					if (StringUtils.isEmpty(itemName)) {
						itemName = currentAddress.mCountry;
					}
					if (!StringUtils.isEmpty(itemName)) {

						itemURL = currentAddress.BuildLookupURL();
						itemLabel = StringFormat.fromRsrc(81, itemName);

						inTargetMenu.addItemAtPosition(new MenuItem(itemLabel, kEvent_ContextSelect, kContextItem_Action, itemURL, this), menuItemPointer++);
					}
				}
			}

	/**
	 * rebuild the context menu for the current selection.
	 *
	 *  returns false if nothing is selected or the contact's items could not be added
	 **/
			final boolean adjustContextMenu() {
		// clear out any lingering menu items should the menu be hit after a delete
		mContextMenu.removeAllItems();

		ContactDataRecord theCurrentSelection = currentSelection();
		if (theCurrentSelection == null) {
			return false;
		}

		return addContextActionMenuItems(theCurrentSelection, mContextMenu);
	}

	public		boolean	eventWidgetHeld(int inWhichWidget, Event inEvent) {
		                    switch (inWhichWidget) {
		                        case -2:
		                            if (showContextMenu(1))
		                                return true;
					// fall through to default handler
		                        default:
		                            return super.eventWidgetHeld(inWhichWidget, inEvent);
		                    }
		                }

	public		boolean	showContextMenu(int inEventFlags) {

				//
				// Context Menu is not valid in Trash ...
				//
				if (mCategory == -1)
					return false;

				ContactDataRecord theCurrentSelection = currentSelection();

				if (theCurrentSelection == null)
					return false;

				Menu theContextMenu = new Menu("");
				if (addContextActionMenuItems(theCurrentSelection, theContextMenu)) {


					int theLeft = 71;
					// The menu is aligned with the selected row: the row's offset from the first
					// visible entry times the line height, below the list top.
					int theTop = getTop() + mListTop + 1;
					theTop += mCurrentSelection * mLineHeight;	// compute y position based on selected slot
					theTop -= mFirstVisibleEntry * mLineHeight;	// normalize based on top display entry ...

					theContextMenu.setWindow(this);
					theContextMenu.setPosition(theLeft, theTop);
					theContextMenu.enterMenu(inEventFlags);

				}

				// This returns true even if the items could not be built, so the held event is
				// consumed without a menu.
				return true;
			}

	public	boolean	eventWidgetDown(int inWhichWidget, Event inEvent) {
		switch (inWhichWidget) {

		case -6:
			// Modifier bit 2 turns a step into a jump to the start or end.
			if ((inEvent.modifiers & 2) != 0)
				reverseToStart();
			else
				moveSelectionUp(1);
			return true;

		case -8:
			if ((inEvent.modifiers & 2) != 0)
				advanceToEnd();
			else
				moveSelectionDown(1);
			return true;

		case -12:
			moveSelectionDownByPage();
			return true;

		case -10:
		case -1:
			moveSelectionDown(inEvent.getWheelCount());
			return true;

		case -32:
			// A positive vertical count moves down and a negative one moves up. Zero falls through
			// to the superclass.
			byte verticalCount = inEvent.getVerticalCount();
			if (verticalCount > 0) {
				if ((inEvent.modifiers & 2) != 0)
					advanceToEnd();
				else
					moveSelectionDown(verticalCount);
				return true;
			}
			if (verticalCount < 0) {
				if ((inEvent.modifiers & 2) != 0)
					reverseToStart();
				else
					moveSelectionUp(-verticalCount);
				return true;
			}
			break;

		}
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

			public	boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
		switch (inWhichWidget) {
			case -2:
				// Opening a contact is ignored in the trash view.
				if (mCategory == -1) {
					return true;
				}
				sendEventToWindow(new Event(kEvent_ViewCard));
				return true;

			case -20:
			case -3:
						if (mFindFieldOpen) {
								// cancel find
							hideMatchField();
						} else {
								// return to all
							if (mCategory != -2) {
								sendEventToWindow(new Event(kEvent_Category, 0, -2, null));
							} else {
								getApplication().returnToLauncher();
							}
						}
					return true;

			case -10:
			case -1:
				moveSelectionUp(inEvent.getWheelCount());
				return true;

			case -11:
				moveSelectionUpByPage();
				break;

			default:
				return super.eventWidgetUp(inWhichWidget, inEvent);
		}
		return true;
	}

	void	moveSelectionDown(int inStep) {

				// compute last index
				int theListCount = mDisplayList.size();
				// adjust for empty list ...
				if (theListCount == 0)
					return;

				int theLinesDown = mNumDisplayLines;
				// The step is clamped to the last entry, with a sound when the end is reached.
				int theSelectedIndex = mCurrentSelection + inStep;
				// if next selection will be beyond bounds, scroll right to bottom
				if (theSelectedIndex >= theListCount) {
					theSelectedIndex = theListCount - 1;
					Meta.play(1879048202);
				}

				// compute box slot
				int theResultSlot = mSelectedSlot + inStep;
				int theHotZoneMax = theLinesDown - 1 - kHotZoneMargin;


				if (theResultSlot > theHotZoneMax) {
					theResultSlot = theHotZoneMax;

					// Near the end, the last entry is pinned to the bottom line instead of the
					// hot-zone slot.
					if (theSelectedIndex + kHotZoneMargin >= theListCount)
						theResultSlot = theLinesDown - (theListCount - theSelectedIndex);
				}


				updateSelection(theResultSlot, theSelectedIndex);
			}
	void	moveSelectionUp(int inStep) {
				// ---------------------------------------------------------------------------------------
				// get the list size, and inmediately return if list is empty
				// ---------------------------------------------------------------------------------------
				int theListCount = mDisplayList.size();

				if (theListCount == 0)
					return;

				int theSelectedIndex = mCurrentSelection - inStep;
				// ---------------------------------------------------------------------------------------
				// clamp to the first entry
				// ---------------------------------------------------------------------------------------
				if (theSelectedIndex < 0) {
					Meta.play(1879048202);
					theSelectedIndex = 0;
				}

				int theResultSlot = mSelectedSlot - inStep;
				int theHotZoneSize = kHotZoneMargin;

				if (theResultSlot < theHotZoneSize) {
					theResultSlot = theHotZoneSize;

					// Near the top, the slot equals the index, so entry 0 shows on the first line.
					if (theSelectedIndex < theHotZoneSize)
						theResultSlot = theSelectedIndex;
				}

				// ---------------------------------------------------------------------------------------
				//	Update the post card view ...
				// ---------------------------------------------------------------------------------------
				updateSelection(theResultSlot, theSelectedIndex);
			}
	void	moveSelectionDownByPage() {
				// ---------------------------------------------------------------------------------------
				// get the list size, and inmediately return if list is empty
				// ---------------------------------------------------------------------------------------
				int theListCount = mDisplayList.size();

				if (theListCount == 0)
					return;

				// ---------------------------------------------------------------------------------------
				// if not at the end of the list
				// ---------------------------------------------------------------------------------------
				int theLinesDown = mNumDisplayLines;
				// This is the index of the entry in the top visible row.
				int theIndexOfTop = mCurrentSelection - mSelectedSlot;
				int theIndexOfBottom = theIndexOfTop + theLinesDown - 1;

				if (theIndexOfBottom < (theListCount - 1)) {

					int theHotZoneBoundary = theLinesDown - 1 - kHotZoneMargin;
					int theIndexHotZone = theIndexOfTop + theHotZoneBoundary;

					if (mSelectedSlot < theHotZoneBoundary) {
						// The first press moves the selection to the bottom of the hot zone on the
						// current page. A second press then scrolls by a full page.
						updateSelection(theHotZoneBoundary, theIndexHotZone);

					} else {
						int theSelectedIndex = theIndexHotZone + theLinesDown;

						// past the last entry, back off by the hot zone
						if (theSelectedIndex > theListCount - 1)
							theSelectedIndex = theListCount - 1 - kHotZoneMargin;

						updateSelection(theHotZoneBoundary, theSelectedIndex);
					}

				} else {
					// ---------------------------------------------------------------------------------------
					// if we're already at the end of the list, return error, else advance to end of list
					// ---------------------------------------------------------------------------------------
					if (mCurrentSelection == (theListCount - 1)) {
						Meta.play(1879048202);
					} else {
						advanceToEnd();
					}
				}
			}
	void	moveSelectionUpByPage() {
				// ---------------------------------------------------------------------------------------
				// get the list size, and inmediately return if list is empty
				// ---------------------------------------------------------------------------------------
				int theListCount = mDisplayList.size();

				if (theListCount == 0)
					return;

				// ---------------------------------------------------------------------------------------
				// if not at the start of the list
				// ---------------------------------------------------------------------------------------
				int theLinesDown = mNumDisplayLines;
				int theIndexOfTop = mCurrentSelection - mSelectedSlot;

				if (theIndexOfTop > 0) {
					int theHotZoneBoundary = kHotZoneMargin;
					int theIndexHotZone = mCurrentSelection - mSelectedSlot + theHotZoneBoundary;

					if (mSelectedSlot > theHotZoneBoundary) {
						updateSelection(theHotZoneBoundary, theIndexHotZone);

					} else {
						// A whole page up from the top of the hot zone. An overshoot lands on
						// index kHotZoneMargin.
						int theSelectedIndex = theIndexHotZone - theLinesDown;

						if (theSelectedIndex < 0)
							theSelectedIndex = theHotZoneBoundary;

						updateSelection(theHotZoneBoundary, theSelectedIndex);
					}

				} else {
					// ---------------------------------------------------------------------------------------
					// if we're already at the start of the list, return error, else go to start of list
					// ---------------------------------------------------------------------------------------
					if (mCurrentSelection == 0) {
						Meta.play(1879048202);
					} else {
						updateSelection(0,0);
					}
				}
			}
	void	advanceToEnd() {
				int theLastRecordIndex = mDisplayList.size() - 1;
				int theLastLineIndex = mNumDisplayLines - 1;

				// A list that fits on screen puts the last entry at its own slot. Otherwise the
				// last entry goes on the bottom line.
				if (theLastRecordIndex <= theLastLineIndex)
					updateSelection(theLastRecordIndex,theLastRecordIndex);
				else
					updateSelection(theLastLineIndex,theLastRecordIndex);
			}
	void	reverseToStart() {
				updateSelection(0,0);
			}

			public	boolean eventKeyDown(char inChar, Event inEvent) {
							// ignore enter for now
						if (inChar == '\r')
							return false;

						// Any typed character except backspace opens the search, unless SIM
						// progress is showing. The field then receives the key through the default
						// handling.
						if (!mFindFieldOpen && inChar != '\b' && !isPhoneBookProgressVisible())
							showMatchField();


						super.eventKeyDown(inChar, inEvent);
							// consume the key after the default handling
						return true;
					}

			public	boolean eventRawKeyUp(int inKeyCode, Event inEvent) {
						if (!mFindFieldOpen && inKeyCode == 87 && !isPhoneBookProgressVisible())
							showMatchField();

						return super.eventRawKeyUp(inKeyCode, inEvent);
					}


			public	boolean eventKeyRepeat(char inChar, Event inEvent) {
							eventKeyDown(inChar, inEvent);
							return true;
					}

			public	boolean eventKeyUp(char inChar, Event inEvent) {

						if (inChar == '\r') {
							if (mCurrentSelection < 0) {
									return true;
								}

								if (mCategory == -1) {
									return true;
								}

								sendEventToWindow(new Event(kEvent_ViewCard));
								return true;
							}

						// Backspace with no search open posts event 32781.
						if (inChar == '\b' && !mFindFieldOpen) {
								sendEventToWindow(new Event(kEvent_Discard));
							}

						return true;
					}

			public boolean eventShortcut(char inChar, Event inEvent) {

						switch (inChar) {
							case '\u0014':
								advanceToEnd();
								return true;

							case '\u0013':
								reverseToStart();
								return true;

							case 'w':
								Contacts.mMe.mObjectStore.start(3);
								return true;

							case ' ':
								// Space opens the search and is then handled as usual. When the
								// search is already open it goes straight to the default handling.
								if (!mFindFieldOpen) {
									showMatchField();
									return super.eventShortcut(inChar, inEvent);
								}
								break;

							default:
						}
						return super.eventShortcut(inChar, inEvent);
					}

			public	boolean receiveEvent(Event inEvent) {
						switch (inEvent.type) {
							case kEvent_SMSAsVCard:
								if (inEvent.argument != null && inEvent.argument instanceof ContactDataRecord)
									Contacts.SMSVCard((ContactDataRecord)inEvent.argument);
								return true;

							case kEvent_MailAsVCard:
								if (inEvent.argument != null && inEvent.argument instanceof ContactDataRecord)
									Contacts.MailVCard((ContactDataRecord)inEvent.argument);
								return true;

							case kEvent_BluetoothAsVCard:
								if (inEvent.argument != null && inEvent.argument instanceof ContactDataRecord)
									Contacts.BeamVCard((ContactDataRecord)inEvent.argument);
								return true;

							case kEvent_ContextSelect:
								handleContextSelect(inEvent);
								return true;
							case kEvent_ImportFromSIM:
								handleImportFromSIM();
								return true;
							default :
								if (handlePhoneBookEvent(inEvent))
									return true;

								return super.receiveEvent(inEvent);
						}
					}

	private final void	handleImportFromSIM() {
							if (!Hardware.getPhoneInterface().isSIMReady()) {
								Contacts.mMe.showAlert(137);
								return;
							}

								// pre-check the limit, then create a process object to do the action
							if (!Contacts.mMe.CheckContactLimit(new Event(this, kEvent_ImportFromSIM), 98))
								return;

							ContactSIMSlurper slurper = new ContactSIMSlurper();
							ImportStatusWindow importWindow = new ImportStatusWindow(slurper);
							importWindow.init();
							// The import is limited to the space left under the contact limit.
							slurper.start(importWindow, Contacts.kLimit_ContactCount - Contacts.getTotalContactCount());
						}

	private final void	handleContextSelect(Event inEvent) {
							//
							// the event data field will store the contact context menu event ...
							//
							int theContactEventData = inEvent.data;

							switch (theContactEventData) {
								case kContextItem_Action:
									if (inEvent.argument != null && inEvent.argument instanceof String) {
										String uri = (String)inEvent.argument;
										if (uri.startsWith("phone:"))
											Contacts.InitiatePhoneCall(uri.substring("phone:".length()));
										else
											Contacts.GotoURL((String)inEvent.argument);
										}
									break;

								case kContextItem_Edit:
									sendEventToWindow(new Event(kEvent_ViewCard));
									break;

								case kContextItem_Remove:
									ContactDataRecord theItem = currentSelection();
									if (theItem != null) {
										Meta.play(1879048283);
										Contacts.mMe.MoveToTrash(theItem);
									}
									break;

								case kContextItem_IMChat:
									ContactIMRecord iMItem = (ContactIMRecord)inEvent.argument;
									IMServices.chat(iMItem.mIMAccount, null, iMItem.GetLabel());
									break;

								default:
									break;
							}
					}

			private final
			boolean handlePhoneBookEvent(Event inEvent) {
	                    switch (inEvent.type) {
	                        case kPhoneBookEvent_LoadPhoneBook:
				        		handleLoadPhoneBookEvent(inEvent);
				        		return true;

				        	case kPhoneBookEvent_AddContact:
				        		handlePhoneBookAddContactEvent(inEvent);
				        		return true;

				        	case kPhoneBookEvent_SaveContact:
				        		handlePhoneBookSaveContactEvent(inEvent);
				        		return true;

				        	case kPhoneBookEvent_RemoveContact:
				        		handlePhoneBookRemoveContactEvent(inEvent);
				        		return true;

				        	case kEvent_Add:
				        		ContactDataRecord theAddedContact = (ContactDataRecord)inEvent.argument;
				        		// This assumes the phone book exists.
				        		// activatePhoneBookAndSetPendingEvent creates it by switching to
				        		// the SIM view.
				        		mExternalPhoneBook.addContact(theAddedContact);
				        		return true;

				        	case kEvent_Save:
				        		ContactDataRecord theSavedContact = (ContactDataRecord)inEvent.argument;
				        		mExternalPhoneBook.saveContact(theSavedContact);
				        		return true;

 				        	default:
	                            return false;

	                    }

					}

			private final void handlePhoneBookAddContactEvent(Event inEvent) {
                    // The status is in what: 4 means done, 3 means progress, 1 means error, 2
                    // means clear and 5 means one loaded contact. The value is in data.
                    int eventStatus = inEvent.what;
                    switch (eventStatus) {
                        case 4:
                        	// we're done
                        	closePhoneBookProgress();
							ContactDataRecord theCompletedContact = (ContactDataRecord)inEvent.argument;
							Contacts.mMe.AddSIMContact(theCompletedContact);
                            break;
                        case 3:
                        	// update state
                        	updatePhoneBookProgress(inEvent.type, inEvent.data);
                            break;
                        case 1:
                        	closePhoneBookProgress();
                        	System.err.println("handlePhoneBookAddContactEvent error: " + inEvent.data);


                        	// always update state
                        	contactChanged();
                        	break;
                    }
			}

			private final void handlePhoneBookSaveContactEvent(Event inEvent) {
                    int eventStatus = inEvent.what;
                    switch (eventStatus) {
			            case 4:
                        	// we're done
                        	closePhoneBookProgress();
                        	// always update state
                        	contactChanged();
                            break;
                        case 3:
                        	// update state
                        	updatePhoneBookProgress(inEvent.type, inEvent.data);
                            break;
                        case 1:
                        	closePhoneBookProgress();
                        	System.err.println("handlePhoneBookSaveContactEvent error: " + inEvent.data);

                        	// always update state
                        	contactChanged();
                        	break;
                    }
			}

			private final void handlePhoneBookRemoveContactEvent(Event inEvent) {
                    int eventStatus = inEvent.what;
                    switch (eventStatus) {
                        case 4:
                        	// we're done
                        	closePhoneBookProgress();
                        	// always update state
                        	contactChanged();
                            break;
                        case 3:
                        	// update state
                        	updatePhoneBookProgress(inEvent.type, inEvent.data);
                            break;
                        case 1:
                        	closePhoneBookProgress();
                        	System.err.println("handlePhoneBookRemoveContactEvent error: " + inEvent.data);
                            break;
                    }
			}

			private final
	        void handleLoadPhoneBookEvent(Event inEvent) {
			        int eventStatus = inEvent.what;
			        switch (eventStatus) {
	                    case 4:
	                    	// we're done, clear the status
	                    	closePhoneBookProgress();

	                        // if there's a pending event, send it off
	                        if (mPendingPhoneBookEvent != null) {
	                            // An action requested before the phone book finished loading is
	                            // replayed once it is loaded, and then cleared.
	                            mPendingPhoneBookEvent.sendToTarget();
	                            mPendingPhoneBookEvent = null;
	                        }
	                        break;
	                    case 3:
	            			updatePhoneBookProgress(inEvent.type, inEvent.data);
	            			break;
	                    case 1:
	                    	closePhoneBookProgress();
	                    	System.err.println("handleLoadPhoneBookEvent error: " + inEvent.data);
	                        break;
	                    case 2:
	                    	Contacts.mMe.RemoveAllSIMContacts();
	                        break;
	            			case 5:
	            				Contacts.mMe.AddSIMContact((ContactDataRecord)inEvent.argument);
	            				break;
			        }
		    }

			public
	        void handleCopyToSIMEvent(Event inEvent) {
		    		// is there a contact for this event, or should they be the selected contact?
		    		final ContactDataRecord aContact;
		    		if (inEvent.argument != null && inEvent.argument instanceof ContactDataRecord)
		    			aContact = (ContactDataRecord)inEvent.argument;
		    		else
		    		{
		    			//
		    			// a contact was not provided... set the event argument
		    			// to the one get will below
		    			//
		    			aContact = currentSelection();
		    			// The chosen contact is stored in the event so a deferred replay uses the
		    			// same contact even if the selection changes.
		    			inEvent.argument = aContact;
		    		}

		    		//
		    		// ---------------------------------------------------------------------------------------
		    		// verify first that we are initialized, or defer this method until the data is set ...
		    		// ---------------------------------------------------------------------------------------
		    		//
		    		if (activatePhoneBookAndSetPendingEvent(inEvent) && aContact != null) {
		    			final SIMContactEditor aSIMContactEditor = SIMContactEditor.create(mExternalPhoneBook, aContact, this);
		    			aSIMContactEditor.setTitle(Contacts.GetAppString(157));
		    		}
		        }

		    /**
		     * activate the phone book and set the pending event.
		     *
		     */
	private final boolean activatePhoneBookAndSetPendingEvent(Event inEvent) {
		                        if ( (mExternalPhoneBook == null) || (!mExternalPhoneBook.isLoaded())) {
		      			            // conditions are not right to execute this command
		      			            // save off event, and activate phone book view instead
		      			            mPendingPhoneBookEvent = new Event(inEvent);
		                            Contacts.mMe.changeCategory(-3,false);

		                            return false;
		                        } else {

									// the phone book is loaded, go ahead
									return true;
		      			        }

		                    }

			private final void	updatePhoneBookProgress(final int inPhoneBookEventType, final int inValue) {
                        // lazy progress creation ..
                        if (mPhoneBookStatus == null)
                        	mPhoneBookStatus = PhoneBookStatus.create(this);

                            // only automatically show if we are viewing the
                            // phone book category .... otherwise, simply update
                            // the status without showing
                        if (mCategory == -3 && !mPhoneBookStatus.isVisible())
	                        mPhoneBookStatus.show();

                        // update progress
                        mPhoneBookStatus.update(inPhoneBookEventType, inValue);

                    }

		private final void closePhoneBookProgress() {

							// hide the view progress (just in case)
						if ( mPhoneBookStatus != null)
							mPhoneBookStatus.hide();

						// finally reclaim storage ...
						mPhoneBookStatus = null;
					}

		private final void resumePhoneBookProgress() {

			                //only resume if one has been created
        			        if ( mPhoneBookStatus != null )
                                mPhoneBookStatus.show();

    					}

		private final void suspendPhoneBookProgress() {

        		                //only suspend if one has been created
            		            if ( mPhoneBookStatus != null )
                                    mPhoneBookStatus.hide();

                                // suspend does not set the phone book status to null
    					}

        private final boolean isPhoneBookProgressVisible() {
                        return mPhoneBookStatus != null && mPhoneBookStatus.isVisible();
                  }

	// Initialization //////////////////////////////////////////////////////////////////////////////////////////

	private final void	initFields() {
							mFirstVisibleEntry = 0;
							mAfterLastVisibleEntry = 0;
							mCategory = -2;
							mFindFieldOpen = false;

						}

	public	ContactBrowser() {
			//
			// ---------------------------------------------------------------------------------------
			// initialize all fields
			// ---------------------------------------------------------------------------------------
			//
			initFields();

			setTitle(Contacts.GetAppString(3));
			setIcon(Contacts.mIcon_Small);

			mFinder = new DataFinder(Contacts.mMe.mContactsDB, new DataRecord(14));

   			// --------------------------------------------------------------------------------------------
			// Build the views for the match field
   			// --------------------------------------------------------------------------------------------
			//
   			buildMatchView();

			mViewMenu = new Menu("View");

			mContextMenu = new Menu("Contact");

			Font fontBold = Font.findBoldSystemFont();
			int fontAscent = fontBold.getAscent();
			int fontDescent = fontBold.getDescent();
			// There is one pixel of spacing per row, matching the 1-pixel gap between stacked
			// views.
			mLineHeight = fontAscent + fontDescent + 1;

			// 	Create Views and determine how many are needed, and move
			// 	the contact detail group to the top of the list ...

			GroupBox theContactGroup = new GroupBox();
			theContactGroup.setHasBorder(false);

			theContactGroup.setSize(getWidth(), getHeight());
			addChild(theContactGroup);
			mContactViewGroup = theContactGroup;
			mContactViewGroup.show();

				// display manager
			recalcDisplayArea();

				// the region for display
            mFirstVisibleEntry = 0;
            mAfterLastVisibleEntry = mNumDisplayLines;
			// The number of row views is fixed here. Later changes to mNumDisplayLines must not
			// exceed it, or refreshContactViews indexes past the list.
			mMaxDisplayLines = mNumDisplayLines;

			Vector theContactViewList = mContactViewList = new Vector(mMaxDisplayLines);

			ContactView thePrevContactView = null;
			ContactView theContactView;

			for (int i = 0; i < mMaxDisplayLines; i++) {
				theContactView = new ContactView(null, getWidth());

				theContactViewList.addElement(theContactView);


				if (thePrevContactView != null) {
					Layout.positionBelow(theContactView, thePrevContactView, 1);
				}

				theContactGroup.addChild(theContactView);
                theContactView.show();
				thePrevContactView = theContactView;
			}

			// invoke the match scenario ...
			refreshDisplay();



			// --------------------------------------------------------------------------------------
			// Search progress strip at the bottom of the window
			// --------------------------------------------------------------------------------------
			RoundRectContainer theSearchProgress = new RoundRectContainer();
            theSearchProgress.setFillColor(mStyle.getFrameColor(true));
            theSearchProgress.setFrameColor(mStyle.getFrameColor(true));
            theSearchProgress.setTransparent(true);
            theSearchProgress.setArc(7,9);
			theSearchProgress.setWidth(getWidth());
			addChild(theSearchProgress);

			StaticText theSearchLabel = new StaticText(Contacts.GetAppString(125));
			theSearchLabel.setFont(Font.findBoldOutlineSystemFont());
			theSearchLabel.swapStyleColors(6, 7);
			theSearchLabel.setTransparent(true);
			theSearchLabel.setLeft(6);
			theSearchProgress.addChild(theSearchLabel);

			ProgressBar theSearchProgressBar = new ProgressBar();
			theSearchProgressBar.setLeft(theSearchLabel.getRight() + 3);
			theSearchProgressBar.setWidth(theSearchProgress.getWidth() - theSearchProgressBar.getLeft() - 3);
			theSearchProgressBar.setTop(1);
			theSearchProgress.addChild(theSearchProgressBar);

			theSearchProgress.setHeight(theSearchProgressBar.getBottom() + 1);
			theSearchProgress.setBottom(getHeight());

			theSearchLabel.setTop((theSearchProgress.getHeight() - theSearchLabel.getHeight()) / 2);
			theSearchLabel.show();
			theSearchProgressBar.show();

				// --------------------------------------------------------------------------------------
				// Update the local action menu so its items match the current selection
				// --------------------------------------------------------------------------------------
				adjustActionMenuState(getActionMenu());
				setFocusedChild(mContactViewGroup);
			}
	};
