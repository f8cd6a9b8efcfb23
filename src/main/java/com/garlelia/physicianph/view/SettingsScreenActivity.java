package com.garlelia.physicianph.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.ThemeManager;

/**
 * SettingScreenActivity, this activity class hosts settings list Fragment and
 * changepassword Fragment.
 */
public class SettingsScreenActivity extends BaseActivity
    implements
      OnClickListener
 {

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
    ThemeManager.applyTheme(this);
    setContentView(R.layout.settingsscreen);
    activityContext = this;
    ((Button) findViewById(R.id.bt_settings_back)).setOnClickListener(this);
    // The list fragment is declared in the layout at fm_settinglist, so it can be found once
    // setContentView has run.
    settingsList = (SettingsList) getFragmentManager()
        .findFragmentById(R.id.fm_settinglist);
    // The app-wide context now refers to this activity.
    AppState.appContext = SettingsScreenActivity.this;
  }

  /** Context of settings screen activity. */
  private Context activityContext;

  /** variable to hold settings list fragment instance. */
  SettingsList settingsList;

  /**
   * on key down handler.
   * 
   * @param keyCode
   *          int
   * @param event
   *          KeyEvent
   * @return boolean
   * 
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
   {
    if (keyCode == KeyEvent.KEYCODE_BACK)
     {
      // On first launch Back just closes this screen. Otherwise the patient list is opened before
      // this screen finishes. In both cases the key is still passed to super.onKeyDown.
      if (AppState.isFirstLaunch)
       {
        finish();
      }
      else
       {
        Intent intent = new Intent(activityContext,
            PatientListActivity.class);
        startActivity(intent);
        finish();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View view)
   {
    // Exceptions from navigation are swallowed and the screen stays open.
    try
     {
      switch (view.getId())
       {
        case R.id.bt_settings_back :
         {
          // Goto patientlist page via intent
          Intent intent = new Intent(activityContext,
              PatientListActivity.class);
          activityContext.startActivity(intent);
          finish();
        }
          break;
      }
    } catch (Exception e)
     {
    }
  }
}
