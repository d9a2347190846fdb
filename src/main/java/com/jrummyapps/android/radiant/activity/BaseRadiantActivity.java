/*
 * Lets an activity hand out the Radiant theme that themes it.
 */
package com.jrummyapps.android.radiant.activity;

import com.jrummyapps.android.radiant.Radiant;

/**
 * An activity that supplies its own {@link Radiant}, which {@link Radiant#getInstance(android.content.Context)}
 * returns for it.
 */
public interface BaseRadiantActivity {

  Radiant getRadiant();
}
