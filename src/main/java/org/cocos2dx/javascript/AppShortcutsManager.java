/*
 * Publishes the app's launcher shortcuts on Android 7.1 and later from a JSON array sent by the JS
 * side, and reports which shortcut started the activity. Static entry points first check the
 * context, the platform level and the input. They then reach a lazily created singleton that holds
 * the application context. updateShortcutsFromJS builds one ShortcutInfo per valid entry through
 * createShortcutFromData and replaces the whole dynamic set in a single call. Each shortcut
 * launches AppActivity with its id as the intent action, which handleShortcutAction later hands
 * back. Failures are logged and returned as false or 0 rather than thrown.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.ralrano.rn.payment.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShortcutsManager {
    private static final String TAG = "AppShortcutsManager";
    private static volatile AppShortcutsManager instance;
    /**
     * Holds the application context taken in the constructor, shared by every instance method
     * below.
     */
    private Context context;

    private AppShortcutsManager(Context context) {
        // The application context is kept, so an Activity passed by a caller is not retained for
        // the life of the process.
        this.context = context.getApplicationContext();
    }
    
    

    /**
     * Double-checked locking on the volatile field creates at most one instance; the context given
     * on later calls is ignored because the first one's application context is kept.
     */
    public static AppShortcutsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppShortcutsManager.class) {
                if (instance == null) {
                    instance = new AppShortcutsManager(context);
                }
            }
        }
        return instance;
    }

//*******************************************************************************************************
// MARK: - JS-C友好接口
//*******************************************************************************************************
    
    /**
     * 处理快捷方式动作
     * @param intent 当前的 Intent
     * @return 快捷方式 ID，如果不是快捷方式则返回 null
     */
    public static String handleShortcutAction(Intent intent) {
        if (intent == null) {
            return null;
        }

        String action = intent.getAction();
        // Shortcut intents from createShortcutFromData carry the shortcut id as their action, so
        // any non-null action outside the android.intent.action namespace is returned as an id;
        // e.g. a normal launcher start with android.intent.action.MAIN gives null, while an action
        // "daily_bonus" gives "daily_bonus".
        if (action == null || action.equals(Intent.ACTION_MAIN) || 
            action.equals(Intent.ACTION_VIEW) || action.startsWith("android.intent.action.")) {
            return null;
        }

        // 这是快捷方式动作
        Log.d(TAG, "Shortcut ID detected: " + action);
        return action;
    }

    public static boolean removeAllShortcuts(Context context) {
        if (context == null) {
            Log.e(TAG, "removeAllShortcuts: context is null");
            return false;
        }
        
        // 检查 Android 版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Log.w(TAG, "App Shortcuts not supported on this Android version");
            return false;
        }
        
        try {
            // Goes through the singleton so the application context is used; only dynamic
            // shortcuts are removed.
            AppShortcutsManager instance = getInstance(context);
            Context appContext = instance.context;
            if (appContext != null) {
                ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.removeAllDynamicShortcuts();
                    Log.d(TAG, "All shortcuts removed");
                    return true;
                }
                // False when the system service is unavailable.
                return false;
            }
            else{
                Log.e(TAG, "Context is null");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error removing all shortcuts", e);
            return false;
        }
    }

    /**
     * 更新应用快捷方式（供 JS 调用）
     * @param context 上下文
     * @param jsonString JSON 字符串，格式见下方说明
     * @return 是否成功
     */
    public static boolean updateAppShortcuts(Context context, String jsonString) {
        Log.d(TAG, "updateAppShortcuts called with: " + jsonString);
        
        if (context == null) {
            Log.e(TAG, "updateAppShortcuts: context is null");
            return false;
        }
        
        // 检查 Android 版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Log.w(TAG, "App Shortcuts not supported on this Android version (< 7.1)");
            return false;
        }
        
        // A string that is not a JSON array throws JSONException and also returns false, while
        // "[]" parses and ends up clearing every dynamic shortcut.
        if (jsonString == null || jsonString.isEmpty()) {
            Log.e(TAG, "updateAppShortcuts: jsonString is null or empty");
            return false;
        }
        
        try {
            JSONArray shortcutsArray = new JSONArray(jsonString);
            AppShortcutsManager manager = getInstance(context);
            return manager.updateShortcutsFromJS(shortcutsArray);
        } catch (JSONException e) {
            Log.e(TAG, "updateAppShortcuts: JSON parsing error", e);
            return false;
        }
    }

