/*
 * Collects a post of up to four photos, each with an optional caption, plus a column, title and
 * body, and uploads it for a logged-in user. Picked photos go into the first free slots of
 * imagePath, and the tiles are redrawn from that array, where an empty entry marks a free slot.
 * Submitting checks the form, then compresses every filled slot with Luban and writes each
 * compressed path back into its own slot. After the last image is compressed, the form and files
 * are sent through Api.uploadImages. Leaving while any slot is filled asks for confirmation first.
 */
package com.pellevia.android.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevia.android.BaseTitleActivity;
import com.pellevia.android.R;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.CommonResult;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.utils.Utils;
import com.pellevia.android.views.PhotoPopupWindow;
import com.pellevia.android.widget.CommonDialog;
import com.pellevia.android.widget.WaitDialog;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 随手拍页面.
 */
public class UploadImageActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Request code for every picker launch, camera or album, so both results are handled by the
     * same branch of onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * The four-entry arrays below and the four tiles wired in initContentView all depend on this
     * count.
     */
    public static final int MAX_IMAGE_NUM = 4;

    // 选择栏目
    private static final int REQUEST_CODE_SELECT_COLUMN = 1;

    private RelativeLayout selectColumnButton = null;
    private TextView columnNameTextView = null;
    private EditText inputTitleEditText = null;
    private EditText inputTextEditText = null;
    private TextView loctionTextView = null;
    private ImageView[] uploadImageViews = new ImageView[MAX_IMAGE_NUM];
    private ImageView[] uploadDel = new ImageView[MAX_IMAGE_NUM];
    private EditText[] uploadText = new EditText[MAX_IMAGE_NUM];
    private Button commitButton = null;

    /**
     * Index i holds the file path shown in tile i; null or empty means the slot is free, and every
     * counting and filling loop tests it with TextUtils.isEmpty.
     */
    private String[] imagePath = new String[MAX_IMAGE_NUM];
    private String[] imageText = new String[MAX_IMAGE_NUM];
    private String columunId = "";
    private String columnName = "";
    private PhotoPopupWindow photoPopupWindow = null;
    private View photoDialogAnchor = null;
    /**
     * Set to the tapped free tile just before the photo menu opens.
     */
    private int currentImageIndex = -1;
    private WaitDialog waitDialog = null;
    /**
     * Counts compression callbacks in checkImageSize and is used as the position in imageIndexes
     * to find which slot each result belongs to.
     */
    private int handleImageIndex = 0;
    /**
     * True when a stored login username is non-empty; set again after a successful login and
     * cleared when the server reports the account was used elsewhere.
     */
    private boolean isLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("随手拍");
        initViews();

        // 初始化图片
        int type = getIntent().getIntExtra("from", 0);
        // The from extra lets the caller open a picker at once: 1 goes straight to the camera, 2
        // to the album limited to the free slots (four on a fresh screen), and any other value
        // waits for a tile tap.
        if (type == 1) {
            Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
            intent.putExtra("TAKE", true);  // 用于标识是否是拍照选项
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        } else if (type == 2) {
            int maxNum = needSelectImageNum();
            ImagePicker.getInstance().setSelectLimit(maxNum);
            Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SELECT);
        }

        String username = SharedPrefUtils.getString("login_username", "");
        if(!TextUtils.isEmpty(username)) {
            isLogin = true;
        }
    }

    @Override
    protected View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_upload, null);
        photoDialogAnchor = view.findViewById(R.id.photoanchor);
        selectColumnButton = (RelativeLayout) view.findViewById(R.id.upload_select_column);
        columnNameTextView = (TextView) view.findViewById(R.id.upload_column_name);
        inputTitleEditText = (EditText) view.findViewById(R.id.upload_input_title);
        inputTextEditText = (EditText) view.findViewById(R.id.upload_input_content);
        loctionTextView = (TextView) view.findViewById(R.id.upload_loction);
        uploadImageViews[0] = (ImageView) view.findViewById(R.id.upload_image_1);
        uploadImageViews[1] = (ImageView) view.findViewById(R.id.upload_image_2);
        uploadImageViews[2] = (ImageView) view.findViewById(R.id.upload_image_3);
        uploadImageViews[3] = (ImageView) view.findViewById(R.id.upload_image_4);

        uploadText[0] = (EditText) view.findViewById(R.id.upload_text_1);
        uploadText[1] = (EditText) view.findViewById(R.id.upload_text_2);
        uploadText[2] = (EditText) view.findViewById(R.id.upload_text_3);
        uploadText[3] = (EditText) view.findViewById(R.id.upload_text_4);
        uploadDel[0] = (ImageView) view.findViewById(R.id.upload_del_1);
        uploadDel[1] = (ImageView) view.findViewById(R.id.upload_del_2);
        uploadDel[2] = (ImageView) view.findViewById(R.id.upload_del_3);
        uploadDel[3] = (ImageView) view.findViewById(R.id.upload_del_4);
        commitButton = (Button) view.findViewById(R.id.upload_start);

        selectColumnButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Tile, caption and delete button share one index, which is stored as the tag of the tile
        // and the button so the shared listeners can find their slot.
        for (int i = 0; i < uploadImageViews.length; i++) {
            uploadImageViews[i].setOnClickListener(onImageSelectClickListener);
            uploadImageViews[i].setTag(i);
            uploadDel[i].setOnClickListener(onImageDelClickListener);
            uploadDel[i].setTag(i);

        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.equals(selectColumnButton)) {
            Intent intent = new Intent(UploadImageActivity.this, SelectColumnActivity.class);
            intent.putExtra("cid", columunId);
            startActivityForResult(intent, REQUEST_CODE_SELECT_COLUMN);
        } else if (view.equals(commitButton)) {
            startCommit();
        }
    }

    private void initViews() {
        // The location label reads a different preference key from the position that
        // startCommitImpl sends, and falls back to 北京.
        loctionTextView.setText(SharedPrefUtils.getString("difang_cityname_v2", "北京"));
        // Only the delete buttons are set here; tile images are drawn by refreshImage once paths
        // exist.
        for (int i = 0; i < uploadImageViews.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                uploadDel[i].setVisibility(View.INVISIBLE);
            } else {
                uploadDel[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void showPhotoDialog() {
        if (photoPopupWindow == null) {
            photoPopupWindow = new PhotoPopupWindow(this, onPhotoClickListener);
        }
        photoPopupWindow.show(photoDialogAnchor);
    }

    /**
     * Redraws all four tiles from imagePath: free slots show the placeholder and hide their delete
     * button with GONE, filled slots decode their file through readBitMap.
     */
    private void refreshImage() {
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                uploadImageViews[i].setImageResource(R.mipmap.upload_image_select);
                uploadDel[i].setVisibility(View.GONE);
            } else {
                uploadDel[i].setVisibility(View.VISIBLE);
                uploadImageViews[i].setImageBitmap(readBitMap(imagePath[i]));
            }
        }
    }

    private View.OnClickListener onImageDelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clearing the path and caption frees the slot, so needSelectImageNum counts it again
            // and addImage can fill it.
            int index = (int) view.getTag();
            imagePath[index] = "";
            uploadText[index].setText("");
            refreshImage();
        }
    };

    private View.OnClickListener onImageSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            // Tapping a filled tile does nothing; only free tiles open the photo menu.
            if (TextUtils.isEmpty(imagePath[index])) {
                currentImageIndex = index;
                showPhotoDialog();
            }
        }
    };

    /**
     * 选择照片
     */
    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            photoPopupWindow.dissmiss();
            if (v.getId() == R.id.photo_capture) {
                Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
                intent.putExtra("TAKE", true);  // 用于标识是否是拍照选项
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            } else if (v.getId() == R.id.photo_album) {
                // With two slots filled, needSelectImageNum returns 2 and the album allows at most
                // two picks, so addImage can place every one of them.
                int maxNum = needSelectImageNum();
                ImagePicker.getInstance().setSelectLimit(maxNum);
                Intent intent = new Intent(UploadImageActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }

        }
    };


    /**
     * Decodes with RGB_565, two bytes per pixel instead of four for ARGB_8888, to halve thumbnail
     * memory; returns null when the file cannot be opened or read.
     */
    public static Bitmap readBitMap(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        try (FileInputStream is = new FileInputStream(new File(path))) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取图片选择数目
     *
     * @return
     */
    private int needSelectImageNum() {
        // Counts free slots: 4 means no photo is chosen, which startCommit rejects, and finish
        // treats any value below 4 as photos not yet uploaded.
        int count = 0;
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A column choice is kept only when SelectColumnActivity returns result code 1 with cid
        // and cname.
        if (requestCode == REQUEST_CODE_SELECT_COLUMN) {
            if (resultCode == 1) {
                columunId = data.getStringExtra("cid");
                columnName = data.getStringExtra("cname");
                columnNameTextView.setText(columnName);

                Toast.makeText(UploadImageActivity.this, "选择栏目:" + columunId, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_CODE_SELECT) {
            // The picker result is read without checking resultCode; a null intent or a missing
            // item list leaves the slots unchanged.
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images != null) {
                    for (int i = 0; i < images.size(); i++) {
                        addImage(images.get(i).path);
                    }
                    refreshImage();
                }
            }
        } else if(requestCode == 123 && resultCode == 1) {
            Toast.makeText(UploadImageActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
        }
    }

    /**
     * Puts the path into the lowest free slot, which need not be the tapped tile; when all four
     * are full the path is dropped.
     */
    private void addImage(String path) {
        for (int i = 0; i < imagePath.length; i++) {
            if (TextUtils.isEmpty(imagePath[i])) {
                imagePath[i] = path;
                break;
            }
        }
    }


    /**
     * Checks run in the order login, column, title, body, at least one photo, each stopping with a
     * toast or dialog. Only when all pass does the wait dialog open and compression start, and
     * that dialog stays up until onApiUploadImageResult.
     */
    private void startCommit() {
        if(!isLogin) {
            showLoginDialog("请登录后上传图片，是否去登录?");
            return;
        }

        if (TextUtils.isEmpty(columunId)) {
            Toast.makeText(UploadImageActivity.this, "请选择栏目", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(inputTitleEditText.getText().toString())) {
            Toast.makeText(UploadImageActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(inputTextEditText.getText().toString())) {
            Toast.makeText(UploadImageActivity.this, "请输入正文", Toast.LENGTH_SHORT).show();
            return;
        }


        int neddSelectNum = needSelectImageNum();
        if (neddSelectNum == MAX_IMAGE_NUM) {
            Toast.makeText(UploadImageActivity.this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // One wait dialog is created and reused across repeated submissions.
        if (waitDialog == null) {
            waitDialog = WaitDialog.showDialog(this, "正在上传，请稍后");
        }
        waitDialog.show();
        checkImageSize();
    }

    /**
     * Compressed copies go into a CeNews folder on external storage, created on first use.
     */
    private String getPath() {
        File file = new File(Environment.getExternalStorageDirectory() + "/CeNews");
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }

    // 检测图片大小
    private void checkImageSize() {
        // Only filled slots are compressed: with slots 0 and 2 filled, images is [path0, path2]
        // and imageIndexes is [0, 2].
        ArrayList<String> images = new ArrayList<>();
        // 记录每张图片所在的位置，压缩后写回原位置
        final ArrayList<Integer> imageIndexes = new ArrayList<>();
        for (int i = 0; i < imagePath.length; i++) {
            if (!TextUtils.isEmpty(imagePath[i])) {
                images.add(imagePath[i]);
                imageIndexes.add(i);
            }
        }

        // Reset before every launch so that a second submission maps results from the start of
        // imageIndexes again.
        handleImageIndex = 0;
        // ignoreBy(100) tells Luban to leave files under 100 KB uncompressed.
        Luban.with(this)
                .load(images)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Results are matched to slots by arrival order: the n-th callback writes
                        // into slot imageIndexes[n], so in the example above the second success
                        // replaces imagePath[2].
                        imagePath[imageIndexes.get(handleImageIndex)] = file.getAbsolutePath();
                        handleImageIndex++;
                        // 全部压缩完成后开始上传
                        if (handleImageIndex == imageIndexes.size()) {
                            startCommitImpl();
                        }
                    }

                    // Passing the original file through onSuccess keeps the count moving, so one
                    // failed compression still lets the upload start.
                    @Override
                    public void onError(Throwable e) {
                        // The picture goes up as it is.
                        onSuccess(new File(imagePath[imageIndexes.get(handleImageIndex)]));
                    }
                }).launch();
    }

    /**
     * Every field is always sent, including desc1 to desc4; a blank caption goes as an empty
     * string so caption n stays paired with image slot n, and imagePath now holds the compressed
     * paths.
     */
    private void startCommitImpl() {
        JSONObject params = new JSONObject();
        String title = inputTitleEditText.getText().toString();
        try {
            params.put("title", title);
            params.put("content", inputTextEditText.getText().toString());
            params.put("position", SharedPrefUtils.getString("location_city", "北京"));
            params.put("s12369", 1);
            params.put("cid", columunId);
            for (int i = 0; i < uploadText.length; i++) {
                if (!TextUtils.isEmpty(uploadText[i].getText().toString())) {
                    params.put("desc" + (i + 1), uploadText[i].getText().toString());
                } else {
                    params.put("desc" + (i + 1), "");
                }
            }
        } catch (Exception e) {
        }


        // The last argument matches the name of onApiUploadImageResult below.
        Api.uploadImages(params, imagePath, CommonResult.class, mApiHandler, "onApiUploadImageResult");
    }

    /**
     * Always closes the wait dialog. For an Api.API_OK reply it shows the server's info, treats
     * error 200 as success and error 2 as the session being taken over, and leaves other codes at
     * the toast.
     */
    public void onApiUploadImageResult(Message msg) {

        waitDialog.dismiss();
        if (msg.arg1 == Api.API_OK) {
            CommonResult result = (CommonResult) msg.obj;
            String info = result.info;
            Toast.makeText(UploadImageActivity.this, info, Toast.LENGTH_SHORT).show();
            if (result.error == 200) {
                // Slots are emptied before finish so the prompt in finish about photos not yet
                // uploaded is skipped.
                for (int i = 0; i < imagePath.length; i++) {
                    imagePath[i] = "";
                }
                finish();
            } else if(result.error == 2) {
                // With the stored login cleared and isLogin false, the next submit asks for login
                // again.
                Utils.clearLoginInfo();
                isLogin = false;
                showLoginDialog("您的账号已在其他设备登录，请重新登录");
            }
        }
    }


    @Override
    public void finish() {
        // Any filled slot blocks closing with a prompt; the prompt's exit button and a successful
        // upload both clear the slots first, so the second call to finish passes.
        if (needSelectImageNum() < imagePath.length) {
            showWarnEditDailog("您还未上传选择的图片，是否退出?");
        } else {
            super.finish();
        }
    }

    private void showWarnEditDailog(String msg) {
        final CommonDialog commonDialog = new CommonDialog(this);
        // The cancel button is labelled 退出 and leaves, while the ok button is labelled 取消 and only
        // closes the dialog.
        commonDialog.setTitle(msg).setCancleBtn("退出", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                for (int i = 0; i < imagePath.length; i++) {
                    imagePath[i] = "";
                }
                finish();
            }
        }).setOkBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Login is started for a result with request code 123, which onActivityResult handles.
     */
    private void showLoginDialog(String msg) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setTitle(msg).setCancleBtn("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        }).setOkBtn("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                startActivityForResult(new Intent(UploadImageActivity.this, LoginActivity.class), 123);
            }
        });
        commonDialog.show();
    }

}
