/*
 * FIFO queue on top of Vector: enqueue appends, and dequeue reads and removes the head under one
 * lock.
 */
package danger.kimba;

import java.util.Vector;

class KQueue extends Vector
{
  public Object enqueue( Object o ) { addElement(   o ); return o; }
  public Object dequeue()           { Object o;
                                      // firstElement throws NoSuchElementException when the queue
                                      // is empty, so callers must check for elements before
                                      // dequeuing.
                                      synchronized (this) {o = firstElement();
                                                           removeElementAt(0);}
                                      return o;                                 }
  public void   clear()             { removeAllElements(); }
}
