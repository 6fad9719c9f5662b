package com.weldabex.saver.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.weldabex.saver.R;

import java.io.File;
import java.util.List;

public class PacebukLib {
    private final Context context;
    private final Activity activity;
    private final FileUtils fileUtils;
    private final KabehCore globalUtils;
    public PacebukLib(Context context, KabehCore globalUtils, FileUtils fileUtils) {
        this.context=context;
        // The context passed in must be an Activity, or this cast throws ClassCastException;
        // ShareDialog needs the Activity form.
        this.activity=(Activity) context;
        this.globalUtils=globalUtils;
        this.fileUtils=fileUtils;
    }

    /**
     * Returns false when the app package is missing, after globalUtils has been asked to show its
     * install dialog, so callers stop before building any Uri.
     */
    private boolean hasInstalled(){
        boolean installed=true;
        if(!globalUtils.isPackageInstalled("com.facebook.katana")){
            globalUtils.dialogInstall("com.facebook.katana","Facebook");
            installed=false;
        }

        return installed;
    }

    public void uploadVideo(String savePath,String fileName,boolean isUri){
        if(hasInstalled()){
            showMsg(context.getResources().getString(R.string.sak_senengmu_tulisan_iki));
            Uri uri=getUri(savePath,fileName,isUri);
            if(uri==null){
                showMsg("Upload failed.\n"+"Uri Null");
            }else{
                ShareVideo shareVideo=new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();

                ShareVideoContent content=new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();

                ShareDialog shareDialog=new ShareDialog(activity);
                // When the dialog cannot show video content, the method ends here with no message
                // and no upload.
                boolean canShare=ShareDialog.canShow(ShareVideoContent.class);
                if(canShare)shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
            }
        }
    }

    private Uri getUri(String savePath,String fileName,boolean isUri){
        Uri uri=null;
        // With isUri, fileUtils resolves the saved entry to a filesystem path; a null path leaves
        // the result null, which both callers report as "Uri Null".
        if(isUri){
            String realPath=fileUtils.getRealPath(savePath,fileName);
            if(realPath!=null){
                // API 24+ needs a content:// uri from the FileProvider
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority must match a provider declared by the app, or getUriForFile
                    // throws IllegalArgumentException.
                    uri= FileProvider.getUriForFile(context,context.getPackageName()+".fileProvider",new File(realPath));
                } else {
                    uri=Uri.fromFile(new File(realPath));
                }
            }
        }else{
            uri=Uri.parse("file://" + savePath + "/" + fileName);
        }

        return uri;
    }

    public void uploadVideoDirect(String savePath,String fileName,boolean isUri){

        if(hasInstalled()){
            try {
                showMsg(context.getResources().getString(R.string.sak_senengmu_tulisan_iki));
                Uri uri=getUri(savePath,fileName,isUri);
                if(uri==null){
                    showMsg("Upload failed.\n"+"Uri Null");
                }else if (isUri) {
                    Intent intent = new Intent();
                    intent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");

                    // Another app can read a content Uri only after a grant, so every activity
                    // that resolves this intent gets read and write access before the activity
                    // starts.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM,uri);
                    context.startActivity(intent);


                } else {
                    Intent intent = new Intent();
                    intent.setClassName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(intent);
                }
            }catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException ex) {
                showMsg("Upload failed.\n" + ex.getMessage());
            }
        }
    }

    private void showMsg(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

}
