/*
 * Adapts NavigationView item taps to a static handler on MainActivity, passing along the activity
 * given at construction.
 */
package com.ixreria.activity.main;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

// Forwards navigation drawer selections to MainActivity
public final class MainActivityNavigationListener 
  implements NavigationView.OnNavigationItemSelectedListener 
{

  public final MainActivity activity;

  public MainActivityNavigationListener(
      MainActivity activity) 
  {
    this.activity = activity;
  }

  @Override
  public final boolean onNavigationItemSelected(MenuItem item) 
  {
    MainActivity.handleNavigationItem(this.activity, item);
    // Returning false tells NavigationView not to show the tapped item as selected.
    return false;
  }
  
}
