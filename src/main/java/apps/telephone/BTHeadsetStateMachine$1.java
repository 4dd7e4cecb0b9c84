/*
 * Holds the BTHeadsetStateMachine passed to its constructor in a final field and has no other
 * state or behavior.
 */
package apps.telephone;

// ----------------------------------------------------------------------------

final class BTHeadsetStateMachine$1
{
    
	final BTHeadsetStateMachine outer;
    
	BTHeadsetStateMachine$1 (BTHeadsetStateMachine machine)
    {
        super();
        outer = machine;
    }
}
