/*
 * Shows a modal alert with a scrollable message and up to two buttons, built and shown as soon as
 * a subclass instance is constructed. Each constructor resolves the title and message, looking
 * them up when resource ids are given. It then hands off to an init overload that sets the title
 * and icon, calls setButton to attach buttons for the chosen answer type, and calls setMessage to
 * put the text in an inflated view before showing. Button clicks go to the abstract
 * onPositiveButton and onNegativeButton, so subclasses, often anonymous ones, supply the
 * reactions.
 */
package com.syrotro.common.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrotro.dietcommon.R;

public abstract class MessageDialog {

    /**
     * Answer types pick the button set in setButton: YESNO and OKCANCEL give both buttons, OK
     * gives only the positive one and CANCEL only the negative one.
     */
    public static final int ANSWER_TYPE_YESNO = 0;

    public static final int ANSWER_TYPE_OKCANCEL = 1;

    public static final int ANSWER_TYPE_OK = 2;

    public static final int ANSWER_TYPE_CANCEL = 3;

    /**
     * Icon types choose a platform icon; any value other than ICON_TYPE_ALERT gets the info icon.
     */
    public static final int ICON_TYPE_ALERT = 0;

    public static final int ICON_TYPE_INFO = 1;


    /**
     * Both resource ids are resolved with getString before anything is built, so an unknown id
     * throws Resources.NotFoundException and no dialog appears.
     */
    public MessageDialog(Context context, int answerType, int iconType, int titleId, int messageId) {
        String title = context.getResources().getString(titleId);
        String message = context.getResources().getString(messageId);

        init(context, answerType, iconType, title, message);
    }

    public MessageDialog(Context context, int answerType, int iconType, String title, String message) {
        init(context, answerType, iconType, title, message);
    }

    /**
     * Uses the given Drawable directly in place of a platform icon type.
     */
    public MessageDialog(Context context, int answerType, Drawable icon, String title, String message) {
        init(context, answerType, icon, title, message);
    }

    // methods
    private void init(Context context, int answerType, Drawable icon, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setIcon(icon);

        builder = setButton(builder, answerType);

        // show() runs inside the constructor, so the dialog is already on screen when the subclass
        // constructor returns.
        setMessage(context, builder, message).show();

    }

    private void init(Context context, int answerType, int iconType, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // タイトル
        builder.setTitle(title);

        // アイコンの設定
        if (iconType == ICON_TYPE_ALERT)
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        else
            builder.setIcon(android.R.drawable.ic_dialog_info);

        // ボタンの設定
        builder = setButton(builder, answerType);

        // Message
        setMessage(context, builder, message).show();
    }

    private AlertDialog.Builder setMessage(Context context, AlertDialog.Builder builder, String message) {
        // Message
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout's root must be a ScrollView holding a TextView with id message_dialog_text,
        // otherwise the casts fail; the ScrollView lets long messages scroll inside the dialog.
        // Inflating with a null parent leaves the view unattached until setView.
        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.message_dialog, null);

        TextView textView = (TextView) scrollView.findViewById(R.id.message_dialog_text);
        textView.setText(message);

        builder.setView(scrollView);

        return builder;
    }

    /**
     * An answerType outside the four constants falls through to default and adds nothing, which
     * leaves a dialog with no buttons.
     */
    private AlertDialog.Builder setButton(AlertDialog.Builder builder, int answerType) {

        // ボタンの設定
        switch (answerType) {
            case ANSWER_TYPE_YESNO:
                // OK
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButton();
                    }
                });

                // CANCEL
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeButton();
                    }
                });
                break;

            case ANSWER_TYPE_OKCANCEL:
                // OK
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButton();
                    }
                });

                // CANCEL
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeButton();
                    }
                });
                break;
            case ANSWER_TYPE_CANCEL:
                // CANCEL
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeButton();
                    }
                });
                break;
            case ANSWER_TYPE_OK:
                // OK
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButton();
                    }
                });
                break;
            default:
                break;
        }

        return builder;
    }



    // abstract methods
    public abstract void onPositiveButton();
    public abstract void onNegativeButton();
}
