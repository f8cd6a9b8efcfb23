package com.garlelia.physicianph.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlelia.physicianph.R;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.service.HistoryHandler;
import com.garlelia.physicianph.util.AppUtils;
import com.garlelia.physicianph.util.ThemeManager;

import java.util.ArrayList;

/**
 * ShowHistoryLayout lists the stored history items as a row of views,
 * highlights the selected one and asks the user for confirmation before
 * another history item is loaded.
 */
public class ShowHistoryLayout extends LinearLayout
    implements
      OnClickListener
 {
  /**
   * Number of history items added.
   */
  private int itemCount = 0;

  /**
   * List of history item views.
   */
  private final ArrayList historyViews = new ArrayList();

  /**
   * Context used to inflate the item views.
   */
  private final Context context;

  /**
   * Listener that is notified when one of the history items is selected.
   */
  private PatientSelectionListener historySelectionListener;

  /**
   * Creates a new instance of this class.
   * 
   * @param context
   *          An instance of <code>Context</code>.
   */
  public ShowHistoryLayout(Context context)
   {
    super(context);
    this.context = context;
    // Every constructor loads the history at once, so the item views exist as soon as the layout
    // is inflated.
    loadHistory();
  }

  /**
   * Creates a new instance of this class.
   * 
   * @param context
   *          An instance of <code>Context</code>.
   * @param attrs
   *          An instance of <code>AttributeSet</code>.
   */
  public ShowHistoryLayout(Context context, AttributeSet attrs)
   {
    super(context, attrs);
    this.context = context;
    loadHistory();
  }

  /**
   * Creates a new instance of this class.
   * 
   * @param context
   *          An instance of <code>Context</code>.
   * @param attrs
   *          An instance of <code>AttributeSet</code>.
   * @param style
   *          An int of style
   */
  public ShowHistoryLayout(Context context, AttributeSet attrs, int style)
   {
    super(context, attrs, style);
    this.context = context;
    loadHistory();
  }

  /**
   * Loads the history of the selected patient and adds one view per item
   */
  private void loadHistory()
   {
    try
     {
      // The count and the view list are reset, so item indexes start again at 0.
      itemCount = 0;
      historyViews.clear();
      ArrayList<ArrayList<String>> localHistory = HistoryHandler.getHistory();
      if (localHistory != null)
       {
        for (int i = 0; i < localHistory.size(); i++)
         {
          ArrayList<String> historyItem = localHistory.get(i);
          // Field 1 is split on spaces. The first three parts form the date and the fourth is the
          // time. With fewer than four parts the missing ones become a single space. For example,
          // "a b" gives the date "a b  " and the time " ".
          String[] dateTimeParts = historyItem.get(1).split(" ");
          String[] paddedParts = null;
          if (dateTimeParts.length < 4)
           {
            paddedParts = new String[4];
            for (int k = 0; k < 4; k++)
             {
              paddedParts[k] = " ";
            }
            int partIndex = 0;
            for (String string : dateTimeParts)
             {
              if (string != null)
               {
                paddedParts[partIndex] = string;
              }
              partIndex++;
            }
          }
          else
           {
            // With four or more parts the array is used as it is, and any parts after the fourth
            // are dropped.
            paddedParts = dateTimeParts;
          }
          // Field 3 holds the duration. Fields 0 and 2 are used only when an item is selected.
          addHistoryItem(paddedParts[0] + " " + paddedParts[1] + " "
              + paddedParts[2], paddedParts[3],
              "Duration " + historyItem.get(3));
        }
      }
      // With no stored selection (-1) the last item is selected. With zero items that is -1 again,
      // which highlights nothing.
      if (AppState.lastSelectedRow == -1)
       {
        selectItem(itemCount - 1);
      }
      else
       {
        selectItem(AppState.lastSelectedRow);
      }
      if (itemCount == 0)
       {
        Toast.makeText(context,
            context.getString(R.string.dialog_history_itemsnotavailabe), Toast.LENGTH_LONG)
            .show();
      }

    } catch (Exception e)
     {
      // Any failure stops loading, and the items added so far stay.
      e.getMessage();
    }

  }

  /**
   * Adds a history item view showing the given date, time and duration.
   * 
   * @param date
   *          The date string.
   * @param time
   *          The time string.
   * @param duration
   *          of the item.
   */
  private boolean addHistoryItem(String date, String time, String duration)
   {
    boolean result = false; // false indicates an error
    try
     {
      // add history item
      View historyView = inflate(this.context, R.layout.historyitem, null);
      ((TextView) historyView.findViewById(R.id.tv_historydate))
          .setText(date);
      ((TextView) historyView.findViewById(R.id.tv_historytime))
          .setText(time);
      TextView durationView = (TextView) historyView
          .findViewById(R.id.tv_historyduration);
      durationView.setText(duration);
      ((TextView) historyView.findViewById(R.id.tv_historyindex))
          .setText("SI :" + itemCount);
      historyView.getLayoutParams();
      addView(historyView);
      // update references
      this.historyViews.add(historyView);
      // The count is raised only after the view is added, so each label index equals that view's
      // position in historyViews.
      itemCount++;
      historyView.setOnClickListener(this);
      result = true;
    } catch (Exception e)
     {
    }

    return result;
  }

  /**
   * Applies selected background color to specified row and highlight the row.
   * 
   * @param position
   *          the row number which is selected.
   */
  public final void selectItem(int position)
   {
    // The position is stored in AppState, so loadHistory restores the same selection when the
    // layout is recreated.
    AppState.lastSelectedRow = position;
    int childCount = historyViews.size();
    int itemResource = R.drawable.history_icon_highlited;
    for (int i = 0; i < childCount; i++)
     {
      final View itemView = (View) historyViews.get(i);
      // Only the row at the given position is highlighted, and a position out of range highlights
      // none. Theme 1 uses its own pair of drawables.
      if (i == position)
       {
        itemResource = R.drawable.history_icon_highlited;
        if (ThemeManager.getCurrentTheme() == 1)
         {
          itemResource = R.drawable.history_icon_highlited_theme_1;
        }
        itemView.setBackgroundResource(itemResource);
      }
      else
       {
        itemResource = R.drawable.history_icon;
        if (ThemeManager.getCurrentTheme() == 1)
         {
          itemResource = R.drawable.history_icon_theme_1;
        }
        itemView.setBackgroundResource(itemResource);
      }
      TextView date = (TextView) itemView.findViewById(R.id.tv_historydate);
      date.setTextColor(Color.WHITE);

      TextView time = (TextView) itemView.findViewById(R.id.tv_historytime);
      time.setTextColor(Color.WHITE);

      TextView duration = (TextView) itemView
          .findViewById(R.id.tv_historyduration);
      duration.setTextColor(Color.WHITE);
      // Every row is given the fixed item size, replacing the layout params it was inflated with.
      int itemWidth = (int) getResources().getDimension(R.dimen.historyitem_w);
      int itemHeight = (int) getResources()
          .getDimension(R.dimen.historyitem_h);
      itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
          itemHeight));
    }
  }

  /**
   * set history listener.
   * 
   * @param listener
   *          interface.
   */
  public final void setHistorySelectionListener(
      PatientSelectionListener listener)
   {
    this.historySelectionListener = listener;
  }

  /**
   * Notifies listeners that a history item has been selected.
   * 
   * @param position
   *          the position of the item in the history list
   */
  public final void notifyItemSelected(int position)
   {
    // The position indexes HistoryHandler's list directly, so it must follow the order used in
    // loadHistory. The listener gets fields 0, 2 and 1, in that order.
    ArrayList<String> dateData = (ArrayList<String>) HistoryHandler
        .getHistory().get(position);
    if (this.historySelectionListener != null)
     {
      this.historySelectionListener.selectPatient(dateData.get(0),
          dateData.get(2), dateData.get(1));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onClick(View v)
   {
    try
     {
      TextView date = (TextView) v.findViewById(R.id.tv_historydate);
      String dateStr = date.getText().toString();
      TextView time = (TextView) v.findViewById(R.id.tv_historytime);
      String timeStr = time.getText().toString();
      TextView duration = (TextView) v.findViewById(R.id.tv_historyduration);
      String durationStr = duration.getText().toString();
      TextView selectionIndex = (TextView) v
          .findViewById(R.id.tv_historyindex);
      String indexText = selectionIndex.getText().toString();
      indexText = indexText.replaceAll("SI :", "");
      int index = AppUtils.parseIntSafe(indexText);
      // Clicking the row that is already selected only shows a toast. Any other row asks for
      // confirmation first, and HistoryItemClickListener handles the yes.
      if (!(AppState.lastSelectedRow == index))
       {

        final Dialog historyDialog = new Dialog(context);
        historyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside cancels the dialog. The No button has its own cancel listener.
        historyDialog.setCanceledOnTouchOutside(true);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View detailsView = layoutInflater.inflate(R.layout.gethistory, null);
        TextView messageText = (TextView) detailsView
            .findViewById(R.id.tv_gethistorymessage);
        Button yesButton = (Button) detailsView.findViewById(R.id.bt_yes);
        Button noButton = (Button) detailsView.findViewById(R.id.bt_no);
        Resources resources = context.getResources();
        String text = resources.getString(
            R.string.dialog_get_history_graph, dateStr, timeStr,
            durationStr);
        messageText.setText(text);
        yesButton.setOnClickListener(new HistoryItemClickListener(this, index,
            historyDialog));
        noButton.setOnClickListener(new HistoryDialogCancelListener(this, historyDialog));
        historyDialog.setContentView(detailsView);
        historyDialog.show();
      }
      else
       {

        Toast.makeText(context, R.string.current_section_selected, 1000)
            .show();
      }
    } catch (Exception e)
     {

    }
    return;
  }

}
