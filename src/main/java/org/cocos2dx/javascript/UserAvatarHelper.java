/*
 * Lets a JavaScript layer pick, crop and save a square user avatar through the Android camera or
 * gallery. A JSON call reaches UserCustomAvatarCall, which reflectively runs a public static
 * method here on the UI thread; SelectPhoto_HeadIcon stores the request in static fields, checks
 * permissions and launches capture or the gallery picker. The imagePickerController_* entry points
 * then straighten or resolve the picked image and start a system crop activity, and the *Cut entry
 * points decode the cropped file downsampled, save it as PNG and report back through the bridge.
 * All state is static, so getInstance must set the activity first, and SelectPhoto_HeadIcon must
 * run before any crop step because its type decides which file the crop writes.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and works through the shared activity and path
 * fields below.
 */
public class UserAvatarHelper {

    private static String TAG = "UserAvatarHelper";

    /**
     * Singleton kept only so getInstance has something to return; the methods never read it.
     */
    @SuppressLint("StaticFieldLeak")
    private static UserAvatarHelper mInstace;
    /**
     * Activity behind every context call, permission check and bridge callback; it stays null, and
     * every method that uses it fails, until getInstance runs.
     */
    private static AppActivity appActivity;

    /**
     * Creates the singleton once but replaces the stored activity on every call, so the most
     * recent caller's activity is the one used.
     */
    public static UserAvatarHelper getInstance(AppActivity activity) {
        if (mInstace == null) {
            mInstace = new UserAvatarHelper();
        }
        appActivity = activity;
        return mInstace;
    }


    /**
     * Holds "Camera" or "Library" from the last request; openCameraCrop and getImageContentUri
     * branch on it, and any other value, including the initial empty string, matches neither
     * branch.
     */
    private static String _Type_Avatar = "";
    /**
     * User id, target directory and file-name prefix from the last request; saveImageToFile joins
     * them into the final avatar path.
     */
    public static String _userID_Avatar = "";
    private static String _dirPath_Avatar = "";
    private static String _imageFileName_Avatar = "";


    /**
     * Camera state: Image1 is the capture file, Image2 the crop target, and CutUri the file URI
     * whose path imagePickerController_CameraCut decodes.
     */
    public static String _CameraImage1 = "";
    public static String _CameraImage2 = "";
    public static String _CameraDiskCachePath = "";
    public static File _CameraFile = null;
    public static Uri _CameraUri = null;
    public static File _CameraCutFile = null;
    public static Uri _CameraCutUri = null;

    /**
     * Gallery state: LibraryFile is the picked image on disk and LibraryCutUri the crop output
     * read by imagePickerController_LibraryCut.
     */
    public static String _LibraryImage1 = "";
    public static String _LibraryImage2 = "";
    public static String _LibraryDiskCachePath = "";
    public static File _LibraryFile = null;
    public static Uri _LibraryUri = null;
    public static File _LibraryCutFile = null;
    public static Uri _LibraryCutUri = null;


