/*
 * Shows a full-screen message dialog that cannot be cancelled, with an optional title, an HTML
 * message and up to two buttons. The newInstance factories pack the texts and an optional flag
 * into the arguments bundle, and onCreate reads them back with defaults. onCreateDialog then
 * builds the dialog, binds its views and fills them, in that order. The Callback is held in a
 * field rather than in the bundle, so it exists only on the instance a factory created. Button
 * clicks go to it, or simply dismiss the dialog when it is null.
 */
package mitaza.pro.caralarm.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mitaza.pro.caralarm.R;
import mitaza.pro.caralarm.util.StringUtils;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {
    private Activity activity;
    private TextView titleView, messageView;
    private Button okButton, cancelButton;
    private String flag;
    private String title;
    private String message;
    private String cancelText;
    private String okText;
    public Callback listener;

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity());
        // Back presses and outside taps cannot close it; only the two buttons end the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        dialog.setContentView(R.layout.alert_dialog_layout);
        // Set after setContentView so the layout fills the screen over the transparent window
        // background.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private void populateViews() {
        // API 24 and later take an explicit HTML mode, where the single-argument fromHtml is
        // deprecated; LEGACY keeps the same rendering on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            messageView.setText(Html.fromHtml(message));
        }
        // onCreate defaults a missing title to "", so dialogs created without a title hide the
        // title view entirely.
        if (StringUtils.isBlank(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // cancelText and okText have no default and stay null unless the five-argument factory set
        // them; the layout's own labels are kept then.
        if (!StringUtils.isBlank(cancelText))
            cancelButton.setText(cancelText);
        if (!StringUtils.isBlank(okText)) {
            okButton.setText(okText);
        }
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // flag defaults to "" in onCreate, so equals never sees null; only the flag factories can
        // pass "flag_only_positive", which leaves just the OK button.
        if (flag.equals("flag_only_positive")) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Puts no flag, texts or button labels in the bundle, so both buttons show with the layout's
     * labels.
     */
    public static MessageDialogFragment newInstance(String title, String message, Callback listener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    public static MessageDialogFragment newInstance(String title, String message, String flag) {
        return newInstance(title, message, flag, null);
    }

    public static MessageDialogFragment newInstance(String title, String message, String flag, Callback listener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("flag", flag);
        bundle.putString("title", title);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Custom button labels; a blank label falls back to the layout text in populateViews.
     */
    public static MessageDialogFragment newInstance(String title, String message, String positiveText, String negativeText, Callback listener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putString("ok_text", positiveText);
        bundle.putString("cancel_text", negativeText);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(Dialog dialog) {
        messageView = (TextView) dialog.findViewById(R.id.tv_message);
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        okButton = (Button) dialog.findViewById(R.id.btn_ok);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default guards against absent keys; the defaults feed the blank checks
        // and the flag comparison in populateViews.
        flag = getArguments().getString("flag", "");
        title = getArguments().getString("title", "");
        message = getArguments().getString("message", "");
        cancelText = getArguments().getString("cancel_text");
        okText = getArguments().getString("ok_text");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        bindViews(dialog);
        populateViews();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // When a listener is set, the dialog is not dismissed here; the listener must call
        // dismiss() itself, as ProfileFragment's GPS prompt does.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                if (this.listener == null){
                    dismiss();
                } else {
                    this.listener.onNegative(this);
                }
                break;
            }
            case R.id.btn_ok: {
                if (this.listener == null){
                    dismiss();
                } else {
                    this.listener.onPositive(this);
                }
                break;
            }
        }
    }

    public interface Callback {
        void onPositive(MessageDialogFragment fragment);
        void onNegative(MessageDialogFragment fragment);
    }

}
