/*
 * Marker subtype of BlockCollector that adds no members of its own.
 */
package coroutines.flow;

public interface ChannelCollector<T> extends BlockCollector<T> {

}
