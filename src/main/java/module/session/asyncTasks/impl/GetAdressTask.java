package module.session.asyncTasks.impl;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import me.actv8.core.util.CLog;

import module.session.impl.SessionManager;

// Reverse-geocodes a location into its state and zip code
public class GetAdressTask extends AsyncTask<Location, Void, SessionManager.LocationData> {
  //this is way to provide context
  Context mContext;

  public GetAdressTask(Context ctx) {
    mContext = ctx;

  }

  @Override
  protected SessionManager.LocationData doInBackground(Location... params) {
    // Create a list to contain the result address
    List<Address> addresses = null;
    Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
    /**
     * Get the current location from the input parameter list
     */
    Location loc = params[0];
    if (loc == null) {

      return null;
    } else {
      try {
        addresses = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
      } catch (IOException e1) {
        CLog.e(CatchImpressionTask$SessionStatusTask.createSocket(""), CatchImpressionTask$SessionStatusTask.createSocket(""));
        e1.printStackTrace();
        return null;
      } catch (IllegalArgumentException e2) {
        // Error message to post in the log
        String errorString =
            CatchImpressionTask$SessionStatusTask.createSocket("")
                + Double.toString(loc.getLatitude())
                + CatchImpressionTask$SessionStatusTask.createSocket("")
                + Double.toString(loc.getLongitude())
                + CatchImpressionTask$SessionStatusTask.createSocket("");

        // Log the error and print the stack trace
        CLog.e(CatchImpressionTask$SessionStatusTask.createSocket(""), errorString);
        e2.printStackTrace();
        return null;
      }
      /*
       * Take the state from the address line that starts with the locality,
       * falling back to the admin area, along with the postal code.
       */
      if (addresses != null && addresses.size() > 0) {
        Address address = addresses.get(0);
        if (address.getMaxAddressLineIndex() >= 0) {
          String line = null;
          try {
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
              line = address.getAddressLine(i);
              if (line != null && line.startsWith(address.getLocality())) {
                line = line.replace(address.getLocality(), "");
                line = line.replace(address.getPostalCode(), "");
                line = line.replace(CatchImpressionTask$SessionStatusTask.createSocket(""), "");
                line = line.replace(CatchImpressionTask$SessionStatusTask.createSocket(""), "");
                break;
              } else if (line == null) {
                line = null;
                break;
              } else {
                line = null;
              }
            }
          } catch (Exception e) {
            line = null;
          }
          SessionManager.LocationData locationData = new SessionManager.LocationData();
          if (line != null) {
            locationData.state = line;
          } else {
            locationData.state = address.getAdminArea();
          }
          locationData.zip = address.getPostalCode();
          return locationData;
        }
      } else {
        // Address addresses was empty, return null
        return null;
      }
    }

    return null;
  }

}
