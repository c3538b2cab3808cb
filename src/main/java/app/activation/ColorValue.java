package app.activation;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Shader;

/**
 * A colour read from a resource: a plain colour or a colour state list.
 */
final class ColorValue {
    final Shader shader;
    final ColorStateList colorStateList;
    final int color;

    ColorValue(Shader shader, ColorStateList colorStateList, int color) {
        this.shader = shader;
        this.colorStateList = colorStateList;
        this.color = color;
    }

    /**
     * Returns null when the resource is neither a colour nor a colour state list.
     */
    static ColorValue inflate(Resources resources, int id, Resources.Theme theme) {
        try {
            ColorStateList list = resources.getColorStateList(id, theme);
            return new ColorValue(null, list, list.getDefaultColor());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
