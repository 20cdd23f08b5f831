/*
 * Converts a Serializable object to a one-line Base64 string using Java object serialization, and
 * converts such a string back to an object. Each method reverses the other when given the other's
 * output, so a list can be kept as a preference string.
 */
package com.syreno.EnglishFastDict;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable (the history and favorite lists) into a string that fits in the
 * preferences, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        // NO_WRAP keeps the text on one line, and deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            // Both a class that cannot be found and a decode failure on text that is not valid
            // Base64 come out as IOException, so callers catch one exception type.
            throw new IOException(e);
        }
    }
}
