/*
 * Asks a random sum of two numbers from 0 to 49 before unlocking an item, then broadcasts
 * UnlockItem. The broadcast carries SendFrom, isApproved (true only for the answer button) and
 * isCorrect, which compares the typed number with the sum. The answered flag, set on every send,
 * together with onDestroy makes back presses and outside touches report a decline. A configuration
 * change reports nothing.
 */
package com.ixralin.android.ringtones.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;

import java.util.Random;

public class DialogRingtoneQuestion extends AppCompatActivity {

    protected TextView messageView;
    protected TextView questionView;

    /**
     * Becomes true once an answer has been broadcast, so onDestroy sends no second one.
     */
    private boolean answered = false;

    /**
     * Holds the sum behind the question on screen; it is replaced each time generateQuestion runs.
     */
    private int expectedAnswer = 0;

    private String generateQuestion() {
        Random random = new Random();
        // nextInt(50) yields 0 to 49, so sums range from 0 to 98. For example, 12 and 30 show "12
        // + 30 = " and expect 42.
        int first = random.nextInt(50);
        int second = random.nextInt(50);
        expectedAnswer = first + second;

        AppUtils.log("questionResult = " + expectedAnswer);

        return String.valueOf(first)
                .concat(" + ")
                .concat(String.valueOf(second) + " = ");
    }

    protected int getMessageResId() {
        return R.string.msg_popup_unlock_ringtone;
    }

    /**
     * Any parse failure, such as empty or non-numeric text, is caught and leaves correct false.
     * Typing "abc" therefore sends isCorrect false.
     */
    protected void submitAnswer(Boolean approved) {
        boolean correct = false;
        try {
            EditText editText = findViewById(R.id.answer);
            int number = Integer.parseInt(editText.getText().toString());
            correct = (expectedAnswer == number);
        } catch (Exception ex) {
            AppUtils.logError(ex);
        }

        final android.content.Intent intent = new android.content.Intent("UnlockItem");
        intent.putExtra("SendFrom", this.getClass().getSimpleName());
        intent.putExtra("isApproved", approved);
        intent.putExtra("isCorrect", correct);
        // Set before the broadcast and finish, so the onDestroy that follows sends nothing more.
        answered = true;
        getApplicationContext().sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The decline is sent first. The flag then keeps onDestroy quiet after super.onBackPressed
        // closes the dialog.
        submitAnswer(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping saved state means a recreated dialog shows a fresh question, and any typed
        // answer is not restored.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_question);
        // A touch outside finishes the activity without a click, and onDestroy then reports the
        // decline.
        setFinishOnTouchOutside(true);

        findViewById(R.id.btn_no).setOnClickListener(new AnswerClickListener());
        findViewById(R.id.answer_btn).setOnClickListener(new AnswerClickListener());

        messageView = findViewById(R.id.txtMessageDialog);
        messageView.setText(getMessageResId());

        questionView = findViewById(R.id.question_txt);
        questionView.setText(generateQuestion());
    }

    @Override
    protected void onDestroy() {
        // A close with no answer sent yet (an outside touch) reports a decline. A configuration
        // change sends nothing: the recreated dialog asks again.
        if (!answered && !isChangingConfigurations()) {
            submitAnswer(false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the answer field in focus on every resume, including returns from other screens.
        if (findViewById(R.id.answer) != null) findViewById(R.id.answer).requestFocus();
    }

    private class AnswerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // answered briefly holds the approval value: answer_btn approves and btn_no declines.
            // submitAnswer then sets it true in both cases.
            answered = (v.getId() == R.id.answer_btn);
            submitAnswer(answered);
        }
    }

}
