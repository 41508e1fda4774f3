/*
 * The two values a contact row shows, shared by contacts and directory extensions so one list can
 * hold both.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * What a row of the contact list shows: a name and an extension. Contact and Extension both are
 * one.
 */
public interface ExtensionContact {

    String getName();

    String getExtension();
}
