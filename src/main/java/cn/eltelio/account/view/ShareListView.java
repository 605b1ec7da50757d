/*
 * Share page that lists shareable banners in a pull-to-refresh list, with a native ad after every
 * fifth banner. A pull from either end calls ServerApi.fetchShareList with a BannerPageCallback,
 * which fills ShareAdapter through setItems or appendItems and writes alertData and browserList.
 * The adapter keeps the banners in shareItems, and mergeItems rebuilds mergedItems from them and
 * from nativeAds, which loadNativeAds fills asynchronously and which can trigger another rebuild.
 * After each page shortUrlTask swaps long banner URLs for short ones on a background thread, and a
 * banner click opens ShareWebViewActivity and blocks further clicks for one second through the
 * handler.
 */
package cn.eltelio.account.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.eltelio.dbm.BottomRefreshListener;
import cn.eltelio.fx.R;
import cn.eltelio.zqb.LifecycleCallback;
import cn.eltelio.zqb.MainActivity;
import cn.eltelio.zqb.ShareWebViewActivity;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.UserInfo;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xd.sdk.network.AsyncHttp.HttpFailureException;
import com.xd.sdk.network.AsyncHttp.ModelHttpResponseHandler;
import com.xd.sdk.utils.DeviceUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.ScreenScal;
import com.xd.sdk.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.Banner;
import unnamed.ImageLoader;
import unnamed.JsonField;
import unnamed.ThemeInfo;

/**
 * 分享页
 */
public final class ShareListView extends RelativeLayout implements AdapterView.OnItemClickListener, LifecycleCallback
{
    /**
     * Kept as MainActivity because openWebView, startActivity and the ad loader all use it.
     */
    private MainActivity activity;

    /**
     * PullToRefreshListView
     */
    PullToRefreshListView listView;

    /**
     * 分享列表
     */
    ShareAdapter adapter;

    /**
     * 外部弹框接口分享数据
     */
    ThemeInfo alertData;

    /**
     * 第三方分享浏览器
     */
    String[] browserList;

    /**
     * 此处引入百度联盟信息流
     */
    private List<NativeResponse> nativeAds;

    /**
     * 布局参数
     */
    private LinearLayout.LayoutParams itemParams,imageParams;

    /**
     * 为真时暂时屏蔽分享列表点击
     */
    private boolean clickBlocked;

