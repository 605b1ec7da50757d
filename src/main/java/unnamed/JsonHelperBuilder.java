package unnamed;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

/**
 * Builds a {@link JsonParser}: {@code new JsonHelperBuilder().configure().create()} gives the
 * default parser, {@code exposedFieldsOnly()} one that reads and writes only the fields marked
 * {@link JsonExposed}.
 */
public final class JsonHelperBuilder {

    /**
     * Every parser from this builder maps keys the same way as JsonParser's default constructor.
     */
    private final GsonBuilder builder = new GsonBuilder()
            .setFieldNamingStrategy(JsonParser.ANNOTATED_NAMES);

    public JsonHelperBuilder() {
    }

    /**
     * The default configuration: names from the annotations, nothing else changed.
     */
    public JsonHelperBuilder configure() {
        return this;
    }

    public JsonHelperBuilder exposedFieldsOnly() {
        // Replaces any exclusion strategies set before; fields without JsonExposed are skipped
        // when reading and when writing.
        builder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getAnnotation(JsonExposed.class) == null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // Whole classes are never skipped, only fields.
                return false;
            }
        });
        return this;
    }

    public JsonParser create() {
        // Each call builds a new Gson from the builder's current settings.
        return new JsonParser(builder.create());
    }

    public JsonParser build() {
        return create();
    }
}
