/*
 * Shows each return-visit question as a numbered stem over a radio group of its answers. Each bind
 * rebuilds the buttons, restores the saved choice, then attaches a listener that writes later
 * picks into the question through the button tag.
 */
package com.evtanix.plat.kaihu.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evtanix.plat.kaihu.model.ReturnVisitQuestion;
import com.evtanix.plat.kaihu.R;

import java.util.List;

/**
 * 回访问卷：每题显示题干和单选答案，选中的答案记入题目的 checkedAnswer。
 */
public class ReturnVisitAdapter extends BaseListAdapter<ReturnVisitQuestion, ReturnVisitAdapter.QuestionViewHolder> {

    public ReturnVisitAdapter(Context context, List<ReturnVisitQuestion> questions) {
        super(context, questions);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new QuestionViewHolder(inflater.inflate(R.layout.item_return_visit, parent, false));
    }

    @Override
    public void bindViewHolder(QuestionViewHolder holder, int position, final ReturnVisitQuestion question) {
        holder.questionView.setText((position + 1) + "、" + question.getQuestionContent());
        // The listener is cleared first because a recycled holder still carries the listener of
        // its previous question; removing buttons or restoring a check here would otherwise write
        // into that question.
        holder.answerGroup.setOnCheckedChangeListener(null);
        holder.answerGroup.removeAllViews();
        for (ReturnVisitQuestion.Answer answer : question.getAnswers()) {
            RadioButton button = new RadioButton(context);
            // Each button needs its own id so the group can track the checked one and findViewById
            // can find it again.
            button.setId(View.generateViewId());
            button.setText(answer.content);
            button.setTag(answer.id);
            holder.answerGroup.addView(button);
            // An answer with a null id never matches, so it is never preselected.
            if (answer.id != null && answer.id.equals(question.getCheckedAnswer())) {
                button.setChecked(true);
            }
        }
        holder.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                // No view is found when the group reports no selection, and the stored answer is
                // then kept.
                if (checked != null) {
                    question.setCheckedAnswer((String) checked.getTag());
                }
            }
        });
    }

    static class QuestionViewHolder extends ViewHolder {
        TextView questionView;
        RadioGroup answerGroup;

        QuestionViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.question_content);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.answer_group);
        }
    }
}
