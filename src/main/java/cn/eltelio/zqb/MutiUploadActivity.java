/*
 * Lets the user pick up to four images, previews them in a grid and uploads them in one multipart
 * request for the task passed in the intent. onCreate takes the GoodsInfo from the "appInfoItem"
 * extra and its first attachment of type 1 as the upload rule, and closes the page if either is
 * missing. Each grid cell records its position in selectedIndex before the system image picker
 * opens. onActivityResult then writes the chosen image into images at that position or appends it.
 * The upload button checks the rule's limits, may ask for a phone number, and startUpload sends
 * every bitmap, returning RESULT_OK when the server reply's code is positive.
 */
package cn.eltelio.zqb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eltelio.fx.R;
import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.UserInfo;

import com.xd.sdk.utils.L;
import com.xd.sdk.utils.UIUtils;

import java.util.ArrayList;

import kf156.application.MyActivity;
import kf156.view.FullGridView;
import kf156.view.MessageDialog;

import unnamed.AndroidUtils;
import unnamed.DialogMessage;
import unnamed.GoodsInfo;
import unnamed.ImageLoader;
import unnamed.JsonParser;
import unnamed.MultipartUploader;

/**
 * 多图片上传
 */
public class MutiUploadActivity extends MyActivity implements View.OnClickListener{
    private GoodsInfo appInfo;
    /**
     * The upload rule's fields drive the hint text, example image, reward label, minimum image
     * count and phone prompt.
     */
    private GoodsInfo.Attachment uploadRule;

