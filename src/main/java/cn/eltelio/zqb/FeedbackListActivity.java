/*
 * Shows the user's feedback records as a paged list: the first page is fetched behind a loading
 * indicator, and a footer item fetches each following page when tapped. Both responses pass
 * through showFeedbackPage, which appends the questions and updates currentPage and totalPages.
 * Those two fields decide whether the footer is shown and whether a tap sends a request. A failed
 * first load closes the screen, while a failed later load only shows a message.
 */
package cn.eltelio.zqb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ServerApi;

import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import kf156.application.MyActivity;
import kf156.view.MoreItem;

import unnamed.QuizPaper;

public class FeedbackListActivity extends MyActivity {
	private TextView titleView;
	private ImageButton backButton;
	private ListView listView;
	private FeedbackAdapter adapter;
	MoreItem footer;
	/**
	 * Page counters from the last response; both start at 1, so a footer tap before the first page
	 * arrives requests nothing.
	 */
	int currentPage = 1;
	int totalPages = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backbtn_listview);
		
		titleView = (TextView) findViewById(R.id.titleBar_text);
		titleView.setText("反馈记录");

		backButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		footer = new MoreItem(this);
		footer.setVisibility(View.GONE);
		
		final ApiCallback3<QuizPaper> moreCallback = new ApiCallback3<QuizPaper>(this) {
			@Override
			public void onSuccessData(final QuizPaper result) {
				final QuizPaper paper = (QuizPaper) result;
				// Adapter and footer changes are posted with runOnUiThread, which runs them at
				// once when the call is already on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						footer.showText();
						showFeedbackPage(paper);
					}
				});
			}
			
			@Override
			public void onFailure(HttpFailureException e) {
				footer.showText();
				UIUtils.showToast("加载更多失败");
				L.e(e);
			}
		};
		
		footer.setListener(new MoreItem.OnMoreClickListener() {
			@Override
			public void onMoreClick() {
				// Requests only the page after the last one received; when no pages remain, the
				// footer is reset and a notice is shown.
				if (currentPage < totalPages)
					ServerApi.fetchFeedbackList(currentPage+1, moreCallback);
				else {
					footer.showText();
					UIUtils.showToast("无更多内容");
				}
			}
		});

		listView = (ListView) findViewById(R.id.appList);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footer);
		adapter = new FeedbackAdapter(this);
		listView.setAdapter(adapter);
		
		ApiCallback3<QuizPaper> pageCallback = new ApiCallback3<QuizPaper>(this) {
			@Override
			public void onSuccessData(final QuizPaper result) {
				final QuizPaper paper = (QuizPaper) result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null first page shows the empty-list text instead of calling
						// showFeedbackPage.
						if (paper!=null){
							showFeedbackPage(paper);
						} else {
							TextView emptyView = (TextView) findViewById(R.id.emptyView);
							emptyView.setText("无反馈记录");
						}
					}
				});
				dismissProgressDialog();
			}

			@Override
			public void onFailure(HttpFailureException e) {
				dismissProgressDialog();
				UIUtils.showToast("加载反馈记录失败，请重试");
				// Without a first page there is nothing to show, so the activity closes.
				finish();
				L.e(e);
			}
		};
		showLoading();
		ServerApi.fetchFeedbackList(1, pageCallback);
	}
	
	public final void showFeedbackPage(QuizPaper paper){
		// An empty or missing question array shows the empty-list text, but the page counters are
		// still taken from the response.
		if (paper.questions != null && paper.questions.length > 0){
			adapter.addItems(paper.questions);
		} else {
			TextView emptyView = (TextView) findViewById(R.id.emptyView);
			emptyView.setText("无反馈记录");
		}
		currentPage = paper.currentPage;
		totalPages = paper.totalPages;
		
		// e.g. currentPage 2 of totalPages 3 keeps the footer visible; at 3 of 3 it is hidden.
		footer.setVisibility(currentPage < totalPages ? View.VISIBLE : View.GONE);
	}
}
