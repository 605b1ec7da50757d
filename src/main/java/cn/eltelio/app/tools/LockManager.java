/*
 * Keeps one shared lock-screen task list. It fetches task lists from the server, merges them with
 * rows in the local task database, and drops entries that fail the package checks. It then saves
 * the resulting ids, with their closed and shown flags, to preferences. buildLockQueue reloads
 * those saved items and splits them into a primary and a secondary queue by adType, time range and
 * icon caching, within per-call quotas. getItemAt interleaves the two queues by position,
 * lockIndex (also saved) tracks the current position, and the monitor lock guards database
 * merging, loading and list removal.
 */
package cn.eltelio.app.tools;

import android.content.Context;
import android.text.TextUtils;

import com.xd.sdk.download.AppDownloadManager;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.PreferenceUitl;

import cn.eltelio.network.ApiCallback3;
import cn.eltelio.network.ErrorNotifier;
import cn.eltelio.network.ServerApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import kf156.application.MyApplication;

import unnamed.DebugLogger;
import unnamed.DialogMessage;
import unnamed.ImageItem;
import unnamed.ImageLoaderFacade;
import unnamed.ImageRequest;
import unnamed.JsonParser;
import unnamed.LockTaskItem;
import unnamed.LockTaskList;
import unnamed.ProgramRecord;

/**
 * Obtained through getInstance, which creates one instance lazily on first call.
 */
public final class LockManager {
    private static LockManager instance;
    private final int maxCount = 3;

    /**
     * Receives the user-info response requested by the constructor. A non-null result is stored in
     * MyApplication.appHelper and clears adLoadFailed, while a result message with code -1 sets
     * adLoadFailed.
     */
    final class AdRequestCallback extends ApiCallback3<UserInfo> {
        public AdRequestCallback(Context context) {
            super(context);
        }

        @Override
        public final void onFailure(HttpFailureException e) {

        }

        @Override
        public final void onSuccessData(UserInfo userInfo) {
            if (userInfo != null) {
                adLoadFailed = false;
                MyApplication.appHelper = userInfo;
            }
        }

        @Override
        public final void handleResult(DialogMessage message) {
            L.i(message.toString());
            if (message.code == -1)
                adLoadFailed = true;
        }
    }

    /**
     * Held by mergeItems, loadLockItems, adjustLockList and removeById, so their database reads
     * and writes of task rows do not interleave with each other.
     */
    private Object lock = new Object(); // 用来控制列表信息加载的线程同步

    /**
     * Set the first time buildLockQueue finds no stored items, so the request sent in that branch
     * goes out at most once per instance.
     */
    private boolean adRequested; // 是否已经请求过

    public boolean adLoadFailed = false; // 平台信息加载是否出现失败的情况

    /**
     * 请求锁屏列表时回传的参数
     */
    int refreshCount;

    /**
     * 列表加载状态标识
     */
    static boolean loading = false;

    private Random random = new Random();
    private PreferenceUitl prefs;
    /**
     * Mirrors the "lockIndx" preference; setLockIndex always writes both together.
     */
    private int lockIndex; // 文件保存的lock索引

    /**
     * Filled by buildLockQueue with items of types 0, 2, 3, 4, 14, 15, 23 and 24; secondaryItems
     * holds types 5, 7, 21, 27 and 29. Both are replaced whole on each rebuild.
     */
    private List<LockTaskItem> primaryItems;
    private List<LockTaskItem> secondaryItems;
    /**
     * Set by disable() and cleared by adjustLockList; while set, isItemAvailable reports items of
     * types 5, 7, 21, 27 and 29 as unavailable.
     */
    private boolean disabled;
    /**
     * The full item list last loaded by buildLockQueue, including items that went into neither
     * queue; it is what persistLockList saves and what the listener receives.
     */
    List<LockTaskItem> lockList;
    LockListener listener;

    public interface LockListener {
        void onLockListUpdated(List<LockTaskItem> list);
    }

    public LockManager() {
        // 读取缓存的用户信息，没有则请求
        if (MyApplication.appHelper == null)
            MyApplication.appHelper = DataPool.loadTencentToken();
        // If the cache lookup still leaves the user info null, it is requested asynchronously and
        // AdRequestCallback fills it in later.
        if (MyApplication.appHelper != null)
            adLoadFailed = false;
        else
            ServerApi.init(new AdRequestCallback(MyApplication.getContext()));

        // prefs must exist before lockIndex is read; since the field starts null this always
        // creates it, so every instance has prefs after construction.
        if (prefs == null)
            initPrefs();
        // Defaults to 0 when no index has been saved.
        lockIndex = prefs.getInt("lockIndx", 0);
    }

