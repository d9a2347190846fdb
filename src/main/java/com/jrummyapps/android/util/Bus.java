package com.jrummyapps.android.util;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers over EventBus. They make register and unregister safe to call more than once.
 */
public class Bus {

  private Bus() {
    throw new AssertionError("no instances");
  }

  /**
   * Registers the given subscriber object for events.
   *
   * @param object Object subscribing for events.
   */
  public static void register(@NonNull EventBus bus, @NonNull Object object) {
    // EventBus rejects a second registration of the same subscriber, so repeated calls here are
    // no-ops.
    if (!bus.isRegistered(object)) {
      bus.register(object);
    }
  }

  /**
   * Unregisters the given subscriber from all event classes.
   *
   * @param object Object subscribing for events.
   */
  public static void unregister(@NonNull EventBus bus, @NonNull Object object) {
    // Unregistering an object that was never registered is skipped instead of being passed to the
    // bus.
    if (bus.isRegistered(object)) {
      bus.unregister(object);
    }
  }

  /**
   * Registers the given subscriber object for events.
   *
   * @param object Object subscribing for events.
   */
  public static void register(@NonNull Object object) {
    // Same guard as above, applied to the default bus.
    if (!EventBus.getDefault().isRegistered(object)) {
      EventBus.getDefault().register(object);
    }
  }

  /**
   * Unregisters the given subscriber from all event classes.
   *
   * @param object Object subscribing for events.
   */
  public static void unregister(@NonNull Object object) {
    if (EventBus.getDefault().isRegistered(object)) {
      EventBus.getDefault().unregister(object);
    }
  }

  /**
   * Cancels the most recent event currently being delivered to you to stop the event from being
   * delivered to other subscribers. Does not apply to sticky events. May be called from inside an
   * event handler method.
   *
   * @param event Event to cancel delivery of.
   */
  public static void cancelEventDelivery(@NonNull Object event) {
    EventBus.getDefault().cancelEventDelivery(event);
  }

  /**
   * Gets the most recent sticky event for the given type.
   *
   * @see #postSticky(Object)
   */
  public static <T> T getStickyEvent(@NonNull Class<T> eventType) {
    // Returns null when no sticky event of this type has been posted.
    return EventBus.getDefault().getStickyEvent(eventType);
  }

  /**
   * Checks if there is at least one registered subscriber for the given event's class.
   *
   * @param eventClass Event class.
   */
  public static boolean hasSubscriberForEvent(@NonNull Class<?> eventClass) {
    return EventBus.getDefault().hasSubscriberForEvent(eventClass);
  }

  /**
   * Posts an event.
   *
   * @param event Event.
   */
  public static void post(@NonNull Object event) {
    EventBus.getDefault().post(event);
  }

  /**
   * Posts an event, which will be delivered to subscribers by keeping it in the event memory cache
   * so that it can be delivered to subscribers who come in the future.
   *
   * @param event Event.
   */
  public static void postSticky(@NonNull Object event) {
    EventBus.getDefault().postSticky(event);
  }

  /**
   * Remove all sticky events. This will trigger them from being delivered to subscribers in the
   * future.
   */
  public static void removeAllStickyEvents() {
    EventBus.getDefault().removeAllStickyEvents();
  }

  /**
   * Remove the sticky event. This will trigger it from being delivered to subscribers in the
   * future.
   *
   * @param event Event to remove.
   * @return Whether or not the event was removed.
   * @see #postSticky(Object)
   */
  public static boolean removeStickyEvent(@NonNull Object event) {
    return EventBus.getDefault().removeStickyEvent(event);
  }
}
