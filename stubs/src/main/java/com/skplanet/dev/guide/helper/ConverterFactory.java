package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;

/** Stand-in for SK planet's OneStore IAP sample helpers (a billing service): parses answers with Gson. */
public class ConverterFactory {
    public static class Converter {
        /** The answer, or null when the text is not one. */
        public Response fromJson(String json) {
            try {
                return new Gson().fromJson(json, Response.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    public static Converter getConverter() {
        return new Converter();
    }
}
