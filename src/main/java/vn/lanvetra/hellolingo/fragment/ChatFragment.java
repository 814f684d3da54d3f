/*
 * Runs the chat screen between the user and one partner, hosted by ChatActivity, which it calls
 * for sending text and audio, broadcasting the user's own status and reading partner data. Typed
 * text and the built-in sentence and translator panels fill the input box. A press on the mic
 * starts a recording capped by a timer, and releasing it stops the recording after a short delay.
 * Incoming voice messages play on arrival unless a recording is running; in that case the newest
 * one waits in idLastMessageNotPlay until the stop runnable plays it. The message list is shared
 * with MessageAdapter, and every change to it is followed by notifyDataSetChanged.
 */
package vn.lanvetra.hellolingo.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.adapter.MessageAdapter;
import vn.lanvetra.hellolingo.adapter.SentenceAdapter;
import vn.lanvetra.hellolingo.api.Response.OResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.dialogs.DialogVipUpgrade;
import vn.lanvetra.hellolingo.object.Message;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.other.HandlerMedia;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.ShowDialogProgress;
import vn.lanvetra.hellolingo.other.Singleton;
import vn.lanvetra.hellolingo.type.TypeMessage;
import vn.lanvetra.hellolingo.type.TypeStatus;
import vn.lanvetra.hellolingo.util.IabHelper;
import vn.lanvetra.hellolingo.util.IabResult;
import vn.lanvetra.hellolingo.util.Purchase;
import vn.lanvetra.reviewlibrary.Review;

public class ChatFragment extends Fragment {
    /**
     * Cap compared against the seconds part of the elapsed time in runableCalTimeRecording; once
     * it reaches 20, the recording is stopped.
     */
    private static final int MAX_TIME_RECORDING = 20;
    private ListView listViewMessage, lvSentence;
    private ImageButton sendMessageButton;
    private EditText inputTextMessage;
    private TextView audioLengthTextview, tvCircleCountDown, tvShortNamePartner, tvNamePartner, tvStatusPartner, txt_showsentence, txt_showtranslator;
    public MessageAdapter messageAdapter;
    /**
     * isRecodingAudio is true from startHandlerRecording until the stop runnable finishes; while
     * it is true, playVoiceMessage does nothing and incoming audio is deferred.
     */
    public boolean isRecodingAudio = false, partnerIsExitRoom = false;
    /**
     * Set when the finger slides onto the recording panel during a press; the stop runnable then
     * discards the recorded file instead of sending it.
     */
    private boolean isSetDrawableRecordingButton = false;
    public ArrayList<Message> messages = new ArrayList<Message>();
    private ImageView recordingImage, audioMessageImage, img_hide;
    private static final String AUDIO_RECORDER_FOLDER = "HelloLingo";
    private MediaRecorder recorder = null;
    private Handler handlerStopRecording = new Handler();
    public View layoutRecording, layoutChatMessage, layoutWaitingPartner, layoutRemindMessage, layoutViewInfo, layout_viewtranslate;
    /**
     * Position of an incoming voice message that arrived during a recording, or -1 for none; only
     * the latest such message is kept.
     */
    public int idLastMessageNotPlay = -1;
    /**
     * Guards ACTION_DOWN so a press starts only one recording; cleared at the end of the stop
     * runnable whether or not stopping threw.
     */
    private boolean isActionDown = false;
    DialogVipUpgrade dialogVIPupgrade;
    ChatActivity chatActivity;

