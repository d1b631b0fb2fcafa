package com.cyveria.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Gets one location, reverse-geocodes it into share details, then reports stats.
 */
public final class LocationHelper {
	private Context context;
	LocationManager locationManager;
	LocationUpdateListener locationListener;

	public LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Location info is sent only when geocoding succeeded and isWithinCheckInterval(true) is false.
	 * User stats are sent in every case except a null status.
	 */
	void reportLocationStatus(Boolean status) {
		try {
			if((!CampaignLauncher.isWithinCheckInterval(true)) && (status.booleanValue())) {
				new ApiClient(this.context).executeAsync(ApiEndpoint.UpdateUserLocationInfo, null);
			}

			new ApiClient(this.context).executeAsync(ApiEndpoint.RecordAppUserStats, null);
		} catch(Exception e) {
		}

		return;
	}

	/**
	 * Returns the first provider's cached fix, in getProviders order, or null.
	 */
	private Location getLastKnownLocation() {
		Location location = null;
		LocationManager manager = ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE));
		for(String provider : manager.getProviders(true)) {
			location = manager.getLastKnownLocation(provider);
			if(location != null) {
				break;
			}
		}

		return location;
	}

	public final void requestLocation() {
		try {
			Location location = this.getLastKnownLocation();
			if(location != null) {
				new ReverseGeocodeTask(this, location).execute(new Void[0]);
			} else {
				// With no cached fix, one-shot updates are requested, with network preferred over
				// GPS. The listener removes itself after the first fix.
				this.locationManager = ((LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE));
				this.locationListener = new LocationUpdateListener(this);
				boolean gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if(this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000, 0, this.locationListener);
				} else if(gpsEnabled) {
					this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, 0, this.locationListener);
				} else {
					this.reportLocationStatus(false);
					return;
				}
			}

			return;
		} catch(Exception e) {
		}

		// Any failure still reports, so stats are sent.
		this.reportLocationStatus(false);
		return;
	}

	protected final boolean resolveAddress(Location location) {
		try {
			if(location == null) {
				location = this.getLastKnownLocation();
			}

			if(location != null) {
				// English locale, one result.
				List<Address> addresses = new Geocoder(this.context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if((addresses != null) && (addresses.size() > 0)) {
					Address address = addresses.get(0);
					String firstLine = new StringBuilder(String.valueOf("")).append((address.getMaxAddressLineIndex() > 0 ? new StringBuilder(String.valueOf(address.getAddressLine(0))).append(", ").toString() : "")).toString();
					CampaignState.setLocationDetails(new StringBuilder(String.valueOf(firstLine)).append((address.getMaxAddressLineIndex() > 1 ? address.getAddressLine(1) : "")).toString(),
							address.getLocality(), address.getAdminArea(), address.getCountryName(), address.getSubLocality());
					return true;
				}
			}
		} catch(Exception e) {
		}

		return false;
	}
}
