/*
 * Looks up messages by id and type through DatabaseManager. It returns null without querying when
 * the type is missing.
 */
package com.belrorix.voxox.internal;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;

/**
 * Messages as the screens look them up.
 */
public enum MessageRepository {
    INSTANCE;

    /**
     * @return the stored message with this id and type, or null when there is none (or no id).
     */
    public Message findMessage(String messageId, Message.MessageType type) {
        if (type == null) {
            return null;
        }
        return DatabaseManager.INSTANCE.getMessage(messageId, type);
    }
}
