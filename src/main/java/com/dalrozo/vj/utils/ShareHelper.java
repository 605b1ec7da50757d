/*
 * Runs the share panel for a task and hands images and captions to an external app through
 * explicit intents. Callers run initShareView first to bind the views and listeners.
 * showShareOptions then stores the task and enables options by its target types, and each option
 * click ends in doShare. doShare fetches a short URL and then starts the friend share, the wall
 * share or the sinaweibo activity. The listeners share the selected, shareToWall and tipVisible
 * fields and the shareInfo task. The first-share tip appears only while PrefsUtils.isFirstWxShare
 * is true, and checking its box turns that flag off when the tip is closed.
 */
package com.dalrozo.vj.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrozo.vj.activity.WeiBoShareActivity;
import com.dalrozo.vj.config.StorageConfig;
import com.dalrozo.vj.model.ListTask;
import com.dalrozo.vj.net.ApiClient;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapCommonUtils;
import com.dalrozo.vj.outside.android.xutils.bitmap.BitmapDisplayConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareHelper {

    private RelativeLayout closeLayout;
    private LinearLayout selectLayout;
    private ImageView selectImage;
    private TextView shareView;
    private TextView cancelView;
    private RelativeLayout shareTipLayout;
    public RelativeLayout friendLayout;
    public RelativeLayout wallLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout sinaWeiboLayout;
    private ImageView friendIcon;
    private ImageView wallIcon;
    private ImageView sinaWeiboIcon;
    public TextView shareCancelView;
    /**
     * Set only by showShareOptions and read by every option listener, so showShareOptions must run
     * before any option can be clicked.
     */
    ListTask shareInfo;
    
    /**
     * State of the tip's check box: selectLayout flips it, and close, cancel and share store
     * FirstWxShare as its negation.
     */
    private boolean selected = false;
    /**
     * Remembers which option opened the tip, so the tip's share button sends "wall" or "firend" to
     * doShare.
     */
    private boolean shareToWall = false;
    /**
     * Tracks the tip's visibility alongside each setVisibility call; the end of initShareView
     * reads it to restore the tip.
     */
    private boolean tipVisible = false;
    
    /**
     * Starts the share screen inside the package named by the component, passing the text and
     * the file as a file Uri. If that package is absent, startActivity throws, and the exception
     * reaches the caller.
     */
    public static void shareImageToWx(Activity activity, File file, String shareText) throws Exception {   
        Intent intent = new Intent();   
        ComponentName comp = new ComponentName("com.tencent.mm",   
                        "com.tencent.mm.ui.tools.ShareImgUI");   
        intent.setComponent(comp);   
        intent.setAction(Intent.ACTION_SEND);   
        intent.setType("image/*");   
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));   
        intent.putExtra(Intent.EXTRA_TEXT, shareText);   
        activity.startActivity(intent);   
    }
    
    /**
     * Reads the file and recompresses it to JPEG quality 20. It then writes the copy to
     * StorageConfig.IMAGE_DIR as "<shareTitle>.png" and shares that copy, so two shares with the
     * same title overwrite one file. The caption goes in a "Kdescription" extra rather than
     * EXTRA_TEXT. An unreadable file makes readFileBytes return null and compressBitmap throw, and
     * that exception reaches the caller.
     */
    public static void shareImageToWxTimeline(Context context, File file, String shareText, String shareTitle) throws Exception {   
        Intent intent = new Intent();   
        ComponentName comp = new ComponentName("com.tencent.mm",   
                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");   
        intent.setComponent(comp);   
        intent.setAction(Intent.ACTION_SEND);   
        intent.setType("image/*");   
        byte[] data = readFileBytes(file);
        byte  [] resized = compressBitmap(data);
        saveBytesToFile(resized, StorageConfig.IMAGE_DIR, shareTitle + ".png");
        // File(parent, child) resolves to the same path saveBytesToFile built with File.separator.
        // The intent is built even if the save only printed an error.
        File imageFile = new File(StorageConfig.IMAGE_DIR, shareTitle + ".png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));   
        intent.putExtra("Kdescription", shareText);   
        context.startActivity(intent);   
    }
    
    /**
     * Keeps the pixel dimensions and lowers only the encoding quality; the output is JPEG whatever
     * the input format was. BitmapFactory returns null for bytes it cannot decode, and the
     * following compress call then throws.
     */
    public static byte[] compressBitmap(byte[] data){
        byte [] resizedData = null ;

        Bitmap oldBm = BitmapFactory.decodeByteArray(data, 0, data.length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        oldBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // reset drops the quality-100 bytes, so only the quality-20 encoding written next is
        // returned.
        baos.reset() ;
        oldBm.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        resizedData = baos.toByteArray();

        return resizedData;
    }
    /**
     * Loads the whole file into memory in 1024-byte reads and returns null if the file is missing
     * or a read fails.
     */
    public static byte[] readFileBytes(File file){
        byte [] fileBytes = null;
        try {
            FileInputStream fIn = new FileInputStream(file);
            //定义一个字节数组输出流对象
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            //定义一个大小为1024字节的字节数组
            byte [] buf = new byte[1024];
            //会得到可以实际读取得字节数，每次读取buf.length个字节
            int len = -1;
            //循环读取数据到内存中
            while((len=fIn.read(buf))!=-1){
                //写数据
                outStream.write(buf, 0, len);
            }
            // Closing happens only after the read loop reaches end of stream (-1).
            fIn.close();
            outStream.close();
            //将outStream的字节数组赋值给fileBytes;
            fileBytes = outStream.toByteArray();          
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileBytes;
        
    }
    /**
     * Creates the directory with mkdirs if needed and overwrites any existing file of that name.
     * Every failure is only printed, so the caller cannot tell whether the bytes were written.
     */
    public static void saveBytesToFile(byte[] bfile, String filePath,String fileName) {  
        BufferedOutputStream bos = null;  
        FileOutputStream fos = null;  
        try {
            File dir = new File(filePath);  
            if(!dir.exists()){//判断文件目录是否存在  
                dir.mkdirs();  
            }  
            File file = new File(filePath+File.separator+fileName);  
            fos = new FileOutputStream(file);  
            bos = new BufferedOutputStream(fos);  
            bos.write(bfile);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            // Closing the buffered stream flushes it first. Without this close the bytes could
            // stay in the buffer and never reach the file.
            if (bos != null) {  
                try {   
                    bos.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
            if (fos != null) {  
                try {   
                    fos.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
        }  
    } 
    
    public static boolean isWechatInstalled(Context context) {
        // The cast requires getInstalledPackages to return an ArrayList, or a ClassCastException
        // is thrown.
        List<String> packageNames = (ArrayList<String>) NetworkUtils.getInstalledPackages(context);
        // remove returns true only when the list held that package name, so the result reports
        // whether the package is installed.
        return packageNames.remove("com.tencent.mm");
    }
    
    /**
     * 初始化分享页面
     */
    public void initShareView(final Activity activity, ListTask info, String rid, String transaction){
        // Views are found by resource name through ResUtils, so the activity's layout must contain
        // every id below. A missing id leaves a null field, and setting its listener then throws.
        closeLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "sharetip_close"));
        selectLayout = (LinearLayout) activity.findViewById(ResUtils.getId(activity, "sharetip_select"));
        selectImage = (ImageView) activity.findViewById(ResUtils.getId(activity, "sharetip_selectimg"));
        shareView = (TextView) activity.findViewById(ResUtils.getId(activity, "sharetip_share"));
        cancelView = (TextView) activity.findViewById(ResUtils.getId(activity, "sharetip_cancel"));
        shareTipLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "sharetip"));
        
        friendLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "friend"));
        wallLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "wall"));
        bottomLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "bottom"));
        sinaWeiboLayout = (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "sinaweibo"));
        friendIcon = (ImageView) activity.findViewById(ResUtils.getId(activity, "friend_iv"));
        wallIcon = (ImageView) activity.findViewById(ResUtils.getId(activity, "wall_iv"));
        sinaWeiboIcon = (ImageView) activity.findViewById(ResUtils.getId(activity, "sinaweibo_iv"));
        shareCancelView = (TextView) activity.findViewById(ResUtils.getId(activity, "share_cancel"));
        
        // The image is chosen from the old value before the flag flips: unchecked shows
        // "vj_select_ok", then selected becomes true.
        selectLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(selected){
                    selectImage.setImageDrawable(activity.getResources().getDrawable(ResUtils.getDrawableId(activity, "vj_select_no")));
                }else{
                    selectImage.setImageDrawable(activity.getResources().getDrawable(ResUtils.getDrawableId(activity, "vj_select_ok")));
                }
                selected = !selected;
            }
        });
        // Close, cancel and share all store FirstWxShare as !selected. A checked box stores false,
        // so later friend or wall clicks skip the tip and share at once.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(selected){
                    PrefsUtils.setFirstWxShare(false);
                }else{
                    PrefsUtils.setFirstWxShare(true);
                }
                shareTipLayout.setVisibility(View.GONE);
                tipVisible = false;                
            }
        });
        
        cancelView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(selected){
                    PrefsUtils.setFirstWxShare(false);
                }else{
                    PrefsUtils.setFirstWxShare(true);
                }
                shareTipLayout.setVisibility(View.GONE);
                tipVisible = false;
            }
        });
        
        // Besides closing the tip, this button runs the share that the friend or wall click put
        // off. The type strings must match doShare's checks exactly, including "firend".
        shareView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(selected){
                    PrefsUtils.setFirstWxShare(false);
                }else{
                    PrefsUtils.setFirstWxShare(true);
                }
                shareTipLayout.setVisibility(View.GONE);
                tipVisible = false;
                if(shareToWall){
                    doShare(activity, shareInfo, "wall", null, null);
                }else{
                    doShare(activity, shareInfo, "firend", null, null);
                }
            }
        });
        
        // Touching the panel's background closes it without sharing.
        bottomLayout.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
        
        // Does nothing unless applyShareOption enabled friend sharing. On a first share it only
        // shows the tip and puts the share off until the tip's share button is pressed. The box
        // image is redrawn because selected persists between openings of the tip.
        friendLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(shareInfo.isWxFriendEnabled()){
                    if(PrefsUtils.isFirstWxShare()){ 
                        tipVisible = true;
                        shareTipLayout.setVisibility(View.VISIBLE);
                        shareToWall = false;
                        if (selected) {
                            selectImage
                                    .setImageDrawable(activity
                                            .getResources()
                                            .getDrawable(
                                                    ResUtils.getDrawableId(activity,
                                                            "vj_select_ok")));
                        } else {
                            selectImage
                                    .setImageDrawable(activity
                                            .getResources()
                                            .getDrawable(
                                                    ResUtils.getDrawableId(activity,
                                                            "vj_select_no")));
                        }
                    }else{
                        shareTipLayout.setVisibility(View.GONE);
                        tipVisible = false;
                        // Once FirstWxShare is false, the click shares at once and the tip stays
                        // hidden.
                        doShare(activity, shareInfo, "firend", null, null);
                    }                  
                    // The option panel closes in both branches, whether the tip opened or the
                    // share began.
                    bottomLayout.setVisibility(View.GONE);                
                }
            }
        });
        
        // Same flow as the friend option, but it records shareToWall = true so the tip's share
        // button routes to the wall share.
        wallLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(shareInfo.isWxWallEnabled()){
                    if(PrefsUtils.isFirstWxShare()){ 
                        tipVisible = true;
                        shareTipLayout.setVisibility(View.VISIBLE);
                        shareToWall = true;
                        if (selected) {
                            selectImage
                                    .setImageDrawable(activity
                                            .getResources()
                                            .getDrawable(
                                                    ResUtils.getDrawableId(activity,
                                                            "vj_select_ok")));
                        } else {
                            selectImage
                                    .setImageDrawable(activity
                                            .getResources()
                                            .getDrawable(
                                                    ResUtils.getDrawableId(activity,
                                                            "vj_select_no")));
                        }
                    }else{
                        shareTipLayout.setVisibility(View.GONE);
                        tipVisible = false;
                        doShare(activity, shareInfo, "wall", null, null);
                    }                 
                    bottomLayout.setVisibility(View.GONE);  
                }
            }
        });
        
        // Only this option passes rid and transaction, which doShare forwards as extras to
        // WeiBoShareActivity. It skips the first-share tip entirely.
        sinaWeiboLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(shareInfo.isWeiboEnabled()){
                    doShare(activity, shareInfo, "sinaweibo", rid, transaction);
                    bottomLayout.setVisibility(View.GONE);
           
                }
            }
        });
        
        shareCancelView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
        
        // On a new helper tipVisible is false, so the tip starts hidden while the first-share flag
        // is set. Once that flag is false, the tip keeps the visibility its layout gives it.
        if(PrefsUtils.isFirstWxShare()){
            if(tipVisible){
                shareTipLayout.setVisibility(View.VISIBLE);
            }else{
                shareTipLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 显示分享渠道选择页面
     */
    public void showShareOptions(Context ctx, ListTask shareData){
        // Replaces any earlier task, so the listeners act on the latest one.
        shareInfo = shareData;
        ArrayList<Integer> shareMode = shareInfo.getShareTargetTypes();
        // Types are applied in list order, and a later entry can undo an earlier one. A null list
        // changes no flags, but the panel is still shown.
        if(shareMode != null){
            for(int i = 0;i <shareMode.size();i++){
                applyShareOption(ctx, shareMode.get(i), shareData);
            }
        }
    
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Case 0 enables wall and friend without checking that the app is installed, then falls
     * through into case 5, so sinaweibo is enabled as well. For [0, 1] with the app absent, friend
     * is enabled by 0 and then disabled by 1. For [1, 5], friend depends on the install check and
     * sinaweibo is enabled. Disabling never resets an icon already set, and unknown codes are
     * ignored.
     */
    private void applyShareOption(Context ctx, int shareModel, ListTask shareData) {
        switch (shareModel) {
        case 0:// 微信+朋友圈+新浪微博
            shareInfo.setWxWallEnabled(true);
            wallIcon.setImageResource(ResUtils.getDrawableId(ctx, "vj_wxwall"));
            shareInfo.setWxFriendEnabled(true);
            friendIcon.setImageResource(ResUtils.getDrawableId(ctx, "vj_wx"));
        case 5:// 新浪微博
            shareInfo.setWeiboEnabled(true);
            sinaWeiboIcon.setImageResource(ResUtils.getDrawableId(ctx, "vj_sina_weibo_logo"));
            break;
        case 1:// 微信
            if(isWechatInstalled(ctx)){
                shareInfo.setWxFriendEnabled(true);
                friendIcon.setImageResource(ResUtils.getDrawableId(ctx, "vj_wx"));
            }else{
                shareInfo.setWxFriendEnabled(false);
            }
            break;
        case 2:// 微信朋友圈
            if(isWechatInstalled(ctx)){
                shareInfo.setWxWallEnabled(true);
                wallIcon.setImageResource(ResUtils.getDrawableId(ctx, "vj_wxwall"));
            }else{
                shareInfo.setWxWallEnabled(false);
            }
            break;
        default:
            break;
        }
    }
    /**
     * 分享一条
     */
    private void doShare(final Activity activity, final ListTask info, final String type, final String rid, final String transaction)  {
        // Asks ApiClient for a short form of the task's share link. The chosen share starts only
        // in onSuccess, and onFailure shows a retry toast instead.
        new ApiClient().requestShortUrl(activity, info.getShareLink(), new ApiClient.Callback() {
            @Override
            public void onSuccess(Object obj, boolean cache) {
                JSONObject json=(JSONObject) obj;
                BitmapDisplayConfig shareImageBitmapConfig = new BitmapDisplayConfig();
                shareImageBitmapConfig.setBitmapConfig(Bitmap.Config.RGB_565);
                shareImageBitmapConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
                // The short URL is read from the "data" object of the response; if "data" is
                // absent, optJSONObject returns null and this line throws.
                String shortUrl = json.optJSONObject("data").optString("shortUrl");
                // Routes on the type string: "wall" goes to the timeline share and "firend" to the
                // friend share. Any other value, in practice "sinaweibo", opens
                // WeiBoShareActivity.
                if(type.equals("wall")){
                    try {
                        Toast.makeText(activity, "分享操作正在后台进行", Toast.LENGTH_SHORT).show();
                        // The image must already be in BitmapLoader's cache. Any exception from the
                        // share call is only printed, after the "in progress" toast has shown.
                        ShareHelper.shareImageToWxTimeline(activity, BitmapLoader.getInstance(activity).getCachedFile(info.getImapUrl()), info.getTitle() + "\n点击链接查看详情\n" + shortUrl, info.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(type.equals("firend")){
                    try {
                        Toast.makeText(activity, "分享操作正在后台进行", Toast.LENGTH_SHORT).show();
                        // Unlike the wall path, the cached image file is sent as is, without
                        // recompression or a copy, and the caption goes in EXTRA_TEXT.
                        ShareHelper.shareImageToWx(activity, BitmapLoader.getInstance(activity).getCachedFile(info.getImapUrl()), info.getTitle() + "\n点击链接查看详情\n" + shortUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    // The short URL overwrites the task's share link before the task is attached,
                    // so the activity receives the short link. putExtra with this object compiles
                    // only because ListTask is Serializable or Parcelable.
                    info.setShareLink(shortUrl);
                    Intent intent = new Intent(activity, WeiBoShareActivity.class);
                    intent.putExtra("data", info);
                    intent.putExtra("rid", rid);
                    intent.putExtra("transaction", transaction);
                    // This is the only path that shows the option panel again after a share, so it
                    // is visible when the user returns from the activity.
                    bottomLayout.setVisibility(View.VISIBLE);
                    // The result arrives in the calling activity's onActivityResult with request
                    // code 5000.
                    activity.startActivityForResult(intent, 5000);
                }
            }
            @Override
            public void onFailure(String msg, String errCode) {
                Toast.makeText(activity, "分享失败，请重新分享", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
