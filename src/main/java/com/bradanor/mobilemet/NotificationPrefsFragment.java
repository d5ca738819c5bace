/*
 * A settings screen that lists alert types read from the alerts XML resource, each with its flag
 * from the application's alert configuration. The view, adapter and entry array are built once and
 * reused across view re-creation. onDestroyView only detaches the cached view, so onCreateView can
 * return it again. onResume re-reads each entry's flag and refreshes the adapter, so changes made
 * elsewhere appear when the screen returns.
 */
package com.bradanor.mobilemet;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationPrefsFragment extends Fragment
{
    private AlertsAdapter adapter;
    private ListView listView;
    private AlertEntry[] entries;
    private SybeMexApplication application;
    /**
     * Set from the application singleton in onCreate, which runs before onCreateView and onResume
     * use it.
     */
    AlertConfiguration alertConfiguration;
    private View cachedView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.application = SybeMexApplication.getInstance();
        this.alertConfiguration =  application.getAlertConfiguration();
    }
    
    /**
     * Default constructor required for fragments. Don't call this directly.
     */
    public NotificationPrefsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning the cached view also keeps the existing adapter and entries, so the XML is
        // parsed only once per fragment instance.
        if (cachedView != null)
        {
            return cachedView;
        }

        cachedView = inflater.inflate(R.layout.alert_settings, container, false);

        entries = loadEntries();

        TextView category = (TextView)cachedView.findViewById(R.id.descriptionHeader);
        String title = getActivity().getResources().getString(R.string.alert_description_header);
        category.setText(title);
        category = (TextView)cachedView.findViewById(R.id.notificationsHeader);
        title = getActivity().getResources().getString(R.string.notifications_header);
        category.setText(title);
        listView = (ListView)cachedView.findViewById(R.id.alertSettingsList);
        adapter = new AlertsAdapter(this, entries);
        listView.setAdapter(adapter);
        return cachedView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaching lets the same view be added to a new container later, since a view that still
        // has a parent cannot be added again.
        Util.yankFromParent(cachedView);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        AlertEntry[] loadedEntries = entries;
        for (AlertEntry alertEntry : loadedEntries)
        {
            // Flags are looked up by each entry's abbr, so the XML abbr text must match the
            // configuration's keys.
            alertEntry.flag = alertConfiguration.getAlertFlag(alertEntry.abbr);
        }

        adapter.notifyDataSetChanged();
        Util.logPageView(this);
    }

    /**
     * Expects the parser to sit on an entry start tag and reads events until that entry's end tag
     * or the end of the document. Text is assigned by the most recent open tag among caption, desc
     * and abbr. Every end tag clears that tag, so whitespace between child elements is not stored.
     * Example: an entry with abbr X and caption Y yields caption Y and abbr X, with desc left as
     * initialised.
     */
    private static AlertEntry parseEntry(XmlPullParser xml) throws IOException, XmlPullParserException
    {
        int event_type = xml.next();
        String current_tag = "";
        String abbr = "";
        String desc = "";
        String caption = "";

        while (event_type != XmlPullParser.END_DOCUMENT)
        {
            if (event_type == XmlPullParser.START_TAG)
            {
                current_tag = xml.getName();
            }

            else if (event_type == XmlPullParser.END_TAG)
            {
                String name = xml.getName();

                if (name.equals("entry"))
                {
                    // Stops on the entry close so that loadEntries continues from the next event.
                    break;
                }

                current_tag = "";
            }

            else if (event_type == XmlPullParser.TEXT)
            {
                if (current_tag.equals("caption"))
                {
                    caption = xml.getText();
                }
                else if (current_tag.equals("desc"))
                {
                    desc = xml.getText();
                }

                else if (current_tag.equals("abbr"))
                {
                    abbr = xml.getText();
                }
            }

            event_type = xml.next();
        }

        return new AlertEntry(caption, desc, abbr);
    }

    /**
     * Scans for entry start tags and passes each one to parseEntry. It returns null instead of an
     * array when the resource is malformed or cannot be read. The finally block closes the parser
     * on every path.
     */
    private AlertEntry[] loadEntries()
    {
        ArrayList<AlertEntry> entries = new ArrayList<AlertEntry>();

        XmlResourceParser xml = getResources().getXml(R.xml.alerts);

        try
        {
            int event_type = xml.next();

            while (event_type != XmlPullParser.END_DOCUMENT)
            {
                if ((event_type == XmlPullParser.START_TAG) && (xml.getName().equals("entry")))
                {
                    entries.add(parseEntry(xml));
                }

                event_type = xml.next();
            }

            // The zero-length array only tells toArray the element type, and toArray allocates one
            // of the right size.
            AlertEntry[] arr = new AlertEntry[0];

            return entries.toArray(arr);
        }
        catch (XmlPullParserException e)
        {
            return (null);
        }
        catch (IOException e)
        {
            return (null);
        }
        finally
        {
            xml.close();
        }
    }
}
