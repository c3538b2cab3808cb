package app.activation;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class DashboardActivity$11
  implements Callback<Object>
{
  private DashboardActivity owner;
  
  DashboardActivity$11(DashboardActivity paramDashboardActivity)
  {
    owner = paramDashboardActivity;
  }
  
  public final void onFailure(Call<Object> paramCall, Throwable paramThrowable) {}
  
  /**
   * Only successful responses are handled; failures and other responses do nothing.
   */
  public final void onResponse(Call<Object> paramCall, Response<Object> paramResponse)
  {
    if (paramResponse.isSuccessful())
    {
      Object localObject = paramResponse.body();
      // Throws unless the body serializes to a JSON object with a string "version" field.
      String latestVersion = new Gson().toJsonTree(localObject).getAsJsonObject().get("version").getAsString();
      String str = Preferences.getString("license_term_version");
      // An empty stored value is seeded and saved before any comparison.
      if (str.isEmpty()) {
        str = "2013-07-01";
        Preferences.putString("license_term_version", "2013-07-01");
      }
      // This exact stored value is replaced by the latest one without prompting.
      if (str.equalsIgnoreCase("4.9.8.236")) {
        Preferences.putString("license_term_version", latestVersion);
        return;
      }
      if (VersionChecker.isNewer(str, latestVersion)) {
        DashboardActivity.updateTermVersion(owner, latestVersion);
      }
    }
  }
}
