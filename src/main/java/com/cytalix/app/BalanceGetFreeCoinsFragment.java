/*
 * Shows the user's invitation link and lets them share it or copy it. onCreateView starts
 * UserInvitationTask through an AsyncTaskManager. onTaskComplete either stores the returned
 * Invitation and puts its URL in the link view, or shows the translated error in a dialog. The
 * share button and the link do nothing until that invitation is loaded.
 */
package com.cytalix.app;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cytalix.app.async.UserInvitationTask;
import com.cytalix.app.async.components.AsyncTaskManager;
import com.cytalix.app.async.components.OnTaskCompleteListener;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.api.leagues.Invitation;

public class BalanceGetFreeCoinsFragment extends BaseFragment implements OnTaskCompleteListener{
    private TextView mLink;
    private View mButtonShare;
    /**
     * Null until UserInvitationTask succeeds; both click handlers check it first.
     */
    private Invitation mInvitation;
    private TextView mTapLinkHint;
    AsyncTaskManager mAsyncTaskManager;

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.get_free_coins_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAsyncTaskManager = new AsyncTaskManager(getContext(), this);
        View root = inflater.inflate(R.layout.balance_get_free_coins, null);
        mLink = (TextView)root.findViewById(R.id.link);
        mButtonShare = root.findViewById(R.id.btn_share);
        mTapLinkHint = (TextView)root.findViewById(R.id.tap_link_hint);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInvitation!=null) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The email content is HTML, and Html.fromHtml turns it into styled text for
                    // the share extra.
                    String shareBody = mInvitation.getEmailContent();
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_to_play));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(shareBody));
                    // The chooser offers any app that accepts a plain-text send.
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
                }
            }
        });
        mLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInvitation!=null) {
                    // Copies only the bare URL, not the email content, and confirms the copy
                    // through the hint text.
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("link", mInvitation.getUrl());
                    clipboard.setPrimaryClip(clip);
                    mTapLinkHint.setText(R.string.fc_the_invitation_link_copied);
                }
            }
        });
        // Started while the view is being created, so the link stays blank until the result
        // arrives.
        mAsyncTaskManager.setupTask(new UserInvitationTask(getContext()));
        return root;
    }

    private void populate(){
        // Leaves the link unchanged when the task produced no invitation.
        if(mInvitation!=null){
            mLink.setText(mInvitation.getUrl());

        }
    }

    @Override
    public void onTaskComplete(TaskBase<?, ?> task) {
        if (task != null) {
            // A cancelled task only shows a toast and leaves the link empty.
            if (task.isCancelled())
                Toast.makeText(getContext(), R.string.task_cancelled, Toast.LENGTH_LONG).show();
            else {
                Object result = null;
                try {
                    // A null result means success; a non-null one is the Exception the task
                    // reported.
                    result = task.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    if (task instanceof UserInvitationTask) {
                        UserInvitationTask gptask = (UserInvitationTask)task;
                        mInvitation = gptask.getInvitation();
                        populate();
                    }
                } else {
                    Exception ex = (Exception)result;
                    new AlertDialog.Builder(getContext())
                            .setMessage(mClient.translate(ex.getMessage()))
                            .setNeutralButton(mClient.translate(getResources().getString(R.string.ok)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        }
    }


}
