package com.belrorix.voxox.ui.capabilities;

/**
 * Always editable and visible. Deletable and not a section title: BaseItem, built with true as
 * its third argument.
 */
public class DefaultItemCapabilities extends BaseItem implements ItemCapabilities
{

    public DefaultItemCapabilities ( String label, String id )
    {
        super ( label, id, true );
    }

    @Override
    public boolean isReadOnly ()
    {
        return false;
    }

    @Override
    public boolean isVisible ()
    {
        return true;
    }
}
