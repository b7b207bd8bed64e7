package ir.zendatia.papillon.papillonchef;

import android.os.AsyncTask;

/**
 * A background task of the old home page chosen by its name. Nothing in the code starts one
 * (Ac_Page1.runNamedTask has no caller) or names one, so no name has a task yet.
 */
public class RunNamedTask extends AsyncTask<Void, Void, Void> {

    private final Ac_Page1 activity;
    private final String task;

    public RunNamedTask(Ac_Page1 activity, String task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }
}