    private FullGridView imageGrid;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.muti_upload);

        appInfo = (GoodsInfo) getIntent().getSerializableExtra("appInfoItem");
        if(appInfo == null || appInfo.attachments == null || appInfo.attachments.length == 0){
            UIUtils.showToast("加载上传组件出错，请关闭任务页面后重试");
            finish();
            return;
        }

        // Only the first attachment of type 1 is used; any later ones are ignored.
        for(GoodsInfo.Attachment u : appInfo.attachments){
            if(u.type == 1){
                uploadRule = u;
                break;
            }
        }
        if(uploadRule == null){
            UIUtils.showToast("加载上传组件出错，请关闭任务页面后重试");
            finish();
            return;
        }

        ImageButton titleBar_leftBtn = (ImageButton)findViewById(R.id.titleBar_leftBtn);
        titleBar_leftBtn.setOnClickListener(this);

        //隐藏titlebar右侧按钮
        ImageButton titleBar_rightBtn = (ImageButton)findViewById(R.id.titleBar_rightBtn);
        titleBar_rightBtn.setVisibility(View.INVISIBLE);

        TextView title = (TextView)findViewById(R.id.titleBar_text);
        title.setText("上传截图");

        ImageView icon = (ImageView) this.findViewById(R.id.icon);
        ImageLoader.with(this).load(appInfo.iconUrl).withDefaults().into(icon);

        TextView name = (TextView) this.findViewById(R.id.name);
        name.setText(appInfo.title);

        TextView info = (TextView) this.findViewById(R.id.info);
        // mediaId is rendered as HTML; an empty value hides the text view entirely.
        if(TextUtils.isEmpty(uploadRule.mediaId)){
        	info.setVisibility(View.GONE);
        }else{
        	info.setText(Html.fromHtml(uploadRule.mediaId));
        }

        //查看示例
        Button btn_example = (Button)findViewById(R.id.example);
        // The example button keeps its layout visibility and gets no listener unless mpValue is
        // non-empty; mpValue is then handed to showImagePreview on click.
        if(!TextUtils.isEmpty(uploadRule.mpValue)){
        	btn_example.setVisibility(View.VISIBLE);
        	btn_example.setOnClickListener(this);
        }

        //上传截图
        Button btn_upload = (Button)findViewById(R.id.upload);
        btn_upload.setText("上传截图 +"+ UserInfo.formatMoney(uploadRule.rmFlag, true) + "金币");
        btn_upload.setOnClickListener(this);


        imageGrid = (FullGridView)findViewById(R.id.imgGrid);
        adapter = new ImageAdapter();
        imageGrid.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.titleBar_leftBtn:
                // Backing out reports RESULT_CANCELED so the caller can tell it apart from a
                // finished upload.
                setResult(RESULT_CANCELED);
                finish();
                break;


            case R.id.upload:
                // The rule's inName text, when present, replaces the default hint in both count
                // checks.
                if(images.size() <= 0){
                    if(!TextUtils.isEmpty(uploadRule.inName)){
                        UIUtils.showToast(uploadRule.inName);
                    }else {
                        UIUtils.showToast("请先选好图片后再上传！");
                    }
                    return;
                }
                // Only a count of one or fewer is rejected, so inFlag 3 with two images still
                // passes this check.
                if(uploadRule.inFlag > 1 && images.size() <= 1){
                	if(!TextUtils.isEmpty(uploadRule.inName)){
                        UIUtils.showToast(uploadRule.inName);
                    }else {
                    	UIUtils.showToast("请选择至少两张图片上传（可补充一张软件首页或个人中心截图）");
                    }
                	return;
                }

                // With naFlag 1 the upload starts only after the dialog returns exactly 11
                // characters; anything else shows a toast and nothing is sent.
                if(uploadRule.naFlag == 1){
                    MessageDialog.showInputDialog(this, "请输入你的注册手机号",
                            "取消", "确定",
                            new MessageDialog.TextInputCallback() {
                                @Override
                                public void onTextInput(String phoneNum) {
                                    if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
                                        UIUtils.showToast("请输入正确的手机号码");
                                        return;
                                    }
                                    startUpload(phoneNum);
                                }
                            });
                }else{
                	startUpload(null);
                }
                break;

            case R.id.example:
                AndroidUtils.showImagePreview(this, uploadRule.mpValue);
                break;
        }
    }

    private void startUpload(String apPhone){
        String url = "";
        
        // An empty phone chooses the plain upload URL, so the null passed from the non-prompt path
        // lands here.
        if(TextUtils.isEmpty(apPhone)){
        	url = ServerApi.getFileUploadUrl(appInfo.id, uploadRule.id);
        }else{
        	url = ServerApi.getFileUploadUrlWithAp(appInfo.id, uploadRule.id, apPhone);
        }
        
    	
        // The horizontal dialog runs from 0 to 100 and is driven by onProgress below.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("图片上传中，请稍候...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();

        // Bitmaps are copied in grid order, so the server receives them in the order shown.
        Bitmap[] bitmaps = new Bitmap[images.size()];
        for(int i=0; i<bitmaps.length; i++){
            bitmaps[i] = images.get(i).bitmap;
        }
        
        MultipartUploader.uploadBitmaps(this, url, bitmaps, new MultipartUploader.ProgressListener() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMessage dm = new JsonParser().fromJson(response, DialogMessage.class);
                        L.w(""+ dm.toString());

                        // Dismissing is skipped once the activity is finishing, to avoid touching
                        // a window that is going away.
                        if(!isFinishing())
                            progressDialog.dismiss();

                        // A positive code means success: the caller gets RESULT_OK and the page
                        // closes; other codes leave the page open for another try.
                        if(dm.code > 0){
                            setResult(RESULT_OK);
                            finish();
                        }

                        // After finish, a success message falls back to a toast that outlives the page.
                        dm.showDialog(MutiUploadActivity.this);
                    }
                });


            }

            @Override
            public void onProgress(final int index, final int count, final long uploaded, final long total) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 计算进度
                        final int progress = (int)((index * 100 + ((100 * uploaded) / total)) / count);
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!MutiUploadActivity.this.isFinishing()){
                            progressDialog.dismiss();
                        }
                        UIUtils.showToast(message);
                    }
                });
            }
        });
    }

    /**
     * uri is kept for the duplicate check and bitmap for both the preview and the upload.
     */
    private final class PickedImage{
        Uri uri;
        Bitmap bitmap;
    }

    /**
     * List indexes match grid positions, which the adapter and selectedIndex rely on.
     */
    private ArrayList<PickedImage> images = new ArrayList<PickedImage>();

    /**
     * Position of the last tapped cell; onActivityResult uses it to decide between replacing and
     * appending.
     */
    private int selectedIndex;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code is accepted here as long as the result is OK and carries data.
        if (resultCode == Activity.RESULT_OK && data != null) {

            Uri uri = data.getData();
            L.w("uri="+ uri.toString());

            // A URI that is already picked is rejected even when the user tapped the cell that
            // holds it.
            for(PickedImage img : images){
                if(img.uri.equals(uri)){
                    UIUtils.showToast("已过滤重复选中图片");
                    return;
                }
            }

            String path = AndroidUtils.getFilePathFromUri(this, uri);
            Bitmap bitmap = AndroidUtils.decodeSampledBitmap(path, 700, 700, true);
            // Landscape images are turned 270 degrees so every stored bitmap is portrait, e.g.
            // 700x500 becomes 500x700.
            if(bitmap != null && bitmap.getWidth() > bitmap.getHeight()){
                Matrix matrix = new Matrix();
                matrix.postRotate(270);
                bitmap = Bitmap.createBitmap(bitmap,0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // On a failed decode the list is left unchanged.
            if(bitmap == null){
                UIUtils.showToast("图片加载失败!");
            } else {
                PickedImage img = null;

                // A position inside the list replaces that image; the add cell's position equals
                // images.size(), so it appends.
                if(selectedIndex < images.size()){
                    img = images.get(selectedIndex);
                } else {
                    img = new PickedImage();
                    images.add(img);
                }

                img.uri     = uri;
                img.bitmap  = bitmap;

                adapter.notifyDataSetChanged();
            }
        }
    }

    private final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell acts as the add slot, capped at four cells, e.g. 2 images give 3
            // cells and 4 images give 4 cells with no add slot.
            return Math.min(4, images.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // The add slot has no backing item, so it returns null.
            return position < images.size() ? images.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are attached once per inflated view and are shared by all cells through
            // the position tags.
            if(convertView == null){
                holder = new ViewHolder();

                convertView = LayoutInflater.from(MutiUploadActivity.this).inflate(R.layout.muti_upload_item, null);
                holder.addView = convertView.findViewById(R.id.add);
                holder.imageView = (ImageView)convertView.findViewById(R.id.img);
                holder.deleteView = (ImageView)convertView.findViewById(R.id.del);

                holder.addView.setOnClickListener(clickListener);
                holder.imageView.setOnClickListener(clickListener);
                holder.deleteView.setOnClickListener(clickListener);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind because a recycled view may now stand for another
            // position.
            holder.addView.setTag(position);
            holder.imageView.setTag(position);
            holder.deleteView.setTag(position);
            // Filled cells show the image and its delete button; the add slot hides both and
            // clears any image left over from recycling.
            if(position < images.size()){
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(images.get(position).bitmap);
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.imageView.setImageBitmap(null);
                holder.deleteView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position must be stored before the picker opens, since the result arrives
                // later through onActivityResult.
                selectedIndex = (Integer) v.getTag();
                switch (v.getId()){
                    case R.id.add:
                    case R.id.img:
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            MutiUploadActivity.this.startActivityForResult(intent , 100);
                        } catch (ActivityNotFoundException e) {
                            UIUtils.alert(MutiUploadActivity.this, "未发现可用的图库软件");
                        }
                        break;

                    case R.id.del:
                        // Removing shifts later images down one position, and the redraw gives
                        // their cells the new tags.
                        images.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        private final class ViewHolder{
            View    addView;
            ImageView   imageView;
            ImageView   deleteView;
        }
    }
}
