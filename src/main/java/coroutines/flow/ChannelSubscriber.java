/*
 * Joins ChannelCollector and FlowSubscriber into one type and adds no members.
 */
package coroutines.flow;

public interface ChannelSubscriber<T> extends ChannelCollector<T>, FlowSubscriber<T> {

}
