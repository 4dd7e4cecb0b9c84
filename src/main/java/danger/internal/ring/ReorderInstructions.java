package danger.internal.ring;

import danger.ui.Container;

/**
 * The panel a ring shows while the user moves an item (RingView.getReorderInstructions); the ring
 * places and sizes it.
 */
public class ReorderInstructions extends Container
{
}
