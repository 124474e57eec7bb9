/*
 * Questionnaire page: onCreateView builds one block per question from the list it was handed, with
 * check boxes for multi-choice and a radio group otherwise, and each tap writes the choice
 * straight into the RiskQuestion objects. isAllAnswered reads those same objects, so every change
 * enables or disables the submit button, and a tap on it hands off to the activity's
 * submitAnswers. Subclasses change only the header text.
 */
package com.evtanix.plat.kaihu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.RiskTestActi;
import com.evtanix.plat.kaihu.model.RiskQuestion;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.List;

/**
 * 风险测评问卷页：每道题一组选项（单选题用单选框，多选题用复选框），全部作答后提交。
 * Subclasses only add a header above the questions (getHeaderText).
 */
public class RiskTestFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by init rather than from fragment arguments; onClick calls submitAnswers on it.
     */
    protected RiskTestActi activity;
    /**
     * The answers the user picks are written into these objects.
     */
    protected List<RiskQuestion> questions;
    /**
     * Null until onCreateView finds it, which is why updateSubmitButton checks it.
     */
    private Button submitButton;

    public static RiskTestFragment newInstance(RiskTestActi activity, List<RiskQuestion> questions) {
        return init(new RiskTestFragment(), activity, questions);
    }

    /**
     * Generic so each subclass's newInstance gets its own type back without a cast; it only sets
     * the two fields and returns the same fragment.
     */
    static <T extends RiskTestFragment> T init(T fragment, RiskTestActi activity, List<RiskQuestion> questions) {
        fragment.activity = activity;
        fragment.questions = questions;
        return fragment;
    }

    /**
     * Text shown above the questions; null shows none.
     */
    protected CharSequence getHeaderText() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kaihu_fragment_risk_test, container, false);
        TextView header = (TextView) root.findViewById(R.id.risk_header);
        CharSequence headerText = getHeaderText();
        // Null and "" both count as empty here, so a subclass hides the header by returning
        // either.
        if (TextUtils.isEmpty(headerText)) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(headerText);
        }
        LinearLayout questionLayout = (LinearLayout) root.findViewById(R.id.ll_risk_questions);
        // With no questions no blocks are added and isAllAnswered returns false, so the submit
        // button starts disabled.
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                // Questions are numbered from 1 in list order, so the third item is titled "3. "
                // followed by its content.
                questionLayout.addView(createQuestionView(inflater, questionLayout, i + 1, questions.get(i)));
            }
        }
        submitButton = (Button) root.findViewById(R.id.btn_risk_submit);
        submitButton.setOnClickListener(this);
        // Sets the button's first state from the answers already in the questions, so an
        // all-answered re-assessment starts enabled.
        updateSubmitButton();
        return root;
    }

    /**
     * Returns a vertical block of the numbered title, then one control per answer in answer order;
     * every control is disabled when the question is not enabled.
     */
    private View createQuestionView(LayoutInflater inflater, ViewGroup parent, int number, final RiskQuestion question) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(parent.getContext());
        title.setText(number + ". " + question.getQuestionContent());
        item.addView(title);

        int count = question.getAnswerCount();
        if (question.isMulti()) {
            for (int i = 0; i < count; i++) {
                // The loop index is copied into a final local so each box's listener writes its
                // own answer's position.
                final int position = i;
                RiskQuestion.Answer answer = question.getAnswer(i);
                CheckBox box = new CheckBox(parent.getContext());
                box.setText(answer.getAnswerContent());
                // Checked before the listener is attached, so restoring a saved answer does not
                // call back into the question.
                box.setChecked(answer.isChecked());
                box.setEnabled(question.isEnable());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only this answer's flag changes; the other answers of a multi-choice
                        // question keep theirs.
                        question.setMultAnswerChecked(position, isChecked);
                        updateSubmitButton();
                    }
                });
                item.addView(box);
            }
        } else {
            RadioGroup group = new RadioGroup(parent.getContext());
            for (int i = 0; i < count; i++) {
                RiskQuestion.Answer answer = question.getAnswer(i);
                RadioButton button = new RadioButton(parent.getContext());
                // RadioGroup.check and the checked-change callback work on view ids, so each
                // button needs its own id.
                button.setId(View.generateViewId());
                button.setText(answer.getAnswerContent());
                button.setEnabled(question.isEnable());
                // The tag holds the answer index, which the group listener reads back to find the
                // answer.
                button.setTag(i);
                group.addView(button);
                if (answer.isChecked()) {
                    // Runs before the group listener is set, so a preselected answer shows no tip
                    // and writes nothing.
                    group.check(button.getId());
                }
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View checked = group.findViewById(checkedId);
                    // The view may not be found, for example when the group is cleared and the id
                    // is -1; then nothing is written.
                    if (checked == null) {
                        return;
                    }
                    int position = (Integer) checked.getTag();
                    // Single choice: the picked answer is set and every other answer of the
                    // question cleared, so the model holds one checked answer.
                    for (int i = 0; i < question.getAnswerCount(); i++) {
                        question.getAnswer(i).setChecked(i == position);
                    }
                    RiskQuestion.Answer answer = question.getAnswer(position);
                    // A question with a default answer and a confirm text warns when another
                    // answer is picked.
                    if (question.needTip() && !answer.isDefaultAns()) {
                        showTip(question.getConfirmText());
                    }
                    updateSubmitButton();
                }
            });
            item.addView(group);
        }
        return item;
    }

    private void showTip(String text) {
        // The OK button gets no listener, so closing the dialog changes no answer.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
        dialog.setMessage(text);
        dialog.setPositiveButton(R.string.kaihu_ok, null);
        dialog.show();
    }

    /**
     * True when every question has at least one answer.
     */
    protected boolean isAllAnswered() {
        // No list counts as unanswered, so the button stays disabled.
        if (questions == null) {
            return false;
        }
        for (RiskQuestion question : questions) {
            // Stops at the first question without an answer; an empty list passes the loop and
            // returns true.
            if (!question.isAnswerChecked()) {
                return false;
            }
        }
        return true;
    }

    private void updateSubmitButton() {
        // Skipped while onCreateView has not yet found the button.
        if (submitButton != null) {
            submitButton.setEnabled(isAllAnswered());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_risk_submit) {
            // Checked again at click time; when a question is still open a toast asks for all
            // answers and nothing is submitted.
            if (isAllAnswered()) {
                activity.submitAnswers();
            } else {
                Toast.makeText(getActivity(), R.string.risk_answer_all, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
