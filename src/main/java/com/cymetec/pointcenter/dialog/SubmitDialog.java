/*
 * Collects a user's name, gender, phone, city, area and address in a modal dialog. The fields are
 * prefilled from shared preferences and from a per-region database row, and the entries are saved
 * back to both whenever the dialog closes. One instance is kept in a static field: initDialog
 * builds it and its views for a context, getDialog sets the static listener, and show fills the
 * city list, prefills, wires the button and displays. The city spinner's selection callback and
 * build share the areas list with areaAdapter, refilling it in place. Only a completed submit
 * reaches the listener's onClick.
 */
package com.cymetec.pointcenter.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.cls.Submit;
import com.cymetec.pointcenter.lib.AssetsDatabaseManager;
import com.cymetec.pointcenter.lib.AssetsDatabaseManager.AreaData;
import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.CheckEditTextEmpty;
import com.cymetec.pointcenter.lib.SQLiteManger;
import com.cymetec.pointcenter.lib.SharedPreferencesManger;

import java.util.ArrayList;

public class SubmitDialog {

    public static final String SUBMIT_KEY = "SUBMIT_KEY";

    private Dialog dialog;
    /**
     * Single shared instance; initDialog replaces it only when it is given a different context
     * object.
     */
    private static SubmitDialog submitDialog = null;
    private Context context;
    private Resources resources;
    /**
     * Static, so it outlives instances. setCity and build call its getRegionId without a null
     * check, so getDialog must set it before show.
     */
    private static SubmitDialogButtonListener listener;
    private LayoutInflater mInflater;
    private EditText name;
    private RadioGroup gender;
    private EditText tel;
    private EditText address;
    private CityAdapter cityAdapter;
    private CityAdapter areaAdapter;
    private Spinner citySpinner;
    private Spinner areasSpinner;
    /**
     * Backing list of areaAdapter. The city callback clears and refills this same object, so it
     * must stay the list the current areaAdapter was built with; build keeps this by replacing
     * both together.
     */
    private ArrayList<AreaData> areas;
    private Button submitButton;
    private String packagename;




    private SubmitDialog(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.packagename = context.getPackageName();
        this.mInflater = LayoutInflater.from(context);

    }

    public static synchronized SubmitDialog initDialog(Context context) {

        // Contexts are compared by reference, so a new Activity gets a fresh dialog while the same
        // one reuses the existing views and any text already entered.
        if (SubmitDialog.submitDialog == null || SubmitDialog.submitDialog.context != context) {

            SubmitDialog.submitDialog = new SubmitDialog(context);
            submitDialog.create();
        }

        return SubmitDialog.submitDialog;
    }

    /**
     * Returns null if initDialog has not run yet.
     */
    public static synchronized SubmitDialog getDialog(SubmitDialogButtonListener listener) {

        SubmitDialog.listener = listener;

        return SubmitDialog.submitDialog;
    }

    public void create() {

        this.dialog = new Dialog(context, R.style.DialogTheme);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_submit);

        Window dialogWindow = dialog.getWindow();

        dialogWindow.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches don't close it, so every close goes through dismiss and
        // saves the entries.
        this.dialog.setCancelable(false);

