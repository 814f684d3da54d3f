/*
 * Lets the user edit name, gender, birthday and country and sends the result to the server.
 * onCreate binds the views and fills the gender spinner. setTempVariable then copies the current
 * user's fields from Singleton into the four user* strings, and updateViewInfoUser shows them.
 * Those strings are the working copy that the birthday and country dialogs change and that
 * updateProfile sends. Only after the server answers with error code 0 is the returned user info
 * saved locally and merged into the Singleton user.
 */
package vn.lanvetra.hellolingo.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Calendar;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.database.HandleDataProfileLocal;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.other.ListCountry;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.ShowDialogProgress;
import vn.lanvetra.hellolingo.other.Singleton;

public class UpdateProfileActivity extends MyActivity {

    Button btnBirthday, btnCountry;
    View viewUpdateInfo;
    Spinner spGender;
    EditText edEnterName;
    String[] arrayGender;
    /**
     * Birthday parts for the picker; month is stored 1-based here and shifted to 0-based only when
     * handed to DatePickerDialog.
     */
    int year, month, date;
    /**
     * Working copy of the profile being edited; name and gender are re-read from the views at
     * submit, birthday and country come only from the dialogs.
     */
    String userName, userGender, userBirthday, userCountry;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        edEnterName = (EditText) findViewById(R.id.ed_enter_name);
        spGender = (Spinner) findViewById(R.id.btn_gender);
        btnBirthday = (Button) findViewById(R.id.btn_birthday);
        btnCountry = (Button) findViewById(R.id.btn_country);
        viewUpdateInfo = findViewById(R.id.view_update_info);

