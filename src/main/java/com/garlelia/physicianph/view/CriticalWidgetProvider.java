/*
 * Forwards each widget update to a service. It ignores the ids passed in and asks AppWidgetManager
 * for all ids of this provider, then starts AlertWidgetUpdater with them as EXTRA_APPWIDGET_IDS.
 */
package com.garlelia.physicianph.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CriticalWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try
        {           
            // Querying by ComponentName covers every placed instance of this widget, not only
            // those named in this call.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                    CriticalWidgetProvider.class));
            
            Intent intent = new Intent(context.getApplicationContext(), AlertWidgetUpdater.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            
            context.startService(intent);
        }
        catch (Exception e)
        {
        }
    }

}
