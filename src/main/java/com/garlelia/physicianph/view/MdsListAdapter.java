package com.garlelia.physicianph.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.PatientProfile;

import java.util.ArrayList;

public final class MdsListAdapter extends BaseAdapter {

    private final Activity activity;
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
            if (position < itemCount) {
                PatientProfile profile = (PatientProfile) items.get(position);
                setTextById(row, R.id.l_tv_basal, profile.getPatientName());
                setTextById(row, R.id.l_tv_criteria, profile.getPatientBirthDate());
                setTextById(row, R.id.l_tv_highms, profile.getPatientAddress());
                setTextById(row, R.id.l_tv_highpercentage, profile.getPatientPhone());
                setTextById(row, R.id.l_tv_largeaccel,profile.getPatientEmail());
                setTextById(row, R.id.l_tv_largedecel, profile.getPatientCity());
                setTextById(row, R.id.l_tv_loss, profile.getPatientCountry());
                setTextById(row, R.id.l_tv_lowms, profile.getPatientNationality());
                setTextById(row, R.id.l_tv_lowpercentage, profile.getPatientIdNumber());
                setTextById(row, R.id.l_tv_mean, profile.getPatientOccupation());
                setTextById(row, R.id.l_tv_mmr, profile.getPatientMaritalStatus());
                setTextById(row, R.id.l_tv_smallaccel, profile.getPatientMedications());
                setTextById(row, R.id.l_tv_smalldecel, profile.getPatientNotes());
                setTextById(row, R.id.l_tv_stv, profile.getPatientAllergies());
                setTextById(row, R.id.l_tv_time, profile.getPatientStatus());
            }
        } catch (Exception e) {
           e.getMessage();
        }

        return row;
    }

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
