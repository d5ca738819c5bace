/*
 * A list of saved alert locations, plus an optional details pane for adding or editing one
 * location with a name, address, phone, photo and map marker. The details views exist only in some
 * layouts, so a null nameField marks the single-pane mode. In that mode a tapped row opens
 * AlertsAddLocationActivity instead of the pane. Photos come from the camera, the gallery or a
 * contact through onActivityResult. Those results set hasImage and redraw the marker with the new
 * image. Saving, deleting and reloading go through NotificationsManager's asynchronous calls.
 * Their completion handlers hide progress dialogs, reset savingLocation and call refreshLocations
 * to rebuild the adapter.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlertLocationsFragment extends Fragment implements AlertLocationsAdapterMenuListener {

    AlertLocationsAdapter locationsAdapter;
    SwipeListView locationsListView;
    ProgressDialog progressDialog;
    TextView addPhotoTextView;

    // details views
    EditText nameField;
    EditText addressField;
    EditText phoneField;

    ImageView locationImageView;

    /**
     * Stays -1 until the first activity result copies the image view's size, which is then the
     * target size for scaling picked images and contact photos.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    // Request codes for getting the picked photo back from the camera or the library
    int cameraRequestCode = 0;
    int libraryRequestCode = 1;

    /**
     * Null means the details pane is creating a new location, and non-null means saving updates
     * this object in place.
     */
    StnLocation selectedLocation = null;

    private LinearLayout addLocationButton;

    /**
     * Set when a save starts and cleared by either completion handler, so repeated taps on the add
     * button while a request is pending are ignored.
     */
    boolean savingLocation = false;
    /**
     * True once the image view holds a picked or loaded photo rather than the placeholder; it
     * decides whether that bitmap is saved and drawn on the marker.
     */
    boolean hasImage = false;

    GoogleMap map;
    /**
     * The single marker on the map; each placement first clears the map, and its position is what
     * gets saved.
     */
    Marker marker;

    public static final int CONTACT = 100;

    /**
     * Set by onActivityResult so that the onResume which follows a picker does not reset the
     * details pane and lose the picked data.
     */
    private boolean resultReceived = false;

    //region Lifecycle
    //--------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through an AppCompat light theme wrapper, so the layout gets that theme
        // whatever the hosting activity's theme is.
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light);
        // Inflate the layout for this fragment
        View rootView = inflator.cloneInContext(context).inflate(R.layout.fragment_alert_locations, container, false);

        locationsListView = (SwipeListView) rootView.findViewById(R.id.locations_listview);

        // The details views are only in some layouts; when absent, nameField stays null and
        // hasDetailsView and isDualPane both return false.
        if (rootView.findViewById(R.id.location_name_field) != null) {
            nameField = (EditText) rootView.findViewById(R.id.location_name_field);

            ((ImageView) rootView.findViewById(R.id.ivImage)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler below matches the tapped entry by its text, so changing a label
                    // here needs the matching string changed there too.
                    final CharSequence[] items = {
                            "Take Photo", "Choose from Library", "Cancel"
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Add Photo");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Take Photo")) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // make a temp file for the captured photo
                                File temp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                                // The camera writes its photo to temp.jpg in the external storage
                                // root, the same name onActivityResult searches for afterwards.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));

                                startActivityForResult(intent, cameraRequestCode);
                            }
                            else if (items[item].equals("Choose from Library")) {
                                Intent i = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                                startActivityForResult(i, libraryRequestCode);
                            }
                            else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            });

            locationImageView = (ImageView) rootView.findViewById(R.id.ivImage);

            nameField = (EditText) rootView.findViewById(R.id.location_name_field);
            nameField.setHintTextColor(FontColorManager.getInstance(getActivity()).nameYourLocationEditTextHintColor);
            nameField.setTextColor(FontColorManager.getInstance(getActivity()).nameYourLocationEditTextColor);
            nameField.setTypeface(FontColorManager.getInstance(getActivity()).nameYourLocationEditTextFont);

            addressField = (EditText) rootView.findViewById(R.id.address_field);
            addressField.setHintTextColor(FontColorManager.getInstance(getActivity()).addressZipCodeEditTextHintColor);
            addressField.setTextColor(FontColorManager.getInstance(getActivity()).addressZipCodeEditTextColor);
            addressField.setTypeface(FontColorManager.getInstance(getActivity()).addressZipCodeEditTextFont);

            phoneField = (EditText) rootView.findViewById(R.id.phone_field);
            phoneField.setHintTextColor(FontColorManager.getInstance(getActivity()).phoneNumberEditTextHintColor);
            phoneField.setTextColor(FontColorManager.getInstance(getActivity()).phoneNumberEditTextColor);
            phoneField.setTypeface(FontColorManager.getInstance(getActivity()).phoneNumberEditTextFont);

            addPhotoTextView = (TextView) rootView.findViewById(R.id.addPhotoTextView);
            addPhotoTextView.setTextColor(FontColorManager.getInstance(getActivity()).addPhotoTextViewColor);
            addPhotoTextView.setTypeface(FontColorManager.getInstance(getActivity()).addPhotoTextViewFont);

            addLocationButton = (LinearLayout)rootView.findViewById(R.id.add_location_button);
            addLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order (logged in, name present, marker placed, name unique),
                    // and the first failure shows its toast and stops the save.
                    if (!NotificationsManager.getInstance(getActivity()).isLoggedIn()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please enable alerts", Toast.LENGTH_LONG).show();
                    } else {
                        addressField.clearFocus();

                        if (nameField.getText().toString().length() == 0) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please enter a location name", Toast.LENGTH_LONG).show();
                        } else if (marker == null && map != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please specify a location", Toast.LENGTH_LONG).show();
                        } else if (NotificationsManager.getInstance(getActivity()).getLocationWithName(nameField.getText().toString()) != null && selectedLocation == null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Location name already exists", Toast.LENGTH_LONG).show();
                        } else if (!savingLocation) {
                            savingLocation = true;
                            if (selectedLocation == null) {
                                final StnLocation location = new StnLocation(nameField.getText().toString());
                                location.setPhone(phoneField.getText().toString());
                                location.setAddressAndZip(addressField.getText().toString());
                                // Called after the marker check above, so marker is non-null here
                                // whenever map is non-null.
                                LatLng latLng = getMarkerLatLng();
                                location.setLat(latLng.latitude);
                                location.setLng(latLng.longitude);

                                final ProgressDialog dialog = new ProgressDialog(getActivity());
                                dialog.setTitle("Loading");
                                dialog.show();
                                hideKeyboard();

                                // The bitmap and activity are captured before the asynchronous
                                // call so the success handler can save the image even if the views
                                // change meanwhile.
                                final Bitmap bitmap = hasImage ? ((BitmapDrawable) locationImageView.getDrawable()).getBitmap() : null;
                                final FragmentActivity activity = getActivity();

                                NotificationsManager.getInstance(getActivity()).initLocation(location, new CompletionHandler() {
                                    @Override
                                    public void handle() {
                                        dialog.hide();

                                        if (bitmap != null) {
                                            location.saveImage(bitmap, activity);
                                        }

                                        // After a new location is saved in dual pane, the pane is
                                        // reset to an empty form before the list is rebuilt.
                                        if (isDualPane()) {
                                            addNewLocationLandscape();
                                        }
                                        refreshLocations();
                                        savingLocation = false;
                                    }
                                },
                                new CompletionHandler() {
                                    @Override
                                    public void handle() {
                                        dialog.hide();
                                        savingLocation = false;
                                    }
                                });
                            } else {
                                String name = selectedLocation.getName();

                                // The fields are written onto the selected object before the
                                // server update is sent, so the list shows the edited values as
                                // soon as it is refreshed.
                                selectedLocation.setName(nameField.getText().toString());
                                selectedLocation.setAddressAndZip(addressField.getText().toString());
                                selectedLocation.setPhone(phoneField.getText().toString());
                                LatLng latLng = getMarkerLatLng();
                                selectedLocation.setLat(latLng.latitude);
                                selectedLocation.setLng(latLng.longitude);

                                final ProgressDialog dialog = new ProgressDialog(getActivity());
                                dialog.setTitle("Loading");
                                dialog.show();

                                final Bitmap bitmap = hasImage ? ((BitmapDrawable) locationImageView.getDrawable()).getBitmap() : null;
                                final FragmentActivity activity = getActivity();

                                NotificationsManager.getInstance(getActivity()).updateLocation(selectedLocation, new CompletionHandler() {
                                    @Override
                                    public void handle() {
                                        dialog.hide();

                                        if (bitmap != null) {
                                            selectedLocation.saveImage(bitmap, activity);
                                        }

                                        // In this branch the list is refreshed while the pane
                                        // stays on the edited location, so refreshLocations can
                                        // re-highlight its row.
                                        if (hasDetailsView()) {
                                            refreshLocations();
                                        }
                                        savingLocation = false;
                                    }
                                }, new CompletionHandler() {
                                    @Override
                                    public void handle() {
                                        dialog.hide();
                                        savingLocation = false;
                                    }
                                });
                            }
                        }
                    }
                }
            });

            addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Pressing Next in the address field geocodes the text and moves the marker;
                    // returning false lets the keyboard's default Next action still run.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        try {
                            geoLocate(textView);
                        } catch (IOException err) {

                        }
                    }
                    return false;
                }
            });

            ImageButton contactsButton = (ImageButton) rootView.findViewById(R.id.contacts_button);
            contactsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fire an intent to start the contacts picker
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    // Request code 100 keeps contact results apart from the camera (0) and gallery
                    // (1) codes in onActivityResult.
                    startActivityForResult(contactPickerIntent, CONTACT);
                }
            });
        }

        // The list and swipe handling are set up in both layouts, whether or not the details views
        // exist.
        refreshLocations();

        setupSwipeListener();

        return rootView;
    }

    /**
     * Both this and isDualPane test the same condition, so one layout check drives both the list's
     * mode and the pane's behaviour.
     */
    final boolean hasDetailsView() {
        return nameField != null;
    }
    final boolean isDualPane() {
        return nameField != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Picked results arrive just before onResume, and this flag tells onResume to skip
        // resetting the form.
        resultReceived=true;

        // The view's size is read here rather than in onCreateView because it is only measured
        // after layout; it is taken once and then kept.
        if (imageHeight == -1 && locationImageView != null) {
            imageHeight = locationImageView.getHeight();
            imageWidth = locationImageView.getWidth();
        }

        if (requestCode == cameraRequestCode) {
            // A resultCode of 0 is a cancelled pick, so the image and marker are left as they
            // were.
            if (resultCode == 0)
                return;

            File f = new File(Environment.getExternalStorageDirectory().toString());
            // Looks for the temp.jpg the camera wrote; the loop stops at the first file with that
            // name.
            for (File temp : f.listFiles()) {
                if (temp.getName().equals("temp.jpg")) {
                    f = temp;
                    break;
                }
            }

            try {
                // The image is scaled to the image view's recorded size, and a null result leaves
                // the previous image in place.
                Bitmap bitmap = Util.getImageAssetAdjustedToSize(Uri.parse(f.getAbsolutePath()), getActivity(), imageWidth, imageHeight);
                if (bitmap == null)
                    return;

                locationImageView.setImageBitmap(bitmap);
                addPhotoTextView.setVisibility(View.GONE);
                hasImage = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An existing marker is redrawn at the same position so it carries the newly picked
            // image.
            if (marker != null) {
                LatLng latLng = getMarkerLatLng();
                clearMap();
                Bitmap bmp = ((BitmapDrawable) locationImageView.getDrawable()).getBitmap();
                marker = MapUtil.placeMarkerAt(latLng.latitude, latLng.longitude, bmp, map, getActivity());
            }
        }
        else if (requestCode == libraryRequestCode) {
            if (resultCode == 0)
                return;

            // Gallery picks return a content URI in the intent's data, which is scaled to the
            // view's size the same way as the camera photo.
            Bitmap bitmap = Util.getImageAssetAdjustedToSize(imageReturnedIntent.getData(), getActivity(), imageWidth, imageHeight);
            if (bitmap == null)
                return;

            locationImageView.setImageBitmap(bitmap);
            addPhotoTextView.setVisibility(View.GONE);
            hasImage = true;

            if (marker != null) {
                LatLng latLng = getMarkerLatLng();
                clearMap();
                Bitmap bmp = ((BitmapDrawable) locationImageView.getDrawable()).getBitmap();
                marker = MapUtil.placeMarkerAt(latLng.latitude, latLng.longitude, bmp, map, getActivity());
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == CONTACT) {
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                String name = null;
                String phone = null;
                String address = null;

                final ContactsUtil.ContactInfo info = ContactsUtil.getInfo(imageReturnedIntent.getData(), getActivity());
                name = info.displayName;
                phone = info.phoneNumber;

                // The postal address is looked up by the contact's display name, so it is fetched
                // only when that name is non-empty.
                if (name != null && name.length() > 0) {
                    address = ContactsUtil.getAddress(name, getActivity());
                }

                // The contact photo is requested with height before width, and the form's image is
                // replaced only if a photo is found.
                Bitmap bmp = ContactsUtil.getContactImage(info.displayName, getActivity(), imageHeight, imageWidth);
                if (bmp != null) {
                    locationImageView.setImageBitmap(bmp);
                    addPhotoTextView.setVisibility(View.GONE);
                    hasImage = true;
                }

                // Each field is overwritten only with a non-empty value, so a contact missing a
                // phone or address keeps what the user already typed.
                if (phone != null && phone.length() > 0) {
                    phoneField.setText(phone);
                }
                if (name != null && name.length() > 0) {
                    nameField.setText(name);
                }
                // Setting the address also geocodes it, so the map marker jumps to the contact's
                // address.
                if (address != null && address.length() > 0) {
                    addressField.setText(address);
                    try {
                        geoLocate(addressField);
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }
        }
    }

    //endregion Lifecycle
    //--------------------------------------------------------------------------------------------------------

    //region Methods
    //--------------------------------------------------------------------------------------------------------

    final LatLng getMarkerLatLng() {
        // Without a map there is no marker, so a fixed coordinate is returned; with a map, the
        // caller must already have ensured marker is not null.
        return map == null ? new LatLng(40.7127, -74.0059) : marker.getPosition();
    }

    final void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the address field's window token, so it requires the details views to exist.
        imm.hideSoftInputFromWindow(addressField.getWindowToken(), 0);
    }

    /**
     * Does nothing without a map or with an empty address; the IOException from the geocoder is
     * passed to the caller, and the callers shown here catch it.
     */
    public void geoLocate(View v) throws IOException {
        if (map != null) {
            String address = addressField.getText().toString();

            if (address.length() == 0) {
                return;
            }

            Geocoder geocoder = new Geocoder(getActivity());
            // Asks for up to five matches but only the first is used; a null or empty list leaves
            // the map unchanged.
            List<Address> list = geocoder.getFromLocationName(address, 5);

            if (list != null && !list.isEmpty()) {

                String city = "";
                double lat = 0.0;
                double lng = 0.0;
                Address a = list.get(0);

                city = a.getLocality();
                lat = a.getLatitude();
                lng = a.getLongitude();

                // Centres the camera on the match at zoom 12, closer than the zoom 10 used when
                // opening a saved location.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12);
                map.moveCamera(center);

                // The map is cleared after the camera move and before the new marker goes on, so
                // only one marker remains.
                clearMap();

                Bitmap bmp = null;

                // The saved location's stored image is preferred, and the picked bitmap is the
                // fallback, matching the map-click handler.
                if (selectedLocation != null) {
                    bmp = selectedLocation.getImage(getActivity());
                }
                if (bmp == null && hasImage) {
                    bmp = ((BitmapDrawable) locationImageView.getDrawable()).getBitmap();
                }

                marker = MapUtil.placeMarkerAt(lat, lng, bmp, map, getActivity());
            }
        }
    }

    /**
     * Loads a location into the details pane, or clears the pane when loc is null; the selection
     * is stored first so the image callback can check against it.
     */
    public void setLocation(final StnLocation loc) {
        selectedLocation = loc;

        hideKeyboard();

        // Null shows empty fields, which together with selectedLocation being null puts the pane
        // into create mode.
        nameField.setText(loc != null ? loc.getName() : "");
        addressField.setText(loc != null ? loc.getAddressAndZip() : "");
        phoneField.setText(loc != null ? loc.getPhone() : "");

        if (loc != null) {
            // The image loads asynchronously. The handler shows it only if this location is still
            // the selected one when it runs.
            loc.getImageWithCompletion(getActivity(), new CompletionHandler() {
                @Override
                public void handle() {
                    if (selectedLocation != loc) {
                        return;
                    }
                    locationImageView.setImageBitmap(loc.getImage(getActivity()));
                    addPhotoTextView.setVisibility(View.GONE);
                    hasImage = true;
                }
            });
        } else {
            // With no location, the placeholder border image and the add-photo label come back;
            // hasImage is not changed here.
            addPhotoTextView.setVisibility(View.VISIBLE);
            locationImageView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.dashed_border));
        }

        // The map is cleared in both cases, so an empty form shows no marker.
        clearMap();

        if (map != null && loc != null) {
            double lat = loc.getLat();
            double lng = loc.getLng();

            // Zoom 10 frames the saved coordinates, and the marker uses the location's current
            // image, which may not be loaded yet.
            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10);
            map.moveCamera(center);

            marker = MapUtil.placeMarkerAt(loc.getLat(), loc.getLng(), loc.getImage(getActivity()), map, getActivity());
        }
    }

    // Opens the tapped row: shown in the details pane, or in its own screen on a single pane
    private void openLocationAtIndex(int index) {
        // Row 0 has no entry in the adapter's list, so row n maps to list item n minus 1, and taps
        // on row 0 or while logged out do nothing.
        if (NotificationsManager.getInstance(getActivity()).isLoggedIn() && index != 0) {
            StnLocation location = locationsAdapter.getLocations().get(index - 1);

            if (isDualPane()) {
                setLocation(location);
            } else {
                Intent intent = new Intent(getActivity(), AlertsAddLocationActivity.class);
                intent.putExtra("location", location);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the clockwise rotation in degrees (0, 90, 180 or 270) taken from the file's EXIF
     * orientation; any other tag value or a read failure gives 0.
     */
    public static int getImageOrientation(String imagePath){
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            // Files without the tag are read as normal orientation, which falls through the switch
            // and leaves the rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads the bounds stored in options and returns a power of two. For example, 2000x1500
     * requested at 500x500 goes 1 → 2 (1000, 750) → 4 (500, 375) and stops, because 500 is not
     * larger than 500, giving 4.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // The loop continues only while both dimensions stay over the request, so it stops as soon
        // as either one fits.
        if (height > reqHeight || width > reqWidth) {

            // Double inSampleSize until the scaled height or width is no larger than requested.
            while ((height / inSampleSize) > reqHeight
                    && (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Resolves a content URI to the file path in the media DATA column of the query's first row.
     */
    @SuppressWarnings("deprecation")
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to the activity's lifecycle, which is why it is not closed
        // here.
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //endregion Methods

    @Override
    public void changedCurrentLocationCheckbox(boolean newState) {
        // Called by the adapter when the current-location checkbox changes; checking it creates
        // the mobile location and unchecking it deletes that location by name.
        if (NotificationsManager.getInstance(getActivity()).isLoggedIn()) {
            showProgressDialog();

            if (newState) {
                // The mobile location is created with coordinates 0,0 rather than a point from the
                // map.
                StnLocation currentLocation = new StnLocation(NotificationsManager.kMobileLocationName);
                currentLocation.setLng(0);
                currentLocation.setLat(0);

                NotificationsManager.getInstance(getActivity()).initLocation(currentLocation, new CompletionHandler() {
                    @Override
                    public void handle() {
                        progressDialog.hide();
                        progressDialog = null;
                    }
                }, new CompletionHandler() {
                    @Override
                    public void handle() {
                        progressDialog.hide();
                        progressDialog = null;
                    }
                });

                // The list is notified right away, without waiting for the server call to
                // complete.
                locationsAdapter.notifyDataSetChanged();
            } else {
                // When no mobile location exists, nothing is deleted and the progress dialog
                // opened above stays up.
                StnLocation currentLocation = NotificationsManager.getInstance(getActivity()).getLocationWithName(NotificationsManager.kMobileLocationName);

                if (currentLocation != null) {
                    NotificationsManager.getInstance(getActivity()).deleteLocation(currentLocation, true, new CompletionHandler() {
                                @Override
                                public void handle() {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                            },
                            new CompletionHandler() {
                                @Override
                                public void handle() {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                            });

                    locationsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The dialog is kept in a field so that the asynchronous handlers can hide it and reset it to
     * null.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading");
        progressDialog.show();
    }

    /**
     * Only taps and the delete button are handled; the other swipe callbacks are left empty.
     */
    protected void setupSwipeListener() {
        FragmentActivity activity = getActivity();
        locationsListView.setSwipeListViewListener(new AlertLocationsListViewListener(activity) {
            @Override
            public void onFrontViewFlipped() {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                // Row 0 must not stay swiped open, so any open item is closed again.
                if (position == 0) {
                    locationsListView.closeOpenedItems();
                }
            }

            @Override
            public void onClickFrontView(int position) {
                openLocationAtIndex(position);
            }

            @Override
            public void onReleasedAfterFinish(int position) {

            }

            @Override
            public void onDeleteButtonPressed(int position) {
                deleteAtIndex(position);
            }

            @Override
            public void onBackButtonPressed(int position) {
            }

            @Override
            public void onOptionsButtonPressed(int position) {
            }

            @Override
            public void onForwardButtonPressed(int position) {
            }
        });
    }

    /**
     * Resets the pane for a new entry by clearing the selection highlight (-1), closing swiped
     * rows and emptying the form.
     */
    @Override
    public void addNewLocationLandscape() {
        locationsListView.closeOpenedItems();
        locationsAdapter.setSelectedRow(-1);
        locationsAdapter.notifyDataSetChanged();
        setLocation(null);

        // The map is checked here because moveCameraToUsa itself does not check for null.
        if (map != null) {
            moveCameraToUsa();
        }
    }

    /**
     * Moves to fixed coordinates at zoom 3, a wide view for an empty form, and requires map to be
     * non-null.
     */
    final void moveCameraToUsa() {
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(41.850033, -87.6500523), 3);
        map.moveCamera(center);
    }

    /**
     * Rebuilds the adapter's list from NotificationsManager's stored locations, leaving out the
     * mobile location, which the list does not show as an ordinary row.
     */
    final void refreshLocations() {
        StnLocation currentLocation = NotificationsManager.getInstance(getActivity()).getLocationWithName(NotificationsManager.kMobileLocationName);
        ArrayList<StnLocation> locations = new ArrayList<StnLocation>(NotificationsManager.getInstance(getActivity()).getLocations().values());

        if (currentLocation != null) {
            // Removal relies on the StnLocation's equality, since the object is looked up by name
            // and then removed from a copied list.
            locations.remove(currentLocation);
        }

        // The first call creates the adapter in the current pane mode; later calls reuse it with
        // fresh data and the current activity.
        if (locationsAdapter == null) {
            locationsAdapter = new AlertLocationsAdapter(getActivity(), R.layout.cell_alert_location, locations, isDualPane());
            locationsAdapter.setMenuListener(this);
            locationsListView.setAdapter(locationsAdapter);
        } else {
            locationsAdapter.setMenuListener(this);
            locationsAdapter.setLocations(locations);
            locationsAdapter.setActivity(getActivity());
            locationsListView.setAdapter(locationsAdapter);
            if (hasDetailsView() && selectedLocation != null) {
                // Rows are offset by one from list indexes; if the selection is no longer in the
                // list, indexOf gives -1 and row 0 is highlighted.
                locationsAdapter.setSelectedRow(locations.indexOf(selectedLocation) + 1);
            }
            locationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The map is set up once, and only in dual pane, by reusing or adding a SupportMapFragment
        // in the details container.
        if (map == null && isDualPane()) {
            SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.locations_details_map);
            if (mapFrag == null) {
                mapFrag = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.locations_details_map, mapFrag).commit();
            }
            // The map may still be null right after the add is committed, which is why the poll
            // below retries.
            map = mapFrag.getMap();

            final Handler h = new Handler();
            final SupportMapFragment f = mapFrag;
            Runnable r = new Runnable() {
                public void run() {
                    // Polls every 2000 ms until the map fragment has a view and a map, then stores
                    // the map and installs the click listener.
                    if (f.getView() == null || f.getMap() == null) {
                        h.postDelayed(this, 2000);
                    } else {
                        map = f.getMap();
                        // Follows the same steps as AlertLocationsFragment$15$1: hide the
                        // keyboard, clear the map, pick the image, and place the marker at the
                        // tap.
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                hideKeyboard();

                                clearMap();

                                Bitmap bmp = null;
                                if (selectedLocation != null) {
                                    bmp = selectedLocation.getImage(getActivity());
                                }
                                if (bmp == null && hasImage) {
                                    bmp = ((BitmapDrawable) locationImageView.getDrawable()).getBitmap();
                                }

                                marker = MapUtil.placeMarkerAt(latLng.latitude, latLng.longitude, bmp, map, getActivity());
                            }
                        });
                    }
                }
            };

            // The first check runs at once on the calling thread, and later checks are posted to
            // the handler.
            r.run();
        }

        // Resuming normally resets the pane to a new-location form, but not right after a picker
        // result.
        if (isDualPane() && !resultReceived) {
            addNewLocationLandscape();
        }
        // The flag is cleared so that only one resume is skipped.
        resultReceived = false;

        // Shows cached locations at once, then fetches from the server and refreshes again on
        // success; no failure handler is given.
        refreshLocations();

        NotificationsManager.getInstance(getActivity()).retrieveLocations(new CompletionHandler() {
            @Override
            public void handle() {
                refreshLocations();
            }
        }, null);
    }

    @Override
    public void deleteAtIndex(int index) {
        // As in openLocationAtIndex, row 0 is excluded and row n deletes list item n minus 1.
        if (NotificationsManager.getInstance(getActivity()).isLoggedIn() && index != 0) {
            showProgressDialog();

            NotificationsManager.getInstance(getActivity()).deleteLocation(locationsAdapter.getLocations().get(index - 1), true,
                    new CompletionHandler() {
                        @Override
                        public void handle() {
                            // Both handlers check the dialog and the activity, because the reply
                            // can arrive after the dialog was already cleared or the fragment was
                            // detached.
                            if (progressDialog != null) {
                                progressDialog.hide();
                                progressDialog = null;
                            }
                            if (getActivity() == null) return;

                            if (isDualPane()) {
                                // After a successful delete in dual pane the form is reset, since
                                // it may be showing the removed location.
                                addNewLocationLandscape();
                            }

                            refreshLocations();
                        }
                    },
                    new CompletionHandler() {
                        @Override
                        public void handle() {
                            if (progressDialog != null) {
                                progressDialog.hide();
                                progressDialog = null;
                            }
                            if (getActivity() == null) return;

                            // On failure the list is left unchanged, and an error alert whose OK
                            // button only closes it is shown.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setTitle("Error")
                                    .setMessage("There was a problem deleting your location.")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                            AlertDialog dialog = builder.show();
                        }
                    });
        }
    }
}
