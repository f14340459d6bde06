/*
 * Shows a title-less dialog with the app version, the mode, the build type and the last-activity
 * time. The layout's text views hold placeholder tokens that are replaced in place with these
 * values. If any step throws, no view is returned. The close button dismisses the dialog.
 */
package ch.torvitro.telepage.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ch.std.util.DateUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;

/**
 * Dialog used to show AboutData like version or last activity.
 */
public class AboutFragment extends DialogFragment {

    /**
     * Creates a new instance of AboutFragment
     *
     * @return fragment
     */
    static AboutFragment newInstance() {
        // The no-title style is set here, before the dialog is shown.
        AboutFragment f = new AboutFragment();
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        TelepageApplication telepageApplication = (TelepageApplication) getActivity().getApplicationContext();
        try {
            // The version name comes from the package manager. If the lookup fails, control goes
            // to the catch and the dialog gets no view.
            String versionName = telepageApplication.getPackageManager().getPackageInfo(telepageApplication.getPackageName(), 0).versionName;

            view = inflater.inflate(R.layout.about_fragment, container, false);

            TextView tvAppVersion = (TextView) view.findViewById(R.id.aboutAppVersionTextView);
            if (tvAppVersion != null) {
                // Only the placeholder token is replaced, so the rest of the layout text stays. A
                // view missing from the layout is skipped.
                tvAppVersion.setText(tvAppVersion.getText().toString().replace("{app_version}", versionName));
            }
            TextView tvAppMode = (TextView) view.findViewById(R.id.aboutAppModeTextView);
            if (tvAppMode != null) {
                tvAppMode.setText(tvAppMode.getText().toString().replace("{app_mode}", TelepageConstants.MODE.getMode()));
            }
            TextView tvBuildType = (TextView) view.findViewById(R.id.aboutBuildTypeTextView);
            if (tvBuildType != null) {
                // The build type is always the literal "release", whatever the build.
                tvBuildType.setText(tvBuildType.getText().toString().replace("{build_type}", "release"));
            }
            TextView tvLastActivity = (TextView) view.findViewById(R.id.aboutLastActivityTextView);
            if (tvLastActivity != null) {
                // A last-activity value of zero or less is first replaced by setting it now, so
                // the dialog shows the current time instead of the zero value.
                if (telepageApplication.getLastActivity() <= 0) {
                    telepageApplication.setLastActivity();
                }
                tvLastActivity.setText(tvLastActivity.getText().toString().replace("{last_activity}", DateUtil.getDateTimeAsString(telepageApplication.getLastActivity())));
            }

            Button buttonClose = (Button) view.findViewById(R.id.closeButton);

            if (buttonClose != null) {
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, for example a failed version lookup or inflation, returns null, so
            // the dialog has no content view.
            return null;
        }
        return view;
    }

    /**
     * Dismisses the dialog. This is the close button's only action.
     */
    public void close() {
        this.dismiss();
    }
}
