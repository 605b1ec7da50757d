/*
 * Lists question and answer pairs from QuizItem arrays, one feedback_item row per item. addItems
 * appends and refreshes; getView fills four text views per row, turning spaces into line breaks in
 * the question and answer texts and prefixing the subtexts with question and answer labels.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.eltelio.fx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.QuizItem;

public final class FeedbackAdapter extends BaseAdapter {

	private ArrayList<QuizItem> items = new ArrayList<QuizItem>();

	private LayoutInflater inflater;
	private Context context;

	public FeedbackAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * The array must be non-null; its items go to the end of the list, and an empty array adds
	 * nothing but still refreshes.
	 */
	public final void addItems(QuizItem[] appList) {
		List<QuizItem> list = Arrays.asList(appList);
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FeedbackViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.feedback_item, null);
			holder = new FeedbackViewHolder();
			holder.askTime = (TextView) convertView.findViewById(R.id.feedbackItem_askTime);
			holder.ask = (TextView) convertView.findViewById(R.id.feedbackItem_ask);
			holder.answerTime = (TextView) convertView.findViewById(R.id.feedbackItem_answerTime);
			holder.answer = (TextView) convertView.findViewById(R.id.feedbackItem_answer);
			convertView.setTag(holder);
		} else {
			holder = (FeedbackViewHolder) convertView.getTag();
		}

		// currentItem is a shared field overwritten on every bind, so after getView it holds the
		// last row bound, not a selected one.
		currentItem = items.get(position);
		// Empty fields clear the text, so a recycled row does not show a previous item's
		// text.
		if (!TextUtils.isEmpty(currentItem.questionText)) {
			// The askTime view gets questionText and answerTime gets answerText, both passed
			// through wrapText.
			holder.askTime.setText(wrapText(currentItem.questionText));
		} else {
			holder.askTime.setText("");
		}
		if (!TextUtils.isEmpty(currentItem.questionSubtext)) {
			holder.ask.setText("问：" + currentItem.questionSubtext);
		} else {
			holder.ask.setText("");
		}

		if (!TextUtils.isEmpty(currentItem.answerText)) {
			holder.answerTime.setText(wrapText(currentItem.answerText));
		} else {
			holder.answerTime.setText("");
		}
		if (!TextUtils.isEmpty(currentItem.answerSubtext)) {
			holder.answer.setText("答：" + currentItem.answerSubtext);
		} else {
			holder.answer.setText("");
		}
		return convertView;
	}

	final class FeedbackViewHolder {

		TextView askTime;
		TextView ask;
		TextView answerTime;
		TextView answer;

	}

	QuizItem currentItem = null;

	/**
	 * Replaces every space with a newline, so "a b c" shows on three lines; the argument must be
	 * non-null, which the emptiness checks in getView ensure.
	 */
	private static String wrapText(String question) {
		return question.replace(" ", "\n");
	}
}
