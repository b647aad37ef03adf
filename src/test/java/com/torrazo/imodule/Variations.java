/*
 * Builds NewXModel instances named test_variation from "name=value" strings, and collects logged
 * messages as "Level: text" lines. has searches those lines by level prefix and substring.
 */
package com.torrazo.imodule;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test helper: modules built from "name=value" pairs, and a logger that keeps the messages. */
public final class Variations {

    private Variations() {
    }

    public static NewXModel module(String elementClass, String... pairs) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : pairs) {
            // Splits at the first '=', so a value may itself hold '='. Every pair needs one, since
            // indexOf gives -1 and substring then throws. A repeated name keeps its last value.
            int equals = pair.indexOf('=');
            values.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return new NewXModel(elementClass, "test_variation", values);
    }

    public static class Messages implements IMessageLogger {
        public final List<String> lines = new ArrayList<String>();

        @Override
        public void receiveMessage(Message message) {
            lines.add(message.getLevel() + ": " + message.getProblemDescription());
        }

        /** True when a message of the level contains the text. */
        public boolean has(String level, String text) {
            for (String line : lines) {
                // The level plus ": " must start the line, so text that merely mentions another
                // level does not match.
                if (line.startsWith(level + ": ") && line.contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
