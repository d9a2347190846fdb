/*
 * Gives an androidx Fragment access to its activity's Radiant theme and a lookup that returns
 * views with their type already cast.
 */
package com.jrummyapps.android.radiant.fragments;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.jrummyapps.android.radiant.Radiant;

/**
 * An androidx {@link Fragment} with the host's {@link Radiant} and a typed view lookup.
 */
public class RadiantSupportFragment extends Fragment {

  public Radiant getRadiant() {
    // Resolved through the host activity each time it is called.
    return Radiant.getInstance(getActivity());
  }

  /**
   * Finds a view in this fragment's view. Call only after onCreateView has returned.
   */
  public <T extends View> T getViewById(@IdRes int id) {
    // The view comes back already cast to T, so a wrong type fails with a ClassCastException at
    // the assignment.
    return getView().findViewById(id);
  }
}
