/*
 * Insulin dose calculator screen. It loads six inputs from Settings: current and target BG, carbs,
 * exercise type, and the BG and carb insulin ratios. Each input is shown as a row of a ListView.
 * Tapping a row opens the matching picker, whose positive callback calls a setter; the setter
 * stores the value, rewrites the row and, through invalidate, clears any shown result and disables
 * Add. Outside the lite build, the compute button saves the inputs back to Settings, then computes
 * and shows the dose and enables Add, which passes BG, dose and carbs to EditorBG. onResume clears
 * the result again each time the screen returns.
 */
package com.dorreria.glucool.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorreria.glucool.CustomActivity;
import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.common.Settings;
import com.dorreria.glucool.common.Version;
import com.dorreria.glucool.dialogs.DialogBGPicker;
import com.dorreria.glucool.dialogs.DialogCalcExerciseTypePicker;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.dialogs.DialogNumberPicker;
import com.dorreria.glucool.helper.Helper;
import com.dorreria.glucool.lite.R;

import java.util.ArrayList;

public final class ViewCalc extends CustomActivity {

    /**
     * Selects between the mml and mp unit labels and is passed to Helper.getValueString for
     * formatting; onCreate replaces this default with the stored setting before any use.
     */
    private boolean mIsMml = true;
    
    /**
     * Calculator inputs, loaded from Settings in onCreate, changed only through the set* methods
     * and written back by save just before computing.
     */
    private double mCalcCurrentBG;
    private double mCalcTargetBG;
    private double mCalcBGInsulinRatio;
    private int mCalcCarbs;
    private int mCalcCarbInsulinRatio;
    private Constants.CalcExerciseType mCalcExerciseType;
    /**
     * Last computed dose. It is kept after inputs change, but Add is disabled until it is
     * recomputed; add sends values at or below 0 as 0.
     */
    private double mCurrentInsulinDose = 0d;
    
    /**
     * One picker per input, each routing its positive callback to the matching setter. resetView
     * preloads five of them with the current values; the exercise picker gets its value only
     * through its constructor.
     */
    private DialogBGPicker mDialogBGCurrentPicker;
    private DialogBGPicker mDialogBGTargetPicker;
    private DialogNumberPicker mDialogCarbPicker;
    private DialogBGPicker mDialogBGInsulinPicker;
    private DialogNumberPicker mDialogCarbInsulinPicker;
    private DialogCalcExerciseTypePicker mDialogExerciseTypePicker;
    
    private ImageButton mComputeButton;
    private Button mAddButton;
    private TextView mResultText;
    
    private ListMenuItem listItemBG;
    private ListMenuItem listItemTarget;
    private ListMenuItem listItemCarbs;
    private ListMenuItem listItemExercise;
    private ListMenuItem listItemBGInsulin;
    private ListMenuItem listItemCarbInsulin;
    
    /**
     * Backs the ListView; row order is the order of the addItem calls in onCreate.
     */
    private ListMenuListAdapter adapter;
    
    private Settings mSettings;
    