    /**
     * 调用相机
     */
    public static void selectPhoto_Camera(int requestCode) {
        // The capture file lives in the app's external Pictures directory; for user "42" at time
        // 1000 it is ".../Pictures/42_1000.png".
        _CameraDiskCachePath = appActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";
        Date date = new Date();
        long theTime = date.getTime();
        String tempPicPath = _userID_Avatar + "_" + theTime + ".png";
        _CameraImage1 = _CameraDiskCachePath + tempPicPath;
        Log.d(TAG, "openCameraForUtil, image1 = " + _CameraImage1);
        _CameraFile = new File(_CameraImage1);
        // This file URI is kept for reference only; on Android N and later the camera receives a
        // FileProvider URI instead.
        _CameraUri = Uri.fromFile(_CameraFile);
        try {
            // A failure here, such as the file lying outside the provider's paths, is only
            // printed, so no camera opens and JS gets no callback.
            Intent intentCamera = prepareCameraIntent(appActivity, _CameraFile);
            startActivityForResultWithSafeDk(appActivity, intentCamera, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private static Intent prepareCameraIntent(Context context, File cameraFile) throws IOException {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // From Android N on, the output has to be content://... instead of file://..
        // FileProvider.getUriForFile to wrap a file to content://
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", cameraFile)
                : Uri.fromFile(cameraFile));


        // The write grant lets the camera app store its picture into this app's file through the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;

    }

    /**
     * 保存图片到指定路径
     */
    public static boolean saveImageToDocument(Bitmap bmp, String path) throws IOException {
        // Creates missing parent directories and the file, then writes the bitmap; an IOException
        // propagates to the caller.
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality value 30 is ignored; the result reports whether
            // compression succeeded.
            boolean saved = bmp.compress(Bitmap.CompressFormat.PNG, 30, out);
            out.flush();
            return saved;
        }
    }

    /**
     * Names each save after the user id and current time, so repeated saves never overwrite each
     * other.
     */
    public static void uploadAvaterImageData(Bitmap bitmap, File _avaterImageFile) throws IOException {
        Log.d(TAG, " uploadAvaterImageData : 111 _userID_Avatar " + _userID_Avatar);
        Log.d(TAG, " uploadAvaterImageData : 111 _Type_Avatar " + _Type_Avatar);
        Log.d(TAG, " uploadAvaterImageData : 111 _dirPath_Avatar " + _dirPath_Avatar);
        Log.d(TAG, " uploadAvaterImageData : 111 _imageFileName_Avatar " + _imageFileName_Avatar);

        Date date = new Date();
        long theTime = date.getTime();
        String tempPicPath = _userID_Avatar + "_" + theTime + ".png";
        saveImageToFile(bitmap, tempPicPath);
    }

    public static void saveImageToFile(Bitmap bitmap, String tempPicPath) throws IOException {

        // Plain string concatenation: dirPath "/a/" and prefix "av_" with "42_1000.png" give
        // "/a/av_42_1000.png", so dirPath must end with a separator.
        String path = _dirPath_Avatar + _imageFileName_Avatar + tempPicPath;
        String isSaveSucStr = "Save Failed";
        if (saveImageToDocument(bitmap, path)) {
            isSaveSucStr = "Save Success";
            Log.d(TAG, " saveImageToDocument : 图片写入成功  ");
        } else {
            isSaveSucStr = "Save Failed";
            Log.d(TAG, " saveImageToDocument : 图片写入失败  ");
        }
        Log.d(TAG, " saveImageToFile : 111 " + isSaveSucStr + "  " + path);


        // Reports status, bare name, full path and the two request values so the JS side can find
        // the file.
        JSONObject resultData = new JSONObject();
        try {

            resultData.put("isSaveSucStr", isSaveSucStr);
            resultData.put("imageName", tempPicPath);
            resultData.put("imagePath", path);

            resultData.put("imageFileName", _imageFileName_Avatar);
            resultData.put("dirPath", _dirPath_Avatar);
            Log.d(TAG, " saveImageToFile : 222  " + resultData.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Wraps the result under "saveImage"; if either put fails, the callback is skipped and JS
        // hears nothing.
        JSONObject saveDataObject = new JSONObject();

        try {
            saveDataObject.put("saveImage", resultData);

            SaveImage_HeadIconCallBack(saveDataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Each getString throws JSONException when its key is missing, before any shared field
     * changes.
     */
    public static void SelectPhoto_HeadIcon(JSONObject param) throws JSONException {

        Log.d(TAG, " SelectPhoto_HeadIcon : 111  ");

        String type = param.getString("type");
        String userId = param.getString("userId");
        String dirPath = param.getString("dirPath");
        String fileName = param.getString("imageFileName");

        //调用相机：Camera 调用图库： Library
        Log.d(TAG, " SelectPhoto_HeadIcon: 222  " + type + " " + dirPath + " " + userId + " " + fileName);
        // Fields are stored before the permission check, so a later retry after the user grants
        // access still has the request data.
        _Type_Avatar = type;
        _userID_Avatar = userId;
        _dirPath_Avatar = dirPath;
        _imageFileName_Avatar = fileName;

        if (type.equals("Camera")) {
            // Without permission it only asks and returns; nothing launches until JS calls again.
            if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionsHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
                return;
            }

            // Request code for the camera capture result.
            selectPhoto_Camera(0x777);
        } else if (type.equals("Library")) {

            // From Android 13, image reads need READ_MEDIA_IMAGES; older versions need
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                    PermissionsHelper.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, false);
                    return;
                }
            } else {
                if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionsHelper.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, false);
                    return;
                }
            }
            // The gallery picker is launched by the activity itself; a type other than "Camera" or
            // "Library" launches nothing.
            appActivity.selectPhoto_Library(0x888);
        }
    }

