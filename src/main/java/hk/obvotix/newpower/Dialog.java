/*
 * Shows the connection-failure alert, with one button that opens the wireless settings screen and
 * one that cancels. When the host activity's simple class name is SplashScreen, every way of
 * leaving the dialog (either button or a cancel) also finishes that activity; other activities
 * stay open.
 */
package hk.obvotix.newpower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class Dialog {
    public static void connectionFailed(Activity activity){
        AlertDialog.Builder warning = new AlertDialog.Builder(activity);
        warning.setTitle("連線失敗");
        warning.setMessage("此應用程式需要存取網 路。 請啟用行動網絡或Wi-Fi以下載資料。");
        warning.setPositiveButton("設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings screen is started before finish, so the splash activity closes
                // behind it.
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                // Matched by simple class name only, so a class named SplashScreen in any package
                // is treated the same.
                if(activity.getClass().getSimpleName().equals("SplashScreen")){
                    activity.finish();
                }
            }
        });
        warning.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(activity.getClass().getSimpleName().equals("SplashScreen")){
                    activity.finish();
                }
            }
        });
        // A cancel, such as a back press, triggers neither button, so it needs its own finish.
        warning.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(activity.getClass().getSimpleName().equals("SplashScreen")){
                    activity.finish();
                }
            }
        });
        warning.show();
    }
}
