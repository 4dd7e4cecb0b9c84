package apps.todo;

import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

public class TodoTransaction extends SyncObjectTransaction implements Storable {

	protected SyncObjectTransaction newSyncObjectTransaction() {
		return new TodoTransaction();
	}
	
	protected SyncObject newSyncObject() {
		return new TodoRecord();
	}
	
	public int	getClassID() { return 34; }

	public TodoTransaction() {
		super(Todo.mProtocolVersion);
	}
}
