/*
 * Runs a three-reel slot game inside the activity. The constructor fetches game data and requests
 * one image per icon, and onIconLoaded caches the images and builds the screen once all have
 * arrived. A start tap calls startSpin, which posts a repeating spin message to the handler and
 * sends the bet; the reply schedules one stop message per wheel, and the scroll listener settles
 * the round once canSpin holds. Free spins stake nothing and raise per-icon task counts as wheels
 * stop. When they run out, a dialog collects extra tasks. The stopped flag, set by onDestroy, is
 * checked by replies, image callbacks and the handler before they update the screen.
 */
package cn.eltelio.account.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.TaskListAdapter;
import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ImageLoadCallbackTask;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.SoundManager;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.images.ImageManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import kf156.application.MyApplication;

import unnamed.AndroidUtils;
import unnamed.BaseDataAdapter;
import unnamed.DialogMessage;
import unnamed.ReceiveRecord;
import unnamed.SignItem;
import unnamed.TaskSignInfo;

/**
 * 老虎机游戏
 */
public final class SlotMachineView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, LifecycleCallback {
	// 图标尺寸
	private int iconSize;
	/**
	 * Package-visible so the click listeners and BetCallback can reach the activity.
	 */
	MainActivity activity;

	// 滚轮未停止时再次执行销毁
	private static final int HANDLER_ID_NEXT_GAME = 2;

	// 滚轮停到指定图标的消息
	private static final int HANDLER_ID_ICON_THREAD = 1;
	// 老虎机转动的消息
	private static final int HANDLER_ID_SPIN_THREAD = 0;
	/**
	 * Set only by onDestroy; once true, replies, image callbacks and handler messages stop
	 * changing the screen.
	 */
	private boolean stopped;
	/** 标记停止是否正在执行 */
	private boolean busy = false;

	// ////////////游戏图标/////////
	private long[] taskIds;
	// 游戏的图标ID数组
	private long[] iconIds;
	// 游戏的图标数组
	private SignItem[] icons;
	/**
	 * Set when a spin request gets an error result or fails, so the scroll listener re-enables the
	 * start box but shows no result; cleared by the next successful reply.
	 */
	private boolean requestFailed = false;

	// ////////////老虎机轮子//////
	private WheelView slot1Wheel;
	private WheelView slot2Wheel;
	private WheelView slot3Wheel;

	// ////////////////////////////

	// ////////////复选框/////////
	private CheckBox startCheckBox;

	// ////////////布局/////////

	/** 投注金币 */
	private LinearLayout joinGoldLayout;
	private LinearLayout winGoldLayout;
	/** 免费次数 */
	private LinearLayout freeNumLayout;
	/** 布局-下行 */
	private LinearLayout downLineLayout;
	/**
	 * Holds the first five icon buttons; downLineLayout takes the rest.
	 */
	private LinearLayout upLineLayout;

	// ////////////文本///////////

	/** 投注金币的 */
	TextView joinGoldText;
	/** 赢的 */
	private TextView winGoldText;
	/** 总共 */
	private TextView totalGoldText;
	private TextView freeNumText;

