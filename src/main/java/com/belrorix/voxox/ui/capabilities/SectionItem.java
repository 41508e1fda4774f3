/*
 * A heading in a settings list whose capability answers are all constant: always read-only,
 * visible, not deletable and a section title. A list can therefore tell headings from editable
 * rows through isSectionTitle alone.
 */
package com.belrorix.voxox.ui.capabilities;

/**
 * A section title in a settings list. SettingsAdapter draws it as a section row.
 */
public class SectionItem implements ItemCapabilities
{
    private final String title;

    public SectionItem ( String title )
    {
        this.title = title;
    }

    public String getTitle ()
    {
        return title;
    }

    @Override
    public boolean isReadOnly ()
    {
        return true;
    }

    @Override
    public boolean isDeletable ()
    {
        return false;
    }

    @Override
    public boolean isVisible ()
    {
        return true;
    }

    @Override
    public boolean isSectionTitle ()
    {
        return true;
    }
}
