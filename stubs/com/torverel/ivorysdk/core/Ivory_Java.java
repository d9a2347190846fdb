/*
 * Stand-in for the Ivory ad SDK (a closed ad mediation SDK that is not available here). It keeps the
 * configuration the app loads; no ad is ever loaded. An emitted event's callback runs at once, as it
 * does when no interstitial shows, so the user's action goes on. Events, listeners and analytics
 * events are kept in memory.
 */
package com.torverel.ivorysdk.core;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Ivory_Java {

  public static final Ivory_Java Instance = new Ivory_Java();

  /** The SDK's own events that the app may listen to. */
  public enum SystemEvents {
    ADS_BANNER_Loaded,
    ADS_INTERSTITIAL_Loaded
  }

  /** Called with an event's name and parameters. */
  public interface EventListener {
    void invoke(String eventName, String parameters);
  }

  /** Called with an event's name and parameters; answers true to be removed. */
  public interface RemovableEventListener {
    boolean invoke(String eventName, String parameters);
  }

  public final AdsModule Ads = new AdsModule();
  public final EventsModule Events = new EventsModule();
  public final AnalyticsModule Analytics = new AnalyticsModule();

  private String config;

  public void LoadConfig(String config) {
    this.config = config;
  }

  /** The configuration loaded last, or null. */
  public String GetConfig() {
    return config;
  }

  /** Ads: none ever loads here. */
  public static class AdsModule {

    private final Set<String> loadedInterstitials = Collections.synchronizedSet(new HashSet<String>());

    /** There is no ad network to start. */
    public void Initialize() {
    }

    public void Disable() {
    }

    /** The loaded banner of that name: always null, as no banner loads. */
    public View GetBannerView(String name) {
      return null;
    }

    public void ShowBanner(String name) {
    }

    public boolean IsInterstitialLoaded(String name) {
      return loadedInterstitials.contains(name);
    }

    /**
     * For tests only: acts as if the SDK had loaded the interstitial of that name, and runs the
     * ADS_INTERSTITIAL_Loaded listeners.
     */
    public void SimulateInterstitialLoaded(String name) {
      loadedInterstitials.add(name);
      Instance.Events.SystemEmit(SystemEvents.ADS_INTERSTITIAL_Loaded, name);
    }
  }

  /** Events: the app emits its own and listens to the SDK's. */
  public static class EventsModule {

    private final List<String> emitted = Collections.synchronizedList(new ArrayList<String>());
    private final Map<SystemEvents, List<EventListener>> oneTime = new EnumMap<>(SystemEvents.class);
    private final Map<SystemEvents, List<RemovableEventListener>> removable = new EnumMap<>(SystemEvents.class);

    /** Emits an app event. */
    public void Emit(String eventName) {
      emitted.add(eventName);
    }

    /** Emits an app event; the callback runs at once, as when no ad shows for it. */
    public void Emit(String eventName, EventListener callback) {
      emitted.add(eventName);
      callback.invoke(eventName, "");
    }

    /** Runs the listener the next time the SDK event happens. */
    public synchronized void AddOneTimeListener(SystemEvents event, EventListener listener) {
      List<EventListener> list = oneTime.get(event);
      if (list == null) oneTime.put(event, list = new ArrayList<>());
      list.add(listener);
    }

    /** Runs the listener each time the SDK event happens, until it answers true. */
    public synchronized void SystemAddRemovableListener(SystemEvents event, RemovableEventListener listener) {
      List<RemovableEventListener> list = removable.get(event);
      if (list == null) removable.put(event, list = new ArrayList<>());
      list.add(listener);
    }

    /** The app events emitted so far, in order. */
    public List<String> GetEmittedEvents() {
      return emitted;
    }

    void SystemEmit(SystemEvents event, String parameters) {
      List<EventListener> once;
      List<RemovableEventListener> kept;
      synchronized (this) {
        once = oneTime.remove(event);
        kept = removable.get(event) == null ? null : new ArrayList<>(removable.get(event));
      }
      if (once != null) {
        for (EventListener listener : once) listener.invoke(event.name(), parameters);
      }
      if (kept != null) {
        for (RemovableEventListener listener : kept) {
          if (listener.invoke(event.name(), parameters)) {
            synchronized (this) {
              removable.get(event).remove(listener);
            }
          }
        }
      }
    }
  }

  /** Analytics: the events handed to the SDK, kept in memory. */
  public static class AnalyticsModule {

    private final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    /** Logs an event with its parameters as a JSON object. */
    public void LogEvent(String eventName, String parameters) {
      logged.add(eventName + " " + parameters);
    }

    /** The events logged so far, each as its name, a space and its parameters. */
    public List<String> GetLoggedEvents() {
      return logged;
    }
  }
}
