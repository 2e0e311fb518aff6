package com.skplanet.dev.guide.pdu;

import com.google.gson.Gson;

import java.util.List;

/** Stand-in for SK planet's OneStore IAP sample helpers (a billing service): an answer, parsed. */
public class Response {
    public String identifier;
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<String> product;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
