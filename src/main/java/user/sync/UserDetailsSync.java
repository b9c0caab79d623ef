/*
 * Copies user details from another app's content provider into the local UserSession. Each row's
 * user_info_json value is parsed into a UserDetailsBean and saved, so with several rows the last
 * saved row wins. A row with empty JSON saves an empty bean. A null cursor or a cursor with no
 * rows also saves an empty bean. JSON that fails to parse saves nothing for that row.
 */
package user.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.ime.core.UserSession;

import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.utlis.JsonUtils;

/*
 * 同步用户信息表
 * */
public class UserDetailsSync {

    public static void sync(Context context) {
        Uri uri = Uri.parse("content://voiceback.example/user.db");
        Cursor cursor = context.getContentResolver().query(uri,null,null,null,null);
        if(cursor != null && cursor.getCount() != 0) {
            while(cursor.moveToNext()) {
                int index =cursor.getColumnIndex("user_info_json");
                // The column index is the same for every row, so a missing column is found on the
                // first row and the method returns without saving anything.
                if(index<0){
                    cursor.close();
                    return;
                }
                String userDetailsJson = cursor.getString(index);
                if(!TextUtils.isEmpty(userDetailsJson)) {
                    UserDetailsBean userDetailsBean =
                            JsonUtils.fromJsonStringToClass(userDetailsJson,UserDetailsBean.class);
                    if(userDetailsBean !=null) {
                        UserSession.saveUserDetails(context,userDetailsBean);
                    }
                } else {
                    UserSession.saveUserDetails(context,new UserDetailsBean());
                }
            }
        } else {
            UserSession.saveUserDetails(context,new UserDetailsBean());
        }
        // The cursor is closed here on the normal path; the missing-column path closed it already
        // before returning.
        if(cursor != null) {
            cursor.close();
        }
    }
}