	/** 免费转次数 */
	private int freeSpins = 0;
	/** 下注的金额--用于计算倍数 */
	int betAmount = 0;
	/** 单次下注的 金币数 */
	int betUnit = 0;
	/** 最后赢的金额 */
	private int winAmount = 0;
	/** 选中的图标ID */
	private long selectedIconId = -1;
	// 处理滚轮动画的消息
	private Handler handler = new Handler() {

		// The three message kinds drive the spin loop, the timed wheel stops and repeated destroy
		// attempts.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			// Sent three times by startSpin's reply, each with a wheel in obj and the target id
			// under TASK_ID.
			case HANDLER_ID_ICON_THREAD: {
				// 让滚轮停到指定图标
				if (!busy)
					busy = true;
				// The busy flag set just above stops the spin loop from re-posting itself once the
				// first stop message arrives.
				if (!stopped) {
					SoundManager.getInstance(activity).playSound(R.raw.slot_stop);

					WheelView wheel = (WheelView) msg.obj;
					long taskId = msg.getData().getLong("TASK_ID");
					wheel.g();
					// Position of the target id within icons; stays -1 if the id is not among
					// them, and that value is passed on as is.
					int iconIndex = -1;
					for (int i = 0; i < icons.length; i++) {
						SignItem item = icons[i];
						if (item.itemId == taskId) {
							iconIndex = i;
							break;
						}
					}

					wheel.a(iconIndex);
					if (freeSpins != 0) {// 当前为免费多转，更新对应的图标的次数显示
						// 已停下的滚轮个数
						int taskIndex = wheel == slot1Wheel ? 1 : (wheel == slot2Wheel ? 2 : 3);
						// Example: with taskIds {7, 7, 9}, the stop of wheel 2 on id 7 scans two
						// entries and gives 2.
						int taskNum = 0;
						// 算出当前的滚轮taskId结果在滚轮结果集中（taskIds）中的出现次数
						for (int i = 0; i < taskIndex; i++) {
							if (taskId == taskIds[i])
								taskNum++;
						}

						RelativeLayout layout = iconLayouts.get(taskId);
						TextView countTextView = (TextView) layout.findViewById(R.id.slot_icon_count);

						// The shown number is the running record; text that does not parse counts
						// as 0, and the record is only replaced by a larger count.
						int num = 0;
						try {
							num = Integer.parseInt((String) countTextView.getText());
						} catch (Exception e) {
						}
						// 若结果集中的此taskId出现次数大于已记录的数值，更新记录。
						if (taskNum > num) {
							countTextView.setText(String.valueOf(taskNum));
							countTextView.setVisibility(taskNum > 0 ? View.VISIBLE : View.INVISIBLE);
							for (int j = 0; j < icons.length; j++) {
								if (icons[j].itemId == taskId) {
									icons[j].taskNumber = taskNum;
								}
							}
						}

						// During free spins an icon is shown in colour once any wheel lands on it,
						// whether or not its count rose.
						ImageView btn = (ImageView) layout.findViewById(R.id.slot_icon_btn);
						AndroidUtils.setGrayscale(btn.getBackground(), false);
						btn.postInvalidate();
					}
				}
			}
				break;
			// Started by startSpin; each pass gives every wheel a random value from -1400 to
			// -1301, e.g. Math.random() of 0.257 gives 25 - 1400 = -1375.
			case HANDLER_ID_SPIN_THREAD: {
				// 随机滚动三个滚轮
				if (!stopped && !busy) {
					slot1Wheel.b((int) (Math.random() * 100) - 1400);
					slot2Wheel.b((int) (Math.random() * 100) - 1400);
					slot3Wheel.b((int) (Math.random() * 100) - 1400);

					Message newMsg = new Message();
					// The loop repeats every 500 ms until busy or stopped is set.
					newMsg.what = HANDLER_ID_SPIN_THREAD;
					handler.sendMessageDelayed(newMsg, 500);
				}
			}
				break;
			// Posted by onDestroy while the wheels still block spinning; calling onDestroy again
			// re-checks them, so the attempt repeats on each handler pass until canSpin holds.
			case HANDLER_ID_NEXT_GAME: {

				onDestroy();
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Icon bitmaps by item id, held softly so the garbage collector may drop them under memory
	 * pressure.
	 */
	private HashMap<Long, SoftReference<Bitmap>> bitmapCache = new HashMap<Long, SoftReference<Bitmap>>();
	/**
	 * Each icon's inflated button layout by item id, filled by createIconButtons and used to
	 * update counts and grayscale.
	 */
	private HashMap<Long, RelativeLayout> iconLayouts = new HashMap<Long, RelativeLayout>();
	/**
	 * Set while a wheel scrolls and cleared when one finishes.
	 */
	private boolean wheelScrolling = false;
	private kankan.wheel.widget.b wheelChangedListener = new kankan.wheel.widget.b() {
	};

	/**
	 * Caches one bitmap per id and builds the whole game screen once the cache holds as many
	 * entries as there are icons; ids must be distinct, since a repeated id would keep the count
	 * short. Earlier calls only cache.
	 */
	public void onIconLoaded(long iconId, Bitmap bitmap) {
		bitmapCache.put(iconId, new SoftReference<Bitmap>(bitmap));

		if (!stopped && bitmapCache.size() >= icons.length) {

			activity.dismissProgressDialog();
			// 初始化视图等等
			LayoutInflater.from(activity).inflate(R.layout.slotmachine_game, this, true);

			TextView textView = (TextView) this.findViewById(R.id.titleBar_text);
			textView.setText("老虎机");
			ImageButton btn = (ImageButton) this.findViewById(R.id.titleBar_leftBtn);
			btn.setOnClickListener(new BackClickListener(this));

			// 赋值控件
			startCheckBox = (CheckBox) this.findViewById(R.id.startCB);
			// The view itself handles start-box changes through onCheckedChanged.
			startCheckBox.setOnCheckedChangeListener(this);
			joinGoldLayout = (LinearLayout) this.findViewById(R.id.joinGoldLayout);
			winGoldLayout = (LinearLayout) this.findViewById(R.id.winGoldLayout);
			freeNumLayout = (LinearLayout) this.findViewById(R.id.freeNumLayout);
			joinGoldText = (TextView) this.joinGoldLayout.findViewById(R.id.joinGoldNum);
			winGoldText = (TextView) this.winGoldLayout.findViewById(R.id.winGoldNum);
			totalGoldText = (TextView) this.findViewById(R.id.totalGoldNum);
			freeNumText = (TextView) this.freeNumLayout.findViewById(R.id.freeNumBtn);
			upLineLayout = (LinearLayout) this.findViewById(R.id.layout_btn_upline);
			downLineLayout = (LinearLayout) this.findViewById(R.id.layout_btn_downline);
			slot1Wheel = (WheelView) this.findViewById(R.id.slot_1);
			slot2Wheel = (WheelView) this.findViewById(R.id.slot_2);
			slot3Wheel = (WheelView) this.findViewById(R.id.slot_3);

			// Total assets come from the shared app helper, last set by the fetch reply.
			totalGoldText.setText(String.valueOf(MyApplication.appHelper.getAssets()));
			freeNumText.setText(String.valueOf(freeSpins));
			winGoldText.setText("0");
			joinGoldText.setText(UserInfo.formatMoney(betAmount));
			joinGoldText.setOnClickListener(new JoinGoldClickListener(this));
			// 初始化老虎机控件
			setupWheel(slot1Wheel);
			setupWheel(slot2Wheel);
			setupWheel(slot3Wheel);

			// Relies on every icon's bitmap being cached, which the size check above ensures, and
			// on both row layouts found above.
			createIconButtons();
			refreshButtons();
			SoundManager.getInstance(activity).playMusic(R.raw.slot_back);
		}

	}

	/**
	 * Leaves the game when an image fails to load, unless it has already been destroyed.
	 */
	public void onLoadFailed() {
		if (stopped) return;
		UIUtils.showToast("加载失败,请重试!");
		activity.removeGroupView(this);
	}

	/**
	 * True before the layout exists, while slot1Wheel is still null, so onDestroy then skips the
	 * wheel calls; afterwards all three wheels must report h().
	 */
	final boolean canSpin() {
		return slot1Wheel == null || slot1Wheel.h() && slot2Wheel.h() && slot3Wheel.h();
	}

	/**
	 * With no free spins, every icon is grayed with its count hidden and made clickable, and the
	 * bet and win panels replace the free-spin panel; with free spins only the panels swap and
	 * icons keep their state.
	 */
	private void refreshButtons() {
		if (freeSpins == 0) {
			for (Map.Entry<Long, RelativeLayout> elem : iconLayouts.entrySet()) {
				RelativeLayout iconLayout = elem.getValue();
				ImageView knownBtn = (ImageView) iconLayout.findViewById(R.id.slot_icon_btn);
				TextView taskCountText = (TextView) iconLayout.findViewById(R.id.slot_icon_count);
				taskCountText.setVisibility(View.GONE);
				AndroidUtils.setGrayscale(knownBtn.getBackground(), true);
				iconLayout.setClickable(true);
				knownBtn.postInvalidate();
			}
			freeNumLayout.setVisibility(View.GONE);
			joinGoldLayout.setVisibility(View.VISIBLE);
			winGoldLayout.setVisibility(View.VISIBLE);
		} else {// 免费次数
			joinGoldLayout.setVisibility(View.GONE);
			winGoldLayout.setVisibility(View.GONE);
			freeNumLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds one button per icon in icons order, five on the upper row and the rest on the lower,
	 * and registers each layout in iconLayouts.
	 */
	private void createIconButtons() {
		View.OnClickListener clicker = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An icon can be chosen only between paid rounds: the wheels must allow spinning
				// and no free spins remain.
				if (canSpin()) {
					if (freeSpins != 0) {
						return;
					}
					SoundManager.getInstance(activity).playSound(R.raw.coin_click);
					// The tag holds the item id set below; the chosen icon is shown in colour and
					// every other one grayed.
					selectedIconId = (Long) view.getTag();
					for (Iterator<Map.Entry<Long, RelativeLayout>> it = iconLayouts.entrySet().iterator(); it.hasNext();) {
						Map.Entry<Long, RelativeLayout> elem = it.next();
						ImageView btn = (ImageView) elem.getValue()
								.findViewById(R.id.slot_icon_btn);
						if (btn != view) {
							AndroidUtils.setGrayscale(btn.getBackground(), true);
						} else {
							AndroidUtils.setGrayscale(btn.getBackground(), false);
						}
						btn.postInvalidate();
					}
				}

			}
		};

		for (int i = 0; i < icons.length; i++) {
			long siteId = icons[i].itemId;
			SoftReference<Bitmap> btnBitmap = bitmapCache.get(siteId);

			// Each button is 60 dp square with 5 dp padding, with 17 dp between buttons in a row.
			int iconwh = ScreenScal.dip2px(60);
			int iconpadding = ScreenScal.dip2px(5);
			int margin = ScreenScal.dip2px(17);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconwh, iconwh);

			RelativeLayout siteLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.slot_icon_button, null);
			siteLayout.setPadding(iconpadding, iconpadding, iconpadding, iconpadding);
			// 每行第一个图标左边间隔为0，其余图标左边留出间隔
			if (i == 0 || i == 5)
				;
			else
				layoutParams.setMargins(margin, 0, 0, 0);
			// 设置图标布局参数
			siteLayout.setLayoutParams(layoutParams);
			ImageView btn = (ImageView) siteLayout.findViewById(R.id.slot_icon_btn);
			btn.setClickable(false);
			btn.setBackgroundDrawable(ImageUtil.bitmapToDrawable(btnBitmap.get()));
			// Icons with no task count start gray.
			AndroidUtils.setGrayscale(btn.getBackground(), icons[i].taskNumber == 0);
			// 任务次数
			TextView taskCountText = (TextView) siteLayout.findViewById(R.id.slot_icon_count);
			taskCountText.setText(String.valueOf(icons[i].taskNumber));
			taskCountText.setVisibility(icons[i].taskNumber > 0 ? View.VISIBLE : View.INVISIBLE);

			btn.setTag(siteId);
			// Later icons are inserted before the lower row's last child, so that child stays at
			// the end of the row.
			if (i < 5) {
				upLineLayout.addView(siteLayout);
			} else {
				downLineLayout.addView(siteLayout, downLineLayout.getChildCount() - 1);
			}
			iconLayouts.put(siteId, siteLayout);
			btn.setOnClickListener(clicker);
		}
	}

