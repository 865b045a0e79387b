package com.spreada.utils.chinese;

import com.ibm.icu.text.Transliterator;

/**
 * Stand-in for the ZHConverter library, which no registry serves: converts Traditional Chinese
 * text to Simplified by handing it on to ICU4J's "Traditional-Simplified" transliterator.
 */
public class ZHConverter {

    public static final int SIMPLIFIED = 1;

    private final Transliterator transliterator = Transliterator.getInstance("Traditional-Simplified");

    public static ZHConverter getInstance(int converterType) {
        return new ZHConverter();
    }

    public String convert(String in) {
        return transliterator.transliterate(in);
    }
}