        arrayGender = getResources().getStringArray(R.array.arr_gender);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayGender);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(adapter);

        viewUpdateInfo.setOnClickListener(onClickListener);
        btnBirthday.setOnClickListener(onClickListener);
        btnCountry.setOnClickListener(onClickListener);

        updateActionbar();
        // Must run before updateViewInfoUser, which reads these fields and calls toLowerCase on
        // userGender, so it expects a non-null gender.
        setTempVariable();
        updateViewInfoUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the soft keyboard every time the screen resumes, so focus landing on the name
        // field does not open it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edEnterName.getWindowToken(), 0);
    }

    public void setTempVariable() {
        userName = Singleton.getInstance().getMyUser().getUserName();
        userGender = Singleton.getInstance().getMyUser().getGender();
        userBirthday = Singleton.getInstance().getMyUser().getBirthday();
        userCountry = Singleton.getInstance().getMyUser().getCountry();
    }

    /**
     * Pushes the working copy into the views; the country button shows the name looked up from the
     * stored code. Gender matching ignores case, so a stored "male" selects an entry "Male"; with
     * no match the spinner keeps its current selection.
     */
    public void updateViewInfoUser() {
        edEnterName.setText(userName);
        btnBirthday.setText(userBirthday);
        btnCountry.setText(ListCountry.getCountryNameFromCode(userCountry));
        for (int i = 0; i < arrayGender.length; i++) {
            if (arrayGender[i].toLowerCase().equals(userGender.toLowerCase())) {
                spGender.setSelection(i);
            }
        }
    }

    public void updateActionbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Profile");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without sending anything, so edits held only in the user*
        // fields are dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Captures the typed name and the chosen gender first because both dialogs end in
            // updateViewInfoUser, which rewrites the EditText and the spinner from userName and
            // userGender and would otherwise erase unsaved choices.
            userName = edEnterName.getText().toString();
            userGender = spGender.getSelectedItem().toString();
            switch (v.getId()) {
                case R.id.view_update_info:
                    updateInfoProfileWithServer();
                    break;
                case R.id.btn_birthday:
                    showDialogEditBirthday();
                    break;
                case R.id.btn_country:
                    showDialogEditCountry();
                    break;
            }
        }
    };

    /**
     * Parses userBirthday as year-month-day, e.g. "1990-07-15" gives 1990, 7 and 15, and opens the
     * picker at month 6 because DatePickerDialog counts months from 0. If parsing fails the
     * exception is printed and the picker opens at today's date.
     */
    public void showDialogEditBirthday() {
        try {
            String[] birthday = userBirthday.split("-");
            year = Integer.parseInt(birthday[0]);
            month = Integer.parseInt(birthday[1]);
            date = Integer.parseInt(birthday[2]);
        } catch (Exception ex) {
            ex.printStackTrace();
            Calendar today = Calendar.getInstance();
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;
            date = today.get(Calendar.DAY_OF_MONTH);
        }
        final DatePickerDialog dialog = new DatePickerDialog(this,
                datePickerListener, year, month - 1, date);
        dialog.show();
    }

    /**
     * The open country dialog, kept so the selection callback can dismiss it; assigned before the
     * dialog is shown.
     */
    DialogFragment dialogFragment;

    public void showDialogEditCountry() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onSelectionChanged(int position, boolean selected) {
                super.onSelectionChanged(position, selected);

                // Picking an item converts the shown name back to a code, refreshes the views and
                // closes the dialog, so one tap both selects and confirms.
                userCountry = ListCountry.getCountryCodeFromCountryName(getSelectedValue().toString());
                updateViewInfoUser();
                dialogFragment.dismiss();
            }
        };
        String[] countriesName = ListCountry.getAllCountries();
        String countryName = ListCountry.getCountryNameFromCode(userCountry);
        // Preselects the current country; k stays 0, the first entry, when the name is not found,
        // and if a name repeats the last match wins.
        int k = 0;
        for (int i = 0; i < countriesName.length; i++) {
            if (countriesName[i].equals(countryName)) {
                k = i;
            }
        }
        builder.items(countriesName, k);
        dialogFragment = DialogFragment.newInstance(builder);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    public void updateInfoProfileWithServer() {
        userName = edEnterName.getText().toString();
        // A blank or whitespace-only name falls back to the stored user name rather than sending
        // an empty one.
        if (userName.trim().length() == 0) {
            userName = Singleton.getInstance().getMyUser().getUserName();
        }
        // Gender is sent lowercased, e.g. "Female" becomes "female".
        userGender = spGender.getSelectedItem().toString().toLowerCase();

        updateProfile();
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            // Picker months are 0-based, so one is added: choosing July gives selectedMonth 6 and
            // month 7.
            month = selectedMonth + 1;
            date = selectedDay;
            // Rebuilds the year-month-day string that showDialogEditBirthday later splits on "-",
            // with each part passed through HUtil.formatDigits.
            userBirthday = String.format("%s-%s-%s", HUtil.formatDigits(year), HUtil.formatDigits(month), HUtil.formatDigits(date));
            updateViewInfoUser();
        }
    };

    private void updateProfile() {
        // The progress dialog opened here is closed in both onResponse and onFailure.
        ShowDialogProgress.show(this);
        Services.updateProfile(userName, userGender, userBirthday, userCountry, new Callback<HellolingoResponse>() {
            @Override
            public void onResponse(Response<HellolingoResponse> response) {
                if(response != null && response.body() != null) {
                    int statusCode = response.body().getErrorCode();
                    if (statusCode == 0) {
                        // The returned user info is serialized with Gson and stored locally, then
                        // merged into the shared Singleton user so other screens see the new
                        // values.
                        Gson gs = new Gson();
                        String jsonUserProfile = gs.toJson(response.body().getData().getUserInfo());
                        new HandleDataProfileLocal(UpdateProfileActivity.this).saveProfile(jsonUserProfile);

                        Singleton.getInstance().getMyUser().updateUserInfo(response.body().getData().getUserInfo());

                        Toast.makeText(UpdateProfileActivity.this,
                                R.string.update_profile_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UpdateProfileActivity.this, R.string.error_update_profile, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(UpdateProfileActivity.this, R.string.error_update_profile, Toast.LENGTH_SHORT).show();
                }
                Log.show(response.raw().request().urlString());
                ShowDialogProgress.dimiss();
            }

            @Override
            public void onFailure(Throwable t) {
                // On a network or conversion failure, prints the error, shows the error toast and
                // closes the progress dialog.
                t.printStackTrace();
                Toast.makeText(UpdateProfileActivity.this, R.string.error_update_profile, Toast.LENGTH_SHORT).show();
                ShowDialogProgress.dimiss();
            }
        });
    }
}
