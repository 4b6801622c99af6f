/*
 * Full-screen, non-cancelable rating prompt built as a custom Dialog with a transparent window.
 * onCreateDialog creates the dialog, binds its views and then wires the three buttons to this
 * fragment. Each button dismisses the dialog and records a choice in Preferences. Cancel stops
 * future prompts, later sets the stored launch count back to zero, and ok opens the app's store
 * page and then stops future prompts.
 */
package mitaza.pro.caralarm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.util.Preferences;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    private TextView rateMessage, rateTitle;
    private Button cancelButton, laterButton, okButton;

    private Activity activity;

    public static RateDialog newInstance() {

        return new RateDialog();
    }

    private Dialog createDialog() {

        Dialog dialog = new Dialog(getActivity());
        // Back presses cannot close the dialog, so only the three buttons end it.
        dialog.setCancelable(false);
        // The no-title feature has to be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent background, together with the MATCH_PARENT window size, leaves the
        // layout to draw across the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        dialog.setContentView(R.layout.rate_dialog_layout);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private void setupViews() {

        cancelButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        rateTitle.setText(getString(R.string.rate) + " " + getString(R.string.app_name));
    }

    private void bindViews(Dialog dialog) {

        rateMessage = (TextView) dialog.findViewById(R.id.tv_message_rate);
        rateTitle = (TextView) dialog.findViewById(R.id.tv_title_rate);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel_rate);
        okButton = (Button) dialog.findViewById(R.id.btn_ok_rate);
        laterButton = (Button) dialog.findViewById(R.id.btn_later_rate);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = createDialog();
        // bindViews must run first, because setupViews dereferences the button and title fields it
        // assigns.
        bindViews(dialog);
        setupViews();
        return dialog;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_cancel_rate:

                Preferences.setDontShowAgain(true);
                dismiss();
                break;

            case R.id.btn_later_rate:

                dismiss();
                // Later is the only choice that leaves don't-show-again unset; it just sets the
                // stored launch count back to 0.
                Preferences.setRaterLaunchCount(0L);
                break;

            case R.id.btn_ok_rate:

                try {
                    // The market: URI needs an installed store app; without one,
                    // ActivityNotFoundException is swallowed and the prompt is still marked as
                    // done below.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CarAlarmApplication.packageName)));
                } catch (ActivityNotFoundException ignore) {
                    // no app store on this device
                }
                Preferences.setDontShowAgain(true);
                dismiss();
                break;
        }
    }
}
