/*
 * Flags a list item reports about editing, deletion, visibility and whether it is a section title.
 */
package com.belrorix.voxox.ui.capabilities;

public interface ItemCapabilities
{
    boolean isReadOnly();

    boolean isDeletable();

    boolean isVisible();

    boolean isSectionTitle();
}
