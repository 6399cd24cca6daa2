/*
 * Builds the survey screen in code and steps through questions. The navigator picks each next
 * question from the current one, starting from null. Each answer tap saves the answer through the
 * display controller before moving on. Controller and navigator come from SurveyFacade.instance,
 * so it must hold them before the activity starts. The screen finishes when no next question
 * exists or the user closes it, and the controller hears that the screen ended only when the
 * activity is really finishing.
 */
package com.talsano.surveys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyQuestion;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.presentation.a.SurveyDisplayController;
import com.talsano.surveys.presentation.a.SurveyNavigator;

import java.util.Collections;

/**
 * The survey screen: the survey's name, one question at a time with a button per answer, and a
 * close button. It shows the survey that the display controller holds.
 */
public class SurveyActivity extends Activity {
    private SurveyDisplayController controller;
    private SurveyNavigator navigator;
    private Survey survey;
    /**
     * The question on screen; the close and answer handlers read it, and showQuestion sets it
     * before any of their buttons exist.
     */
    private SurveyQuestion question;
    private TextView questionView;
    private LinearLayout answersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = SurveyFacade.instance.displayController;
        navigator = SurveyFacade.instance.navigator;
        survey = controller.getSurvey();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, rounded; at density 2.0 this gives 32 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView nameView = new TextView(this);
        nameView.setText(survey.name);
        nameView.setTextSize(22);
        // Without a survey color the name keeps the default text color.
        if (survey.color != null) {
            nameView.setTextColor(survey.color.toArgb());
        }
        questionView = new TextView(this);
        questionView.setTextSize(18);
        answersView = new LinearLayout(this);
        answersView.setOrientation(LinearLayout.VERTICAL);
        Button closeButton = new Button(this);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the question on screen when the user closed the survey, then ends the
                // screen.
                controller.saveClosed(question.id);
                finish();
            }
        });

        layout.addView(nameView);
        layout.addView(questionView);
        layout.addView(answersView);
        layout.addView(closeButton);
        setContentView(layout);
        // null asks the navigator for the first question; if there is none, showQuestion finishes
        // the screen at once.
        showQuestion(navigator.next(survey, null));
    }

    private void showQuestion(SurveyQuestion next) {
        if (next == null) {
            finish();
            return;
        }
        question = next;
        questionView.setText(next.text);
        // Drops the previous question's buttons so only the new answers show.
        answersView.removeAllViews();
        for (final SurveyAnswer answer : next.answers) {
            Button answerButton = new Button(this);
            answerButton.setText(answer.content);
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped answer is wrapped in a one-element list. The question field still
                    // holds the question whose buttons are on screen, and it is then passed as the
                    // current one to get the next.
                    controller.saveAnswer(Collections.singletonList(answer), question.id);
                    showQuestion(navigator.next(survey, question));
                }
            });
            answersView.addView(answerButton);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when the activity is destroyed without finishing, for example on a
        // configuration change; isFinishing limits onScreenEnded to a real end of the screen.
        if (isFinishing()) {
            controller.onScreenEnded();
        }
    }
}
