/*
 * Gson adapter that writes Dates in the ISO pattern and reads either that pattern or a bare day,
 * choosing by string length. A new SimpleDateFormat is built on each call because its instances
 * are not thread-safe.
 */
package com.solbevik.mooc.support.network.service;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solbevik.mooc.support.util.Util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器的 ISO-8601 日期，如 2015-07-01T12:00:00.000+08:00；只有日期的 yyyy-MM-dd 也可读
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    /**
     * Extends Util.DATE_FORMAT with milliseconds and an XXX zone offset such as +08:00.
     */
    private static final String ISO_FORMAT = Util.DATE_FORMAT + ".SSSXXX";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(new SimpleDateFormat(ISO_FORMAT, Locale.US).format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String value = in.nextString();
        try {
            // Only a 10-character string such as 2015-07-01 is read as a day; anything else goes
            // to the full pattern. A parse failure becomes a JsonSyntaxException carrying the raw
            // text.
            return new SimpleDateFormat(value.length() == DAY_FORMAT.length() ? DAY_FORMAT : ISO_FORMAT,
                    Locale.US).parse(value);
        } catch (ParseException e) {
            throw new JsonSyntaxException(value, e);
        }
    }
}
