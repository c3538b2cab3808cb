/*
 * Info screen that leads into activation. It hides the action bar together with the view that
 * ActivationFragment shows again, and fills the heading from a format string with one argument.
 * Its start button passes a new ActivationFragment to the host activity's showFragment.
 */
package app.activation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class PasswordInfoFragment
  extends BaseFragment
{
  public static PasswordInfoFragment newInstance()
  {
    return new PasswordInfoFragment();
  }
  
  @Override
  public final String getTitle(Context context)
  {
    // A fixed literal rather than a string resource, so it stays the same in every locale.
    return "Acme Passwort";
  }
  
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View layout = inflater.inflate(R.layout.fragment_password_info, container, false);
    if (this.activity.getSupportActionBar() != null)
    {
      this.activity.getSupportActionBar().hide();
      // 8 is View.GONE, the reverse of the matching call in ActivationFragment.onCreateView.
      this.activity.findViewById(2131296836).setVisibility(8);
    }
    TextView heading = layout.findViewById(R.id.heading);
    Resources resources = getActivity().getResources();
    int i = 2131689905;
    Object[] arrayOfObject = new Object[1];
    getActivity();
    // The same literal that getTitle returns fills the single format argument.
    arrayOfObject[0] = "Acme Passwort";
    heading.setText(resources.getString(i, arrayOfObject));
    ImageView image = layout.findViewById(R.id.infoImage);
    String referral = Preferences.getString("referral_stored");
    image.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_password_info));
    ((Button)layout.findViewById(R.id.buttonStart)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        // Each click creates a new ActivationFragment, which starts its web flow from cleared
        // state.
        activity.showFragment(ActivationFragment.newInstance());
      }
    });
    return layout;
  }
}
