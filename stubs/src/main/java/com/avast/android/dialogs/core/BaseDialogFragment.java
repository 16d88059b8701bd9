package com.avast.android.dialogs.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for BaseDialogFragment of avast android-styled-dialogs: a fragment of the support
 * stand-in family that shows a Dialog, with its content put together by a {@link Builder}.
 */
public abstract class BaseDialogFragment extends Fragment implements DialogInterface.OnShowListener {

    protected abstract Builder build(Builder initialBuilder);

    /**
     * Collects the dialog's title, message, custom view and buttons, and lays them out as the
     * dialog's content.
     */
    public static class Builder {

        private final Context context;
        private final LayoutInflater inflater;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private CharSequence negativeText;
        private View.OnClickListener negativeListener;

        public Builder(LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = inflater.getContext();
        }

        public LayoutInflater getLayoutInflater() {
            return inflater;
        }

        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** The listener decides whether the dialog goes. */
        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setMessage(int messageId) {
            message = context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        /** Title, message, custom view and a row of buttons, top to bottom. */
        public View create() {
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, padding / 3);
            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setTextAppearance(android.R.style.TextAppearance_Material_Title);
                titleView.setPadding(0, 0, 0, padding / 2);
                titleView.setText(title);
                content.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
                messageView.setText(message);
                content.addView(messageView);
            }
            if (view != null) {
                content.addView(view);
            }
            if (negativeText != null || positiveText != null) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setGravity(Gravity.END);
                addButton(buttons, negativeText, negativeListener);
                addButton(buttons, positiveText, positiveListener);
                content.addView(buttons, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return content;
        }

        private void addButton(LinearLayout buttons, CharSequence text, View.OnClickListener listener) {
            if (text != null) {
                Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
                button.setText(text);
                button.setOnClickListener(listener);
                buttons.addView(button);
            }
        }
    }
}
