package apps.todo;

/**
 * Todo application commands.
 * 
 */
public interface TodoCommands 
{
	// Priority Values
	static final int	kPriorityHighest = 0, 
						kPriorityHigh = 1, 
						kPriorityMedium = 2, 
						kPriorityLow = 3, 
						kPriorityLowest = 4;
						
	// Due Date Values (item indexes)
	static final int	kDueNeverItemIndex = 0, 
	 					kDueTodayItemIndex = 1, 
	 					kDueTomorrowItemIndex = 2, 
	 					kDueThisWeekItemIndex = 3, 
	 					kDueNextWeekItemIndex = 4, 
	 					kDueOtherItemIndex = 5;

	// Commands
	static final int 	kCmd_NewTodo = 5, 
			  			kCmd_AddTodo = 10,
			  			kCmd_EditTodo = 15,
			  			kCmd_UpdateTodo = 20,
			  			kCmd_Save = 25,
			  			kCmd_DiscardTodo = 45, 
			  			kCmd_DiscardCompletedTodos = 46, 
			  			kCmd_SetDueDate = 70, 
			  			kCmd_ShowAll = 90, 
			  			kCmd_ShowTrash = 95,
			  			kCmd_Retrieve = 100, 
			  			kCmd_EmptyTrash = 105, 
			  			kCmd_EmptyTrashAndContinue = 106, 
			  			kCmd_DuplicateTodo = 110,
  		      			kCmd_Cancel = 115, 
  		      			kCmd_ToggleCompleted = 120, 
  		      			kCmd_SortByDate = 135, 
  		      			kCmd_SortByPriority = 140, 
  		      			kCmd_SortByStatus = 145,
  		      			kCmd_SetPriority = 150,
  		      			kCmd_NewTodoWithTitle = 155,
  		      			kCmd_SortAtoZ = 160,
  		      			kCmd_SortZtoA = 165
  		      			;

};