//*******************************************************************************************************
// MARK: - Private
//*******************************************************************************************************
    
    /**
     * 更新快捷方式（从 JS 传入的数据）
     * JSON 格式：
     * [
     *   {
     *     "id": "shortcut_id",
     *     "title": "快捷方式标题",
     *     "desc": "快捷方式描述",
     *     "icon": "图标路径"
     *   }
     * ]
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private boolean updateShortcutsFromJS(JSONArray shortcutsArray) {
        if (context == null) {
            Log.e(TAG, "Context is null");
            return false;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            Log.e(TAG, "ShortcutManager is null");
            return false;
        }
            
        try {
            List<ShortcutInfo> shortcuts = new ArrayList<>();
            // Entries are read in array order; a non-object element makes getJSONObject throw,
            // which is caught below, so the whole update fails and the current shortcuts stay as
            // they were.
            for (int i = 0; i < shortcutsArray.length(); i++) {
                JSONObject shortcutData = shortcutsArray.getJSONObject(i);
                String id = shortcutData.optString("id", "");
                String title = shortcutData.optString("title", "");
                String desc = shortcutData.optString("desc", "");
                String iconPath = shortcutData.optString("icon", "");
                
                if (id.isEmpty() || title.isEmpty()) {
                    Log.w(TAG, "Shortcut missing required fields (id or title), skipping");
                    continue;
                }
                
                // The array index is the rank, so skipped entries leave gaps but keep the order;
                // e.g. valid entries at 0 and 2 get ranks 0 and 2.
                ShortcutInfo shortcut = createShortcutFromData(id, title, desc, iconPath, i);
                if (shortcut != null) {
                    shortcuts.add(shortcut);
                }
            }
            if (!shortcuts.isEmpty()) {
                // 获取最大快捷方式数量限制
                int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
                if (shortcuts.size() > maxCount) {
                    Log.w(TAG, "Shortcuts count (" + shortcuts.size() + ") exceeds max limit (" + maxCount + "), truncating");
                    shortcuts = shortcuts.subList(0, maxCount);
                }
                // setDynamicShortcuts replaces the full dynamic set, so any id not in this list is
                // removed.
                shortcutManager.setDynamicShortcuts(shortcuts);
                Log.d(TAG, "App Shortcuts updated successfully: " + shortcuts.size() + " shortcuts");
                return true;
            } else {
                Log.w(TAG, "No valid shortcuts to create");
                // Empty or all-invalid input still counts as success and clears the existing
                // dynamic shortcuts.
                shortcutManager.removeAllDynamicShortcuts();
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating shortcuts", e);
            return false;
        }
    }

    
    /**
     * 创建快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createShortcutFromData(String id, String title, String desc, String iconPath, int priority) {
        try {
            // 创建 Intent
            Intent intent = new Intent(context, AppActivity.class);
            // The id doubles as the action so handleShortcutAction can recover it when AppActivity
            // starts.
            intent.setAction(id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // 直接使用默认图标
            Icon icon = Icon.createWithResource(context, R.mipmap.ic_launcher);
            // The long label falls back to the title when desc is empty.
            String longLabel = desc.isEmpty() ? title : desc;
            
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, id)
                .setShortLabel(title)
                .setLongLabel(longLabel)
                .setIcon(icon)
                .setIntent(intent)
                .setRank(priority);

            Log.d(TAG, "Created shortcut: id=" + id + ", action=" + id + ", title=" + title);

            return builder.build();
        } catch (Exception e) {
            Log.e(TAG, "Error creating shortcut: " + id, e);
            // Returning null lets the caller skip only this entry while the rest are still
            // published.
            return null;
        }
    }

    /**
     * 禁用快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public boolean disableShortcut(String shortcutId, String disabledMessage) {
        if (context == null) {
            return false;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                List<String> ids = new ArrayList<>();
                ids.add(shortcutId);
                // The id is wrapped in a one-element list; the message is what the system shows
                // when a pinned copy of the disabled shortcut is tapped.
                shortcutManager.disableShortcuts(ids, disabledMessage);
                Log.d(TAG, "Shortcut disabled: " + shortcutId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error disabling shortcut: " + shortcutId, e);
                return false;
            }
        }
        return false;
    }

    /**
     * 启用快捷方式
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public boolean enableShortcut(String shortcutId) {
        if (context == null) {
            return false;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            try {
                List<String> ids = new ArrayList<>();
                ids.add(shortcutId);
                // Same single-id wrapping as disableShortcut; exceptions from the system call turn
                // into false.
                shortcutManager.enableShortcuts(ids);
                Log.d(TAG, "Shortcut enabled: " + shortcutId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error enabling shortcut: " + shortcutId, e);
                return false;
            }
        }
        return false;
    }
    
    /**
     * 获取最大快捷方式数量限制
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public int getMaxShortcutCount() {
        // Returns 0 when the context or the service is missing; otherwise this is the same
        // per-activity cap used for truncation in updateShortcutsFromJS.
        if (context == null) {
            return 0;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            return shortcutManager.getMaxShortcutCountPerActivity();
        }
        return 0;
    }
}
