/*
 * Runs an identity-document photo flow for a script-side caller: a JSON command names a public
 * static method here, which is then run by reflection on the UI thread. Kyc_ActivateCameraPhotos
 * stores the request fields in static state and starts either the camera or the library picker.
 * The imagePickerController methods hand the captured or picked image to the system crop activity,
 * then decode the cropped file, downscale it, write it as PNG and report the outcome back through
 * the bridge. All state is static and shared, so getInstance must run first to set the activity,
 * and one request's fields stay in force until the next request replaces them.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the instance returned by getInstance carries no state of its own.
 */
public class AviaKYCVerificationHelper {
    /**
     * Paths, files and URIs for the camera and library branches. Each is set by the step that
     * starts a stage and read by a later step, so they have to survive from the camera launch
     * until the crop result is handled.
     */
    public static String _LibraryDiskCachePath="";
    public static String _CameraDiskCachePath="";
    public static String _LibraryImage1="";
    public static String _LibraryImage2="";
    public static String _CameraImage1="";
    public static String _CameraImage2="";
    public static File _CameraFile;
    public static File _CameraCutFile;
    public static Uri _CameraCutUri;
    public static File _LibraryFile;
    public static Uri _CameraUri;
    public static File _LibraryCutFile;
    public static Uri _LibraryCutUri;
    public static Uri _LibraryUri;
    /**
     * Set only by getInstance; every launch and every callback goes through it, so any call made
     * before getInstance finds it null.
     */
    private static AppActivity appActivity;
    /**
     * Request fields copied from the last Kyc_ActivateCameraPhotos call; later stages read them,
     * so a new request overwrites them even while an earlier one is still in progress.
     */
    public static String KYC_Userid = "";
    private static String KYC_imgPickType = "";
    private static String KYC_savePath = "";
    private static String KYC_imgFileName = "";
    private static String KYC_showType = "";
    @SuppressLint("StaticFieldLeak")
    private static AviaKYCVerificationHelper mInstace;
    private static String TAG = "AviaKYCVerificationHelper";
    public AviaKYCVerificationHelper () {

    }

    /**
     * Expects a JSON string such as {"fun":"Kyc_ActivateCameraPhotos","param":{...}}; without
     * "fun" it returns silently. With "param" the target must be a public static method taking one
     * JSONObject, otherwise one taking no arguments, since getMethod finds only public methods.
     * The lookup runs later on the UI thread, so a bad name is only printed there and never
     * reaches this caller as the declared exception.
     */
    public static void Kyc_CustomAddUploadCall(String value) throws  JSONException, InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        JSONObject paramsObject = BridgeJS.convertToJSONObjectWithJSONString(value);
        if (!paramsObject.has("fun")) return;
        final String funName = paramsObject.getString("fun");
        Log.d(TAG,"method: "+ funName);
        if (paramsObject.has("param")) {
            final JSONObject paramsValue = paramsObject.getJSONObject("param");
            Log.d(TAG," invoke: " +funName+" with param: "+ paramsValue.toString());

            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG," Kyc_CustomAddUploadCall invoke: 222 " +funName+" with param: "+ paramsValue.toString());

                        // A null receiver works because every target is static; an exception
                        // thrown inside the target arrives wrapped in InvocationTargetException.
                        AviaKYCVerificationHelper.class.getMethod(funName, JSONObject.class).invoke(null,paramsValue);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            Log.d(TAG,"invoke:"+ funName);

            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AviaKYCVerificationHelper.class.getMethod(funName).invoke(null);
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

    /**
     * Wraps the payload as {"callback": name, "param": payload} and passes it to the bridge under
     * one fixed event name, so the script side tells calls apart by the callback field.
     */
    public static void KYCUserSelectCamraCallBack(String callBack,JSONObject couponInfo) throws JSONException {
        JSONObject resultJSON = new JSONObject();
        resultJSON.put("callback",callBack);
        resultJSON.put("param",couponInfo);

        android.util.Log.d(TAG, " KYCUserSelectCamraCallBack ....... 111 "+callBack+ " "+ resultJSON.toString());

        appActivity.bridgeJS.customerCallBack("KYCUserSelectCamraCallBack",resultJSON);

    }