    /**
     * Item id of the info entry, matched again in onOptionsItemSelected.
     */
    private final int MENU_INFO = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_calc);

        // Settings must be read before the pickers and rows are built, since both use mIsMml and
        // the stored inputs.
        mSettings = getSettings();
        mIsMml = mSettings.getMml();
        
        mCalcCurrentBG = mSettings.getCalcCurrentBG();
        mCalcTargetBG = mSettings.getCalcTargetBG();
        mCalcCarbs = mSettings.getCalcCarbs();
        mCalcExerciseType = mSettings.getCalcExerciseType();
        mCalcBGInsulinRatio = mSettings.getBGInsulinRatio();
        mCalcCarbInsulinRatio = mSettings.getCarbInsulinRatio();

        // Negative callbacks are empty, so cancelling a picker leaves both the value and any shown
        // result untouched.
        mDialogBGCurrentPicker = new DialogBGPicker(this, mSettings, new DialogBGPicker.OnSubmitListener() {
            public void onPositiveButtonClicked(double bg) {
                setCurrentBG(bg);
            }
            public void onNegativeButtonClicked() {
            }
        });
        mDialogBGTargetPicker = new DialogBGPicker(this, mSettings, new DialogBGPicker.OnSubmitListener() {
            public void onPositiveButtonClicked(double bg) {
                setTargetBG(bg);
            }
            public void onNegativeButtonClicked() {
            }
        });
        mDialogCarbPicker = new DialogNumberPicker(this, mSettings, new DialogNumberPicker.OnSubmitListener() {
            public void onPositiveButtonClicked(int carbs) {
                setCarbs(carbs);
            }
            public void onNegativeButtonClicked() {
            }
        });
        // The exercise picker is seeded with the loaded type here rather than in resetView.
        mDialogExerciseTypePicker = new DialogCalcExerciseTypePicker(this, mCalcExerciseType, new DialogCalcExerciseTypePicker.OnSubmitListener() {
            public void onPositiveButtonClicked(Constants.CalcExerciseType exerciseType) {
                setExerciseType(exerciseType);
            }
        });
        mDialogBGInsulinPicker = new DialogBGPicker(this, mSettings, new DialogBGPicker.OnSubmitListener() {
            public void onPositiveButtonClicked(double bgInsulin) {
                setBGInsulinRatio(bgInsulin);
            }
            public void onNegativeButtonClicked() {
            }
        });
        mDialogCarbInsulinPicker = new DialogNumberPicker(this, mSettings, new DialogNumberPicker.OnSubmitListener() {
            public void onPositiveButtonClicked(int carbInsulin) {
                setCarbInsulinRatio(carbInsulin);
            }
            public void onNegativeButtonClicked() {
            }
        });
        
        mDialogBGCurrentPicker.setTitle(getString(R.string.enter_current_bg) + " (" + getString(mIsMml ? R.string.mml : R.string.mp) + ")");
        mDialogBGTargetPicker.setTitle(getString(R.string.enter_target_bg) + " (" + getString(mIsMml ? R.string.mml : R.string.mp) + ")");
        mDialogCarbPicker.setTitle(getString(R.string.enter_carbs_intake) + " (g)");
        mDialogExerciseTypePicker.setTitle(getString(R.string.enter_exercise_type));
        mDialogBGInsulinPicker.setTitle(getString(R.string.enter_bg_insulin_ratio));
        mDialogCarbInsulinPicker.setTitle(getString(R.string.enter_carb_insulin_ratio));
        
        // These views must be looked up before resetView or any setter runs, since invalidate
        // writes to them.
        mAddButton = (Button) findViewById(R.id.add);
        mComputeButton = (ImageButton) findViewById(R.id.compute);
        mResultText = (TextView) findViewById(R.id.result);
        
        final ListView lv = (ListView) findViewById(R.id.list);
        adapter = new ListMenuListAdapter(this, R.layout.list_menu_item_simple, new ArrayList<ListMenuItem>());
        lv.setAdapter(adapter);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks that the position is inside the adapter before dispatching to the row's
                // own listener; all six rows share the listener field.
                if (position >= 0 && position < adapter.getCount()) {
                    ListMenuItem item = adapter.getItem(position);
                    if (item != null) {
                        OnListMenuItemClick l = item.getListener();
                        if (l != null) {
                            l.onClick(item);
                        }
                    }
                }
            }
        });
        
        mComputeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In the lite build the button only repeats the lite message. Otherwise the inputs
                // are persisted first, so the next onCreate starts from them, and then the dose is
                // computed.
                if (Version.isLite(ViewCalc.this)) {
                    showLiteDialog();
                } else {
                    save();
                    compute();
                }
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add();
            }
        });

        // The returned references are kept because the click listener and setValue identify rows
        // by reference.
        listItemBG = addItem(getString(R.string.current_bg) + " (" + getString(mIsMml ? R.string.mml : R.string.mp) + ")", 
                Helper.getValueString(mCalcCurrentBG, mIsMml, this, false), listener);
        
        listItemTarget = addItem(getString(R.string.target_bg) + " (" + getString(!mIsMml ? R.string.mp : R.string.mml) + ")", 
                Helper.getValueString(mCalcTargetBG, mIsMml, this, false), listener);
        
        listItemCarbs = addItem(getString(R.string.carbs_intake) + " (g)", 
                Helper.formatDouble(mCalcCarbs, true), listener);
        
        listItemExercise = addItem(getString(R.string.exercise), 
                Helper.getCalcExerciseString(this, mCalcExerciseType), listener);
        
        // The BG ratio is formatted with the glucose unit flag, like the BG values.
        listItemBGInsulin = addItem(getString(R.string.bg_insulin_ratio),
                Helper.getValueString(mCalcBGInsulinRatio, mIsMml, this, false), listener);
        
        listItemCarbInsulin = addItem(getString(R.string.carbs_insulin_ratio),
                Helper.formatDouble(mCalcCarbInsulinRatio, true), listener);
        
        // Puts the result area into its hint state with Add disabled; onResume calls resetView
        // again right after.
        resetView();
        
        if (!Version.isLite(this)) {
            // The one-time notice is marked as shown in Settings right after it is displayed, so
            // only the first non-lite visit gets it.
            if (!mSettings.getCalcDialogShown()) {
                DialogMessage d = new DialogMessage(this);
                d.showMessage(R.string.important, R.string.calc_message);
                mSettings.setCalcDialogShown(true);
            }
        }
        
        // Lite builds show their message on every creation of this screen.
        if (Version.isLite(this)) {
            showLiteDialog();
        }
        
    }

    /**
     * Shows the lite notice; used at startup and by the compute button.
     */
    protected void showLiteDialog() {
        DialogMessage d = new DialogMessage(this);
        d.showMessage(R.string.calc_lite_title, R.string.calc_lite_message);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen, for example from EditorBG after add, clears any shown
        // result, disables Add and re-seeds the pickers from the fields.
        resetView();
    }
    
    /**
     * Passes the current inputs to EditorBG, sending a zero or negative computed dose as 0. Add is
     * enabled only by setComputationResult and disabled again by invalidate, so this runs only
     * after compute with unchanged inputs.
     */
    protected void add() {
        Intent intent = new Intent(this, EditorBG.class);
        intent.putExtra(EditorBG.TAG_CURRENT_BG_VALUE, mCalcCurrentBG);
        intent.putExtra(EditorBG.TAG_CURRENT_INSULIN_VALUE, (mCurrentInsulinDose <= 0) ? 0d : mCurrentInsulinDose);
        intent.putExtra(EditorBG.TAG_CURRENT_CARBS_VALUE, mCalcCarbs);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only non-lite builds get the info entry, which opens ViewCalcInfo.
        if (!Version.isLite(this)) {
            menu.add(0, MENU_INFO, 0, R.string.menu_info).setIcon(android.R.drawable.ic_menu_info_details);
        } 
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!Version.isLite(this)) {
            switch (item.getItemId()) {
                case MENU_INFO:
                    startActivity(new Intent(this, ViewCalcInfo.class));
                    break;
            }
        } 
        return true;
    }
    
    /**
     * BG values and the BG ratio are narrowed to float for storage, so reloaded values can differ
     * slightly from the doubles used in compute.
     */
    protected void save() {
        mSettings.setCalcCurrentBG((float) mCalcCurrentBG);
        mSettings.setCalcTargetBG((float) mCalcTargetBG);
        mSettings.setCalcCarbs(mCalcCarbs);
        mSettings.setCalcExerciseType(mCalcExerciseType);
        mSettings.setBGInsulinRatio((float) mCalcBGInsulinRatio);
        mSettings.setCarbInsulinRatio(mCalcCarbInsulinRatio);
    }
    
    /**
     * The dose is (current - target) / BG ratio plus carbs / carb ratio, scaled by (100 - exercise
     * percentage) / 100. Example, if Helper.div gives the plain quotient: BG 200, target 100 and
     * ratio 100 give 1; 60 g of carbs at ratio 12 give 5, for a total of 6; an exercise type of 25
     * % gives a factor of 0.75 and a dose of 4.5. A current BG below target makes the first term
     * negative and can push the total below zero.
     */
    protected void compute() {
        double val = 0d;
        
        double bgInsulin = Helper.div(mCalcCurrentBG - mCalcTargetBG, mCalcBGInsulinRatio);
        double carbInsulin = Helper.div(mCalcCarbs, mCalcCarbInsulinRatio);
        
        val = bgInsulin + carbInsulin;
        
        double exercisePct = Helper.getCalcExercisePct(mCalcExerciseType);
        
        // Exercise lowers the dose by its percentage
        double exerciseFactor = Helper.div(100-exercisePct, 100);
        val *= exerciseFactor;
        
        mCurrentInsulinDose = val;
        setComputationResult(val);
    }
    
    /**
     * Switches the result area from the gray size-16 hint to black size-30 text and enables Add;
     * invalidate reverses each of these settings.
     */
    private void setComputationResult(double val) {
        mAddButton.setEnabled(true);
        mResultText.setTextColor(getResources().getColor(R.color.black));
        mResultText.setTextSize(30);
        String s = null;
        // Only an exact 1 takes the singular string; values such as 0.5 or 1.5 use the plural one.
        if (val == 1) {
            s = getString(R.string.insulin_result_unit, Helper.formatDouble (val, true));
        } else {
            s = getString(R.string.insulin_result_units, Helper.formatDouble (val, true));
        }
        mResultText.setText(s);
    }
    
    /**
     * Each setter first clears the result through invalidate, so a shown dose never belongs to
     * older inputs, then updates its field and rewrites its row.
     */
    protected void setCurrentBG(double bg) {
        invalidate();
        mCalcCurrentBG = bg;
        setValue(listItemBG, Helper.getValueString(bg, mIsMml, this, false));
    }
    
    protected void setTargetBG(double bg) {
        invalidate();
        mCalcTargetBG = bg;
        setValue(listItemTarget, Helper.getValueString(bg, mIsMml, this, false));
    }
    
    protected void setCarbs(int carbs) {
        invalidate();
        mCalcCarbs = carbs;
        setValue(listItemCarbs, Helper.formatDouble(carbs, true));
    }
    
    protected void setExerciseType(Constants.CalcExerciseType exerciseType) {
        invalidate();
        mCalcExerciseType = exerciseType;
        setValue(listItemExercise, Helper.getCalcExerciseString(this, exerciseType));
    }
    
    protected void setBGInsulinRatio(double bgInsulinRatio) {
        invalidate();
        mCalcBGInsulinRatio = bgInsulinRatio;
        setValue(listItemBGInsulin, Helper.getValueString(bgInsulinRatio, mIsMml, this, false));
    }
    
    protected void setCarbInsulinRatio(int carbInsulinRatio) {
        invalidate();
        mCalcCarbInsulinRatio = carbInsulinRatio;
        setValue(listItemCarbInsulin, "" + carbInsulinRatio);
    }
    
    /**
     * Resets the result area to the hint. mCurrentInsulinDose keeps its value, but Add is disabled
     * so that value cannot be sent.
     */
    private void invalidate() {
        mAddButton.setEnabled(false);
        mResultText.setTextSize(16);
        mResultText.setText(R.string.calc_hint);
        mResultText.setTextColor(getResources().getColor(R.color.gray));
    }
    
    /**
     * Pushes the current values into five pickers so they open on them; the exercise picker is not
     * among them.
     */
    private void resetView() {
        invalidate();
        mDialogBGCurrentPicker.setValue(mCalcCurrentBG);
        mDialogBGTargetPicker.setValue(mCalcTargetBG);
        mDialogCarbPicker.setValue(mCalcCarbs);
        mDialogBGInsulinPicker.setValue(mCalcBGInsulinRatio);
        mDialogCarbInsulinPicker.setValue(mCalcCarbInsulinRatio);
    }
    
    /**
     * Rows are matched by reference, since ListMenuItem does not override equals; a new row needs
     * its own branch here.
     */
    private final OnListMenuItemClick listener = new OnListMenuItemClick() {
        public void onClick(ListMenuItem item) {
            if (listItemBG.equals(item)) {
                mDialogBGCurrentPicker.show();
            } else if (listItemTarget.equals(item)) {
                mDialogBGTargetPicker.show();
            } else if (listItemCarbs.equals(item)) {
                mDialogCarbPicker.show();
            } else if (listItemExercise.equals(item)) {
                mDialogExerciseTypePicker.show();
            } else if (listItemBGInsulin.equals(item)) {
                mDialogBGInsulinPicker.show();
            } else if (listItemCarbInsulin.equals(item)) {
                mDialogCarbInsulinPicker.show();
            }
        }
    };
    
    private ListMenuItem addItem(String title, String value, OnListMenuItemClick listener) {
        ListMenuItem listItem = new ListMenuItem(title, value, listener);
        adapter.add(listItem);
        return listItem;
    }
    
    /**
     * Removing the row and reinserting it at its saved position makes the ArrayAdapter notify the
     * ListView, which redraws the row with the new value. Changing the item's value alone would
     * not refresh it, and pos must be read before the remove.
     */
    private void setValue(ListMenuItem item, String value) {
        int pos = adapter.getPosition(item);
        adapter.remove(item);
        item.setValue(value);
        adapter.insert(item, pos);
    }
    
    private class ListMenuListAdapter extends ArrayAdapter<ListMenuItem> {

        /**
         * This is the same list handed to ArrayAdapter, so add, remove and insert on the adapter
         * are visible through it in getView.
         */
        private ArrayList<ListMenuItem> items;

        public ListMenuListAdapter(Context context, int textViewResourceId, ArrayList<ListMenuItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused and only their texts are rewritten; a new row is inflated
            // only when none is given.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_menu_item_simple, null);
            }
            ListMenuItem item = items.get(position);
            TextView txtTitle = (TextView) v.findViewById(R.id.title);
            TextView txtValue = (TextView) v.findViewById(R.id.value);
            txtTitle.setText(item.getTitle());
            txtValue.setText(item.getValue());
            return v;
        }
    }
    
    /**
     * Row model holding a title, a display value and the click listener that the list dispatches
     * to.
     */
    public class ListMenuItem {
        private String title;
        private String value;
        private OnListMenuItemClick listener = null;
        public ListMenuItem(String title, String value, OnListMenuItemClick listener) {
            this.title = title;
            this.value = value;
            this.listener = listener;
        }
        public String getTitle() {
            return title;
        }
        public String getValue() {
            return value;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public OnListMenuItemClick getListener() {
            return listener;
        }
    }
    
    public interface OnListMenuItemClick {
        void onClick(ListMenuItem item);
    }
    
}