    /**
     * Null is unavailable. Types 5, 7, 21, 27 and 29 also require the manager not to be disabled;
     * every other type depends only on item.canShow().
     */
    public final boolean isItemAvailable(LockTaskItem item) {
        if (item == null) return false;

        boolean available = true;
        switch (item.adType) {
            case 5:
            case 7:
            case 21:
            case 27:
            case 29:
                available = !disabled;
                break;
        }

        return available && item.canShow();
    }

    public final void disable() {
        disabled = true;
    }

    public final void setListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the manager on first use; that construction reads preferences and may start a
     * user-info request.
     */
    public static LockManager getInstance() {
        if (instance == null)
            instance = new LockManager();

        return instance;
    }

    /**
     * Wraps the index back to 0 instead of reaching Integer.MAX_VALUE: from 2147483646 the next
     * value is 0. setLockIndex persists the new value.
     */
    public final void advanceLockIndex() {
        if (lockIndex + 1 >= Integer.MAX_VALUE)
            setLockIndex(0);
        else
            setLockIndex(lockIndex + 1);
    }

    /**
     * Returns null when both queues are null or empty. With one non-empty queue, pos is taken
     * modulo its size. With both, even positions draw from secondaryItems and odd ones from
     * primaryItems at index pos / 2; with 3 secondary and 2 primary items, pos 5 gives
     * primaryItems[2 % 2] = primaryItems[0] and pos 4 gives secondaryItems[2 % 3] =
     * secondaryItems[2].
     */
    public final LockTaskItem getItemAt(int pos) {
        LockTaskItem item = null;

        if ((primaryItems != null && primaryItems.size() != 0) || (secondaryItems != null && secondaryItems.size() != 0)) {
            if (secondaryItems == null || secondaryItems.size() == 0)
                item = primaryItems.get(pos % primaryItems.size());
            else
                if (primaryItems == null || primaryItems.size() == 0)
                    item = secondaryItems.get(pos % secondaryItems.size());
                else {
                    int half = pos / 2;
                    item = pos % 2 == 0 ? secondaryItems.get(half % secondaryItems.size()) : primaryItems.get(half % primaryItems.size());
                }
        } else
            L.i("");

        return item;
    }

