package com.pellevia.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The envelope {"code", "msg", "data"} of the /api/ calls. data becomes one cls, or an ArrayList of
 * cls when it is a JSON array. A BaseBean cls is returned itself, filled by its own parser.
 */
public class Response {

    public int code;
    public Object data;

    public static Response parser(String res, Class cls) throws Exception {
        if (BaseBean.class.isAssignableFrom(cls)) {
            BaseBean bean = (BaseBean) cls.newInstance();
            bean.parser(res);
            return bean;
        }
        JSONObject object = new JSONObject(res);
        Response response = new Response();
        response.code = object.optInt("code");
        response.data = convert(object.opt("data"), cls, null);
        return response;
    }

    /**
     * A JSON object fills a new type's public fields by name, a JSON array becomes an ArrayList (a
     * Java array for array types); outer is the enclosing instance that inner classes need.
     */
    private static Object convert(Object json, Type type, Object outer) throws Exception {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            boolean isArray = type instanceof Class && ((Class) type).isArray();
            Type item = isArray ? ((Class) type).getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), item, outer));
            }
            return isArray ? list.toArray((Object[]) Array.newInstance((Class) item, list.size())) : list;
        }
        if (!(json instanceof JSONObject)) {
            return json;
        }
        JSONObject object = (JSONObject) json;
        Constructor constructor = ((Class) type).getConstructors()[0];
        Object result = constructor.getParameterCount() == 0 ? constructor.newInstance() : constructor.newInstance(outer);
        for (Field field : result.getClass().getFields()) {
            String name = field.getName();
            if (object.isNull(name)) {
                continue;
            }
            Class fieldType = field.getType();
            if (fieldType == int.class) {
                field.setInt(result, object.getInt(name));
            } else if (fieldType == long.class) {
                field.setLong(result, object.getLong(name));
            } else if (fieldType == String.class) {
                field.set(result, object.getString(name));
            } else {
                field.set(result, convert(object.get(name), field.getGenericType(), result));
            }
        }
        return result;
    }
}