    /**
     * 裁剪并保存图片
     */
    public static void imagePickerController_Camera()
            throws IOException {

        // 调用系统裁剪
        _CameraImage2 = _CameraDiskCachePath + "temp.JPEG";

        // Rewrites the captured file upright before cropping, so the crop app sees the corrected
        // orientation.
        pictureManager(appActivity, _CameraImage1);

        int Request_Code_CutPicture = 0x555;
        // With type "Camera", openCameraCrop writes the crop to _CameraImage2, "temp.JPEG" in the
        // same Pictures directory.
        openCameraCrop(appActivity, _CameraImage2, _CameraFile, Request_Code_CutPicture);
    }

    /**
     * 裁剪并保存图片
     *
     * @param data
     */
    public static void imagePickerController_CameraCut(Intent data)
            throws IOException {

        // _CameraCutUri is a file URI set by openCameraCrop, so getPath yields the absolute path
        // of the cropped file.
        String path = _CameraCutUri.getPath();
        // Downsampled toward 300x300 before saving; for a 900x900 crop that is a factor of 3.
        Bitmap bitmap = decodeSampledBitmapFromFile(path, 300, 300);
        uploadAvaterImageData(bitmap, null);
    }

    /**
     * Decodes twice: once for dimensions only, then for real pixels at the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath,
                                                     int reqWidth, int reqHeight) {

        // 只获取Bitmap的尺寸
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);
        // 计算采样比
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 防止内存溢出
        options.inPurgeable = true;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 计算采样比
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Divides the shorter side by its target: 4000x3000 with 300 gives round(3000/300) = 10,
        // and 900x900 gives round(900/300) = 3.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image within both limits keeps 1; a 400x100 image gives round(100/300) = 0, which
        // BitmapFactory treats as 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }


    /**
     * 裁剪并保存图片
     * Tips:数据返回有的说有，有的说没有，各百分之50，一般是没有的
     * 拍照过后无数据，图库过后返回数据。
     *
     * @param data
     */
    public static void imagePickerController_Library(Context context, Intent data)
            throws IOException {
        // A null result means the picker returned nothing, for example when cancelled.
        if (data == null) return;

        Uri originalUri = data.getData();

        // The DATA column gives the picked image's file path, which crop input and output setup
        // need.
        String[] proj = new String[]{MediaStore.Images.Media.DATA};

        // The query returns null when the provider cannot answer; then nothing happens.
        Cursor cursor = context.getContentResolver()
                .query(originalUri, proj, null, null, null);
        // 获得用户选择的图片的索引值
        if (cursor != null) {
            try {
                // An IllegalStateException from reading the row is printed, and finally still
                // closes the cursor.
                cursor.moveToFirst();
                String src = cursor.getString(cursor
                        .getColumnIndex(proj[0]));
                // Some providers give no file path; the pick is then dropped without a callback.
                if (src == null) {
                    return;
                }

                // Crop reads straight from the picked file, which is never modified.
                _LibraryDiskCachePath = src;
                _LibraryFile = new File(src);
                _LibraryUri = Uri.fromFile(_LibraryFile);

                Log.i("hello", "_LibraryFile -- " + _LibraryUri.toString());
                Log.i("hello", "_LibraryUri -- " + originalUri.toString());

                // openCameraCrop uses this name only on the Camera branch; gallery crops go to
                // temp.JPEG in the private files/temp directory.
                _LibraryImage2 = _LibraryDiskCachePath;

                // 调用系统裁剪,返回Uri

                int Request_Code_CutPicture = 0x666;
                openCameraCrop(appActivity, _LibraryImage2, _LibraryFile, Request_Code_CutPicture);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * 裁剪并保存图片
     */
    public static void imagePickerController_LibraryCut()
            throws IOException {

        // Null when no gallery crop was set up, for instance if openCameraCrop failed or the type
        // was not "Library".
        if (_LibraryCutUri == null) {
            return;
        }
        String path = _LibraryCutUri.getPath();
        Bitmap bitmap = decodeSampledBitmapFromFile(path, 300, 300);
        uploadAvaterImageData(bitmap, null);
    }

    /**
     * Asks for a 1:1 crop scaled to 900x900 JPEG, written to output rather than returned inline.
     */
    private static Intent createCropIntent(Uri data, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 900);
        intent.putExtra("outputY", 900);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * 为裁剪准备输出输入文件(Android 7.0+ 以上需要按照新方式获取Uri)，并启动裁剪
     */
    public static void openCameraCrop(Activity context, String savePictureName, File srcFile, int requestCode) {
        try {
            Uri dataType;
            Uri output = null;

            // On Android N and later the input must be a content URI; getImageContentUri can
            // return null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataType = getImageContentUri(context, srcFile);
            } else
                dataType = Uri.fromFile(srcFile);


            // The stored type selects the output file; if it matches neither branch, output stays
            // null.
            if (_Type_Avatar.equals("Camera")) {
                _CameraCutFile = new File(savePictureName);
                _CameraCutUri = Uri.fromFile(_CameraCutFile);   //原始Uri
                // The crop app writes through the provider URI, while the file URI is kept so the
                // Cut step can read the path back.
                output = getUriFromFileProvider(context, _CameraCutFile);
            } else if (_Type_Avatar.equals("Library")) {

                // Gallery crops go to the app's private temp directory, so the user's original
                // image is left unchanged.
                String libraryCutPath = getFileDir(appActivity) + "/temp.JPEG";

                _LibraryCutFile = new File(libraryCutPath);
                _LibraryCutUri = Uri.fromFile(_LibraryCutFile);
                output = getUriFromFileProvider(context, _LibraryCutFile);
            }

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 900);
            cropIntent.putExtra("outputY", 900);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            cropIntent.setDataAndType(dataType, "image/*");

            // The launched intent carries dataType as input and output as EXTRA_OUTPUT, with read
            // and write grant flags.
            Intent i = createCropIntent(dataType, output);


            // When no activity handles the crop action, it only logs; JS receives no callback.
            if (i.resolveActivity(appActivity.getPackageManager()) != null) {
                // Grant flags cover the intent's data URI, but output travels only as an extra, so
                // each matching package gets explicit access.
                grantUriPermissions(i, output);
                startActivityForResultWithSafeDk(context, i, requestCode);
            }else {
                Log.w(TAG, "没有可用的裁剪应用: " );
            }

            Log.d(TAG, "openCameraCrop path: " + _Type_Avatar + " " + savePictureName + " output : " +output + " dataType :" +dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void grantUriPermissions(Intent intent, Uri output) {
        // Only activities matching MATCH_DEFAULT_ONLY get the grant, the same set that an implicit
        // start can reach.
        List<ResolveInfo> resInfoList = appActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            appActivity.grantUriPermission(packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * Decodes at full size, rotates by the degree from AviaTool.readPictureDegree, and saves back
     * over the same path.
     */
    public static void pictureManager(Activity activity, String pictureName) {
        File f = new File(pictureName);
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        int degree = AviaTool.readPictureDegree(f.getAbsolutePath());
        /** 把图片旋转为正的方向 */
        Bitmap newMap = BitmapFactory.decodeFile(f.getAbsolutePath(), bfoOptions);
        // If decoding fails, the file is left as it was.
        if (newMap != null) {
            Bitmap bitmap = AviaTool.rotaingImageView(degree, newMap);
            AviaTool.saveBitmap2file(bitmap, pictureName);
            // Both bitmaps are recycled at once because only the saved file is used afterwards.
            if (!newMap.isRecycled()) {
                newMap.recycle();
            }
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @NotNull
    public static String getAssetsTempBaseDir() {
        // Private internal storage under files/temp, with a trailing slash.
        return appActivity.getFilesDir().getAbsolutePath() + "/temp/";
    }

    /**
     * Creates the temp directory on first use; the returned path still ends with a slash.
     */
    public static String getFileDir(Context context) {
        String dir = getAssetsTempBaseDir();
        File temp = new File(dir);
        if (!temp.exists()){
            try {
                temp.mkdirs();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return dir;
    }

    /**
     * 获取图片文件对应的content Uri（通过FileProvider）
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri.parse("content://media/external/images/media");
            cursor.close();
            // A matching row gives a provider URI for the given file itself.
            uri = getUriFromFileProvider(context, imageFile);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // With no row but an existing file, it returns a URI for the current request's source
            // file, not the argument; a missing file gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                try {
                    if (_Type_Avatar.equals("Camera")) {
                        uri = getUriFromFileProvider(context, _CameraFile);
                    } else if (_Type_Avatar.equals("Library")) {
                        uri = getUriFromFileProvider(context,_LibraryFile );
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    public static Uri getUriFromFileProvider(Context context, File imageFile) {
        Log.w(TAG, "imageFile" + imageFile.getAbsolutePath());
        // The authority is the package name plus ".fileProvider" and must match the provider
        // declared in the manifest.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", imageFile);
    }


    // ->> return success method event to H5 after saving and processing the image:
    public static void SaveImage_HeadIconCallBack(JSONObject json) throws JSONException {
        // Sent once an avatar is saved; JS tells it apart by the "callback" name.
        Log.d(TAG, " SaveImage_HeadIconCallBack ....... 111 " + json.toString());
        UserAvatarCallBack("SaveImage_HeadIconCallBack", json);

    }

    /**
     * Same envelope as above, under its own callback name.
     */
    public static void SelectPhoto_HeadIconCallBack(JSONObject json) throws JSONException {
        Log.d(TAG, " SelectPhoto_HeadIconCallBack ....... 111 " + json.toString());
        UserAvatarCallBack("SelectPhoto_HeadIconCallBack", json);
    }

    /**
     * Builds {"callback": name, "param": json} and sends it through the bridge under the fixed
     * event "UserAvatarCallBack".
     */
    public static void UserAvatarCallBack(String callBackFunName, JSONObject json) throws JSONException {
        final JSONObject JsCallJson = new JSONObject();
        JsCallJson.put("callback", callBackFunName);
        JsCallJson.put("param", json);
        Log.d(TAG, " UserAvatarCallBack ....... 111 " + callBackFunName + " " + JsCallJson.toString());
        appActivity.bridgeJS.customerCallBack("UserAvatarCallBack", JsCallJson);
    }


    /* Using Reflection to Call UserAvatarHelper Methods to Execute Functions */
    public static void UserCustomAvatarCall(String value) throws JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // Expects input like {"fun":"SelectPhoto_HeadIcon","param":{...}}; without "fun" it does
        // nothing.
        JSONObject varJson = BridgeJS.convertToJSONObjectWithJSONString(value);
        String funName;
        if (varJson.has("fun")) {
            funName = varJson.getString("fun");
            Log.d(TAG, "method: " + funName);
            if (varJson.has("param")) {
                final JSONObject param = varJson.getJSONObject("param");
                Log.d(TAG, " invoke: " + funName + " with param: " + param.toString());

                // Runs on the UI thread because the targets check permissions and start
                // activities; reflection errors there are printed, not thrown to the caller.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, " UserCustomAvatarCall invoke: 222 " + funName + " with param: " + param.toString());
                            // getMethod finds only public methods, so the target must be public
                            // static and take exactly one JSONObject.
                            UserAvatarHelper.class.getMethod(funName, JSONObject.class).invoke(null, param);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                Log.d(TAG, "invoke:" + funName);
                // Without "param", a public static no-argument method is invoked, such as
                // imagePickerController_Camera or imagePickerController_LibraryCut.
                appActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserAvatarHelper.class.getMethod(funName).invoke(null);

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }
    }

    // Starts an activity for result, passing the intent through SafeDK's ad click detection first
    public static void startActivityForResultWithSafeDk(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored after logging, so callers can pass an intent that failed to
        // build.
        if (intent == null) {
            return;
        }
        // The intent goes through BrandSafetyUtils' ad-click check, with a fixed tag string,
        // before it is launched.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }
}
