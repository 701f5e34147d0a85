/*
 * Joins BlockCollector and FlowCollector, so one object exposes both collect and emit.
 */
package coroutines.flow;

public interface FlowSubscriber<T> extends BlockCollector<T>, FlowCollector<T> {

}
