package com.jrummyapps.buildpropeditor.events;

/**
 * Posted when the folder backups are kept in was changed in the settings.
 */
public class OnBackupLocationChangedEvent {

}
