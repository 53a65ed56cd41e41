/*
 * Converts JSON to and from Java objects with one Gson instance, built from a default GsonBuilder
 * and shared by both static methods.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ModelParser {
    private static GsonBuilder builder = new GsonBuilder();
    private static Gson gson = builder.create();
    public static <T> T getObjectfromJson(String jsonStr, Class<T> classType){
        Object result = null;
        try{
            result = gson.fromJson(jsonStr, classType);
        }catch(Exception e){
            e.printStackTrace();
        }

        return (T)result;
    }

    public static String getStringfromObject(Object obj){
        return gson.toJson(obj);
    }
}