	/**
	 * Hides the bottom bar, sizes wheel items by the default app icon width, using WRAP_CONTENT if
	 * that width is not positive, shows loading and requests the game data; the screen itself is
	 * built later in onIconLoaded.
	 */
	public SlotMachineView(MainActivity activityApplication) {
		super(activityApplication);
		this.activity = activityApplication;

		this.activity.setBottomBarVisible(false);
		iconSize = this.activity.getResources().getDrawable(android.R.drawable.sym_def_app_icon).getIntrinsicWidth();
		if (iconSize <= 0)
			iconSize = LayoutParams.WRAP_CONTENT;
		this.activity.showLoading();
		// //////////获取游戏信息/////////////////////////////
		ServerApi.fetchGuessApp(new ApiCallback3<TaskSignInfo>(activity) {
			@Override
			public void onSuccessData(TaskSignInfo obj) {
				TaskSignInfo result = (TaskSignInfo) obj;
				if (!stopped) {
					activity.dismissProgressDialog();

					icons = result.signItems;// 图标列表
					// The bet starts at one unit; JoinGoldClickListener later steps it up to five
					// units.
					betUnit = betAmount = result.bonus;//投注金币
					// The stored total sum is the base from which startSpin's reply computes the
					// win.
					MyApplication.appHelper.setAssets(result.adCount);
					MyApplication.appHelper.setTotalSum(result.totalSigns);
					freeSpins = result.finishCount;// 免费的次数
					iconIds = new long[icons.length];
					for (int i = 0; i < icons.length; i++) {
						iconIds[i] = icons[i].itemId;
					}
					for (int i = 0; i < icons.length; i++) {
						ImageLoadCallbackTask callback = new ImageLoadCallbackTask(icons[i].iconUrl, SlotMachineView.this, icons[i].itemId);
						ImageManager.getInstance().loadImage(callback);
					}
				}
			}

			@Override
			public void handleResult(DialogMessage result) {
				// After the base handling, a result here also closes the game, unless it was
				// already destroyed.
				super.handleResult(result);
				if (!stopped) {
					activity.dismissProgressDialog();
					activity.removeGroupView(SlotMachineView.this);
				}
			}

			@Override
			public void onFailure(HttpFailureException e) {
				// The toast shows even after destroy; only the dismiss and view removal are
				// skipped.
				UIUtils.showToast("网络错误，请重试");
				if (!stopped) {
					activity.dismissProgressDialog();
					activity.removeGroupView(SlotMachineView.this);
				}
			}

		});
	}

