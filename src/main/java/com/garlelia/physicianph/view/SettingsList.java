/*
 * Shows the settings menu as a fragment whose toggle buttons swap a change-theme or
 * change-password fragment into the R.id.fm_changetheme container. A click resets all toggles,
 * checks the clicked one and runs a fragment transaction. selectedTab and currentFragment record
 * what is shown, so a repeat click skips the replace and a different earlier fragment is removed.
 * Each fragment is created on first use and reused afterwards. On first launch the menu is hidden
 * and the password fragment opens at once.
 */
package com.garlelia.physicianph.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;

/**
 * Fragment class holds the settings in List View.
 */
public class SettingsList extends Fragment implements OnClickListener
 {
  /*Toggle buton for change theme **/
  private ToggleButton themeToggle;

  /*Toggle buton for change password **/
  private ToggleButton passwordToggle;

  /*Toggle buton for change graph **/
  private ToggleButton graphToggle;

  /*Fragment to change Theme */
  private ChangeThemeFragment changeThemeFragment;

  /*Fragment to change password */
  private ChangePasswordFragment changePasswordFragment;

  /*Current fragment showing within settings list */
  private Fragment currentFragment = null;
  
  /*Selected tab */
  private int selectedTab = -1;

  /** {@inheritDoc} */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
   {
    View settingListView = inflater.inflate(R.layout.settingslist, container,
        false);
    // On first launch the menu view is hidden and the password fragment is shown with -1 as its
    // transition type, before any toggle is looked up.
    if (AppState.isFirstLaunch)
     {
      settingListView.setVisibility(View.GONE);
      showChangePasswordFragment(-1);
    }
    themeToggle = (ToggleButton) settingListView
        .findViewById(R.id.tb_changetheme);
    passwordToggle = (ToggleButton) settingListView
        .findViewById(R.id.tb_changepassword);
    graphToggle = (ToggleButton) settingListView
        .findViewById(R.id.tb_changegraph);
    themeToggle.setOnClickListener(this);
    passwordToggle.setOnClickListener(this);
    // The graph toggle is hidden and gets no listener, so only the theme and password toggles
    // reach onClick.
    graphToggle.setVisibility(View.GONE);
    return settingListView;
  }

  /** {@inheritDoc} */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
   {
    super.onActivityCreated(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public void onCreate(Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View v)
   {
    int id = v.getId();
    // Reset toggle buttons
    passwordToggle.setChecked(false);
    themeToggle.setChecked(false);
    graphToggle.setChecked(false);

    // Identify click and toggle buttons
    switch (id)
     {
      case R.id.tb_changetheme :
       {
        themeToggle.setChecked(true);
        if (themeToggle.isChecked())
         {
         
          FragmentManager fragmentManager = getFragmentManager();
          FragmentTransaction transaction = fragmentManager
              .beginTransaction();

          if (changeThemeFragment == null)
           {
            changeThemeFragment = new ChangeThemeFragment();
          }
          // selectedTab 0 means the theme fragment already fills the container, so the replace is
          // skipped; any other value, including the initial -1, swaps it in.
          if (selectedTab!=0)
           {
            transaction.replace(R.id.fm_changetheme, changeThemeFragment);
          }
          transaction.show(changeThemeFragment);
          // A different fragment shown before is removed in the same transaction; the theme
          // fragment itself is kept.
          if (currentFragment != null)
           {
            if (currentFragment != changeThemeFragment)
             {
              transaction.remove(currentFragment);
            }
          }
          selectedTab = 0;
          currentFragment = changeThemeFragment;
          themeToggle.setChecked(true);
          transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
          // Each switch is added to the back stack with no name.
          transaction.addToBackStack(null);
          transaction.commit();

        }
        // Redraws the toggles so their new checked states show.
        themeToggle.invalidate();
        passwordToggle.invalidate();
        graphToggle.invalidate();
      }
        break;
      case R.id.tb_changepassword :
       {
        passwordToggle.setChecked(true);
        if (passwordToggle.isChecked())
         {
          showChangePasswordFragment(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        themeToggle.invalidate();
        passwordToggle.invalidate();
        graphToggle.invalidate();
      }
        break;
      default :
        break;
    }

  }

  /**
   * Method to show change password fragment
   */
  private void showChangePasswordFragment(int transitionType)
   {
    // Mirrors the theme branch for the password fragment, using selectedTab 1 and the caller's
    // transition type. It checks no toggle, so it can run from onCreateView before the toggles are
    // found.
    FragmentManager fragmentManager = getFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (changePasswordFragment == null)
     {
      changePasswordFragment = new ChangePasswordFragment();
    }
    if (selectedTab!=1)
     {
      transaction.replace(R.id.fm_changetheme, changePasswordFragment);
    }
    transaction.show(changePasswordFragment);
    if (currentFragment != null)
     {
      if (currentFragment != changePasswordFragment)
       {
        transaction.remove(currentFragment);
      }
    }
    selectedTab = 1;
    currentFragment = changePasswordFragment;
    // The transition is TRANSIT_FRAGMENT_OPEN when called from a click and -1 when called on first
    // launch.
    transaction.setTransition(transitionType);
    transaction.addToBackStack(null);
    transaction.commit();

  }
}
