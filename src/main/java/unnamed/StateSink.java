/*
 * An Observable that can be flushed and told of state changes together with a dispatcher.
 */
package unnamed;

public interface StateSink extends Observable {

     public void flush();
     public void notifyChange(StateChange change, Dispatcher dispatcher);
}