	/**
	 * Supplies the wheels' item views: one square ImageView of iconSize per icon, showing that
	 * icon's cached bitmap.
	 */
	private final class IconAdapter extends BaseDataAdapter {

		final int itemWidth = 72, itemHeight = 72;

		private Context context;
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);

		public IconAdapter(Context context) {
			this.context = context;
			L.w("imageSize=" + iconSize);
		}

		@Override
		public int getCount() {
			return icons.length;

		}

		@Override
		public View getView(int position, View convertView) {
			ImageView picture;
			// A recycled view is reused, but its padding, size and bitmap are all reset, so
			// nothing carries over from its old position.
			if (convertView != null) {
				picture = (ImageView) convertView;
			} else {
				picture = new ImageView(context);
			}

			int padding = ScreenScal.dip2px(5);
			picture.setPadding(0, padding, 0, padding);
			picture.setLayoutParams(layoutParams);
			picture.setImageBitmap(bitmapCache.get(icons[position].itemId).get());
			return picture;
		}
	}

	/**
	 * Gives each wheel its own IconAdapter, the shared change and scroll listeners, and leaves it
	 * disabled.
	 */
	private void setupWheel(WheelView wheel) {
		wheel.a(new IconAdapter(activity));
		// Wheels 1, 2 and 3 get 0, 3 and 6; any other wheel would also get 6.
		wheel.a(wheel == slot1Wheel ? 0 : (wheel == slot2Wheel ? 3 : 6));
		wheel.a();
		wheel.a(wheelChangedListener);

		wheel.a(wheelScrollListener);
		wheel.f();
		wheel.setEnabled(false);
	}

	/**
	 * The one-argument method clears wheelScrolling and settles the round only when canSpin holds
	 * for all three wheels.
	 */
	kankan.wheel.widget.c wheelScrollListener = new kankan.wheel.widget.c() {
		@Override
		public void a() {
			wheelScrolling = true;
		}

		@Override
		public void a(WheelView wheel) {
			wheelScrolling = false;

			if (wheel == slot1Wheel) {
				SoundManager.getInstance(activity).stopSpin();
			}

			// Clearing busy lets the next round's spin loop run; the start box is re-enabled even
			// after a failed request so the user can try again.
			if (canSpin()) {
				busy = false;

				startCheckBox.setBackgroundResource(R.drawable.slot_btn_begin_normal);
				startCheckBox.setEnabled(true);
				// After a failed request or destroy, the round ends here without touching counts
				// or showing a result.
				if (requestFailed || stopped) {
					return;
				}

				totalGoldText.setText(String.valueOf(MyApplication.appHelper.getAssets()));

				if (freeSpins != 0) {// 若为免费赠送，则减数;为零则弹出额外任务选择
					// Example: with 2 free spins left this round makes 1, and the next makes 0,
					// which opens the extra-task dialog and restores the paid layout.
					freeSpins--;
					freeNumText.setText(String.valueOf(freeSpins));
					if (freeSpins == 0) {
						showExtraTaskDialog();
						refreshButtons();
					}
					return;
				}

				// winAmount was set by the last successful reply as the rise in assets over the
				// stored total.
				winGoldText.setText(String.valueOf(winAmount > 0 ? UserInfo.formatMoney(winAmount) : 0));

				if (winAmount > 0) {
					SoundManager.getInstance(activity).playSound(R.raw.coin_guess);
					UIUtils.showToast("恭喜您得到 " + UserInfo.formatMoney(winAmount) + " 金币，请再接再厉!");
				} else {

					SoundManager.getInstance(activity).playSound(R.raw.coin_unguess);
					UIUtils.showToast("不要气馁，成功就在眼前!");
				}
			}
		}
	};

	/**
	 * Reacts to every toggle of the start box, checked or not, so each tap starts a round; a paid
	 * round needs a selected icon and stakes one unit, a free one stakes 0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton groupCheckbox, boolean isChecked) {
		switch (groupCheckbox.getId()) {
		case R.id.startCB: {
			if (freeSpins == 0) {
				if (selectedIconId == -1) {
					UIUtils.showToast("请点击图标选择一个图标作为押注对象!");
				} else {
					startSpin(betUnit);
				}
			} else {// 不为零，赠送次数
				startSpin(0);
			}
		}
			break;
		}
	}

	/**
	 * Disables the start box, starts the spin loop and sound, then submits the bet; the loop runs
	 * until the reply's first stop message or a failure sets busy.
	 */
	private void startSpin(int amount) {
		startCheckBox.setBackgroundResource(R.drawable.slot_btn_begin_press);
		startCheckBox.setEnabled(false);
		Message newMsg = new Message();
		newMsg.what = HANDLER_ID_SPIN_THREAD;
		handler.sendMessage(newMsg);
		SoundManager.getInstance(activity).playSpin();

		ApiCallback3<ReceiveRecord> callback = new ApiCallback3<ReceiveRecord>(activity) {
			@Override
			public void onSuccessData(ReceiveRecord obj) {
				ReceiveRecord result = (ReceiveRecord) obj;
				if (!stopped) {
					requestFailed = false;
					// The first three result ids map to wheels 1, 2 and 3, so the reply must carry
					// at least three.
					taskIds = result.recordIds;
					for (int i = 0; i < 3; i++) {
						// Stops land 2, 3 and 4 seconds after the reply, in wheel order, which the
						// handler's free-spin count relies on.
						int delay = (i + 2) * 1000;
						Message newMsg = new Message();
						newMsg.what = HANDLER_ID_ICON_THREAD;
						Bundle data = new Bundle();
						data.putLong("TASK_ID", taskIds[i]);
						newMsg.setData(data);
						switch (i) {
						case 0:
							newMsg.obj = slot1Wheel;
							break;
						case 1:
							newMsg.obj = slot2Wheel;
							break;
						case 2:
							newMsg.obj = slot3Wheel;
						}
						if (handler != null) {
							handler.sendMessageDelayed(newMsg, delay);
						}
					}

					// Must run before setTotalSum below: the win is the new asset figure minus the
					// previous total sum, e.g. 560 - 500 gives 60.
					winAmount = (int) (result.adCount - MyApplication.appHelper.getTotalSum());
					MyApplication.appHelper.setAssets(result.adCount);
					MyApplication.appHelper.setTotalSum(result.totalCount);
				}
			}

			@Override
			public void handleResult(DialogMessage result) {
				super.handleResult(result);
				// busy ends the spin loop and requestFailed makes the scroll listener skip the
				// result; a network failure below sets both too.
				busy = true;
				requestFailed = true;
			}
			
			@Override
			public void onFailure(HttpFailureException e) {
				busy = true;
				requestFailed = true;
				UIUtils.showToast("网络错误，请重试");
			}

		};
		// The multiplier is the bet in units, e.g. 30 over a unit of 10 sends 3; a unit of 0 sends
		// 0 rather than dividing by zero.
		ServerApi.submitGuessResult(amount, betUnit != 0 ? betAmount / betUnit : 0, selectedIconId, iconIds, callback);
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
	 * Marks the view stopped and busy so callbacks and the spin loop stop acting, then, if the
	 * wheels still block spinning, calls g() on each and retries through the handler.
	 */
	@Override
	public void onDestroy() {
		stopped = true;
		busy = true;
		SoundManager.getInstance(activity).stopMusic();
		if (!canSpin()) {
			slot1Wheel.g();
			slot2Wheel.g();
			slot3Wheel.g();
			Message newMsg = new Message();
			newMsg.what = HANDLER_ID_NEXT_GAME;
			handler.sendMessage(newMsg);
		}
	}

	/**
	 * Lists only icons with a nonzero task count. Three must be picked before the choice is sent,
	 * or all of them when fewer are listed.
	 */
	final void showExtraTaskDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialoglistview, null);
		ListView listView = (ListView) dialogView.findViewById(R.id.listView);

		TaskListAdapter adapter = new TaskListAdapter(activity);

		for (SignItem item : this.icons) {
			if (item.taskNumber != 0)
				adapter.addItem(item);
		}

		adapter.sortItems();
		listView.setAdapter(adapter);

		// selectedIds is packed from the front with -1 in empty slots; selectedCounts keeps each
		// pick's coin count at the same index.
		final long[] selectedIds = new long[3];
		final int[] selectedCounts = new int[selectedIds.length];

		for (int i = 0; i < selectedIds.length; i++) {
			selectedIds[i] = -1;
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Number of picks so far, from 0 to 3.
			int selectedCount = 0;

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				TaskListAdapter.TaskViewHolder holder = (TaskListAdapter.TaskViewHolder) view.getTag();
				if (!holder.selectBox.isChecked()) {
					if (selectedCount < selectedIds.length) {
						selectedCount++;
						selectedIds[selectedCount - 1] = holder.itemId;
						selectedCounts[selectedCount - 1] = holder.extraCoins;
						holder.selectBox.setChecked(true);
					} else {
						UIUtils.showToast("最多只能选择" + selectedIds.length + "个额外金币任务。");
					}
				} else {
					// Example: picks {4, 8, 9}, removing 8 finds index 1, shifts 9 there and
					// clears index 2, giving {4, 9, -1}.
					selectedCount--;
					holder.selectBox.setChecked(false);
					// 移除取消选择的任务，后面的选择依次前移
					int index = 0;
					while (index < selectedCount && selectedIds[index] != holder.itemId)
						index++;
					for (int j = index; j < selectedCount; j++) {
						selectedIds[j] = selectedIds[j + 1];
						selectedCounts[j] = selectedCounts[j + 1];
					}
					selectedIds[selectedCount] = -1;
				}
			}

		});
		// The positive button keeps playing with flag false; the negative one sets flag true,
		// which makes BetCallback close the game view after the reply.
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean flag = false;
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					flag = false;
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					flag = true;
					break;
				}
				// Both buttons require three picks, or every listed task when fewer are listed.
				int needed = Math.min(selectedIds.length, adapter.getCount());
				// Since picks are packed from the front, a set slot at needed - 1 means enough
				// were chosen; e.g. with two listed tasks, needed is 2 and index 1 must be filled,
				// and with none listed the submit goes ahead.
				if (needed > 0 && selectedIds[needed - 1] == -1) {
					UIUtils.showToast("请选择3个额外金币任务!");
					// Keeps the dialog open so the user can finish choosing.
					setShowing(dialog, false);
					return;
				}
				setShowing(dialog, true);
				// Sends the id array as is, so unused slots stay -1 when fewer than three tasks
				// were listed.
				ServerApi.notifyGuessApp(selectedIds, new BetCallback(SlotMachineView.this, activity, selectedIds,
						selectedCounts, flag));

			}

			// 处理dialog的状态
			private void setShowing(DialogInterface dialog, boolean showing) {

				// The field is looked up on the dialog class's direct superclass; any reflection
				// error is printed and the dialog's state is left as it was.
				try {
					Field field;
					field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");

					field.setAccessible(true);
					// 修改mShowing变量，决定按钮点击后对话框是否关闭
					field.set(dialog, showing);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

		};

		Spanned btnString = Html.fromHtml("<font color='RED'>确定/开始挣金币</font>");
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).setIcon(R.drawable.default_small_icon)
				.setTitle("额外金币任务选择").setPositiveButton("确定/继续玩游戏", buttonListener).setNegativeButton(btnString, buttonListener)
				.create();

		// Not cancelable, so the back key does not close it and a choice must be submitted.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == 84) {// 屏蔽掉搜索按钮
					return true;
				}
				return false;
			}
		});
		// Once the activity is finishing the dialog is not shown, so no choice is sent for this
		// round.
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}




}
