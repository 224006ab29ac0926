// Stand-in for the Nexo API (com.nexomc.nexo.glyphs.Glyph): written from this project's callers.
package com.nexomc.nexo.glyphs;

/** A glyph from glyphs.yml: the characters it is drawn with. */
public class Glyph {

    private final String unicodes;

    public Glyph(String unicodes) {
        this.unicodes = unicodes;
    }

    public String getFormattedUnicodes() {
        return unicodes;
    }
}
