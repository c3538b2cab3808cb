/*
 * Compares the terms version in a server response with the one stored in preferences, and asks the
 * dashboard to update when the server's is newer.
 */
package app.activation;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class TermsVersionCallback
  implements Callback<Object>
{
  private DashboardActivity owner;
  
  TermsVersionCallback(DashboardActivity activity)
  {
    owner = activity;
  }
  
  public final void onFailure(Call<Object> call, Throwable error) {}
  
  public final void onResponse(Call<Object> call, Response<Object> response)
  {
    if (response.isSuccessful())
    {
      Object body = response.body();
      // The untyped body is turned into a JSON tree to read its "version" field.
      String latestVersion = new Gson().toJsonTree(body).getAsJsonObject().get("version").getAsString();
      String storedVersion = Preferences.getString("license_term_version");
      // An empty stored value is replaced by a fixed default, which is also saved.
      if (storedVersion.isEmpty()) {
        storedVersion = "2013-07-01";
        Preferences.putString("license_term_version", "2013-07-01");
      }
      // For this exact stored value, the latest version is saved without any prompt.
      if (storedVersion.equalsIgnoreCase("4.9.8.236")) {
        Preferences.putString("license_term_version", latestVersion);
        return;
      }
      // Equal or older server versions cause no update.
      if (VersionChecker.isNewer(storedVersion, latestVersion)) {
        DashboardActivity.updateTermVersion(owner, latestVersion);
      }
    }
  }
}
