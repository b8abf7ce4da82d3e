/*
 * Uploads a local file to Amazon S3 with caller-supplied keys and reports each upload's result to
 * the JavaScript side through BridgeJS.customerCallBack. upLoadFile puts images or videos under
 * fixed bucket paths in US_WEST_2, keyed by the local file name. uploadToS3 takes the bucket and
 * object key from the caller, uses US_EAST_1, and echoes a description as id. Both return without
 * any callback if the file does not exist, and report asynchronously from a TransferListener:
 * COMPLETED, or FAILED from onError.
 */
package org.cocos2dx.javascript.s3transferutility;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.BridgeJS;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTool {
  /**
   * Base prepended to the bucket path and file name to form the reported URL in upLoadFile and in
   * uploadToS3's failure payload.
   */
  private static String url = "https://s3-us-west-2.amazonaws.com/";
  private static String privateBucket = "sampleprivate/img/cocos";
  private static String imgBucket = "sampleimages/img/cocos";
  private static String videoBucket = "samplevideos/videos/cocos";

  /**
   * Base prepended to the object key to form the success URL in uploadToS3.
   */
  private static String logUrl = "https://media-video.example/";

  private static String TAG = "UploadTool";

  private static ArrayList<String> fileNameArr = new ArrayList<>();
  private static ArrayList<String> urlStringArr = new ArrayList<>();
  private static int uploadCompleteTimes = 0;
  private static int uploadFailTimes = 0;
  private static int uploadFileCount = 0;
  private static JSONArray filePaths_ = null;
  private static Map<String, String> recordFileStatusMap = new HashMap<>();

  public static void upLoadFile(
      String accessKey, String secretKey, String filePath, boolean isVideo) {
    File file = new File(filePath);
    // A missing file returns silently, so the JS side gets no uploadCallBack for it.
    if (!file.exists()) return;

    BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretKey);

    // Gets the network-loss handler before building TransferUtility, which expects it in place to
    // pause and resume transfers when connectivity changes.
    TransferNetworkLossHandler.getInstance(
        Cocos2dxActivity.getContext().getApplicationContext());

    AmazonS3Client s3Client = new AmazonS3Client(awsCredentials, Region.getRegion(Regions.US_WEST_2));



    // If the builder or upload throws, the trace is printed and no callback is sent.
    try {
      TransferUtility transferUtility =
          TransferUtility.builder()
              .context(Cocos2dxActivity.getContext().getApplicationContext())
              .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
              .s3Client(s3Client)
              .build();

      TransferObserver uploadObserver =
          transferUtility.upload((isVideo ? videoBucket : imgBucket), file.getName(), file);

      uploadObserver.setTransferListener(
          new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
              // Other states such as IN_PROGRESS or CANCELED are ignored here. Only COMPLETED
              // produces a callback.
              if (TransferState.COMPLETED == state) {
                Log.d(TAG, "AWS上传文件:成功");
                try {
                  JSONObject jsonData = new JSONObject();
                  jsonData.put("status", "COMPLETED");
                  String part = (isVideo ? videoBucket : imgBucket);

                  // For a video named a.mp4 this gives the base, then the video path, then
                  // "/a.mp4", matching the key used for the upload.
                  String url1 = url + part + "/" + file.getName();
                  Log.d(TAG, "url---" + url1);
                  jsonData.put("url", url1);

                  BridgeJS.getInstance(null).customerCallBack("uploadCallBack", jsonData);
                  if (isVideo) {
                    // Only videos are deleted after a successful upload; image files are kept.
                    new File(filePath).delete();
                  }

                } catch (JSONException e) {
                  e.printStackTrace();
                }

              }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
              // For 512 of 2048 bytes this is 25.0, cast to 25. If bytesTotal is 0, float division
              // yields NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
              float percentDonef =
                  ((float) bytesCurrent / (float) bytesTotal) * 100;
              int percentDone = (int) percentDonef;

              Log.d(
                  TAG,
                  "ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
              Log.d(TAG, "AWS上传文件:失败");
              try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("status", "FAILED");

                // Failure reports the same URL a success would, so JS can match the result to the
                // file.
                String url1 = url + (isVideo ? videoBucket : imgBucket) + "/" + file.getName();
                Log.d(TAG, "url---" + url1);
                jsonData.put("url", url1);

                BridgeJS.getInstance(null).customerCallBack("uploadCallBack", jsonData);

              } catch (JSONException e) {
                e.printStackTrace();
              }

            }
          });
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void uploadToS3(String accessKey, String secretKey, String filePath, String bucket,
                                String description, String uploadFileName) {
    File file = new File(filePath);
    if (!file.exists()) return;

    BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretKey);

    TransferNetworkLossHandler.getInstance(
            Cocos2dxActivity.getContext().getApplicationContext());

    // This entry point is fixed to US_EAST_1, while upLoadFile uses US_WEST_2.
    AmazonS3Client s3Client = new AmazonS3Client(awsCredentials, Region.getRegion(Regions.US_EAST_1));



    try {
      TransferUtility transferUtility =
              TransferUtility.builder()
                      .context(Cocos2dxActivity.getContext().getApplicationContext())
                      .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                      .s3Client(s3Client)
                      .build();

      TransferObserver uploadObserver =
              transferUtility.upload(bucket, uploadFileName, file);

      uploadObserver.setTransferListener(
              new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                  if (TransferState.COMPLETED == state) {
                    Log.d(TAG, "AWS上传文件:成功");
                    try {
                      JSONObject jsonData = new JSONObject();
                      jsonData.put("status", "COMPLETED");

                      // The success URL uses the other base and the caller's key, not the bucket.
                      String url1 = logUrl + uploadFileName;
                      Log.d(TAG, "url---" + url1);
                      jsonData.put("url", url1);

                      // The description is returned as id so JS can tell concurrent uploads apart.
                      jsonData.put("id", description);

                      BridgeJS.getInstance(null).customerCallBack("uploadS3CallBack", jsonData);

                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                  }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                  float percentDonef =
                          ((float) bytesCurrent / (float) bytesTotal) * 100;
                  int percentDone = (int) percentDonef;

                  Log.d(
                          TAG,
                          "ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                  Log.d(TAG, "AWS上传文件:失败");
                  try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("status", "FAILED");

                    // The failure URL is built from the region base, the bucket and the local file
                    // name, so it can differ from the success URL when uploadFileName differs from
                    // the file's name.
                    String url1 = url + bucket + "/" + file.getName();
                    Log.d(TAG, "url---" + url1);
                    jsonData.put("url", url1);

                    jsonData.put("id", description);

                    BridgeJS.getInstance(null).customerCallBack("uploadS3CallBack", jsonData);

                  } catch (JSONException e) {
                    e.printStackTrace();
                  }

                }
              });
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