    /**
     * Does nothing without a network connection. The request carries refreshCount, and a non-null
     * response stores its sort value back into refreshCount for the next request.
     */
    public final synchronized void requestLockList() {
        L.w("loading=" + loading);
        if (DeviceUtils.isNetworkAvailable()) {
            ApiCallback3<LockTaskList> callback = new ApiCallback3<LockTaskList>(MyApplication.getContext()) {
                @Override
                public final void onFailure(HttpFailureException e) {

                }

                @Override
                public final void onSuccessData(final LockTaskList lockTaskList) {

                    if (lockTaskList != null) {
                        if (DataPool.isAllLocked())
                            DataPool.setAllLocked();
                        LockManager.this.refreshCount = lockTaskList.sort;
                        L.w("data=" + new JsonParser().toJson(lockTaskList));

                        final long[] dismissedIds = lockTaskList.dismissedIds;

                        // The worker merges server tasks with database rows and keeps items that
                        // pass the package checks. It then saves them, rebuilds the queues, resets
                        // the index and notifies the listener. Cache entries for dismissed ids are
                        // deleted even when the merged list is empty.
                        new Thread() {
                            @Override
                            public void run() {
                                ArrayList<LockTaskItem> list =
                                        mergeItems(lockTaskList.lockTasks, lockTaskList.statusList);

                                if (list != null && list.size() > 0) {
                                    ArrayList<LockTaskItem> realList = new ArrayList<LockTaskItem>();
                                    for (int i = 0; i < list.size(); i++) {
                                        LockTaskItem item = list.get(i);
                                        // True means the item is kept in realList.
                                        boolean isInstalled = true;

                                        // With DataPool.appItems present, the check runs under
                                        // that list's own lock. Otherwise an item is kept if it is
                                        // fullScreen or its package is not installed on the
                                        // device.
                                        if (DataPool.appItems != null) {
                                            synchronized (DataPool.appItems) {
                                                for (ProgramRecord ins : DataPool.appItems) {
                                                    // An item is dropped when a record has the same
                                                    // package name, the item is not fullScreen, and that
                                                    // record is not of type 2 with flag false.
                                                    if (ins.packageName.equals(item.packageName) &&
                                                            !item.fullScreen && !(ins.type == 2 && !ins.flag)) {
                                                        isInstalled = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else
                                            isInstalled = item.fullScreen || !AppDownloadManager.isPackageNameInstalled(item.packageName);

                                        if (isInstalled) {
                                            ImageLoaderFacade.exists(new ImageRequest(item.getFirstIconUrl())); // fetches the picture the queue looks for
                                            realList.add(item);
                                        }
                                    }

                                    L.w("list.size=" + realList.size());
                                    // Saving must come before refreshByConnectType, because
                                    // buildLockQueue rebuilds from the ids just written to
                                    // preferences, not from realList directly.
                                    saveLockItems(realList);
                                    refreshByConnectType();

                                    // Reset after the rebuild, so getItemAt inside setLockIndex
                                    // resolves position 0 against the new queues.
                                    setLockIndex(0);
                                    if (listener != null)
                                        listener.onLockListUpdated(lockList);
                                }

                                if (dismissedIds != null)
                                    for (long id : dismissedIds) {
                                        L.i("要删除的应用缓存ID:" + id);
                                        AppCache.delete(id);
                                    }
                            }
                        }.start();
                    } else {
                        L.w("data is null");
                        loading = false;
                    }
                }

                @Override
                public final void handleResult(DialogMessage message) {

                }
            };
            // refreshCount starts at 0 for a new instance and afterwards carries the last
            // response's sort value.
            ServerApi.swipeTasks(refreshCount, callback);
        }
    }

    /**
     * Runs entirely under lock. Server tasks are updated or inserted in LockDbHelper, and database
     * rows not among them get image URLs and closed flags applied. Returns the server tasks
     * followed by the remaining rows; when lockTasks is null the result is empty even if images
     * has entries.
     */
    private ArrayList<LockTaskItem> mergeItems(LockTaskItem[] lockTasks, ImageItem[] images) {
        synchronized (lock) {

            // For example tasks 4 and 7 plus image 9 give "4,7,9"; duplicate ids are not removed.
            String ids = "";
            if (lockTasks != null) {
                for (LockTaskItem item : lockTasks) {
                    if (ids.equals(""))
                        ids += item.itemId;
                    else
                        ids += "," + item.itemId;
                }
            }
            if (images != null) {
                for (ImageItem image : images) {
                    if (ids.equals(""))
                        ids += image.itemId;
                    else
                        ids += "," + image.itemId;
                }
            }

            ArrayList<LockTaskItem> result = new ArrayList<LockTaskItem>();
            ArrayList<LockTaskItem> list = null;

            if (!ids.equals("")) {
                L.w("ids=" + ids);
                list = LockDbHelper.getInstance().queryByIds(ids);
                L.w("list=" + new JsonParser().toJson(list));
            }

            if (lockTasks != null) {
                for (LockTaskItem item : lockTasks) {
                    boolean containFlag = false;
                    if (list != null)
                        for (int i = 0; i < list.size(); i++) {
                            LockTaskItem it = list.get(i);
                            // A matched row is removed from list, so afterwards list holds only
                            // rows absent from lockTasks.
                            if (item.itemId == it.itemId) {
                                // A non-empty server iconUrl not already contained in the stored
                                // one gets the stored URLs appended, so server "b" with stored "a"
                                // becomes "b,a"; otherwise the stored value replaces the server's.
                                if (!TextUtils.isEmpty(item.iconUrl) && !it.iconUrl.contains(item.iconUrl))
                                    item.iconUrl += "," + it.iconUrl;
                                else
                                    item.iconUrl = it.iconUrl;

                                LockDbHelper.getInstance().update(item);
                                list.remove(it);

                                containFlag = true;
                                break;
                            }
                        }

                    if (!containFlag) // 不包括，则插入新的
                        LockDbHelper.getInstance().insert(item);

                    // Every server task goes into the result, whether it was updated or inserted.
                    result.add(item);
                }

                // 取出已经被关闭的广告ID
                String disposeIds = prefs.getString("lockItemsDisposeId", null);
                // Stays null when no closed ids are stored, which skips the closed check below.
                String[] splitIds = null;
                if (!TextUtils.isEmpty(disposeIds)) {
                    L.w("disposeIds : " + disposeIds);
                    splitIds = disposeIds.split(",");
                }

                // Only rows not sent in lockTasks are matched here, against images by itemId.
                if (list != null)
                    for (LockTaskItem item : list) {

                        if (images != null)
                            for (ImageItem it : images) {
                                if (item.itemId == it.itemId) {
                                    // Closed marking applies to every type except 0, 14 and 15;
                                    // ids are compared as decimal strings.
                                    if (splitIds != null)
                                        if (item.adType != 0 &&
                                                item.adType != 14 &&
                                                item.adType != 15)
                                            for (String itemId : splitIds) {
                                                if (String.valueOf(item.itemId).equals(itemId)) {
                                                    item.setClosed(true);
                                                    break;
                                                }
                                            }

                                    // Only the first matching image is used, since each branch
                                    // leaves the image loop. An empty iconUrl takes the image URL,
                                    // and a URL not yet contained is put in front: image "c" on
                                    // stored "a,b" gives "c,a,b". Otherwise the row is unchanged.
                                    if (TextUtils.isEmpty(item.iconUrl)) {
                                        item.iconUrl = it.imageUrl;
                                        LockDbHelper.getInstance().update(item);
                                        break;
                                    }

                                    if (!item.iconUrl.contains(it.imageUrl)) {
                                        item.iconUrl = it.imageUrl + "," + item.iconUrl;
                                        LockDbHelper.getInstance().update(item);
                                        break;
                                    }

                                    if (item.iconUrl.startsWith(it.imageUrl))
                                        break;

                                    if (item.iconUrl.endsWith("," + it.imageUrl))
                                        break;

                                    break;
                                }
                            }
                    }

                // Remaining database rows follow the server tasks in the returned order.
                if (list != null)
                    result.addAll(list);
            }
            return result;
        }
    }

    /**
     * 对已关闭的列表进行修正
     */
    public final void adjustLockList() {
        // Cleared before the rebuild so availability checks treat types 5, 7, 21, 27 and 29
        // normally again.
        disabled = false;
        L.w("adjust 开始校正任务");

        // With both quotas at 0, only items whose icon is cached enter the queues.
        buildLockQueue(0, 0, DeviceUtils.getConnectType().equals("WIFI"));

        synchronized (lock) {
            if (lockList != null) {
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                L.w("hour=" + hour);
                boolean refreshSorting = false;
                for (LockTaskItem item : lockList) {
                    // At hour 0 every item is reopened; at other hours only items reporting
                    // isEnabled are. Any reopening causes the whole list to be saved.
                    if (hour == 0 || item.isEnabled()) {
                        item.setClosed(false);
                        refreshSorting = true;
                    }
                }

                if (refreshSorting)
                    persistLockList();

                // Also records lockAppId when position 0 resolves to an item in primaryItems.
                setLockIndex(0);

                if (listener != null)
                    listener.onLockListUpdated(lockList);
            }
        }

        L.w("adjust 校正任务完成");
    }

    /**
     * Creates the preference store only once; later calls leave the existing store in place.
     */
    private void initPrefs() {
        if (prefs == null)
            prefs = new PreferenceUitl(MyApplication.getContext(), "", Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds items from the "lockItemsId" preference via LockDbHelper. Ids in
     * "lockItemsDisposeId" are marked closed and ids in "lockItemsShowId" get markShown, compared
     * as decimal strings so stored "12" matches itemId 12. Returns null when no ids are stored.
     */
    private List<LockTaskItem> loadLockItems() {
        List<LockTaskItem> items = null;
        if (prefs == null)
            initPrefs();

        String ids = prefs.getString("lockItemsId", null);
        L.w("ids : " + ids);

        if (!TextUtils.isEmpty(ids)) {
            synchronized (lock) {
                items = LockDbHelper.getInstance().queryByIds(ids);
                String disposeIds = prefs.getString("lockItemsDisposeId", null);
                if (!TextUtils.isEmpty(disposeIds)) {
                    L.w("disposeIds : " + disposeIds);
                    String[] splitIds = disposeIds.split(",");

                    for (LockTaskItem item : items)
                        for (String itemId : splitIds)
                            if (String.valueOf(item.itemId).equals(itemId)) {
                                item.setClosed(true);
                                break;
                            }
                }

                String showIds = prefs.getString("lockItemsShowId", null);
                if (!TextUtils.isEmpty(showIds)) {
                    L.w("showIds : " + showIds);
                    String[] splitIds = showIds.split(",");

                    for (LockTaskItem item : items) {
                        for (String itemId : splitIds)
                            if (String.valueOf(item.itemId).equals(itemId)) {
                                item.markShown();
                                break;
                            }
                    }
                }
            }
        }

        return items;
    }

    /**
     * Nothing is written while lockList is null or empty.
     */
    private void persistLockList() {
        if (lockList != null)
            saveLockItems(lockList);
    }

    /**
     * Rebuilds with zero quotas, so only items with cached icons are queued; lockIndex and the
     * listener are left untouched.
     */
    public final void onNetworkChanged() {
        L.w("networkChanged");
        buildLockQueue(0, 0, DeviceUtils.getConnectType().equals("WIFI"));
    }

    /**
     * Connection type "WIFI" gives quotas of 10 secondary and 20 primary uncached items; anything
     * else gives 6 and 12.
     */
    public final void refreshByConnectType() {
        if (DeviceUtils.getConnectType().equals("WIFI"))
            buildLockQueue(10, 20, true);
        else
            buildLockQueue(6, 12, false);
    }

    /**
     * 设置锁屏列表的广告条目列表
     */
    public synchronized final void buildLockQueue(int iconCount, int adCount, boolean isWifi) {
        // Items come from preferences and the database, not from lockList. Pass one queues
        // in-range items, with uncached ones capped at adCount primary and iconCount secondary.
        // Pass two spends any remaining quota on more in-range uncached items. Pass three adds
        // out-of-range items: cached ones always, uncached ones while quota remains.
        List<LockTaskItem> items = loadLockItems();
        if (items == null)
            L.w("list is null");
        else {
            L.w("list.size=" + items.size());
            for (LockTaskItem item : items) {
                L.w("item:" + item.taskName);
            }
        }

        // A null or empty list leaves the queues and lockList unchanged and returns early.
        if (items == null || items.size() == 0) {
            L.w("");

            if (DataPool.isNotTestMode())
                DebugLogger.logEvent(MyApplication.getContext(), "SwipingListNull");
            if (!adRequested) {
                adRequested = true;
                ServerApi.testUrl("", new ErrorNotifier(MyApplication.getContext()));
            }

            return;
        }

        ArrayList<LockTaskItem> cache_primary = new ArrayList<LockTaskItem>();
        ArrayList<LockTaskItem> cache_secondary = new ArrayList<LockTaskItem>();

        // Counts calls where addItemByType returned true.
        int iCount = 0;

        // Counts uncached primary-type items admitted under adCount in the first pass.
        int aCount = 0;

        // Counts uncached secondary-type items admitted under iconCount in the first pass.
        int cCount = 0;

        // 先将有效时间段内的广告平台插入到队列中
        for (LockTaskItem item : items) {
            if (item.isInTimeRange()) {
                switch (item.adType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 14:
                    case 15:
                    case 23:
                    case 24:
                        if (item.isIconCached()) {
                            if (addItemByType(cache_primary, item, (iCount < 0)))
                                iCount++;

                        } else if (aCount < adCount && item.rotateIcons()) {
                            aCount++;

                            if (addItemByType(cache_primary, item, (iCount < 0)))
                                iCount++;
                        }
                        break;
                    case 21:
                        // WIFI下跳过，否则按下面的类型处理
                        if (isWifi)
                            break;
                    case 5:
                    case 7:
                    case 27:
                    case 29:
                        if (item.isIconCached()) {
                            enqueueItem(cache_secondary, item);

                        } else if (cCount < iconCount && item.rotateIcons()) {
                            enqueueItem(cache_secondary, item);
                            cCount++;
                        }
                        break;
                }
            }
        }

        // Quota left after the first pass: adCount 20 and iconCount 10 with 15 and 4 uncached
        // items admitted give 20 + 10 - 15 - 4 = 11.
        int rangeCount = adCount + iconCount - aCount - cCount;

        if (rangeCount > 0) { //说明还有没进来的，时间内的广告位
            // 再补充剩余的时间段内的广告平台到队列中
            for (LockTaskItem item : items) {
                // The shared remainder goes to either queue in list order until it reaches 0.
                if (rangeCount <= 0)
                    break;

                if (item.isInTimeRange() && !item.isIconCached()) {
                    switch (item.adType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 14:
                        case 15:
                        case 23:
                        case 24:
                            if (item.rotateIcons()) {
                                rangeCount--;
                                if (addItemByType(cache_primary, item, (iCount < 0)))
                                    iCount++;
                            }
                            break;
                        case 21:
                            if (isWifi)
                                break;
                        case 5:
                        case 7:
                        case 27:
                        case 29:
                            if (item.rotateIcons()) {
                                rangeCount--;
                                enqueueItem(cache_secondary, item);
                            }
                            break;
                    }
                }
            }
        }

        // 将不在有效时间段内的广告平台插入到队列中
        for (LockTaskItem item : items) {
            // Out-of-range items consume the same remainder left by the first two passes.
            if (!item.isInTimeRange()) {
                switch (item.adType) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 14:
                    case 15:
                    case 23:
                    case 24:
                        if (item.isIconCached()) {
                            if (addItemByType(cache_primary, item, (iCount < 0)))
                                iCount++;
                        } else {
                            if (rangeCount > 0 && item.rotateIcons()) {
                                rangeCount--;

                                if (addItemByType(cache_primary, item, (iCount < 0)))
                                    iCount++;
                            }
                        }
                        break;
                    case 21:
                        if (isWifi)
                            break;
                    case 5:
                    case 7:
                    case 27:
                    case 29:
                        if (item.isIconCached()) {
                            enqueueItem(cache_secondary, item);
                        } else if (rangeCount > 0 && item.rotateIcons()) {
                            enqueueItem(cache_secondary, item);
                            rangeCount--;
                        }
                        break;
                }
            }
        }

        if (prefs == null)
            initPrefs();

        // lockAppId is the primary item recorded by setLockIndex. Items ahead of it move to the
        // end, keeping their order, so [A, B, C, D] with C recorded becomes [C, D, A, B]. Nothing
        // moves if it is absent, when cache equals the whole list, or already first.
        long lockAppId = prefs.getLong("lockAppId", -1);
        if (lockAppId != -1) {
            ArrayList<LockTaskItem> cache = new ArrayList<LockTaskItem>();
            for (LockTaskItem item : cache_primary) {
                if (item.itemId == lockAppId)
                    break;
                cache.add(item);
            }
            if (cache.size() > 0 && cache.size() != cache_primary.size()) {
                cache_primary.removeAll(cache);
                cache_primary.addAll(cache);
                cache.clear();
            }
        }

        // The queues are built in locals and assigned to the fields only here.
        lockList = items;
        primaryItems = cache_primary;
        secondaryItems = cache_secondary;

    }

    /**
     * 随机调整队首条目，使列表形成间隔播放
     */
    private void enqueueItem(ArrayList<LockTaskItem> cache, LockTaskItem item) {
        // When the new item and the current head are both available, a coin flip either appends
        // the new item or sends the old head to the end and puts the new item first; the item sent
        // back has shown reset. An available item ahead of an unavailable head goes first;
        // otherwise, including an empty cache, it is appended.
        if (isItemAvailable(item) && cache.size() > 0) {
            LockTaskItem old = cache.get(0);
            if (isItemAvailable(old)) {
                if (random.nextBoolean()) {
                    L.w("" + item.taskName + "" + item.timeRange);
                    item.shown = false;
                    cache.add(item);

                } else {
                    L.w("" + old.taskName + "" + old.timeRange);
                    cache.remove(0);
                    old.shown = false;
                    cache.add(old);
                    cache.add(0, item);
                }
            } else {
                cache.add(0, item);
            }
        } else
            cache.add(item);
    }

    /**
     * 将item添加到cache中
     */
    private static boolean addItemByType(ArrayList<LockTaskItem> cache, LockTaskItem item, boolean isHead) {
        // Types 2, 3, 4, 14, 15, 23 and 24 are appended. Type 0 is appended too, and when isHead
        // is true, the lowercased connection type is "wifi" and AppCache has no entry for the id,
        // a fetch starts and true is returned. Other types are not added.
        boolean result = false;
        switch (item.adType) {
            case 14:
            case 15:
                cache.add(item);
                break;
            case 0:
                if (isHead && "wifi".equals(DeviceUtils.getConnectType().toLowerCase())
                        && !AppCache.exists2(item.itemId)) {
                    AppCache.fetchAndCache(item.itemId);
                    result = true;
                }
                cache.add(item);
                break;
            case 2:
            case 3:
            case 4:
            case 23:
            case 24:
                cache.add(item);
                break;
        }
        return result;
    }

    /**
     * Repeats until findItemById finds nothing, so every occurrence of the id in either queue is
     * removed, each also from lockList. Nothing is removed while either queue is null, and
     * preferences are rewritten only after a removal.
     */
    public final void removeById(long id) {
        synchronized (lock) {
            LockTaskItem item = findItemById(id);
            boolean flag = false;
            while (item != null) {
                if (primaryItems.remove(item) || secondaryItems.remove(item)) {
                    flag = true;
                    lockList.remove(item);
                }

                item = findItemById(id);
            }

            if (flag)
                persistLockList();
        }
    }

    /**
     * Tries primaryItems first and secondaryItems only if that fails, removing one occurrence;
     * lockList is updated and saved only on success.
     */
    public final void removeItem(LockTaskItem item) {
        if (item != null && primaryItems != null && secondaryItems != null)
            if (primaryItems.remove(item) || secondaryItems.remove(item)) {
                lockList.remove(item);
                persistLockList();
            }
    }

    /**
     * Searches primaryItems before secondaryItems and returns the first match, or null if either
     * queue is null.
     */
    private LockTaskItem findItemById(long id) {
        if (primaryItems != null && secondaryItems != null) {
            for (LockTaskItem item : primaryItems) {
                if (item.itemId == id)
                    return item;

            }
            for (LockTaskItem item : secondaryItems) {
                if (item.itemId == id)
                    return item;
            }
        }

        return null;
    }

    /**
     * 标记该广告条目已关闭，并缓存
     */
    public final void markDisposed(LockTaskItem item) {
        // Saving writes flags from lockList, so the closed flag reaches preferences only for an
        // item contained in lockList.
        L.i("setDispose" + item);
        if (item != null) {
            item.setClosed(true);
            persistLockList();
        }
    }

    /**
     * Writes three comma-separated id lists: all ids, closed ids, and ids whose isShowAllowed is
     * true. Items 3, 5 and 8 with only 5 closed store "3,5,8" and "5". A null or empty list writes
     * nothing, leaving earlier values in place.
     */
    private synchronized void saveLockItems(List<LockTaskItem> list) {
        if (list == null || list.size() == 0) return;
        L.w("lockJson=" + list);
        if (prefs == null)
            initPrefs();

        String items = "";
        for (LockTaskItem item : list) {
            if (!TextUtils.isEmpty(items))
                items += ",";
            items += item.itemId;
        }

        prefs.putString("lockItemsId", items);
        L.w("ids = " + items);

        items = "";
        for (LockTaskItem item : list) {
            if (item.isClosed()) {
                if (!TextUtils.isEmpty(items))
                    items += ",";
                items += item.itemId;
            }
        }

        L.w("disposeIds = " + items);
        prefs.putString("lockItemsDisposeId", items);

        items = "";
        for (LockTaskItem item : list)
            if (item.isShowAllowed()) {
                if (!TextUtils.isEmpty(items))
                    items += ",";
                items += item.itemId;
            }

        L.w("showIds = " + items);
        prefs.putString("lockItemsShowId", items);
    }

    public final int getLockIndex() {
        return this.lockIndex;
    }

    /**
     * If the item at this position is in primaryItems, its id is stored as lockAppId, which the
     * next buildLockQueue moves to the front; a secondary item leaves the earlier lockAppId in
     * place.
     */
    public final void setLockIndex(int index) {
        if (prefs == null)
            initPrefs();
        this.lockIndex = index;
        prefs.putInt("lockIndx", index);

        LockTaskItem item = getItemAt(index);
        if (item != null && primaryItems != null) {
            if (primaryItems.contains(item)) {
                long appId = item.itemId;

                if (prefs == null)
                    initPrefs();
                prefs.putLong("lockAppId", appId);
            }
        }
    }

    /**
     * Returns the field itself; null until buildLockQueue has loaded items.
     */
    public final List<LockTaskItem> getLockList() {
        return lockList;
    }
}
