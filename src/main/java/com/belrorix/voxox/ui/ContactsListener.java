package com.belrorix.voxox.ui;

import com.belrorix.voxox.internal.database.DatabaseManager;

/**
 * A dataset listener that cares about contacts: DatabaseManager tells it of contact changes
 * (notifyContactListeners) besides message and call changes, which reach only the listeners it
 * recognises by type.
 */
public interface ContactsListener extends DatabaseManager.DatasetListener {
}
