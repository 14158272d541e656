/*
 * Redeem form: onCreate prefills the amount with the stored points and routes the redeem button to
 * onClick. onClick checks name, number and amount in that order, and on the first failure shows a
 * long toast and focuses that field. When all pass and the privacy box is ticked, a dialog opens
 * that cannot be cancelled; its own button subtracts the amount from the stored points, opens
 * BABARamdev and finishes this screen.
 */
package com.lorbetix.sagar.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.AppPrefs;

public class RokdakaroActivty extends AppCompatActivity implements View.OnClickListener {

    Button redeemButton;
    /**
     * Set to this in onCreate; showToast and the dialog use it as their context.
     */
    Activity activity;
    EditText amountField, numberField, nameField;
    AppPrefs pointsManager;
    CheckBox privacyCheckBox;
    private Toolbar toolbar;
    private TextView titleView;

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        // The dialog layout reuses this id for its own button, but that button gets its own
        // listener and never reaches this method.
        if (v.getId() == R.id.btnRedeem) {

            // Only an exactly empty string fails here; a name of spaces passes.
            if (nameField.getText().toString().equals("")) {


                showToast("Please Enter Name");

                nameField.requestFocus();

            } else if (numberField.getText().toString().equals("")) {

                showToast("Please Enter Number");

                numberField.requestFocus();

            } else if (numberField.getText().toString().length() < 10 || numberField.getText().toString().length() > 10) {


                showToast("Please Enter ValidNumber");

                numberField.requestFocus();

            } else if (amountField.getText().toString().equals("")) {

                showToast("Please Enter Amount");

                amountField.requestFocus();

            } else if (Float.valueOf(amountField.getText().toString()) > pointsManager.getPoints()) {


                showToast("Amount is more than your Amount");

                amountField.requestFocus();

            } else {

                // The privacy box is checked only after every field passes.
                if (privacyCheckBox.isChecked()) {

                    final Dialog dialog = new Dialog(activity);
                    ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
                    // attachToRoot is false; setContentView below attaches the layout to the
                    // dialog.
                    View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.dialog_redeem, root, false);
                    // A transparent window background leaves only the layout's own drawing
                    // visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(dialogLayout);
                    // Back and outside touches do not close the dialog; only its button does.
                    dialog.setCancelable(false);

                    Button btnRedeem = (Button) dialog.findViewById(R.id.btnRedeem);
                    btnRedeem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads the amount field again when the dialog button is pressed and
                            // parses it as an integer before subtracting.
                            pointsManager.setPoints(pointsManager.getPoints() - Integer.valueOf(amountField.getText().toString()));

                            dialog.dismiss();
                            startActivity(new Intent(activity, BABARamdev.class));
                            // Finishing removes the form, so going back from the next screen does
                            // not return to it.
                            finish();

                        }
                    });

                    dialog.show();

                } else {
                    showToast("Please Check Our Privacy Policy");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_redeem);

        activity = this;
        pointsManager = new AppPrefs(activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_left_arrow_back);

        TextView btnPoint = (TextView) findViewById(R.id.btnPoint);
        // The shared toolbar layout includes a points view that this screen hides.
        btnPoint.setVisibility(View.GONE);

        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        titleView.setText("Redeem");

        amountField = (EditText) findViewById(R.id.edtAmount);
        // Prefilled with the whole points, rounded down and ungrouped so the checks can read it:
        // 1234.6 shows as "1234".
        amountField.setText(String.valueOf((int) pointsManager.getPoints()));
        numberField = (EditText) findViewById(R.id.edtNumber);
        nameField = (EditText) findViewById(R.id.edtName);
        privacyCheckBox = (CheckBox) findViewById(R.id.cbPrivacyPolicy);
        redeemButton = (Button) findViewById(R.id.btnRedeem);

        redeemButton.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
