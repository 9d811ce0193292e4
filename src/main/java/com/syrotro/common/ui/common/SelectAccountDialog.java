/*
 * Lets the user pick one of the device's accounts of type "com.google" from a single-choice list
 * and passes the chosen name to a listener. create gathers the names with getAccounts, preselects
 * the entry equal to the given address and builds the dialog. show and setOnDismissListener then
 * act on that built dialog, so create must run first.
 */
package com.syrotro.common.ui.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.dietcommon.R;

import java.util.ArrayList;

public class SelectAccountDialog  {  
  
    /** アカウント選択のリスナー */  
    public interface OnAccountSelectedListener {  
        public void onAccountSelected(String account);  
    }  
  
    /** アカウント選択のリスナー */  
    private OnAccountSelectedListener mListener;  
  
    private Context context;
    /**
     * Stays null until create runs; show and setOnDismissListener both dereference it.
     */
    private AlertDialog dialog;
      
    public SelectAccountDialog(Context context, OnAccountSelectedListener listener) {  
        this.context = context;
        this.mListener = listener;  
    }  

    public void create(String googleEmail) {
        ArrayList<String> accounts = getAccounts();
        final CharSequence[] entries =
                (CharSequence[]) accounts.toArray(new CharSequence[0]);
        final CharSequence[] values =
                (CharSequence[]) accounts.toArray(new CharSequence[0]);

        // Stays -1 when no name matches, including for a null googleEmail, and -1 makes the list
        // open with no item checked.
        int selectedIdx = -1;
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].equals(googleEmail)) {
                selectedIdx = i;
                break;
            }
        }

        // ダイアログ設定
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.preference_title_google_email);
        // A tap both reports the picked name and dismisses, so there is no separate confirm
        // button; values mirrors entries, so which indexes both the same way.
        ad.setSingleChoiceItems(entries, selectedIdx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null)
                    mListener.onAccountSelected(values[which].toString());

                dialog.dismiss();
            }
        });
        ad.setNegativeButton(context.getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = ad.create();
    }

    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener cancelListener ) {
        dialog.setOnDismissListener(cancelListener);
    }

    /**
     * GoogleアカウントのArayList。
     * @return
     */
    public ArrayList<String> getAccounts() {
    	ArrayList<String> ret = new ArrayList<String>();
        
        AccountManager am = AccountManager.get(context);
        // When no account matches, the list comes back empty and so does the choice list.
        Account[] a = am.getAccountsByType("com.google");
        for (int i = 0; i < a.length; i++) {
            ret.add(a[i].name);
        }
        
        return ret;
    }
}