        ((ImageView) this.dialog.findViewById(R.id.close_imageView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(false);
            }
        });

        this.name = (EditText) this.dialog.findViewById(R.id.name_editText);
        this.gender = (RadioGroup) this.dialog.findViewById(R.id.gender_radioGroup);
        this.tel = (EditText) this.dialog.findViewById(R.id.tel_editText);
        this.address = (EditText) this.dialog.findViewById(R.id.address_editText);
        this.citySpinner =  (Spinner)this.dialog.findViewById(R.id.city_spinner);
        this.areasSpinner =  (Spinner)this.dialog.findViewById(R.id.area_spinner);
        this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
                // Clears and refills in place rather than replacing the list, because areaAdapter
                // keeps a reference to this list.
                areas.clear();
                areas.addAll(mg.getAllArea((AreaData)adapterView.getItemAtPosition(position)));
                areaAdapter.notifyDataSetChanged();
                Log.i("areaPreferences","areaPreferences setAdapter: ");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.submitButton = (Button) this.dialog.findViewById(R.id.dialog_submit_button);

    }

    /**
     * Prefills from shared preferences first, then lets a saved row for the listener's region
     * override city, area and address. It needs cityAdapter from setCity, so show calls setCity
     * before this.
     */
    private void build(){

        SharedPreferencesManger sharedPreferencesManger = new SharedPreferencesManger(getContext());
        Submit submit = sharedPreferencesManger.getSubmit();

        if(submit.getName().length()>0)
            this.name.setText(submit.getName());

        if(submit.getTel().length()>0)
            this.tel.setText(submit.getTel());

        if(submit.getAddress().length()>0)
            this.address.setText(submit.getAddress());

        if(submit.getGender()==0)
            this.gender.check(R.id.male_radioButton);
        else
            this.gender.check(R.id.female_radioButton);

        // Saved city and area values are spinner positions, since CityAdapter.getItemId returns
        // the position that saveUserSubmit stores.
        this.citySpinner.setSelection(submit.getCity());
        Submit regionSubmit = SQLiteManger.getInstance().selectSubmitUserByRegionId(listener.getRegionId());
        AssetsDatabaseManager mg =AssetsDatabaseManager.getManager();
        if(regionSubmit != null){

            this.citySpinner.setSelection(regionSubmit.getCity());
            // The area list comes from the saved city position: with saved city 2 and area 5,
            // areas holds the areas of the third city and the sixth one is selected.
            this.areas = mg.getAllArea(this.cityAdapter.getItem(regionSubmit.getCity()));
            this.areaAdapter = new CityAdapter(areas);
            this.areasSpinner.setAdapter(this.areaAdapter);
            this.areasSpinner.setSelection(regionSubmit.getArea());
            this.address.setText(regionSubmit.getAddress());

        }else{
            // With no saved row for this region, the areas of the first city are shown and nothing
            // is preselected.
            this.areas = mg.getAllArea(this.cityAdapter.getItem(0));
            this.areaAdapter = new CityAdapter(areas);
            this.areasSpinner.setAdapter(this.areaAdapter);
        }

    }
    /**
     * True once any instance exists, whichever object it is called on.
     */
    public boolean dialogIsCreate(){

        return (SubmitDialog.submitDialog == null)?false:true;
    }

    private void setCity(){
        AssetsDatabaseManager mg =AssetsDatabaseManager.getManager();
        ArrayList<AreaData> citys = mg.getAllCity(listener.getRegionId());
        this.cityAdapter = new CityAdapter(citys);
        this.citySpinner.setAdapter(this.cityAdapter);
    }

    public void show() {

        // The context must be an Activity for this cast; a finishing Activity or an already
        // visible dialog leaves it untouched.
        if (!((Activity) this.context).isFinishing() && !this.dialog.isShowing()) {

            setCity();
            build();
            setButtonText();
            setButtonListener();
            this.dialog.show();
        }
    }

    private void setButtonText(){

        // A null listener or a null button text falls back to the default success label.
        if(this.listener == null)
            this.submitButton.setText(getContext().getString(R.string.dialog_default_success_button_text));
        else if(this.listener.getButtonText() == null)
            this.submitButton.setText(getContext().getString(R.string.dialog_default_success_button_text));
        else
            this.submitButton.setText(this.listener.getButtonText());

    }

    private void setButtonListener(){

        // Without a listener the button only closes, which saves the entries but does not report
        // them.
        if(this.listener == null){
            this.submitButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(false);
                }
            }));
        }else
            this.submitButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 驗證完整性 & 提醒 & 儲存
                boolean pass = new CheckEditTextEmpty(context).check(new ArrayList<EditText>() {{
                    add(name);
                    add(tel);
                    add(address);
                }});

                // 通過則 dismiss
                if (pass) {
                    dismiss(true);
                }
            }
        }));


    }

    private void dismiss(boolean isComplete) {

        // Saving runs before dismissing, for both the close icon (false) and a completed submit
        // (true).
        saveUserSubmit(isComplete);
        this.dialog.dismiss();
    }

    private void saveUserSubmit(boolean isComplete){

        Submit submit = new Submit();

        submit.setName(this.name.getText().toString());

        int radioButtonID = this.gender.getCheckedRadioButtonId();
        View radioButton = this.gender.findViewById(radioButtonID);
        // Gender is stored as the index of the checked button among the radio group's children,
        // not as its view id; build checks male_radioButton for a stored 0.
        int idx = this.gender.indexOfChild(radioButton);
        submit.setGender(idx);

        submit.setTel(this.tel.getText().toString());

        AreaData areaData;

        // getSelectedItemPosition is -1 when the area spinner has no selection, for example with
        // an empty area list; the selected city then supplies the names.
        if(this.areasSpinner.getSelectedItemPosition()>=0)
            areaData = ((CityAdapter)this.areasSpinner.getAdapter()).getItem(this.areasSpinner.getSelectedItemPosition());
        else
            areaData = ((CityAdapter)this.citySpinner.getAdapter()).getItem(this.citySpinner.getSelectedItemPosition());

        submit.setCityString(areaData.getCityName());
        submit.setAreaString(areaData.getAreaName());

        submit.setAddress(this.address.getText().toString());

        // The ids passed here are positions, because CityAdapter.getItemId returns its argument;
        // build reads them back as indexes.
        SQLiteManger.getInstance().insertUserSubmit(listener.getRegionId(), this.areasSpinner.getSelectedItemId(), this.citySpinner.getSelectedItemId(),this.address.getText().toString());

        // The gender string inverts the index: index 0 gives "1", and any other index gives "0".
        if(idx==0){
            submit.setGenderString("1");
        }else{
            submit.setGenderString("0");
        }

        SharedPreferencesManger sharedPreferencesManger = new SharedPreferencesManger(getContext());
        sharedPreferencesManger.setSubmitItem(submit);

        // Only a completed submit is reported; closing with the icon saves silently.
        if(isComplete)
            listener.onClick(submit);
    }

    /**
     * Backs both spinners: entries with an area name show that name, and the others show the city
     * name. BaseAdapter's default drop-down view reuses getView, so the closed spinner and its
     * open list share this layout.
     */
    class CityAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<AreaData> arrayList;
        public CityAdapter(ArrayList<AreaData> arrayList){
            this.arrayList = arrayList;
        }
        @Override
        public int getCount() {
            return this.arrayList.size();
        }

        @Override
        public AreaData getItem(int i) {
            return this.arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView text;
            // A recycled view is reused, and size and colors are reapplied in either case.
            if (view != null) {
                text = (TextView) view;
            } else {
                text = (TextView) mInflater.inflate(android.R.layout.simple_dropdown_item_1line, viewGroup, false);
            }
            // getDimension already returns pixels, so the unit is PX to avoid scaling the value
            // twice.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.base_14sp));
            text.setTextColor(resources.getColor(R.color.word_black));
            text.setBackgroundColor(resources.getColor(R.color.background_white));
            if(this.arrayList.get(i).getAreaName() != null)
                text.setText(this.arrayList.get(i).getAreaName());
            else
                text.setText(this.arrayList.get(i).getCityName());
            return text;
        }
    }

    public Context getContext() {
        return context;
    }

}
