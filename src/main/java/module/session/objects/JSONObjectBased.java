/*
 * Gives subclasses a toString built by reflection over the runtime class's declared fields. Each
 * value is read directly or through a getter, and each name and value is appended between
 * separator strings from UserLoginObjectRequest.
 */
package module.session.objects;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.actv8.core.util.CLog;

public abstract class JSONObjectBased {

    @Override
    public String toString() {
        String str = null;
        
        try {
            StringBuffer sb = new StringBuffer();
            Class<?> objClass = this.getClass();
            sb.append(UserLoginObjectRequest.toString("") + this.getClass().getSimpleName() + UserLoginObjectRequest.toString(""));

            Object value = null;

            Method objMethod = null;
            // getDeclaredFields covers only the fields declared on the runtime class itself, so
            // inherited fields are not printed.
            for (Field field : objClass.getDeclaredFields()) {
                String name = field.getName();
                value = UserLoginObjectRequest.toString("");
                try {
                    value = field.get(this);
                } catch (Exception e1) {
                    // Fall back to the accessor method when the field itself is not accessible
                    String fieldLabel = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);


                    try {
                        // The getter name is a prefix key plus the field name with its first
                        // letter upper-cased, so daily_catch_left becomes Daily_catch_left.
                        objMethod = objClass.getMethod(UserLoginObjectRequest.toString("") + fieldLabel);
                        value = objMethod.invoke(this);
                    } catch (Exception e) {
                        // The retry repeats the same lookup, so a second failure escapes to the
                        // outer catch, which logs it and makes the whole method return null.
                        objMethod = objClass.getMethod(UserLoginObjectRequest.toString("") + fieldLabel);
                        value = objMethod.invoke(this);
                    }
                }
                // A null value prints the name with a closing separator and no value.
                if (value == null) {
                    sb.append(name + UserLoginObjectRequest.toString(""));
                } else {
                    sb.append(name + UserLoginObjectRequest.toString("") + value.toString() + UserLoginObjectRequest.toString(""));
                }

            }
            str = sb.toString();
        } catch (Exception e) {
            CLog.e(UserLoginObjectRequest.toString(""), Log.getStackTraceString(e));
        }
        return str;

    }
}
