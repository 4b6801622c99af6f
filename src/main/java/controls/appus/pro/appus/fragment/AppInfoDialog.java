/*
 * Shows an app's title, short description and full description in a full-screen dialog that only
 * the close icon dismisses. newInstance puts the AppModel in the arguments, and onCreate reads it
 * back. onCreateDialog then builds the window and fills the text views from that model.
 */
package controls.appus.pro.appus.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.model.AppModel;

public class AppInfoDialog extends DialogFragment {

    /**
     * Replaced in onCreate by the model taken from the arguments.
     */
    AppModel app = new AppModel();

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity());
        // Not cancelable, so neither the back key nor a touch outside closes it; the close icon's
        // dismiss call is the way out.
        dialog.setCancelable(false);
        // requestFeature must come before setContentView, or the window rejects the request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background define how the dialog
        // looks.
        dialog.getWindow().setBackgroundDrawable(
            new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
        dialog.setContentView(R.layout.alert_dialog_controls_layout);
        // Set after the content, so the dialog fills the screen instead of wrapping its layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    public static AppInfoDialog newInstance(AppModel appModel) {
        AppInfoDialog dialog = new AppInfoDialog();
        Bundle args = new Bundle();

        args.putParcelable("app_model", appModel);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = getArguments().getParcelable("app_model");
        // With no model in the arguments, dismiss() is called at once.
        if (app == null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        String title = app.getName();
        String shortDesc = app.getShortDescription();
        String desc = app.getDescription();

        ImageView closeView = (ImageView) dialog.findViewById(R.id.iv_exit);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_app_title);
        TextView shortDescView = (TextView) dialog.findViewById(R.id.tv_short_description);
        TextView descView = (TextView) dialog.findViewById(R.id.tv_description);

        // Each text is set only when it is non-empty, so empty values leave the layout's default
        // text in place. Descriptions are trimmed of surrounding whitespace.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);

        if (!TextUtils.isEmpty(shortDesc))
            shortDescView.setText(shortDesc.trim());

        if (!TextUtils.isEmpty(desc))
            descView.setText(desc.trim());

        return dialog;
    }
}