    /**
     * Reached from saveImageToFile with {"saveImage": {...}} once a cropped image has been written
     * or the write has failed.
     */
    public static void Kyc_SavePhotosCallBack (JSONObject paramJson) throws JSONException {
        android.util.Log.d(TAG, " Kyc_SavePhotosCallBack ....... 111 "+ paramJson.toString());

        KYCUserSelectCamraCallBack("Kyc_SavePhotosCallBack",paramJson);

    }

    /**
     * Without camera permission it only requests it and returns; the request fields are not
     * stored, so the caller must send the command again once permission is granted. This check
     * applies even when Library is the chosen source. Each field is read with getString, so any
     * missing key throws JSONException before any state changes. An imgPickType other than Camera
     * or Library stores the fields but launches nothing.
     */
    public static void Kyc_ActivateCameraPhotos (JSONObject paramJson) throws JSONException {
        if (ContextCompat.checkSelfPermission(appActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            PermissionsHelper.requestPermissions(new String[]{Manifest.permission.CAMERA}, false);
        } else {
            android.util.Log.d(TAG, " Kyc_ActivateCameraPhotos : 111  ");
            String imgPickType = paramJson.getString("imgPickType");
            String userId = paramJson.getString("userId");
            String savePath = paramJson.getString("savePath");
            String imgFileName = paramJson.getString("imgFileName");
            String showType = paramJson.getString("showType");

            android.util.Log.d(TAG, " Kyc_ActivateCameraPhotos: 222  "+ imgPickType + " " + savePath + " " + userId + " " + imgFileName + " " + showType);
            KYC_imgPickType = imgPickType;
            KYC_Userid = userId;
            KYC_savePath = savePath;
            KYC_imgFileName = imgFileName;
            KYC_showType = showType;
            // 0x333 and 0x444 are the request codes that the activity results carry back for a
            // camera capture and a library pick.
            if (imgPickType.equals("Camera")) {
                selectPhoto_Camera(0x333);
            } else if (imgPickType.equals("Library")) {
                appActivity.selectPhoto_Library(0x444);
            }
        }
    }

    /**
     * Public so the reflective dispatcher can reach it; it forwards the payload under its own
     * callback name.
     */
    public static void Kyc_ActivateCameraPhotosCallBack (JSONObject paramJson) throws JSONException {
        android.util.Log.d(TAG, " Kyc_ActivateCameraPhotosCallBack ....... 111 "+ paramJson.toString());
        KYCUserSelectCamraCallBack("Kyc_ActivateCameraPhotosCallBack",paramJson);
    }


    // 计算抽样比例
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Divides the shorter side by its matching target side and rounds. For example, an image
        // 1436 high and 2320 wide with target 580 by 359 takes the width > height branch and gives
        // round(1436 / 359) = 4. An image no larger than the target on both sides stays at 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    // 根据抽样比例对图片进行采样
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inPurgeable = true;
        // Returns null when the file cannot be decoded. The result is shrunk by the whole sample
        // factor, not scaled exactly to the requested size.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * On Android 11 and later it builds a folder under the public external storage directory.
     * Earlier versions use the app's folder on mounted external storage, or internal files when
     * none is mounted. A missing folder is created, and the path, which ends in a slash, is
     * returned whether or not creation worked.
     */
    public static String getFileDir(Context context){
            String sdPath;
            String fileDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//安卓11以上存储方式
                sdPath = Environment.getExternalStoragePublicDirectory(" ")+"/data/photo/";
                fileDir=sdPath;
            }else{
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/"+"data/photo/";
                } else {
                    sdPath = context.getFilesDir().getAbsolutePath() + "/data/photo/";
                }
                fileDir=sdPath;
            }
            File file=new File(fileDir);
            if(!file.exists()){
                try{
                    file.mkdirs();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return fileDir;
    }

    public static void saveImageToFile(Bitmap image, String imageName) throws IOException {

        // The target path is a plain concatenation of savePath, imgFileName and the generated
        // name, so the caller must supply savePath with its trailing separator. An IOException
        // while writing escapes before any callback is sent, while a false result from compress
        // still reports KYC-Save-Failed.
        String path = KYC_savePath+KYC_imgFileName + imageName;// 获取用户界面选择的图片路径
        String isSaveSucStr = "KYC-Save-Failed";
        if (saveImageToDocument(image,path)) {
            isSaveSucStr = "KYC-Save-Success";
            android.util.Log.d(TAG, " saveImageToDocument : 图片写入成功  ");
        } else {
            android.util.Log.d(TAG, " saveImageToDocument : 图片写入失败  ");
        }
        android.util.Log.d(TAG, " saveImageToFile : 111 "+ isSaveSucStr + "  " + path);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("isSaveSucStr",isSaveSucStr);
            paramJson.put("imageName",imageName);
            paramJson.put("imagePath",path);
            paramJson.put("imgFileName",KYC_imgFileName);
            paramJson.put("savePath",KYC_savePath);
            paramJson.put("showType",KYC_showType);
            android.util.Log.d(TAG, " saveImageToFile : 222  "+ paramJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nested under saveImage so the script side finds all the result fields in one object.
        JSONObject JSON = new JSONObject();
        try {
            JSON.put("saveImage",paramJson);
            Kyc_SavePhotosCallBack(JSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图像到指定文件
     *
     * @param bitmap    待保存的图像
     * @param imagePath 保存路径
     * @return 是否成功
     */
    public static boolean saveImageToDocument(Bitmap bitmap, String imagePath) throws IOException {
        // Creates missing parent folders, then writes PNG. PNG is lossless, so compress ignores
        // the quality value of 30. It returns compress's result, and try-with-resources closes the
        // stream even when compress throws.
        File file = new File(imagePath);
        File dir = file.getParentFile();
        if (!dir.exists())
            dir.mkdirs();
        file.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(new File(imagePath))) {
            boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
            fos.flush();
            return saved;
        }
    }

    /**
     * The file argument is not read; both callers pass null. The name is userId_millis.png,
     * prefixed with FrontView, BackView or FaceView when showType matches one of them: for
     * example, user u1 with FaceView gives FaceView_u1_<millis>.png.
     */
    public static void uploadSave2LocalKYCImageData(Bitmap bitmap, File file) throws IOException {

        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_Userid " + KYC_Userid);
        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_imgPickType " + KYC_imgPickType);
        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_savePath " + KYC_savePath);
        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_imgFileName " + KYC_imgFileName);
        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 111 KYC_showType " + KYC_showType);

        String tempUserIdStr  = KYC_Userid;
        String s3KeyName = tempUserIdStr + "_" + new Date().getTime() + ".png";
        if (KYC_showType.equals("FrontView")) {
            s3KeyName = "FrontView" + "_"+ tempUserIdStr + "_" + new Date().getTime() + ".png";
            android.util.Log.d(TAG, " uploadSave2LocalKYCImageData :  1111   KYC_showType:  " + KYC_showType+ "   s3KeyName: "+ s3KeyName);
        } else if (KYC_showType.equals("BackView")) {
            s3KeyName = "BackView" + "_"+ tempUserIdStr + "_" + new Date().getTime() + ".png";
            android.util.Log.d(TAG, " uploadSave2LocalKYCImageData :  22222   KYC_showType:  " + KYC_showType+ "   s3KeyName: "+ s3KeyName);
        } else if (KYC_showType.equals("FaceView")) {
            s3KeyName = "FaceView" + "_"+ tempUserIdStr + "_" + new Date().getTime() + ".png";
            android.util.Log.d(TAG, " uploadSave2LocalKYCImageData :  33333   KYC_showType:  " + KYC_showType+ "   s3KeyName: "+ s3KeyName);
        }

        android.util.Log.d(TAG, " uploadSave2LocalKYCImageData : 44444   KYC_showType:  " + KYC_showType + "   s3KeyName: " + s3KeyName);

        saveImageToFile(bitmap,s3KeyName);

    }

    /**
     * Replaces the stored activity on every call, so the latest caller receives later callbacks;
     * the instance itself is created only once.
     */
    public static AviaKYCVerificationHelper getInstance(AppActivity cocos2dxApp) {
        if (mInstace == null) {
            mInstace = new AviaKYCVerificationHelper();
        }
        appActivity= cocos2dxApp;
        return mInstace;
    }
    /**
     * Relies on selectPhoto_Camera having set _CameraImage1 and _CameraFile. It rewrites the
     * captured file in place through pictureManager, then sends it to crop with output temp.jpg in
     * the same folder and request code 0x111.
     */
    public static void imagePickerController_Camera() throws IOException {
        _CameraImage2 = _CameraDiskCachePath + "temp.jpg";
        pictureManager(appActivity,_CameraImage1);
        openCameraCrop(appActivity,_CameraImage2,_CameraFile,0x111);
    }

    /**
     * Target box per showType: 579 by 359 for FrontView and BackView, 373 by 359 for FaceView,
     * otherwise 580 by 359. These sizes only steer the sample factor. It reads the crop output
     * recorded in _CameraCutUri, so it must follow openCameraCrop in the camera branch.
     */
    public static void imagePickerController_CameraCut() throws IOException {
        int tempWidth = 580;
        int tempHeight = 359;
        if (KYC_showType.equals("FrontView")) {
            tempWidth = 579;
        } else if (KYC_showType.equals("BackView")) {
            tempWidth = 579;
        } else if (KYC_showType.equals("FaceView")) {
            tempWidth = 373;
        }

        Bitmap cutBitmap = decodeSampledBitmapFromFile(_CameraCutUri.getPath(), tempWidth, tempHeight);

        uploadSave2LocalKYCImageData(cutBitmap,null);
    }

    /**
     * Resolves the picked content URI to a file path through the media store DATA column, then
     * crops that file with request code 0x222. The crop output path is the picked path with
     * temp.jpg appended, so /x/a.png becomes /x/a.pngtemp.jpg.
     */
    public static void imagePickerController_Library(Context context,Intent data) throws IOException {


        Uri originalUri = data.getData();
        String[] imgs = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(originalUri, imgs, null, null, null);

        // The cursor is closed in finally even if reading the column fails.
        cursor.moveToFirst();
        String imgPath;
        try {
            imgPath = cursor.getString(cursor.getColumnIndex(imgs[0]));
        } finally {
            cursor.close();
        }

        //   Crop image:
        _LibraryDiskCachePath = imgPath;
        _LibraryFile = new File(imgPath);
        _LibraryUri = Uri.fromFile(_LibraryFile);
        android.util.Log.i("hello","_LibraryFile -- " + _LibraryUri.toString());
        android.util.Log.i("hello","_LibraryUri -- " + originalUri.toString());
        _LibraryImage2 = _LibraryDiskCachePath + "temp.jpg";
        openCameraCrop(appActivity,_LibraryImage2,_LibraryFile,0x222);

    }


    /**
     * Same sizing as the camera branch, but it reads the library crop output from _LibraryCutUri.
     */
    public static void imagePickerController_LibraryCut() throws IOException {
        int tempWidth = 580;
        int tempHeight = 359;
        if (KYC_showType.equals("FrontView")) {
            tempWidth = 579;
        } else if (KYC_showType.equals("BackView")) {
            tempWidth = 579;
        } else if (KYC_showType.equals("FaceView")) {
            tempWidth = 373;
        }


        Bitmap cutBitmap = decodeSampledBitmapFromFile(_LibraryCutUri.getPath(), tempWidth,tempHeight);

        uploadSave2LocalKYCImageData(cutBitmap,null);

    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                // The media store takes no file path from the app (Android 10 on): the app's own file
                // is shared through its FileProvider.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", imageFile);
            } else {
                return null;
            }
        }
    }

    public static void openCameraCrop(Activity applicationActivity, String _GalleryMajorImage, File _GalleryMajorFile,int resultCode) {
        try {
            Uri dataUri , outPutUri = null;

            // From Android 7 the crop input must be a content URI, because passing file URIs to
            // another app throws there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //适配android 7.0
                dataUri = getImageContentUri(applicationActivity,_GalleryMajorFile);
            } else {
                dataUri = Uri.fromFile(_GalleryMajorFile);
            }

            //构建Intent进行图片裁剪
            if (KYC_imgPickType.equals("Camera")) {
               _CameraCutFile = new File(_GalleryMajorImage);
                _CameraCutUri = Uri.fromFile(_CameraCutFile);
                outPutUri = _CameraCutUri;
            } else if (KYC_imgPickType.equals("Library")) {
                _LibraryCutFile = new File(_GalleryMajorImage);
                _LibraryCutUri = Uri.fromFile(_LibraryCutFile);
                outPutUri = _LibraryCutUri;

            }

            int tempWidth = 580;
            int tempHeight = 359;
            if (KYC_showType.equals("FrontView")) {
                 tempWidth = 579;
            } else if (KYC_showType.equals("BackView")) {
                 tempWidth = 580;
            } else if (KYC_showType.equals("FaceView")) {
                 tempWidth = 373;
            }

            // The crop activity reads these extras. The result goes to EXTRA_OUTPUT rather than
            // back in the intent, and the read grant lets the crop app open the content input.
            Intent localIntent =new Intent("com.android.camera.action.CROP");//调用系统裁剪
            localIntent.putExtra("crop","true");
            localIntent.putExtra("scale",true);
            localIntent.putExtra("return-data",false); //bitmap为空
            localIntent.putExtra("circleCrop",false);
            localIntent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG);
            localIntent.putExtra("noFaceDetection",true);
            localIntent.putExtra(MediaStore.EXTRA_OUTPUT,outPutUri);
            localIntent.setDataAndType(dataUri,"image/*");
            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResultWithSafeDk(applicationActivity,localIntent,resultCode);
            android.util.Log.d(TAG, "openCameraCrop path: "+ KYC_imgPickType + " " + _GalleryMajorImage + " output : " + outPutUri + " dataType :" + dataUri);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the whole file, passes the degree from AviaTool.readPictureDegree together with the
     * bitmap to rotaingImageView, and saves that result over the same path. It then recycles both
     * bitmaps so their pixel memory is freed at once.
     */
    public static void pictureManager(Activity applicationActivity, String path) {

        File file = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int degree = AviaTool.readPictureDegree(file.getAbsolutePath());
        Bitmap photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        Bitmap rotatedBitmap = AviaTool.rotaingImageView(degree, photoBitmap);
        AviaTool.saveBitmap2file(rotatedBitmap, path);

        if (photoBitmap != null && !photoBitmap.isRecycled()) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }
    /**
     * Captures into the app's external Pictures folder as camera<userId>_<millis>.png. The paths
     * are recorded in static fields that imagePickerController_Camera and the crop step read
     * afterwards.
     */
    public static void selectPhoto_Camera(int requestCode) {
        _CameraDiskCachePath = appActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";
        String imageName = KYC_Userid+"_"+new Date().getTime()+".png";
        _CameraImage1 = _CameraDiskCachePath + "camera"+imageName;
        android.util.Log.d(TAG, "openCameraForUtil, image1 = " + _CameraImage1);
        //通过路径创建保存文件
        _CameraFile = new File(_CameraImage1);
        _CameraUri = Uri.fromFile(_CameraFile);
        try {
            Intent intent = prepareCameraIntent(appActivity,_CameraFile);
            startActivityForResultWithSafeDk(appActivity,intent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The camera app needs write access to the output file. From Android 7 this must be a
     * FileProvider content URI under the package-based authority, so the provider has to cover
     * this folder.
     */
    private static Intent prepareCameraIntent(Context context, File file) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * Skips a null intent, passes the intent to BrandSafetyUtils.detectAdClick, then starts the
     * activity so that its result comes back carrying requestCode.
     */
    public static void startActivityForResultWithSafeDk(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivityForResult(intent, requestCode);
    }


}
