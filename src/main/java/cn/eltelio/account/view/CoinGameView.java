/*
 * Runs a coin guessing game where the player picks a stake of 10, 30 or 50 gold, then checks the
 * front or back box to bet. Checking a box sends the bet to the server and starts a loop in which
 * the appear and disappear animations restart each other, swapping the coin face each cycle. Flips
 * are counted only after CoinBetCallback calls enableSpin. Past maxFlips the round ends once the
 * shown face agrees with the server result, or at once when no result arrived. resetRound clears
 * the round and unchecks the box, which enables betting again.
 */
package cn.eltelio.account.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.SoundManager;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.utils.UIUtils;

import kf156.application.MyApplication;

import unnamed.DialogMessage;

public final class CoinGameView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, LifecycleCallback {

	private MainActivity activity;
	private CheckBox frontCheckBox, backCheckBox;
	private TextView titleText, goldText, joinGoldText;
	private RadioButton oneBtn, twoBtn, threeBtn;
	private ImageButton backButton;
	/**
	 * Stake in gold set by the radio group; it is 0 only until the constructor makes the first
	 * selection.
	 */
	private int bet = 0;
	private boolean frontSide = true;
	private ImageView coinImage;
	private Animation appearAnim;
	private Animation disappearAnim;
	/**
	 * False while waiting for the server; flipCount advances only while this is true.
	 */
	private boolean spinning = false;
	private RadioGroup radioGroup;
	/**
	 * Once flipCount passes maxFlips the round can end; flips above 10 get progressively longer.
	 */
	private int maxFlips = 20;
	private int flipCount = 1;
	/**
	 * Server reply for the current bet, set by CoinBetCallback on success; null means no result
	 * has arrived.
	 */
	DialogMessage pendingResult;

