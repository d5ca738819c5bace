/*
 * Refreshes the inherited alert list on every resume. When the subscriber is logged in, it asks
 * NotificationsManager to retrieve alerts and calls refresh once they arrive.
 */
package com.sybemex.bsalerts.bsalerts;

/**
 * The inbox tab: the stored alerts, refreshed with the alerts the service holds for the
 * subscriber each time the tab shows.
 */
public class AlertInboxFragment extends AlertsListFragment {

    public AlertInboxFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationsManager manager = NotificationsManager.getInstance(getActivity());
        if (manager.isLoggedIn()) {
            manager.retrieveAlerts(getActivity().getApplicationContext(), new CompletionHandler() {
                @Override
                public void handle() {
                    // The reply can arrive after the fragment has left its activity; isAdded skips
                    // refresh in that case.
                    if (isAdded()) {
                        refresh();
                    }
                }
            }, null);
        }
    }
}
