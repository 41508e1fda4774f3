/*
 * Lets callers ask the welcome tour's host to skip the tour.
 */
package com.belrorix.voxox.ui.welcome;

public interface WelcomeTourNavigator
{

    void skipTour();
}
