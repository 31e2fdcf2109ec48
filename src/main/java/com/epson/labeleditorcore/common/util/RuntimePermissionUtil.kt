/*
 * Helpers for Android runtime permissions: they check grant state, ask whether a rationale should
 * be shown, open the app's system settings page and store a per-permission on/off flag. All flags
 * share one Int under a single key in the app's private SharedPreferences. Each supported
 * permission owns one bit given by permissionRationaleFlagMap. setPermissionRationaleFlag rewrites
 * the whole Int and permissionRationaleFlag reads it back. Permissions not in the map never change
 * the stored bits and always read as false.
 */
package com.epson.labeleditorcore.common.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import logging.AppLogger

/**
 * ランタイムパーミッション用
 */
object RuntimePermissionUtil {
    /**
     * 許可フラグテーブル
     */
    val permissionRationaleFlagMap: Map<String, Int> = mapOf(
        Manifest.permission.ACCESS_FINE_LOCATION to 0x00000002,
        Manifest.permission.CAMERA to 0x00000004,
    )


    /**
     * 許可画面表示
     *
     */
    fun gotoSettings(context: Context) {
        // The package: URI points the settings screen at this app's own details page.
        val uri = Uri.parse("package:" + context.packageName)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * 許可フラグ取得
     *
     * @param context  コンテキスト
     * @param permission 許可名
     * @return on:true / off:false
     */
    fun permissionRationaleFlag(context: Context, permission: String): Boolean {
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        sharedPreferences.edit()

        // A missing key reads as 0, so every flag starts off.
        val flag = sharedPreferences.getInt("SavedPermissionFlag", 0)

        val alertFlag = permissionRationaleFlagMap[permission]
        if (alertFlag != null) {
            // All bits of the mask must be set: stored 0x6 with the CAMERA mask 0x4 gives 0x4, so
            // the result is true.
            return (flag and alertFlag) == alertFlag
        }

        return false
    }

    /**
     * 許可フラグ設定
     *
     * @param context コンテキスト
     * @param permission 許可名
     * @param boolValue on:true / off:false
     */
    fun setPermissionRationaleFlag(context: Context, permission: String, boolValue: Boolean) {
        val sharedPreferences = context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE)
        sharedPreferences.edit()

        var flag = sharedPreferences.getInt("SavedPermissionFlag", 0)

        val alertFlag = permissionRationaleFlagMap[permission]

        if (alertFlag != null) {
            // Setting ORs the bit in and clearing ANDs with the inverted mask, so other
            // permissions' bits stay as they were: 0x6 with CAMERA cleared becomes 0x2.
            flag = if (boolValue) {
                flag or alertFlag
            } else {
                flag and alertFlag.inv()
            }
        }

        // The Int is written back even when the permission has no mask, and edit without
        // commit=true applies the change asynchronously.
        context.getSharedPreferences("LabelEditorMobilePreference", Context.MODE_PRIVATE).edit {
            putInt("SavedPermissionFlag", flag)
        }
    }

    /**
     * Checks all of the input safety result
     *
     * @param grantResults grant result array
     * @return Is safe
     */
    fun checkGrantResults(vararg grantResults: Int): Boolean {
        // An empty argument list returns true.
        for (permit in grantResults) {
            if (permit != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    /**
     * 全て許可されているか
     *
     * @param permissions 権限名
     * @return 許可されている: true
     */
    fun hasSelfPermissions(context: Context, vararg permissions: String): Boolean {
        var granted: Int
        // Empty input returns true, and the loop stops at the first permission not granted, so the
        // ones after it are neither checked nor logged.
        for (permission in permissions) {
            granted = context.checkSelfPermission(permission)
            AppLogger.log("$permission granted=$granted")

            // ひとつでも NG があれば、false を返す
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * いずれか許可されてないものがあるか
     *
     * @param permissions 権限名
     * @return trueがひとつでもあれば true を返す
     */
    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Boolean {
        // Empty input returns false, and the loop stops at the first permission that wants a
        // rationale.
        for (permission in permissions) {
            val show = activity.shouldShowRequestPermissionRationale(permission)
            AppLogger.log("$permission shouldShow=$show")

            // ひとつでも true があれば、true を返す
            if (show) {
                return true
            }
        }

        return false
    }
}
