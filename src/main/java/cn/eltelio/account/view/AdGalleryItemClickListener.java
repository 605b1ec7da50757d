/*
 * Opens the detail of a tapped banner by fetching the RewardTask at the gallery position from the
 * view's banner adapter and passing it to openAppDetail.
 */
package cn.eltelio.account.view;

import android.view.View;
import android.widget.AdapterView;

import unnamed.RewardTask;

final class AdGalleryItemClickListener implements AdapterView.OnItemClickListener {
	final SuperRewardView superRewardView;

	AdGalleryItemClickListener(SuperRewardView superRewardView) {
		this.superRewardView = superRewardView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RewardTask appItem = (RewardTask) superRewardView.adAdapter.getItem(position);
		superRewardView.openAppDetail(appItem);
	}
}