    /**
     * Makes the sentence tab report Review.doActionPositive at most once per fragment instance.
     */
    boolean actionPostived = false ;
    TranslatorFragment.OnclickCopyText onclickCopyText = new TranslatorFragment.OnclickCopyText() {
        @Override
        public void onclick(String nameText) {
            // Clearing before setting routes the text through empty, so the watcher sends NONE for
            // the old text and then a fresh TYPING for the new text.
            inputTextMessage.setText("");
            inputTextMessage.setText(nameText);
        }

        @Override
        public void onClickInputText() {

        }

        @Override
        public void hideKBoard() {
            // Also sends the NONE status, through hideKeyBoard.
            hideKeyBoard();

        }
    };
    /**
     * True after TYPING was sent for the current non-empty input; it stops TYPING repeating on
     * every keystroke until the box is emptied again.
     */
    boolean isSendTextChange = false;
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // Mic shown before each change; afterTextChanged then sets the final visibility of the
            // mic and send button.
            audioMessageImage.setVisibility(View.VISIBLE);
            if (s.length() == 0 && !isSendTextChange) {
                isSendTextChange = true;
                // TYPING goes out only on the change that starts from an empty box.
                chatActivity.sendMyEventRecording(TypeStatus.TYPING);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When checkUserLevelChat is true, the send button stays visible and the mic stays
            // hidden whatever the text; otherwise an empty box shows the mic and ends the typing
            // status.
            if (!chatActivity.checkUserLevelChat()) {
                if (s.length() == 0) {
                    if (isSendTextChange) {
                        isSendTextChange = false;
                        chatActivity.sendMyEventRecording(TypeStatus.NONE);
                    }
                    sendMessageButton.setVisibility(View.GONE);
                    audioMessageImage.setVisibility(View.VISIBLE);

                } else {
                    sendMessageButton.setVisibility(View.VISIBLE);
                    audioMessageImage.setVisibility(View.GONE);
                }
            } else {
                audioMessageImage.setVisibility(View.GONE);
                sendMessageButton.setVisibility(View.VISIBLE);
            }
        }
    };

    HandlerMedia.OnCompletePlayMessage completePlayMedia = new HandlerMedia.OnCompletePlayMessage() {
        @Override
        public void onComplete() {
            // Clears the user's own LISTEING status once a voice message finishes playing.
            chatActivity.sendMyEventRecording(TypeStatus.NONE);
        }
    };
    public IabHelper.OnIabPurchaseFinishedListener finishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            if (result.isSuccess()) {
                // Only a successful purchase is checked with the server; a failed result is
                // ignored here.
                checkInAppServices(info);

            }
        }
    };
    View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the mic image gets this listener, in initView.
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (!isActionDown) {
                        chatActivity.sendMyEventRecording(TypeStatus.RECORDING);
                        isActionDown = true;
                        // The file name is fixed before startHandlerRecording so that
                        // startRecording writes to it and the stop runnable sends the same path.
                        fileName = getFilename();
                        vibratorSystem();
                        startHandlerRecording();
                    }
                    // Consuming the down event keeps the move and up events of the gesture coming
                    // to this listener.
                    return true;
                case MotionEvent.ACTION_UP:
                    chatActivity.sendMyEventRecording(TypeStatus.NONE);
                    // Stops after a 500 ms delay rather than at once; see stopHandlerRecording.
                    stopHandlerRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen coordinates are tested against the recording panel's screen
                    // rectangle; being inside it marks the recording for discard and swaps to the
                    // mic-off icon.
                    boolean dragOvered = inViewInBounds(layoutRecording, event.getRawX(), event.getRawY());
                    if (dragOvered) {
                        // The vibration and icon change happen only on entering the panel, not on
                        // every move inside it.
                        if (!isSetDrawableRecordingButton) {
                            vibratorSystem();
                            isSetDrawableRecordingButton = true;
                            recordingImage.setImageResource(R.drawable.ic_mic_off_red);
                        }
                    } else {
                        // Sliding back out clears the discard mark, so releasing outside the panel
                        // still sends the recording.
                        isSetDrawableRecordingButton = false;
                        recordingImage.setImageResource(R.drawable.ic_mic_red);
                    }
                // Move events also reach this point and end with a return of false.
                case MotionEvent.ACTION_CANCEL:
                default:
            }
            return false;
        }
    };
    /**
     * Buffers reused by inViewInBounds on each move event.
     */
    Rect outRect = new Rect();
    int[] location = new int[2];
    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_chat_send:
                    String messageContent = inputTextMessage.getText().toString();
                    // Clearing the box goes through the watcher, which sends NONE and shows the
                    // mic again.
                    inputTextMessage.setText("");
                    // The activity builds and sends the message; refreshing the adapter afterwards
                    // shows whatever the activity added to the shared list.
                    chatActivity.sendTextMessage(messageContent);
                    messageAdapter.notifyDataSetChanged();
                    break;
                case R.id.audio_message_image:
                    chatActivity.sendMyEventRecording(TypeStatus.NONE);
                    break;
                case R.id.text_message_textview:
                    // A tap in the input box closes the sentence and translator panel.
                    hideLayoutInfo();
                    break;
                default:
            }
        }
    };
    /**
     * Finishes a recording: restores the input box, stops the timer, releases the recorder, sends
     * the file unless the press ended on the recording panel, then plays any voice message
     * deferred during the recording.
     */
    Runnable runableStopRecording = new Runnable() {
        @Override
        public void run() {
            try {
                showLayoutRecording(false);
                handleRecording(false);
                // Recorder is null when startRecording failed or an earlier run already stopped
                // it; in that case nothing is sent and only the flags are reset.
                if (recorder != null) {
                    // MediaRecorder.stop can throw when too little was recorded; the catch below
                    // swallows it, and the file is then not sent.
                    recorder.stop();
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                    if (!isSetDrawableRecordingButton) {
                        chatActivity.sendAudioMessage(fileName);
                        messageAdapter.notifyDataSetChanged();
                    }
                    handlerStopRecording.removeCallbacks(this);
                }
                isRecodingAudio = false;
                // Playing resumes only after isRecodingAudio is false, because playVoiceMessage
                // ignores calls while recording.
                if (idLastMessageNotPlay != -1) {
                    playVoiceMessage(idLastMessageNotPlay);
                    idLastMessageNotPlay = -1;
                }
            } catch (Exception e) {

            }
            // Outside the try, so a failure while stopping still lets the next press start a
            // recording.
            isActionDown = false;
        }
    };
    long timeBeginStartRecord = 0;
    private Handler handlerCalTimeRecording = new Handler();
    public int secondDuration = 0;
    Runnable runableCalTimeRecording = new Runnable() {
        @Override
        public void run() {
            // The cast applies to the millisecond difference before the division; 20500 ms elapsed
            // gives 20 seconds.
            secondDuration = (int) (System.currentTimeMillis() - timeBeginStartRecord) / 1000;
            int minute = secondDuration / 60;
            // Here the value keeps only the seconds part: 20 gives minute 0, seconds 20, shown as
            // "00:20"; 20 is not below the cap, so the recording stops.
            secondDuration = secondDuration % 60;
            audioLengthTextview.setText(HUtil.formatDigits(minute) + ":" + HUtil.formatDigits(secondDuration));
            if (secondDuration < MAX_TIME_RECORDING) {
                // Re-posts itself each second while under the cap, so the label updates about once
                // a second.
                handlerCalTimeRecording.postDelayed(this, 1000);
            } else {
                stopHandlerRecording();
                handlerCalTimeRecording.removeCallbacks(runableCalTimeRecording);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment must be hosted by ChatActivity; the cast fails with any other activity. It
        // is assigned before initView because initView and its listeners call into it.
        chatActivity = (ChatActivity) getActivity();
        dialogVIPupgrade = new DialogVipUpgrade(getActivity());

        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView(view);
        // Runs after initView because updateLayoutChat uses messageAdapter and the layouts found
        // there.
        updateLayoutChat();
        // Starts with the input box shown and the recording panel hidden.
        showLayoutRecording(false);
        return view;
    }

    public void initView(View view) {
        inputTextMessage = (EditText) view.findViewById(R.id.text_message_textview);
        sendMessageButton = (ImageButton) view.findViewById(R.id.button_chat_send);
        listViewMessage = (ListView) view.findViewById(R.id.list_message);
        lvSentence = (ListView) view.findViewById(R.id.lv_sentence);
        audioMessageImage = (ImageView) view.findViewById(R.id.audio_message_image);
        recordingImage = (ImageView) view.findViewById(R.id.recording_image);
        audioLengthTextview = (TextView) view.findViewById(R.id.audio_length_textview);
        layoutWaitingPartner = view.findViewById(R.id.layout_waiting_partner);
        layoutChatMessage = view.findViewById(R.id.layout_chat_message);
        layoutRecording = view.findViewById(R.id.layout_recording);
        tvCircleCountDown = (TextView) view.findViewById(R.id.tv_circle_count_down);
        tvShortNamePartner = (TextView) view.findViewById(R.id.tv_short_name_partner);
        tvNamePartner = (TextView) view.findViewById(R.id.tv_name_partner);
        tvStatusPartner = (TextView) view.findViewById(R.id.tv_status_partner);
        layoutRemindMessage = view.findViewById(R.id.layout_remind_message);
        txt_showsentence = (TextView) view.findViewById(R.id.txt_showsentence);
        txt_showtranslator = (TextView) view.findViewById(R.id.txt_showtranslator);
        layoutViewInfo = view.findViewById(R.id.layout_viewinfo);
        img_hide = (ImageView) view.findViewById(R.id.img_hide);
        layout_viewtranslate = view.findViewById(R.id.layout_viewtranslate);

        // When checkUserLevelChat is true, the send button is shown from the start in place of the
        // mic.
        if (chatActivity.checkUserLevelChat()) {
            audioMessageImage.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.VISIBLE);
        }

        inputTextMessage.addTextChangedListener(textWatcher);
        sendMessageButton.setOnClickListener(click);
        inputTextMessage.setOnClickListener(click);
        // The adapter shares the messages list, so adding to the list plus notifyDataSetChanged
        // updates the screen.
        messageAdapter = new MessageAdapter(getActivity(), messages);
        listViewMessage.setAdapter(messageAdapter);
        listViewMessage.setDivider(null);
        // Always-scroll transcript mode and stacking from the bottom keep the newest message in
        // view as items are added.
        listViewMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listViewMessage.setStackFromBottom(true);
        audioMessageImage.setOnTouchListener(onTouch);

        listViewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // type 2: voice message
                if (messages.get(position).getTypeMessage() == TypeMessage.AUDIO_MESSAGE) {
                    // A tap on the voice message now playing stops it; a tap on any other voice
                    // message starts it.
                    if (HandlerMedia.messagePlaying == position) {
                        stopVoiceMessage(position);
                    } else {
                        playVoiceMessage(position);
                    }
                }
            }
        });

        listViewMessage
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {
                        // type 1: text message
                        if (messages.get(position).getTypeMessage() == TypeMessage.TEXT_MESSAGE) {
                            // The popup has one item, id 1, which copies the tapped message's text
                            // to the clipboard.
                            popupMenu = new PopupMenu(getActivity(), view);
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case 1:
                                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                                                    Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData
                                                    .newPlainText("translater", messages.get(position)
                                                            .getContentMessage());
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(getActivity(),
                                                    "Copy to clipboard.", Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }

                                    return false;
                                }
                            });
                            popupMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, "Copy");
                            popupMenu.show();
                        }
                        // Returning false leaves the long press unconsumed by this listener.
                        return false;
                    }

                    ;
                });
        img_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLayoutInfo();
            }
        });

        txt_showsentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                // Opens the panel on the sentence list if it is closed, or switches from the
                // translator view to sentences if that was showing; either way the sentence tab is
                // then highlighted.
                if (layoutViewInfo.getVisibility() == View.GONE) {
                    layoutViewInfo.setVisibility(View.VISIBLE);
                    lvSentence.setVisibility(View.VISIBLE);
                } else if (layoutViewInfo.getVisibility() == View.VISIBLE && layout_viewtranslate.getVisibility() == View.VISIBLE) {
                    layout_viewtranslate.setVisibility(View.GONE);
                    lvSentence.setVisibility(View.VISIBLE);
                    txt_showtranslator.setBackgroundResource(R.color.colorBacgroundMessage2);
                    txt_showtranslator.setTextColor(getResources().getColor((R.color.colorBack)));
                }
                txt_showsentence.setBackgroundResource(R.color.colorPrimary);
                txt_showsentence.setTextColor(getResources().getColor((R.color.colorWhite)));
                if (!actionPostived){
                    actionPostived = true ;
                    Review.instance.doActionPositive();
                }

            }
        });

        txt_showtranslator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyBoard();
                // Mirror of the sentence tab: opens the panel on the translator or switches from
                // the sentence list to it, then highlights the translator tab.
                if (layoutViewInfo.getVisibility() == View.GONE) {
                    layoutViewInfo.setVisibility(View.VISIBLE);
                    layout_viewtranslate.setVisibility(View.VISIBLE);
                } else if (layoutViewInfo.getVisibility() == View.VISIBLE && lvSentence.getVisibility() == View.VISIBLE) {
                    lvSentence.setVisibility(View.GONE);
                    layout_viewtranslate.setVisibility(View.VISIBLE);
                    txt_showsentence.setBackgroundResource(R.color.colorBacgroundMessage2);
                    txt_showsentence.setTextColor(getResources().getColor((R.color.colorBack)));
                }
                txt_showtranslator.setBackgroundResource(R.color.colorPrimary);
                txt_showtranslator.setTextColor(getResources().getColor((R.color.colorWhite)));
            }
        });

        final String[] items = getResources().getStringArray(R.array.arr_setence);
        SentenceAdapter sentenceAdapter = new SentenceAdapter(getActivity().getApplicationContext(), items);
        lvSentence.setAdapter(sentenceAdapter);
        lvSentence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clearing first gives the same typing-status reset as the copy-text callback.
                inputTextMessage.setText("");
                String textMessage = items[position];
                inputTextMessage.setText(textMessage);
            }
        });

        // The translator fragment is added once inside this fragment's layout_viewtranslate
        // container; a view made anew finds it again. Copy-text callbacks come back through
        // onclickCopyText.
        TranslatorFragment translatorFragment = (TranslatorFragment) getChildFragmentManager().findFragmentById(R.id.layout_viewtranslate);
        if (translatorFragment == null) {
            translatorFragment = new TranslatorFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_viewtranslate, translatorFragment)
                    .commit();
        }
        // The callback is set on every view creation, including when the child fragment was found
        // again.
        translatorFragment.setOnclickCopyText(onclickCopyText);
    }

    public void setUserHellolingo(UserHelloLingo userHellolingo) {
        // Must be called after onCreateView, since the adapter is created in initView.
        messageAdapter.setUserHelloLingo(userHellolingo);
    }

    public void hideLayoutInfo() {
        // Closing the panel also hides whichever content was open and resets that tab to its
        // unselected colours, so the next tab tap starts from the closed state.
        if (layoutViewInfo.getVisibility() == View.VISIBLE) {
            layoutViewInfo.setVisibility(View.GONE);
            if (lvSentence.getVisibility() == View.VISIBLE) {
                lvSentence.setVisibility(View.GONE);
                txt_showsentence.setBackgroundResource(R.color.colorBacgroundMessage2);
                txt_showsentence.setTextColor(getResources().getColor((R.color.colorBack)));
            }
            if (layout_viewtranslate.getVisibility() == View.VISIBLE) {
                layout_viewtranslate.setVisibility(View.GONE);
                txt_showtranslator.setBackgroundResource(R.color.colorBacgroundMessage2);
                txt_showtranslator.setTextColor(getResources().getColor((R.color.colorBack)));
            }
        }
    }

    /**
     * True while the sentence or translator panel is open.
     */
    public boolean getLayoutView() {
        return layoutViewInfo.getVisibility() == View.VISIBLE;
    }

    public void hideKeyBoard() {
        // Before initView the input is null and the call does nothing, not even the status event.
        if (inputTextMessage != null) {
            chatActivity.sendMyEventRecording(TypeStatus.NONE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputTextMessage.getWindowToken(), 0);
        }
    }

    public void updateRemindMessage(boolean isShow) {
        if (isShow) {
            // The reminder is shown only when a partner is set and has an id other than -1;
            // otherwise a request to show it leaves the layout unchanged.
            if (chatActivity.partnerUser != null && chatActivity.partnerUser.getUserIdSfs() != -1) {
                tvShortNamePartner.setText(chatActivity.partnerUser.getFirtLetterName());
                tvNamePartner.setText(chatActivity.partnerUser.getUserName());
                layoutRemindMessage.setVisibility(View.VISIBLE);
            }
        } else {
            layoutRemindMessage.setVisibility(View.GONE);
        }
    }

    public ChatFragment() {
        super();
    }

    public void stopVoiceMessage(int position) {
        // The position is not used; stopping applies to whatever HandlerMedia is playing.
        chatActivity.sendMyEventRecording(TypeStatus.NONE);
        HandlerMedia.getInstance().stopMediaPlayer();
    }

    public void playVoiceMessage(final int position) {
        // Ignored while recording; incoming audio is deferred by addMessage instead.
        if (!isRecodingAudio) {
            chatActivity.sendMyEventRecording(TypeStatus.LISTEING);
            // messagePlaying is set at once, before the delayed start, so a second tap on the same
            // item within the delay calls stopVoiceMessage.
            HandlerMedia.messagePlaying = position;
            // playAudio Delay 200ms
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The message and its row view are read when the delayed runnable runs, not
                    // when it is posted.
                    Message messagePlay = messages.get(position);
                    View v = getViewByPosition(position, listViewMessage);
                    HandlerMedia.getInstance().startMediaPlayer(messagePlay, v, position, completePlayMedia);

                }
            }, 200);
        }
    }

    /**
     * Returns the on-screen row for a visible position, or a new detached row from the adapter
     * otherwise. Example: first visible 10 and 5 children gives range 10 to 14; position 12
     * returns child 2, while position 20 is built by getView with no view to reuse.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void checkInAppServices(final Purchase info) {
        // The progress dialog is dismissed in both callbacks.
        ShowDialogProgress.show(getActivity());
        String productId = info.getSku();
        String purchaseToken = info.getToken();
        String packageName = info.getPackageName();
        Services.checkInApp(productId, purchaseToken, packageName, new Callback<OResponse>() {
            @Override
            public void onResponse(Response<OResponse> response) {
                // An error code of 0 marks the local user as VIP; any other code leaves it
                // unchanged, while the review action and dialog dismissal still run.
                int error = response.body().getErrorCode();
                if (error == 0) {
                    Singleton.getInstance().getMyUser().setIsVip(1);
                }
                Review.instance.doActionPositive();
                ShowDialogProgress.dimiss();

            }

            @Override
            public void onFailure(Throwable t) {
                ShowDialogProgress.dimiss();

            }
        });

    }

    public boolean handleOnActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Returns false when no billing helper exists, so the caller can handle the result itself;
        // otherwise the helper reports whether it used the result.
        if (HUtil.mHelper == null)
            return false;
        return HUtil.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void showDialogBuyVip(boolean isTitle) {
        // The chosen subscription id starts the purchase flow; finishedListener receives the
        // outcome.
        dialogVIPupgrade.showDialog(isTitle, new DialogVipUpgrade.ClickBuyVip() {
            @Override
            public void onClickBuyVip(String packageUserVip) {
                try {
                    HUtil.mHelper.launchSubscriptionPurchaseFlow(getActivity(),
                            packageUserVip,
                            10001, finishedListener);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Device don't support Google In-App Billing.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

    }

    public void showLayoutRecording(boolean isShowDialogRecroding) {
        if (isShowDialogRecroding) {
            // Each new recording starts unmarked for discard, with the plain mic icon and a zero
            // timer label, and the panel takes the place of the input box.
            isSetDrawableRecordingButton = false;
            recordingImage.setImageResource(R.drawable.ic_mic_red);
            audioLengthTextview.setText("00:00");
            inputTextMessage.setVisibility(View.GONE);
            layoutRecording.setVisibility(View.VISIBLE);
        } else {
            layoutRecording.setVisibility(View.GONE);
            inputTextMessage.setVisibility(View.VISIBLE);
            // Focus returns to the input box when the recording panel closes.
            inputTextMessage.setFocusableInTouchMode(true);
            inputTextMessage.requestFocus();
        }
    }

    public void updateLayoutChat() {
        // After the partner leaves the room, the layout is left as it is.
        if (!partnerIsExitRoom) {
            if (chatActivity.partnerUser == null || chatActivity.partnerUser.getUserIdSfs() == -1) {
                // Without a partner, past messages are cleared and the waiting layout replaces the
                // chat.
                messages.clear();
                messageAdapter.notifyDataSetChanged();
                layoutChatMessage.setVisibility(View.GONE);
                layoutWaitingPartner.setVisibility(View.VISIBLE);
            } else {
                // With a partner and no messages yet, the reminder card is shown.
                if (messages.size() <= 0) {
                    updateRemindMessage(true);
                }
                layoutChatMessage.setVisibility(View.VISIBLE);
                layoutWaitingPartner.setVisibility(View.GONE);
            }
        }
    }


    // status codes: 0 normal, 1 typing, 2 recording, 3 listening
    public void updatePartnerStatus(int typeStatus) {
        // NONE clears the label, and codes not listed leave it as it was.
        switch (typeStatus) {
            case TypeStatus.TYPING:
                // Gender is compared with the male label, ignoring case ("male" or "Male"); any
                // other value gets the female wording.
                if (chatActivity.partnerUser.getGender().equalsIgnoreCase(getResources().getString(R.string.text_gender_male))) {
                    tvStatusPartner.setText(getResources().getString(R.string.he_is_typing));
                } else {
                    tvStatusPartner.setText(getResources().getString(R.string.she_is_typing));
                }
                break;
            case TypeStatus.RECORDING:
                if (chatActivity.partnerUser.getGender().equalsIgnoreCase(getResources().getString(R.string.text_gender_male))) {
                    tvStatusPartner.setText(getResources().getString(R.string.he_is_recording));
                } else {
                    tvStatusPartner.setText(getResources().getString(R.string.she_is_recording));
                }
                break;
            case TypeStatus.NONE:
                tvStatusPartner.setText("");
                break;
            case TypeStatus.LISTEING:
                if (chatActivity.partnerUser.getGender().equalsIgnoreCase(getResources().getString(R.string.text_gender_male))) {
                    tvStatusPartner.setText(getResources().getString(R.string.he_is_listening));
                } else {
                    tvStatusPartner.setText(getResources().getString(R.string.she_is_listening));
                }
                break;
            default:
                break;
        }
    }

    private boolean inViewInBounds(View view, float x, float y) {
        // The drawing rectangle is in the view's own coordinates; offsetting it by the view's
        // screen position lets it be compared with raw touch coordinates. Example: a view at
        // screen (0, 1500) with rectangle 0,0,1080,200 becomes 0,1500,1080,1700, so a touch at
        // (540, 1600) is inside.
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains((int) x, (int) y);
    }

    public void addMessage(Message message) {
        // Before initView the adapter is null and the message is dropped.
        if (messages != null && messageAdapter != null) {
            messages.add(message);
            messageAdapter.notifyDataSetChanged();

            // doing play voice message is comming
            if (!message.isMyMessage()) {
                if (message.getTypeMessage() == TypeMessage.AUDIO_MESSAGE) {
                    if (!isRecodingAudio) {
                        playVoiceMessage(messages.size() - 1);
                    } else {
                        // The newest incoming voice message replaces any earlier pending one, and
                        // it is played when the recording stops.
                        idLastMessageNotPlay = messages.size() - 1;
                    }
                } else {
                    // An incoming non-audio message drops any pending voice message.
                    idLastMessageNotPlay = -1;
                }
            }
        }
        // Any message, including one of the user's own, hides the reminder card.
        if (messages.size() > 0)
            updateRemindMessage(false);
    }

    public void changeStatusMessage(int IdMessage, int status) {
        if (messages != null && messageAdapter != null) {
            // Searches from the newest message backwards and updates only the first message with a
            // matching id, then stores it through the activity's messageSQLite and refreshes; with
            // no match nothing changes.
            for (int i = messages.size() - 1; i >= 0; i--) {
                Log.show("check i=" + i + " - id = " + messages.get(i).getId());
                if (messages.get(i).getId() == IdMessage) {
                    Log.show("idMessage change" + IdMessage);
                    messages.get(i).setStatusMessage(status);
                    chatActivity.messageSQLite.updateMessage(messages.get(i));
                    messageAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private String getFilePath() {
        // Recordings go in a HelloLingo folder under the external storage root, created when
        // missing.
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, AUDIO_RECORDER_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/");
    }


    /**
     * Path of the current recording, set on each mic press.
     */
    private String fileName;

    private String getFilename() {
        // The name is the current time in milliseconds plus ".amr", matching the AMR_NB output
        // format set in startRecording.
        return (getFilePath() + System.currentTimeMillis() + ".amr");
    }

    private void startHandlerRecording() {
        // Set before playback is stopped and recording begins, so an incoming voice message in
        // between is deferred rather than played.
        isRecodingAudio = true;
        // Any playing voice message is stopped and the listening status cleared, so playback and
        // recording do not overlap.
        if (HandlerMedia.getInstance().isPlayMedia()) {
            chatActivity.sendMyEventRecording(TypeStatus.NONE);
            HandlerMedia.getInstance().stopMediaPlayer();
        }
        startRecording();
        vibratorSystem();
        showLayoutRecording(true);
    }

    private void stopHandlerRecording() {
        // The 500 ms delay lets the recorder run briefly past the release before the stop runnable
        // runs.
        handlerStopRecording.postDelayed(runableStopRecording, 500);
    }


    private void handleRecording(Boolean start) {
        if (start) {
            // The start time feeds the elapsed-time label; the timer runnable is posted at once,
            // so the label updates without waiting a second.
            timeBeginStartRecord = System.currentTimeMillis();
            handlerCalTimeRecording.post(runableCalTimeRecording);
        } else {
            // Stopping removes only pending timer callbacks; the start time stays until the next
            // recording.
            handlerCalTimeRecording.removeCallbacks(runableCalTimeRecording);
        }
    }

    public void vibratorSystem() {
        // Gives a 60 ms buzz, used on press, on recording start and on entering the discard area.
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(60);
    }

    /**
     * On failure, the user gets a toast and the recorder is released and left null, so the stop
     * runnable sends nothing and still resets the state flags.
     */
    public void startRecording() {
        try {
            // The setters run in the order MediaRecorder needs: source, output format, encoder,
            // file, then prepare and start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
            // The timer starts only after start succeeds, so a failed recording shows no running
            // time.
            handleRecording(true);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Can't not recording, please try again!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }

    public void updateCircleCountDown(int remainTime) {
        // Milliseconds are cut to whole seconds: 4999 shows as 4.
        int second = remainTime / 1000;
        // Does nothing before the view is created.
        if (tvCircleCountDown != null) {
            tvCircleCountDown.setText(String.valueOf(second));
        }
    }

    /**
     * Last popup built by a long press on a text message.
     */
    PopupMenu popupMenu;
}
