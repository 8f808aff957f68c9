/*
 * A Gson deserializer that builds an Item from a JSON object by reading its fields by name; the
 * size comes from "s_mb" and the order is left at 0.
 */
package com.beldario.mapbinder;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ItemDeserializer  implements JsonDeserializer<Item> {
    @Override
    public Item deserialize(JsonElement element, Type type,
                            JsonDeserializationContext context) throws JsonParseException {
        JsonObject jo = element.getAsJsonObject();
        // Every field is required. JsonObject.get returns null for a missing key, so the getAs
        // call after it throws. A non-object element already fails in getAsJsonObject.
        String name = jo.get("name").getAsString();
        String country = jo.get("country").getAsString();
        String id = jo.get("id").getAsString();

        double c1 = jo.get("c1").getAsDouble();
        double c2 = jo.get("c2").getAsDouble();
        double c3 = jo.get("c3").getAsDouble();
        double c4 = jo.get("c4").getAsDouble();


        float size = jo.get("s_mb").getAsFloat();

        return new Item(name,country,id,c1,c2,c3,c4,size);
    }
}
