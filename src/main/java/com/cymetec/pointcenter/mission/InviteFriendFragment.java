/*
 * Shows the user's own invite code and lets them copy or share it, and lets them submit a friend's
 * code while their remaining-submission count allows. When the activity is ready, a GET request
 * fetches an InviteCode. That response becomes the shared userInviteCode state that the copy,
 * share and count-display code all read. Submitting a friend's code POSTs a SendCode body. On
 * success the count is lowered locally and the server's message is shown in a dialog.
 * setRemainderCount keeps the input field and submit button in step with that count.
 */
package com.cymetec.pointcenter.mission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cymetec.pointcenter.BaseFragment;
import com.cymetec.pointcenter.R;
import com.cymetec.pointcenter.animation.TranslateMain;
import com.cymetec.game.channel.sdk.cls.AsyncTaskResult;
import com.cymetec.pointcenter.cls.InviteCode;
import com.cymetec.pointcenter.dialog.OneButtonDialog;
import com.cymetec.pointcenter.lib.BaseAsyncTaskListener;
import com.cymetec.pointcenter.lib.BaseGETAsyncTask;
import com.cymetec.pointcenter.lib.BasePOSTAsyncTask;

public class InviteFriendFragment extends BaseFragment {

    private View remind, main;
    private Handler mHandler;
    private TextView mUserCodeTextView;
    private EditText mFriendEditText;
    private Button mUserShareButton, mFriendSubmitButton, mUserCopyButton;
    /**
     * Stays null until the GET response arrives; the copy and share handlers and setRemainderCount
     * all dereference it.
     */
    private InviteCode userInviteCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        main = view.findViewById(R.id.main_FrameLayout);
        remind = view.findViewById(R.id.remind_FrameLayout);
        mUserCodeTextView = (TextView) view.findViewById(R.id.user_code_textView);
        mFriendEditText = (EditText) view.findViewById(R.id.friend_code_editView);
        mUserShareButton = (Button) view.findViewById(R.id.user_share_button);
        mFriendSubmitButton = (Button) view.findViewById(R.id.friend_submit_button);
        mUserCopyButton = (Button) view.findViewById(R.id.user_copy_button);

        mUserCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyText = getActivity().getResources().getString(R.string.invite_text);
                // The braces are escaped because replaceAll takes a regex; every literal "{0}"
                // becomes the invite code and every "{1}" becomes the package name.
                copyText = copyText.replaceAll("\\{0\\}", userInviteCode.getResult());
                copyText = copyText.replaceAll("\\{1\\}", getPackagename());
                // Below API 11 only the older android.text.ClipboardManager with setText exists;
                // from API 11 the android.content version takes a ClipData instead.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(copyText);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("text label", copyText);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });

        mUserShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                String shareText = getActivity().getResources().getString(R.string.invite_text);
                // Builds the same text as the copy button, so the shared and copied messages
                // match.
                shareText = shareText.replaceAll("\\{0\\}", userInviteCode.getResult());
                shareText = shareText.replaceAll("\\{1\\}", getPackagename());
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                // createChooser makes the system show an app picker rather than sending straight
                // to a default handler.
                startActivity(Intent.createChooser(sharingIntent, "Share by"));
            }
        });

        mFriendSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFriendInviteCode();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the hosting activity exists, because the request is built with getContext()
        // and reads string resources.
        getSelfInviteCode();
    }

    private void getSelfInviteCode() {
        BaseGETAsyncTask asyncTask = new BaseGETAsyncTask(getContext(), this, getContext().getResources().getString(R.string.api_GetInvateCode), new BaseAsyncTaskListener() {
            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                // Parses the JSON body into an InviteCode and attaches it to the result, so
                // onSuccessPostFinish can cast it back from getObject.
                result.setObject(new Gson().fromJson(result.getContent(), InviteCode.class));
            }

            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                userInviteCode = (InviteCode) result.getObject();
                mUserCodeTextView.setText(userInviteCode.getResult());
                // Disables submission or shows the remaining-count hint, depending on the count
                // the server returned.
                setRemainderCount(userInviteCode.getRCount());
                // Runs only after the code and count are filled in.
                new TranslateMain(null, main, remind).runAnim(false);
            }

            @Override
            public boolean isAnim() {
                return true;
            }

            @Override
            public boolean isAuth() {
                return true;
            }
        });
        asyncTask.execute();
        setAsyncTask(asyncTask);
    }

    private void sendFriendInviteCode() {
        SendCode sendCode = new SendCode();
        sendCode.setCode(mFriendEditText.getText().toString());
        // The JSON body is the serialized SendCode, so Gson uses the field name "Code" as the key.
        BasePOSTAsyncTask asyncTask = new BasePOSTAsyncTask(getContext(), getContext().getResources().getString(R.string.api_AddFriendInvateCode), new Gson().toJson(sendCode), new BaseAsyncTaskListener() {
            @Override
            public void onHttpFinish(AsyncTaskResult result) {
                result.setObject(new Gson().fromJson(result.getContent(), InviteCode.class));
            }

            @Override
            public void onSuccessPostFinish(AsyncTaskResult result) {
                InviteCode inviteCode = (InviteCode) result.getObject();
                // The count is decremented locally instead of refetched. For example, a count of 3
                // becomes 2 and the hint shows 2; a count of 1 becomes 0 and the input is locked.
                userInviteCode.setRCount(userInviteCode.getRCount() - 1);
                setRemainderCount(userInviteCode.getRCount());

                // The success response's result text is the message shown to the user, not an
                // invite code.
                new OneButtonDialog().getDialog(getContext(), inviteCode.getResult(), false, null).show();
            }

            @Override
            public void onFailPostFinish(AsyncTaskResult result) {
                // Only a 400 body is parsed as an InviteCode and its message shown; any other
                // failure code shows nothing from this listener.
                if (result.getHttpCode() == 400) {
                    InviteCode inviteCode = new Gson().fromJson(result.getContent(), InviteCode.class);
                    new OneButtonDialog().getDialog(getContext(), inviteCode.getResult(), false, null).show();
                }
            }

            @Override
            public boolean isAnim() {
                return true;
            }

            @Override
            public boolean isAuth() {
                return true;
            }
        });
        asyncTask.execute();
        setAsyncTask(asyncTask);
    }

    private void setRemainderCount(int count) {
        // Clears whatever was typed, so after a successful submit the field is empty for the next
        // code.
        mFriendEditText.getText().clear();
        // Any count of zero or below locks the field and button. The field's text, not its hint,
        // is then set to the remainder message with a fixed 0.
        if (count == 0 || count < 0) {
            mFriendSubmitButton.setBackgroundResource(R.drawable.gray_button_shape);
            mFriendSubmitButton.setEnabled(false);
            mFriendEditText.setEnabled(false);
            mFriendEditText.setText(String.format(getContext().getResources().getString(R.string.remainder_count), 0));
        } else {
            // Reads the count from userInviteCode rather than the parameter; both callers pass
            // userInviteCode.getRCount(), so the values agree.
            mFriendEditText.setHint(String.format(getContext().getResources().getString(R.string.remainder_count), userInviteCode.getRCount()));
        }
    }

    /**
     * Request body for the friend-code POST; it holds only the trimmed-free raw text the user
     * typed.
     */
    class SendCode {
        private String Code;

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }
    }
}
