// Stand-in for Minecraft 1.21.1's MutableComponent: literal text or a translation key with
// arguments, resolved through Language when read.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            if (format.isColor()) {
                style = new Style(TextColor.fromLegacyFormat(format));
            }
        }
        return this;
    }

    /**
     * A translation whose pattern does not fit its arguments reads as the bare key, as the game
     * shows an untranslatable line.
     */
    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Object[] resolved = Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : String.valueOf(arg))
                .toArray();
        try {
            // String.format takes every Java conversion, while the game's translations accept only
            // %s, %n$s and %%.
            return String.format(Language.getInstance().getOrDefault(key), resolved);
        } catch (IllegalFormatException exception) {
            return key;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
