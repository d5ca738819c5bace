/*
 * Reads contact data from the Android contacts provider through ContentResolver queries. It
 * returns a photo for a display name, a postal address for a display name, and the display name
 * plus formatted phone number behind a contact URI. Rows are matched by exact display name, so
 * rows from every contact sharing that name are considered. Each method closes the cursors it
 * opens before returning. Data that is not found comes back as null.
 */
package com.sybemex.bsalerts.bsalerts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsUtil {


    /**
     * Scans every phone row whose display name equals contactName. Each row with a photo URI is
     * loaded through Util.getImageAssetAdjustedToSize with w and h, and a later row overwrites an
     * earlier result, so the last row with a photo wins. Returns null when no matching row has a
     * photo URI.
     */
    public static Bitmap getContactImage(String contactName, Activity activity, int w, int h) {


        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[] { contactName };
        ContentResolver cr = activity.getContentResolver();

        Bitmap photo = null;



        // A null projection returns all columns, which includes the PHOTO_URI column read in the
        // loop.
        Cursor  phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, selectionArgs, null);

        while (phones.moveToNext()) {
            String chosenItemPhotoUri = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            if (chosenItemPhotoUri != null) {

                Uri imageUri = Uri.parse(chosenItemPhotoUri);

                photo = Util.getImageAssetAdjustedToSize(imageUri, activity, w, h);



            }
        }

        phones.close();
        return photo;


    }

    /**
     * Returns the DATA column of the first Data row that matches contactName and carries the
     * postal-address MIME type, or null if no row does.
     */
    public static String getAddress(String contactName, Context context) {

        String zipcode=null;
        Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // Serves only as a gate: the name lookup below runs only when at least one postal-address
        // row exists among all contacts.
        Cursor dataCursor = cr.query(uri,new String[]{ ContactsContract.Contacts.DISPLAY_NAME },null,null,null);

        if(dataCursor.moveToFirst())
        {

            String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredPostal.DATA,
                    ContactsContract.Data.MIMETYPE
            };
            Uri addrUri = ContactsContract.Data.CONTENT_URI;
            // Data rows of every MIME type for that name come back, so the loop filters each row
            // by its MIMETYPE value.
            String where = ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " = ? ";
            String[] selectionArgs = new String[] { contactName };
            Cursor cursor = context.getContentResolver().query(addrUri, projection, where, selectionArgs, null);
            if( cursor.moveToFirst() )
            {
                do
                {
                    int typeindex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                    int ziptypeindex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA);
                    String type = cursor.getString(typeindex);
                    String address = cursor.getString(ziptypeindex);

                    if(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equalsIgnoreCase(type))
                    {

                        zipcode = address;

                        // Both cursors are closed here because the early return skips the closes
                        // further down.
                        cursor.close();
                        dataCursor.close();
                        return zipcode;
                    }
                }while( cursor.moveToNext() );
            }
            cursor.close();
        }
        dataCursor.close();

        return zipcode;


    }

    /**
     * Reads the display name from contactUri, then walks all Data rows carrying that name. Each
     * row of phone MIME type replaces phoneNumber with its number run through
     * PhoneNumberUtils.formatNumber, so the last phone row wins. If contactUri yields no row, both
     * fields of the returned ContactInfo stay null.
     */
    public static ContactInfo getInfo(Uri contactUri, Context context) {

        String name=null;
        String phoneNumber = null;
        ContentResolver cr = context.getContentResolver();
        Cursor dataCursor = cr.query(contactUri,new String[]{ ContactsContract.Contacts.DISPLAY_NAME },null,null,null);

        if(dataCursor.moveToFirst())
        {
            name = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Data.MIMETYPE
            };
            Uri phoneUri = ContactsContract.Data.CONTENT_URI;
            String where = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ? ";
            String[] selectionArgs = new String[] { name };
            Cursor cursor = context.getContentResolver().query(phoneUri, projection, where, selectionArgs, null);
            if( cursor.moveToFirst() )
            {
                do
                {
                    int typeindex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                    int numberindex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String type = cursor.getString(typeindex);

                    if(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(type)) {

                        phoneNumber = cursor.getString(numberindex);
                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
                    }
                    if(ContactsContract.CommonDataKinds.Phone.NUMBER.equalsIgnoreCase(type))
                    {

                        // value is read but not used
                        cursor.getString(numberindex);

                    }


                }while( cursor.moveToNext() );
            }
            cursor.close();
        }
        dataCursor.close();

        ContactInfo info = new ContactInfo();

        info.displayName = name;
        info.phoneNumber = phoneNumber;

        return info;

    }

    /**
     * Plain holder returned by getInfo; its fields are package-private, so only code in this
     * package reads them.
     */
    public static class ContactInfo {

        String phoneNumber;
        String displayName;
    }

}
