/*
 * Collects the user's name, gender and birth year in an AlertDialog that is built once in the
 * constructor and prefilled from the user held by Singleton. The gender buttons only change the
 * pending genderUser choice and which button is highlighted. The year picker writes the chosen
 * year to the user as soon as it is picked. Name and gender are written only when submit is
 * pressed with a non-empty name; then the host's updateProfileHandle runs and the dialog closes.
 */
package vn.lanvetra.hellolingo.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.other.Singleton;

public class DialogEnterInfo {
    private Activity myActivity;
    private HandlerOnClickDialogEnterName handlerOnClick;
    private AlertDialog dialogEnterName;
    private Button btnGenderMale;
    private Button btnGenderFemale;
    private Button btnSelectBirthday;
    /**
     * Pending gender, reflected by the highlighted button. It is overwritten from the stored user
     * when the view is built and reaches the user only on submit.
     */
    private String genderUser = genderMale;
    /**
     * Year picker kept in a field so its item listener can dismiss it after a choice. A new one is
     * built on each birthday click.
     */
    private AlertDialog dialogSelect;
    public static final String genderMale = "Male";
    public static final String genderFemale = "Female";

    public DialogEnterInfo(Activity myActivity, HandlerOnClickDialogEnterName handlerOnClick) {
        this.myActivity = myActivity;
        this.handlerOnClick = handlerOnClick;
        AlertDialog.Builder dialogBuilderEnterName = new AlertDialog.Builder(myActivity);
        // The view is built here, once, so the prefilled name, gender and year reflect the user at
        // construction time, not at each later show.
        dialogBuilderEnterName.setView(findViewDialogEnterName());
        dialogEnterName = dialogBuilderEnterName.create();
    }
    public void showDialogEnterName()
    {
        // Shows the same view every time, so text typed but not submitted before the dialog was
        // closed is still in the name field.
        dialogEnterName.show();
    }
    public interface HandlerOnClickDialogEnterName{
        void updateProfileHandle();
    }
    public View findViewDialogEnterName()
    {
        View view= LayoutInflater.from(myActivity).inflate(R.layout.dialog_enter_info, null);
        final EditText edEnterName=(EditText)view.findViewById(R.id.ed_enter_name);
        Button btnSubmitInfo=(Button) view.findViewById(R.id.btn_submit_info);
        btnGenderMale = (Button) view.findViewById(R.id.btn_gender_male);
        btnGenderFemale = (Button) view.findViewById(R.id.btn_gender_female);
        btnSelectBirthday = (Button) view.findViewById(R.id.btn_birthday);

        // clickView is an instance field initialiser, which runs before the constructor body, so
        // it is already set when the constructor calls this method.
        btnGenderMale.setOnClickListener(clickView);
        btnGenderFemale.setOnClickListener(clickView);
        btnSelectBirthday.setOnClickListener(clickView);
        btnSubmitInfo.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @Override
            public void onClick(View v) {
                // An empty name leaves the dialog open and saves nothing. A name made only of
                // spaces still passes, because only the length is checked.
                if(edEnterName.getText().length()>0) {
                    Singleton.getInstance().getMyUser().setUserName(edEnterName.getText().toString());
                    Singleton.getInstance().getMyUser().setGender(genderUser);
                    // The user is updated before the host callback, so the handler already sees
                    // the new name and gender.
                    handlerOnClick.updateProfileHandle();
                    if(dialogEnterName!=null) {
                        dialogEnterName.dismiss();
                    }
                }
            }
        });

        edEnterName.setText(Singleton.getInstance().getMyUser().getUserName());
        edEnterName.setSelection(edEnterName.getText().length());

        // Loads the stored gender into the pending choice as well; without this, a submit without
        // touching the buttons would save the field's initial Male.
        genderUser = Singleton.getInstance().getMyUser().getGender();
        updateSelectGender(Singleton.getInstance().getMyUser().getGender());
        // Appending the empty string turns the stored int year into the button's text.
        btnSelectBirthday.setText(Singleton.getInstance().getMyUser().getYearBirthday()+"");

        return view;
    }
    private View.OnClickListener clickView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.btn_gender_male)
            {
                genderUser = genderMale;
                updateSelectGender(genderMale);
            }else if(v.getId() == R.id.btn_gender_female)
            {
                genderUser = genderFemale;
                updateSelectGender(genderFemale);
            }else if(v.getId() == R.id.btn_birthday)
            {
                showDialogSelectBirthday();
            }
        }
    };
    /**
     * Resets both buttons to the unselected look, then highlights one. Male is highlighted when
     * the text matches "Male" ignoring case; female is highlighted for any other value, so an
     * unknown gender string shows female selected.
     */
    public void updateSelectGender(String gender)
    {
        btnGenderMale.setBackgroundResource(R.drawable.bg_title2);
        btnGenderFemale.setBackgroundResource(R.drawable.bg_title2);
        btnGenderMale.setTextColor(myActivity.getResources().getColor(R.color.colorPrimaryBlueDark));
        btnGenderFemale.setTextColor(myActivity.getResources().getColor(R.color.colorPrimaryBlueDark));

        if(gender.toLowerCase().equals(genderMale.toLowerCase())){
            btnGenderMale.setBackgroundResource(R.drawable.image_rectangle);
            btnGenderMale.setTextColor(myActivity.getResources().getColor(R.color.colorWhite));
        }
        else
        {
            btnGenderFemale.setBackgroundResource(R.drawable.image_rectangle);
            btnGenderFemale.setTextColor(myActivity.getResources().getColor(R.color.colorWhite));
        }
    }

    public void showDialogSelectBirthday()
    {
        // Exactly 100 entries, matching the loop's bounds: for current year Y, index 0 holds Y and
        // index 99 holds Y-99.
        final CharSequence[] items = new CharSequence[100];

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Stays 0 when the stored year is outside that range, so the current year is preselected
        // in that case.
        int indexSelect=0;
        int index = 0;
        for (int i =currentYear ; i> (currentYear-100);i--)
        {
            if(i==Singleton.getInstance().getMyUser().getYearBirthday())
            {
                indexSelect = index;
            }
            items[index++] = i+"";
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(myActivity);
        builder1.setTitle(myActivity.getResources().getString(R.string.select_birthday));
        builder1.setSingleChoiceItems(items, indexSelect, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item)
            {
                btnSelectBirthday.setText(items[item]);
                // Parses back the label just shown, so the stored year and the button text always
                // match. Nothing waits for submit.
                Singleton.getInstance().getMyUser().setYearBirthday(Integer.parseInt(items[item].toString()));
                dialogSelect.dismiss();
            }
        });


        dialogSelect = builder1.create();
        dialogSelect.show();
    }
}