	public CoinGameView(MainActivity activity) {
		super(activity);
		this.activity = activity;

		activity.setBottomBarVisible(false);
		LayoutInflater.from(this.activity).inflate(R.layout.coin_game, this, true);
		titleText = (TextView) findViewById(R.id.titleBar_text);
		titleText.setText("猜硬币");

		backButton = (ImageButton) findViewById(R.id.titleBar_leftBtn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CoinGameView.this.activity.removeGroupView(CoinGameView.this);
			}
		});

		coinImage = (ImageView) findViewById(R.id.coinIv);
		goldText = (TextView) findViewById(R.id.goldNum);
		joinGoldText = (TextView) findViewById(R.id.joinGoldTv);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		oneBtn = (RadioButton) radioGroup.findViewById(R.id.radioBtnOne);
		twoBtn = (RadioButton) radioGroup.findViewById(R.id.radioBtnTwo);
		threeBtn = (RadioButton) radioGroup.findViewById(R.id.radioBtnThree);

		goldText.setText(String.valueOf(MyApplication.appHelper.getAssets()));
		frontCheckBox = (CheckBox) findViewById(R.id.frontCB);
		backCheckBox = (CheckBox) findViewById(R.id.backCB);
		frontCheckBox.setOnCheckedChangeListener(this);
		backCheckBox.setOnCheckedChangeListener(this);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Skips the click sound for the constructor's first selection, when bet is still
				// 0.
				if (bet != 0) {
					SoundManager.getInstance(CoinGameView.this.activity).playSound(R.raw.coin_click);
				}
				switch (checkedId) {
					case R.id.radioBtnOne :
						bet = 10;
						break;
					case R.id.radioBtnTwo :
						bet = 30;
						break;
					case R.id.radioBtnThree :
						bet = 50;
						break;
					default :
						break;
				}
				joinGoldText.setText(UserInfo.formatMoney(bet));
			}
		});

		// Fires the listener above, so bet starts at 10.
		oneBtn.setChecked(true);

		appearAnim = AnimationUtils.loadAnimation(this.activity, R.anim.coin_appear);
		disappearAnim = AnimationUtils.loadAnimation(this.activity, R.anim.coin_disappear);
		appearAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (CoinGameView.this.spinning) {
					if (flipCount > maxFlips) {
						if (pendingResult == null) {
							resetRound();
							return;
						}
						// For example, with front chosen, code 1 stops the coin on the front face
						// and any other code stops it on the back.
						boolean coinResult = pendingResult.code == 1;
						// keep flipping until the shown face agrees with the server's result
						boolean playerResult = frontSide == coinResult ? frontCheckBox.isChecked() : !frontCheckBox.isChecked();

						// Only a matching face ends the round; otherwise control falls through,
						// counts another flip and keeps the loop going.
						if (playerResult) {
							if (pendingResult.code == 1) {
								SoundManager.getInstance(CoinGameView.this.activity).playSound(R.raw.coin_guess);
							} else {
								SoundManager.getInstance(CoinGameView.this.activity).playSound(R.raw.coin_unguess);
							}

							// The reply's adSeconds field is shown as the new gold balance.
							goldText.setText(UserInfo.formatMoney(pendingResult.adSeconds));
							UIUtils.showToast(pendingResult.message);
							resetRound();
							return;
						}
					} else if (flipCount > 10) {
						// Slows the flips: at flipCount 15 each half lasts (15-10)*40 = 200 ms.
						disappearAnim.setDuration((flipCount - 10) * 40);
					}
					flipCount += 1;
				}
				// Each animation's end starts the other, so the coin keeps flipping until one of
				// the returns above stops the loop.
				coinImage.startAnimation(disappearAnim);
				return;
			}
		});
		disappearAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Past 10, both halves advance flipCount, so the count climbs twice per full flip
				// in the slow phase.
				if (CoinGameView.this.spinning && flipCount > 10) {
					appearAnim.setDuration((flipCount - 10) * 40);
					flipCount += 1;
				}

				// Swapping the face here means each cycle shows the other side.
				frontSide = !frontSide;
				coinImage.setImageResource(frontSide ? R.drawable.coinfront : R.drawable.coinback);
				coinImage.startAnimation(appearAnim);
			}
		});

		SoundManager.getInstance(activity).playMusic(R.raw.coin_back);
	}

	protected void enableSpin() {
		spinning = true;
	}

	/**
	 * Restores the 30 ms halves and the first flip count; unchecking the box re-enters
	 * onCheckedChanged, which sets spinning and restores the normal background.
	 */
	private void resetRound() {
		pendingResult = null;
		flipCount = 1;
		appearAnim.setDuration(30);
		disappearAnim.setDuration(30);
		frontCheckBox.setEnabled(true);
		backCheckBox.setEnabled(true);
		// Clears whichever box holds the bet.
		if (frontCheckBox.isChecked()) {
			frontCheckBox.setChecked(false);
		} else {
			backCheckBox.setChecked(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Gold is checked locally before the bet is sent; when it is short, the boxes stay
			// enabled and the box is cleared again.
			if (MyApplication.appHelper.getAssets() - bet >= 0) {
				// Sends true when front is the chosen side and false for back; with 25 gold and a
				// 30 stake, 25 - 30 = -5 and the bet is refused instead.
				ServerApi.guessGold(bet, frontCheckBox.isChecked(), new CoinBetCallback(this, activity));
			} else {
				UIUtils.showToast("当前金币不足，请先赚取更多金币后再玩！");
				// This re-enters onCheckedChanged with false, which restores the normal
				// background; the return skips the styling below for this call.
				buttonView.setChecked(false);
				return;
			}
			// spinning stays false until CoinBetCallback answers, so the coin flips at the fast
			// speed without counting.
			spinning = false;
			coinImage.startAnimation(disappearAnim);
			backCheckBox.setEnabled(false);
			frontCheckBox.setEnabled(false);
		} else {
			spinning = true;
		}
		switch (buttonView.getId()) {
			case R.id.frontCB :
				if (frontCheckBox.isChecked()) {
					frontCheckBox.setBackgroundResource(R.drawable.btn_front_press);
				} else {
					frontCheckBox.setBackgroundResource(R.drawable.btn_front_normal);
				}
				break;
			case R.id.backCB :
				if (backCheckBox.isChecked()) {
					backCheckBox.setBackgroundResource(R.drawable.btn_back_press);
				} else {
					backCheckBox.setBackgroundResource(R.drawable.btn_back_normal);
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onStart() {
		SoundManager.getInstance(activity).resumeMusic();
	}

	@Override
	public void onStop() {

		SoundManager.getInstance(activity).pauseMusic();
	}

	/**
	 * Stops the music and drops the references to the activity, views, animations and pending
	 * result.
	 */
	@Override
	public void onDestroy() {
		SoundManager.getInstance(activity).stopMusic();
		activity = null;
		frontCheckBox = null;
		backCheckBox = null;
		coinImage = null;
		goldText = null;
		joinGoldText = null;
		titleText = null;
		backButton = null;
		radioGroup = null;
		oneBtn = null;
		twoBtn = null;
		threeBtn = null;
		appearAnim = null;
		disappearAnim = null;
		pendingResult = null;
	}

}
