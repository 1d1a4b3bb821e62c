/*
 * Stores and loads objects in a private SharedPreferences file as Base64 text of Java
 * serialization. putObject serializes and encodes under a key, and getObject decodes and
 * deserializes it back. The caller casts the result, so a key must always be used with the same
 * type.
 */
package com.dallera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通过SharedPreferences以Base64序列化的方式存取对象。
 */
public class PreferencesUtils {
  /**
   * sharedPreferences的文件名字
   */
  public static String PREFS_NAME = "PreferencesUtils";

  /**
   * 从SharedPreferences中获取Object类
   *
   * @param context 上下文
   * @param key 如果获取其他对象，此处需以实际get的类型搭配对应的key进行读取
   */
  public static Object getObject(Context context, String key) {
    Object obj = null;
    try {
      SharedPreferences sharedPrefs =
         context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      String objStr = sharedPrefs.getString(key, "");
      // A missing key reads as "" and returns null. Any failure, such as corrupt data, a class
      // that cannot be loaded or a null context, is printed and also returns null.
      if (!objStr.equals("")) {
        byte[] objBytes = Base64.decode(objStr.getBytes(), Base64.NO_PADDING);
        ByteArrayInputStream bis = new ByteArrayInputStream(objBytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        obj = ois.readObject();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj;
  }



  /**
   * 储存Object类到SharedPreferences
   * @param context 上下文
   * @param key 此处需以实际put的类型搭配对应的key进行存储
   * @param obj 需要存储的Object类
   */
  public static void putObject(Context context, String key, Object obj) {
    // Only the top object is checked; a non-serializable element inside throws an IOException,
    // which is printed, and nothing is stored.
    if (obj instanceof Serializable) {
      try {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        String objStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        SharedPreferences sharedPrefs =
           context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // commit writes synchronously; its boolean result is ignored.
        sharedPrefs.edit().putString(key, objStr).commit();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      throw new IllegalArgumentException("the obj must implement Serializble");
    }
  }
}
