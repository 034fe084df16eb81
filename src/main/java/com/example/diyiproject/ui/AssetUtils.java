/*
 * Loads an asset file into a String: bytes are copied in 1024-byte chunks into memory, then
 * decoded with the platform default charset.
 */
package com.example.diyiproject.ui;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
    通过assets打开本地文件并读取转换
 */
public class AssetUtils {

    public static String readAssetAsString(Context context,String fileName){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            InputStream in=context.getAssets().open(fileName);
            BufferedInputStream buf=new BufferedInputStream(in);
            byte[] bt=new byte[1024];
            int len=0;
            while ((len=buf.read(bt))!=-1){
                baos.write(bt,0,len);
            }
        } catch (IOException e) {
            // A failed open or read is only logged, so the caller gets whatever bytes arrived
            // before the failure, possibly an empty string.
            e.printStackTrace();
        }
        return baos.toString();

    }

}
