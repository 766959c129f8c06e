/*
 * Offers backup and restore as two menu entries. A click shows a confirm dialog, and submitting it
 * starts a background task. The task shows a progress dialog and calls BackupRestoreHelper.backup
 * or restore off the UI thread, turning the outcome into a status code. It then dismisses the
 * progress dialog and shows a matching result message. Both confirm dialogs are created in
 * onCreate, so the click listeners depend on onCreate having run.
 */
package com.dorreria.glucool.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.dialogs.DialogConfirm;
import com.dorreria.glucool.dialogs.DialogMessage;
import com.dorreria.glucool.helper.BackupRestoreHelper;
import com.dorreria.glucool.lite.R;

import java.io.IOException;

import org.json.JSONException;

public final class ViewBackup extends ListMenu {

    private DialogConfirm backupDialog;
    private DialogConfirm restoreDialog;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeaderText(R.string.backupAndRestore);

        // The submit listeners are field initializers, which run before onCreate, so they already
        // exist when these dialogs are built.
        backupDialog = new DialogConfirm(this, R.string.confirmBackup, R.string.confirmBackupMessage, backupSubmitListener);
        restoreDialog = new DialogConfirm(this, R.string.confirmRestore, R.string.confirmRestoreMessage, restoreSubmitListener);

        addItem(getString(R.string.backup), getString(R.string.backupSub), null, MenuType.standard, backupClickListener, null);
        addItem(getString(R.string.restore), getString(R.string.restoreSub), null, MenuType.standard, restoreClickListener, null);
	}

    /**
     * Clicks only show the confirm dialog; no work starts until the user submits.
     */
    private OnListMenuItemClick backupClickListener = new OnListMenuItemClick() {
        @Override
        public void onClick(ListMenuItem item) {
            backupDialog.show();
        }
    };

    private OnListMenuItemClick restoreClickListener = new OnListMenuItemClick() {

        @Override
        public void onClick(ListMenuItem item) {
            restoreDialog.show();
        }

    };

    /**
     * Status codes: 0 means backup succeeded, an IOException gives 1 and a JSONException gives 2.
     * Only these two exception types are caught.
     */
    private class BackupTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Created together with the task object, which happens on the UI thread inside onSubmit.
         */
        private ProgressDialog dialog = new ProgressDialog(ViewBackup.this);

        private final int STATUS_SUCCESS = 0;
        private final int STATUS_ERROR_IO = 1;
        private final int STATUS_ERROR_UNKNOWN = 2;

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.performingBackup));
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // doInBackground runs on a worker thread, so everything here must stay away from
            // views. The result is delivered to onPostExecute on the UI thread.
            BackupRestoreHelper backup = new BackupRestoreHelper(ViewBackup.this);
            
            Integer status;

            try {
                backup.backup();
                status = STATUS_SUCCESS;
            } catch (IOException e) {
                status = STATUS_ERROR_IO;
            } catch (JSONException e) {
                status = STATUS_ERROR_UNKNOWN;
            } 

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            DialogMessage d = new DialogMessage(ViewBackup.this);
            
            // Dismiss the progress dialog before showing the result, so it does not stay on screen
            // over the message.
            dialog.dismiss();

            if (status == STATUS_SUCCESS) {
                // The success string is a format whose placeholder receives the backup file name
                // from Constants.
                String msg = String.format(getString(R.string.backupSuccessfulMessage), Constants.BACKUP_FILENAME);
                d.showMessage(getString(R.string.backupSuccessful), msg);
            } else if (status == STATUS_ERROR_IO) {
                d.showMessage(R.string.backupIOError, R.string.backupIOErrorMessage);
            } else {
                d.showMessage(R.string.backupUnknownError, R.string.backupUnknownErrorMessage);
            }
        }
    }

    /**
     * Works the same way as BackupTask but uses restore and its own strings. Its status constants
     * repeat the values 0, 1 and 2 but are separate fields.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog dialog = new ProgressDialog(ViewBackup.this);

        private final int STATUS_SUCCESS = 0;
        private final int STATUS_ERROR_IO = 1;
        private final int STATUS_ERROR_UNKNOWN = 2;

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.restoringData));
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            BackupRestoreHelper backup = new BackupRestoreHelper(ViewBackup.this);
            
            Integer status;

            try {
                backup.restore();
                status = STATUS_SUCCESS;
            } catch (IOException e) {
                status = STATUS_ERROR_IO;
            } catch (JSONException e) {
                status = STATUS_ERROR_UNKNOWN;
            } 

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            DialogMessage d = new DialogMessage(ViewBackup.this);

            dialog.dismiss();

            if (status == STATUS_SUCCESS) {
                // Unlike the backup message, the restore success message takes no file name.
                d.showMessage(R.string.restoreSuccessful, R.string.restoreSuccessfulMessage);
            } else if (status == STATUS_ERROR_IO) {
                d.showMessage(R.string.restoreIOError, R.string.restoreIOErrorMessage);
            } else {
                d.showMessage(R.string.restoreUnknownError, R.string.restoreUnknownErrorMessage);
            }
        }
    }

    private DialogConfirm.OnSubmitListener backupSubmitListener = new DialogConfirm.OnSubmitListener() {
        @Override
        public void onSubmit() {
            // A new task is made on every submit, because an AsyncTask instance can be executed
            // only once.
            new BackupTask().execute();
        }

    };

    private DialogConfirm.OnSubmitListener restoreSubmitListener = new DialogConfirm.OnSubmitListener() {

        @Override
        public void onSubmit() {
            // A new RestoreTask on every submit, for the same single-execution reason as backup.
            new RestoreTask().execute();
        }

    };
}
