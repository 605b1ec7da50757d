package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads and writes the app's JSON beans through Gson. The JSON key of a field comes from its
 * {@link JsonField} (name, else value), {@link JsonKey} or {@link ApiField} annotation, else from
 * the field name.
 */
public final class JsonParser {

    static final FieldNamingStrategy ANNOTATED_NAMES = new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JsonField jsonField = f.getAnnotation(JsonField.class);
            if (jsonField != null) {
                if (jsonField.name().length() > 0) {
                    return jsonField.name();
                }
                if (jsonField.value().length() > 0) {
                    return jsonField.value();
                }
            }
            JsonKey jsonKey = f.getAnnotation(JsonKey.class);
            if (jsonKey != null && jsonKey.name().length() > 0) {
                return jsonKey.name();
            }
            ApiField apiField = f.getAnnotation(ApiField.class);
            if (apiField != null && apiField.name().length() > 0) {
                return apiField.name();
            }
            return f.getName();
        }
    };

    private final Gson gson;

    public JsonParser() {
        // Same naming as new JsonHelperBuilder().configure().create().
        this(new GsonBuilder().setFieldNamingStrategy(ANNOTATED_NAMES).create());
    }

    JsonParser(Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Same as {@link #fromJson(String, Class)}.
     */
    public <T> T parse(String json, Class<T> classOfT) {
        return fromJson(json, classOfT);
    }
}
