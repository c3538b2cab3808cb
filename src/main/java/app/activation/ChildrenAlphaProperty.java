/*
 * Animatable Float property that sets one alpha on every child of a ViewGroup and keeps the last
 * value in a view tag so it can be read back.
 */
package app.activation;

import android.util.Property;
import android.view.ViewGroup;

public final class ChildrenAlphaProperty extends Property {
   public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

   private ChildrenAlphaProperty(String name) {
      super(Float.class, name);
   }

   @Override
   public final Object get(Object object) {
      Float tag = (Float)((ViewGroup)object).getTag(R.id.mtrl_internal_children_alpha_tag);
      // If no tag has been set yet, the group reads as fully opaque, 1.0.
      return tag != null ? tag : 1.0F;
   }

   @Override
   public final void set(Object object, Object value) {
      ViewGroup group = (ViewGroup)object;
      float floatValue = ((Float)value).floatValue();
      // Children added after this call keep their own alpha.
      group.setTag(R.id.mtrl_internal_children_alpha_tag, floatValue);
      int i = 0;

      for(int childCount = group.getChildCount(); i < childCount; ++i) {
         group.getChildAt(i).setAlpha(floatValue);
      }

   }
}
