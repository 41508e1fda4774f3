/*
 * A plain settings row: title and details are fields that can be changed, while id and the
 * deletable flag are fixed when the row is made. Unlike SectionItem, it does not implement
 * ItemCapabilities.
 */
package com.belrorix.voxox.ui.capabilities;

/**
 * A settings row: a title, optional details and an id. The third constructor argument says
 * whether the row may be deleted; a BaseItem is never a section title.
 */
public class BaseItem
{
    public String title;
    public String details;
    public final String id;

    private final boolean deletable;

    public BaseItem ( String label, String id, boolean deletable )
    {
        this.title = label;
        this.id = id;
        this.deletable = deletable;
    }

    public boolean isDeletable ()
    {
        return deletable;
    }

    public boolean isSectionTitle ()
    {
        return false;
    }
}
