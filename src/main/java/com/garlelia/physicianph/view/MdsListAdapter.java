/*
 * Feeds an Android list with rows built from MdsValues items held in a shared ArrayList. When the
 * list is empty, getCount reports one row and getView inflates a placeholder layout
 * (mdslistnotready) for it. Otherwise each row uses mdslistitemview, and bindItem copies fifteen
 * MdsValues strings into its text views through setTextById. Rows that the list hands back for
 * reuse are filled again in place, and each method catches its own exceptions instead of passing
 * them to the list.
 */
package com.garlelia.physicianph.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.MdsValues;

import java.util.ArrayList;

public final class MdsListAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Holds the caller's list by reference, so its size and contents are read live on every call;
     * elements are cast to MdsValues only when a row is bound.
     */
    private ArrayList items;

    private final int[] resIds = {R.id.iv_criticality_status, R.id.ll_nameage, R.id.t_hospitalname,
            R.id.t_condition, R.id.t_lastrecived, R.id.cb_favorite,};

    public MdsListAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }


    private View bindItem(View row, int position) {
        try {
            int itemCount = items.size();
            // Positions at or past the end leave the row untouched, and an element that is not
            // MdsValues fails the cast before any field is written.
            if (position < itemCount) {
                MdsValues profile = (MdsValues) items.get(position);
                setTextById(row, R.id.l_tv_basal, profile.getBasal());
                setTextById(row, R.id.l_tv_criteria, profile.getCriteria());
                setTextById(row, R.id.l_tv_highms, profile.getHighMs());
                setTextById(row, R.id.l_tv_highpercentage, profile.getHighPercentage());
                setTextById(row, R.id.l_tv_largeaccel,profile.getLargeAccel());
                setTextById(row, R.id.l_tv_largedecel, profile.getLargeDecel());
                setTextById(row, R.id.l_tv_loss, profile.getLoss());
                setTextById(row, R.id.l_tv_lowms, profile.getLowMs());
                setTextById(row, R.id.l_tv_lowpercentage, profile.getLowPercentage());
                setTextById(row, R.id.l_tv_mean, profile.getMean());
                setTextById(row, R.id.l_tv_mmr, profile.getMmr());
                setTextById(row, R.id.l_tv_smallaccel, profile.getSmallAccel());
                setTextById(row, R.id.l_tv_smalldecel, profile.getSmallDecel());
                setTextById(row, R.id.l_tv_stv, profile.getStv());
                setTextById(row, R.id.l_tv_time, profile.getTime());
            }
        } catch (Exception e) {
           e.getMessage();
        }

        return row;
    }

    /**
     * A view id missing from the row, such as in a reused placeholder row, or a null value leaves
     * the view's existing text as it is, which may come from an item shown earlier in that row.
     */
    private static void setTextById(View parent, int resId, String text) {
        try {
                TextView view = (TextView) parent.findViewById(resId);
                if (view != null && text != null) {
                    view.setText(text);
                }
        } catch (Exception e) {
           e.getMessage();
        }
    }

    @Override
    public final int getCount() {
        int size;
        try {
            size = items.size();
            // Reports one row for an empty list so the placeholder is shown: 0 items gives 1, and
            // 3 items give 3. An exception, such as from a null list, yields 0.
            if (size == 0) {
                size = 1;
            }
            return size;
        } catch (Exception e) {
            e.getMessage();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        Object object = null;
        try {
            int size = items.size();
            if (size == 0) {
                // For an empty list an Integer stands in for the single placeholder row; an
                // out-of-range position on a non-empty list ends in the catch and returns null.
                object = new Integer(1);
            } else {
                object = items.get(position);
            }
            return object;
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View row, ViewGroup parent) {
        try {
            int size = items.size();
            if (size == 0) {
                // Only a null row is inflated; a non-null row is kept as it is, whatever layout it
                // was inflated from.
                if (row == null) {
                    row = activity.getLayoutInflater().inflate(R.layout.mdslistnotready, parent, false);
                }

            } else {
                if (row == null) {
                    row = activity.getLayoutInflater().inflate(R.layout.mdslistitemview, parent, false);
                }
                row = bindItem(row, position);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return row;
    }

}
