/*
 * Executes commands by posting them to a Handler bound to the looper of the thread that constructs
 * it, so that thread must have a Looper. It also offers a static helper that reads a color
 * attribute.
 */
package app.activation;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public final class MainThreadExecutor implements RunnableExecutor {

    private final Handler handler = new Handler();

    /**
     * Looks up the attribute in the android namespace on the parser. A raw color int is wrapped
     * directly and anything else is inflated from its resource ID; a missing attribute or a null
     * inflation gives transparent.
     */
    public static ColorValue loadAttributeValue(TypedArray typedArray, XmlPullParser parser,
                                                Resources.Theme theme,
                                                String name, int resId) {
        ColorValue value = null;
        boolean attrExists = parser.getAttributeValue(
                "http://schemas.android.com/apk/res/android", name) != null;

        if (attrExists) {
            TypedValue tv = new TypedValue();
            typedArray.getValue(resId, tv);
            boolean isColorType = tv.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;

            if (isColorType) {
                value = new ColorValue(null, null, tv.data);
            } else {
                value = ColorValue.inflate(typedArray.getResources(),
                        typedArray.getResourceId(resId, 0), theme);
            }
        }

        if (value == null) {
            value = new ColorValue(null, null, Color.TRANSPARENT);
        }

        return value;
    }

    @Override
    public final void execute(Runnable command) {
        handler.post(command);
    }
}
