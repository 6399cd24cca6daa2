/*
 * Builds the attribute map sent with answers by laying the host app's questions over the stored
 * attributes, leaving both inputs unchanged.
 */
package com.talsano.surveys.a;

import com.talsano.surveys.c.Question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoProvider {

    /**
     * A new map of the attributes with each question's value under its name, null values included.
     */
    public Map<String, String> mergeAttributes(Map<String, String> attributes, List<Question> questions) {
        Map<String, String> result = new HashMap<>(attributes);
        for (Question question : questions) {
            // A later question with the same name wins, so questions a=1 then a=2 leave a=2.
            result.put(question.name, question.value);
        }
        return result;
    }
}
