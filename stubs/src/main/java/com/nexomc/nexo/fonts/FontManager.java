// Stand-in for the Nexo API (com.nexomc.nexo.fonts.FontManager): written from this project's callers.
package com.nexomc.nexo.fonts;

import java.util.Map;

import com.nexomc.nexo.glyphs.Glyph;

/** The glyphs loaded from Nexo's glyphs.yml. */
public class FontManager {

    private final Map<String, Glyph> glyphs;

    public FontManager(Map<String, Glyph> glyphs) {
        this.glyphs = glyphs;
    }

    public Glyph glyphFromID(String id) {
        return id == null ? null : glyphs.get(id);
    }
}
