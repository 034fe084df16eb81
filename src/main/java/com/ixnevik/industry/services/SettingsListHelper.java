/*
 * Keeps a comma-separated list in one Settings.System string under a key the caller chooses.
 * addListItem puts a new item at the front, and removeListItem rewrites the string without the
 * given items.
 */
package com.ixnevik.industry.services;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsListHelper {
    /**
     * Prepends the item without checking for duplicates. For stored "a,b" and item "c" it writes
     * "c,a,b", and with nothing stored it writes just the item. It returns the result of
     * putString.
     */
    public static boolean addListItem(ContentResolver cr, String key, String item) {
        String[] list;
        String items = Settings.System.getString(cr, key);
        if (items != null && !items.isEmpty()) {
            list = items.split(",");
        } else {
            list = null;
        }
        String items2 = item + "";
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                items2 = items2 + "," + list[i];
            }
        }
        return Settings.System.putString(cr, key, items2);
    }

    /**
     * Removes every stored entry that matches, ignoring case, any comma-separated part of item.
     * Entries that survive are prepended, so stored "a,b,c" minus "b" is written as "c,a,".
     * String.split drops the trailing empty part on the next read.
     */
    public static boolean removeListItem(ContentResolver cr, String key, String item) {
        String[] removeList;
        String nItems = "";
        String items = Settings.System.getString(cr, key);
        String[] list = items != null && !items.isEmpty() ? items.split(",") : null;
        if (item != null) {
            removeList = item.split(",");
        } else {
            removeList = null;
        }
        // A null item writes nothing. An empty or missing stored list ends up written as an empty
        // string.
        if (removeList == null) {
            return false;
        }
        if (!(list == null || removeList == null)) {
            for (int i = 0; i < list.length; i++) {
                boolean found = false;
                int j = 0;
                while (true) {
                    if (j >= removeList.length) {
                        break;
                    } else if (list[i].equalsIgnoreCase(removeList[j])) {
                        found = true;
                        break;
                    } else {
                        j++;
                    }
                }
                if (!found) {
                    nItems = list[i] + "," + nItems;
                }
            }
        }
        return Settings.System.putString(cr, key, nItems);
    }
}
