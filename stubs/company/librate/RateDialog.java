// Stand-in for the rate-dialog library: Rate opens the store page of the app's package and
// remembers that the user rated; Later closes the dialog, and also finishes the activity when
// finishOnLater is set.
package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String IS_RATE = "is_rate";
    private final Context context;
    private final String message;
    private final boolean finishOnLater;
    private final SharedPreferences preferences;

    public RateDialog(Context context, String message, boolean finishOnLater) {
        this.context = context;
        this.message = message;
        this.finishOnLater = finishOnLater;
        preferences = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
    }

    public boolean isRate() {
        return preferences.getBoolean(IS_RATE, false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage(message)
                .setPositiveButton("Rate", (dialog, which) -> {
                    preferences.edit().putBoolean(IS_RATE, true).apply();
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                })
                .setNegativeButton("Later", (dialog, which) -> {
                    if (finishOnLater) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }
}
