/* Stand-in for the Appboy (Braze) SDK's event subscriber: called with each event it subscribed to. */
package com.appboy.events;

public interface IEventSubscriber<T> {
    void trigger(T message);
}