    /**
     * 下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>()
    {
        // A top pull resets nativeAds to null so the next ad load starts a fresh set instead of
        // merging into the old one, then asks for page 0, which BannerPageCallback treats as a
        // full replacement.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            nativeAds = null;
            loadNativeAds(activity);
            ServerApi.fetchShareList(0,new BannerPageCallback(ShareListView.this,getContext()));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // The next page index is the adapter's page counter: setItems leaves it at 1 after
            // page 0 and each appendItems adds 1, so after two pages this requests page 2.
            int page = adapter.getPage();
            // A counter of 0 means no page is held yet, so a bottom pull then also resets the ads
            // like a top pull.
            if (page == 0) {
                nativeAds = null;
                loadNativeAds(activity);
            }
            ServerApi.fetchShareList(page,new BannerPageCallback(ShareListView.this,getContext()));
        }
    };

    public ShareListView(MainActivity mainActivity)
    {
        super(mainActivity);
        activity = mainActivity;
        LayoutInflater.from(mainActivity).inflate(R.layout.sharelistview, this);
        ((TextView) this.findViewById(R.id.titleBar_text)).setText("分享赚钱"); // 设置标题
        // The left title button is hidden; the right one becomes a help icon with 5dp padding on
        // each side, converted to pixels.
        findViewById(R.id.titleBar_leftBtn).setVisibility(INVISIBLE);
        ImageButton rightBtn =  (ImageButton) this.findViewById(R.id.titleBar_rightBtn);
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setImageResource(R.drawable.more_icon_qa);
        int padding = ScreenScal.dip2px(5);
        rightBtn.setPadding(padding, padding, padding, padding);
        rightBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);

        rightBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The help icon opens the rules page in the activity's web view.
                activity.openWebView("分享规则","http://rules.example/about.html",false);
            }
        });



        adapter = new ShareAdapter();
        listView = (PullToRefreshListView)findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Starts with only pull-down enabled; BannerPageCallback turns on pull-up once it knows
        // more pages exist.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getLoadingLayoutProxy(true,false).setPullLabel("下拉刷新");
        listView.getLoadingLayoutProxy(true,false).setRefreshingLabel("正在刷新");
        listView.getLoadingLayoutProxy(true,false).setReleaseLabel("释放开始刷新");
        listView.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false,true).setReleaseLabel("释放开始加载");
        listView.setOnRefreshListener(refreshListener);
        // BottomRefreshListener gets the list and the same refresh listener, and is notified when
        // the last row comes into view.
        listView.setOnLastItemVisibleListener(new BottomRefreshListener(listView, refreshListener));
        // Shows the header loading indicator, which BannerPageCallback.onFinish later closes with
        // onRefreshComplete.
        listView.setRefreshing();
        // PullToRefresh 2.1.1 calls the refresh listener only after a pull, not on setRefreshing
        refreshListener.onPullDownToRefresh(listView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tile width is a third of the screen width less 45dp, and height is three quarters of
        // that; w and h are not used. Example: a 1080px screen at density 3 gives (1080 - 135) / 3
        // = 315 wide and 3 * 315 / 4 = 236 high.
        int i = (ScreenScal.getScreenWidth() - ScreenScal.dip2px(45F)) / 3;
        int j = 3 * i / 4;
        // Both param objects are created once and then updated in place, so icons that already
        // hold them share each new size; only itemParams gets the 10dp right margin.
        if (itemParams == null) {
            itemParams = new LinearLayout.LayoutParams(i, j);
        }

        itemParams.rightMargin = ScreenScal.dip2px(10f);
        itemParams.width = i;
        itemParams.height = j;
        if (imageParams == null) {
            imageParams = new LinearLayout.LayoutParams(i, j);
        }

        imageParams.width = i;
        imageParams.height = j;



    }

    /**
     * Each load adds only ads whose title is not already present, then rebuilds the merged list
     * when any ad was added.
     * Callers set nativeAds to null first when they want a fresh set.
     */
    public void loadNativeAds(Activity act){
        // A new BaiduNative is built on each call; its listener receives the result
        // asynchronously, after this method has returned.
        BaiduNative baidu = new BaiduNative(act, "YOUR_BAIDU_AD_PLACE_ID", new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // A failed load only logs, leaving nativeAds and the merged rows as they were.
                Log.w("ListViewActivity", "onNativeFail reason:" + errorCode.name());
            }

            @Override
            public void onNativeLoad(List<NativeResponse> ads) {
                // A null or empty result changes nothing.
                if(ads!=null &&ads.size()>0){

                    for(NativeResponse ad: ads){
                        L.w(ad.getTitle());
                    }
                    // With no ads held, the first result is always treated as new, so a rebuild
                    // follows.
                    boolean added = nativeAds == null;
                    if(nativeAds == null){
                        // The first result list becomes the stored list itself, and later loads
                        // add into it.
                        nativeAds = ads;
                    }else{
                        // Ads are matched by title: holding [A, B] and receiving [B, C] appends
                        // only C and sets added; a result made only of known titles leaves added
                        // false and skips the rebuild.
                        for(NativeResponse item: ads){
                            boolean found = false;
                            for(NativeResponse a: nativeAds){
                                if(a.getTitle().equals(item.getTitle())){
                                    found = true;
                                    break;
                                }
                            }
                            if(!found){
                                nativeAds.add(item);
                                added = true;
                            }
                        }
                    }
                    // The merged list is rebuilt only when this load added something, which places
                    // new ads into slots that were empty.
                    if(adapter!=null && added){
                        adapter.mergeItems();
                    }
                }
            }
        });
        // 设置 App 下载类广告的下载策略， 是否需要在本地或者移动网络下显示二次确认框
        boolean wifi = "wifi".equalsIgnoreCase(DeviceUtils.getConnectType());
        // Example: a connection type of "wifi" in any case gives confirmDownloading(false); any
        // other type gives true.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .confirmDownloading(!wifi)
                .build();

        // The result arrives later in onNativeLoad or onNativeFail above.
        baidu.makeRequest(requestParameters);
    }

    /**
     * The lifecycle callbacks do no work for this view.
     */
    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop(){

    }

    @Override
    public void onDestroy(){

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Ignores taps during the one-second block set by the handler below.
        if (clickBlocked) return;
         // parent.getItemAtPosition is used because a position from the parent list can count
         // header rows, which the parent's adapter accounts for. Each row is either a Banner or an
         // ad, so anything that is not a Banner is cast to NativeResponse and handed its own
         // click.
         Object obj = parent.getItemAtPosition(position);
        if(!(obj instanceof Banner)){
            NativeResponse ad = (NativeResponse)obj;
            ad.handleClick(view);
        }else{
            Banner banner = (Banner)obj;
            UIUtils.showToast("页面加载中，请稍候...");
            // Message 0 starts the one-second click block, so a second tap while the page opens is
            // ignored.
            handler.sendEmptyMessage(0);
            Intent intent = new Intent(activity, ShareWebViewActivity.class);
            // browserList and alertData come from the last page 0 response that carried them and
            // are null until one has.
            intent.putExtra("ShareItem",banner);
            intent.putExtra("browserList",browserList);
            intent.putExtra("BrowserAlertData", alertData);
            activity.startActivity(intent);
        }
    }

    /**
     * Created on the thread that builds the view, so clickBlocked is set and cleared on that same
     * thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message 0 sets the block and queues message 1 for 1000 ms later; any other message
            // clears it.
            if (msg.what == 0)
            {
                clickBlocked = true;
                handler.sendEmptyMessageDelayed(1, 1000L);
            }
            else
            {
                clickBlocked = false;
            }
        }
    };

    /**
     * 转换短连接的线程
     */
    Runnable shortUrlTask = new Runnable()
    {
        // Started on a new Thread by BannerPageCallback after every page, so it can run more than
        // once over the same rows.
        @Override
        public void run()
        {
            L.w("long2shortRunnable");
            if (adapter != null)
            {
                final ArrayList<Banner> shareItems = new ArrayList<Banner>();
                // getItems returns the banners without ads; only web-only banners are shortened.
                ArrayList<Banner> items =  adapter.getItems();
                for (int i = 0; i < items.size(); ++i)
                {
                    if (items.get(i).isWebOnly())
                        shareItems.add(items.get(i));
                }
                L.w("ShareItems size=" + shareItems.size());
                if (shareItems.size() == 0) return; // 否则 urls 将为空
                String urls = "";
                //拼接url_long请求
                for (Banner shareItem : shareItems)
                {
                    try
                    {
                        // Each banner adds one encoded url_long parameter: two banners give
                        // "&url_long=<first>&url_long=<second>", appended after the app key in the
                        // request URL.
                        urls= urls+"&url_long=" + URLEncoder.encode(shareItem.getUrl(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // A failed encoding drops only that banner's parameter; UTF-8 is always
                        // supported on the Java platform.
                        e.printStackTrace();
                    }
                }
                // After the size check above, urls is empty only if every encoding failed.
                if (!TextUtils.isEmpty(urls))
                {
                    String url = "http://api.t.sina.com.cn/short_url/shorten.json?source=YOUR_SINA_APP_KEY" + urls;
                    // The handler parses the reply into a ShortUrlResult array, one entry per long
                    // URL.
                    ServerApi.instance.get(url, null, new ModelHttpResponseHandler<ShortUrlResult[], String>()
                    {
                        @Override
                        public void onSuccess(Object data) {
                            ShortUrlResult[] response = (ShortUrlResult[])data;
                            super.onSuccess(response);
                            if (response != null && response.length != 0)
                            {
                                for (ShortUrlResult result : response)
                                {
                                    L.w("url_long=" + result.longUrl + " url_short="
                                            + result.shortUrl);
                                }
                                L.w("response.length=" + response.length);
                                for (Banner item : shareItems)
                                {
                                    // Banners for which isLocal is true are skipped; each other
                                    // banner takes the short URL of the first result whose long
                                    // URL equals its own exactly, stored in localPath.
                                    if (!item.isLocal())
                                    {
                                        for (ShortUrlResult result : response)
                                        {
                                            if (item.getUrl().equals(result.longUrl))
                                            {
                                                item.localPath = result.shortUrl;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }else{
                                L.w("response ==null ");
                            }
                        }

                        @Override
                        public void onFailure(HttpFailureException e, String msg) {
                            // On failure the banners keep their long URLs.
                            L.w(msg);
                        }
                    });
                }
            }
        }
    };

    /**
     * 分享列表
     */
    private ArrayList<Banner> shareItems = new ArrayList<Banner>();
    /**
     * 分享列表和百度联盟信息流合并
     */
    private ArrayList<Object> mergedItems = new ArrayList<Object>();

    /**
     * Backs the list with mergedItems, which holds both Banner and NativeResponse rows, and tracks
     * how many pages have been loaded since the last setItems.
     */
    final class ShareAdapter extends BaseAdapter
    {
        /**
         * 分享 Dialog
         */
        private ShareDialog dialog;

        @Override
        public int getItemViewType(int position)
        {
            // Type 0 is a banner row and type 1 an ad row; with two view types, the list hands
            // getView only recycled rows of the same type.
            if(getItem(position) instanceof Banner){
                return 0;
            }else{
                return 1;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        /**
         * 获取当前页码
         */
        private int page;

        /**
         * 点击分享按钮
         */
        private View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The banner comes from the tag that getView puts on each share button. The dialog
                // is built once with alertData as it is at the first tap and then reused, so later
                // changes to alertData do not reach it.
                Banner item = (Banner)view.getTag();
                if (dialog == null) {
                    dialog = new ShareDialog(activity, alertData);
                }
                dialog.showItem(item);

            }
        };

        public void appendItems(ArrayList<Banner> items)
        {
            // The counter rises even when items is null, so an empty page still counts as loaded.
            page = (1 + page);
            if (items != null)
            {
               shareItems.addAll(items);
               mergeItems();
                notifyDataSetChanged();
            }
        }

        // 每 5 条分享后插入一条广告
        private synchronized void mergeItems(){
            // Rebuilds from scratch each time; it runs from setItems, appendItems and the ad
            // loader, and is synchronized on the adapter.
            mergedItems.clear();
            if(nativeAds!=null){
                int adsIndex = 0;
                boolean needToLoadAds = false;
                for(int i=0;i<shareItems.size();i++){
                    mergedItems.add(shareItems.get(i));
                    // An ad follows banners at indices 4, 9, 14 and so on. Example: 12 banners and
                    // one ad give banners 0 to 4, the ad, banners 5 to 9, then banners 10 and 11,
                    // 13 rows in all; the slot after banner 9 has no ad left, so more ads are
                    // requested.
                    if(i%5==4){
                      if(adsIndex < nativeAds.size()){
                        mergedItems.add(nativeAds.get(adsIndex++));
                      }else{
                         // needToLoadAds limits the ad request to one per rebuild, however many
                         // slots are left empty.
                         if(!needToLoadAds){
                             needToLoadAds = true;
                             //重新请求广播
                             loadNativeAds(activity);
                         }
                      }

                    }
                }
                L.w("notifyDataSetChanged");
                notifyDataSetChanged();
            }else{
               // With no ads held, the merged rows are the banners in order.
               mergedItems.addAll(shareItems);
                L.w("notifyDataSetChanged");
                notifyDataSetChanged();
            }
        }

        public void setItems(ArrayList<Banner> items)
        {
            // A replacement resets the page counter to 1 and empties both lists; a null items
            // leaves the list empty.
            page = 1;
            shareItems.clear();
            mergedItems.clear();
            if (items != null)
            {
                shareItems.addAll(items);
               mergeItems();
            }
            notifyDataSetChanged();
        }

        //返回未合并的百度广播的items
        public ArrayList<Banner> getItems()
        {
            // Returns shareItems itself, not a copy, so shortUrlTask reads the adapter's live
            // banner list.
            return shareItems;
        }

        /**
         * The number of pages loaded since the last setItems, also used as the index of the next
         * page to request.
         */
        public int getPage()
        {
            return this.page;
        }

        @Override
        public int getCount()
        {
            // Counts merged rows, so positions include the ad rows.
            return mergedItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mergedItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position is its id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup)
        {
            ViewHolder holder = null;
            // New rows look up their views once and keep them in a ViewHolder tag; the image
            // params come from onSizeChanged.
            if(null == convertView){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.share_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.img);
                holder.icon.setLayoutParams(itemParams);
                holder.iconLayout= (LinearLayout) convertView.findViewById(R.id.imgLayout);
                holder.icon1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.icon1.setLayoutParams(itemParams);
                holder.icon2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.icon2.setLayoutParams(itemParams);
                holder.icon3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.icon3.setLayoutParams(imageParams);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
                holder.clickMoney = (TextView) convertView.findViewById(R.id.click_money);
                holder.readCount = (TextView) convertView.findViewById(R.id.readCount);
                holder.taskOver = (ImageView) convertView.findViewById(R.id.taskOver);
                holder.shareButton = (ImageView) convertView.findViewById(R.id.shareBtn);
                // One listener serves every share button; the banner for each row is set as the
                // button's tag further down.
                holder.shareButton.setOnClickListener(clickListener);
                holder.adLayout = (LinearLayout)convertView.findViewById(R.id.adIconLayout);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

          if(getItemViewType(i)==0) {
              Banner item = (Banner) getItem(i);
              holder.shareButton.setTag(item);
              // The three-image layout is used only when both the thumb and detail URLs are
              // present. Otherwise a single icon is shown, made INVISIBLE when there is no
              // image.
              if (!TextUtils.isEmpty(item.thumbUrl) && !TextUtils.isEmpty(item.detailUrl)) {
                  holder.icon.setVisibility(View.GONE);
                  holder.iconLayout.setVisibility(View.VISIBLE);
                  ImageLoader.with(getContext()).load(item.imageUrl).into(holder.icon1);
                  ImageLoader.with(getContext()).load(item.thumbUrl).into(holder.icon2);
                  ImageLoader.with(getContext()).load(item.detailUrl).into(holder.icon3);
              } else {
                  holder.iconLayout.setVisibility(View.GONE);
                  if (TextUtils.isEmpty(item.imageUrl)) {
                      holder.icon.setVisibility(View.INVISIBLE);
                  } else {
                      holder.icon.setVisibility(View.VISIBLE);
                      ImageLoader.with(getContext()).load(item.imageUrl).into(holder.icon);
                  }
              }
              holder.title.setText(item.title);
              holder.textLayout.setVisibility(View.VISIBLE);
              // The commission is formatted by UserInfo.formatMoney, and the task-over badge shows
              // only when rankCode is 0.
              holder.clickMoney.setText(UserInfo.formatMoney(item.commission, true));
              holder.readCount.setText(String.valueOf(item.chargeCount));
              if (item.rankCode == 0) {
                  holder.taskOver.setVisibility(View.VISIBLE);
              } else {
                  holder.taskOver.setVisibility(View.INVISIBLE);
              }
              // Banner rows hide the ad label, and ad rows hide the text block with money and
              // reads.
              holder.adLayout.setVisibility(View.GONE);
          }else if(getItemViewType(i)==1){
              holder.iconLayout.setVisibility(View.GONE);
              holder.icon.setVisibility(View.VISIBLE);
              NativeResponse ad = (NativeResponse)getItem(i);
              // The ad image is tried first, then the ad icon; with neither, the icon space stays
              // but is left blank.
              if(!TextUtils.isEmpty(ad.getImageUrl())){
                  ImageLoader.with(getContext()).load(ad.getImageUrl()).into(holder.icon);
              }else if(!TextUtils.isEmpty(ad.getIconUrl())){
                  ImageLoader.with(getContext()).load(ad.getIconUrl()).into(holder.icon);
              }else{
                  holder.icon.setVisibility(View.INVISIBLE);
              }
              holder.title.setText(ad.getTitle());
              holder.textLayout.setVisibility(View.INVISIBLE);
              holder.taskOver.setVisibility(View.INVISIBLE);
              holder.adLayout.setVisibility(View.VISIBLE);
          }

            return convertView;
        }

        /**
         * Stored as the row view's tag so recycled rows skip the view lookups.
         */
        final class ViewHolder{
            ImageView icon,icon1,icon2,icon3;
            TextView title;
            //广告信息
            LinearLayout adLayout;
            //分享信息
            LinearLayout textLayout; //文字
            TextView clickMoney;//收益
            TextView readCount;//点击量
            ImageView taskOver;//已达分享上限
            ImageView shareButton; //分享按钮
            LinearLayout iconLayout;//三图单复
        }
    }

    /**
     * One entry of the short-URL reply, with the url_short and url_long JSON keys mapped onto
     * these fields by JsonField.
     */
    private final class ShortUrlResult
    {
        @JsonField(name = "url_short")
        public String shortUrl;
        @JsonField(name = "url_long")
        public String longUrl;
    }
}
