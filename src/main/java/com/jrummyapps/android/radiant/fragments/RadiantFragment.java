/*
 * Gives a framework Fragment access to its activity's Radiant theme and a lookup that returns
 * views with their type already cast.
 */
package com.jrummyapps.android.radiant.fragments;

import android.app.Fragment;
import android.view.View;

import androidx.annotation.IdRes;

import com.jrummyapps.android.radiant.Radiant;

/**
 * A framework {@link Fragment} with the host's {@link Radiant} and a typed view lookup.
 */
public class RadiantFragment extends Fragment {

  public Radiant getRadiant() {
    // Resolved through the host activity on every call.
    return Radiant.getInstance(getActivity());
  }

  /**
   * Finds a view in this fragment's view. Call only after onCreateView has returned.
   */
  public <T extends View> T getViewById(@IdRes int id) {
    // The view comes back already cast to T, so a wrong type fails with a ClassCastException where
    // it is assigned.
    return getView().findViewById(id);
  }
}
