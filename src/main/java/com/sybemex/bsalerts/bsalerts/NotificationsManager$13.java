/*
 * Turns the response of an alerts retrieval request into Alert records kept by
 * AlertStorageManager. For each entry of the notices array that has an alert object and an id, the
 * stored alert with that id is reused or a new one created, then message, code, issue date,
 * location names and bti are copied in and the alert is updated or added. A null result, a body
 * that is not a JSON object, or one without notices goes to the failure handler. When access$1300
 * on the parsed object returns true, keys are regenerated and the retrieval retried. After the
 * loop the follow-up handler runs once, even if some notices were skipped.
 */
package com.sybemex.bsalerts.bsalerts;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationsManager$13 extends ServiceRequestTask {
    final NotificationsManager manager4;
    final CompletionHandler handler;
    final Context context;
    final CompletionHandler followUpHandler;

    @Override
    protected final void onPostExecute(Object result) {
        handleResult((String) result);
    }

    @Override
    protected final void handleResult(String result) {
        super.handleResult(result);
        if (result == null) {
            if (handler != null) {
                handler.handle();
            }
        } else {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checked before the null test below, so access$1300 receives the parsed object even
            // when parsing failed.
            if (NotificationsManager.access$1300(jsonObject)) {
                // Regenerate access keys, then retry this request
                manager4.generateAndUpdateNewAccessKeys(new NotificationsManager$13$1(this), handler);
            } else if (jsonObject != null) {
                JSONArray notices = null;
                try {
                    notices = jsonObject.getJSONArray("notices");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // A body without a notices array counts as failure; an empty array does not, and
                // just runs the follow-up handler.
                if (notices == null) {
                    if (handler != null) {
                        handler.handle();
                    }
                } else {
                    // Notices that are not objects, lack an alert object or lack an id are
                    // skipped, leaving only a printed stack trace.
                    for (int i = 0; i < notices.length(); i++) {
                        JSONObject notice = null;
                        try {
                            notice = notices.getJSONObject(i);
                        } catch (JSONException e22) {
                            e22.printStackTrace();
                        }
                        if (notice != null) {
                            JSONObject alertJSON = null;
                            try {
                                alertJSON = notice.getJSONObject("alert");
                            } catch (JSONException e222) {
                                e222.printStackTrace();
                            }
                            if (alertJSON != null) {
                                String alertId = null;
                                try {
                                    // The id is read from the notice itself, not from the nested
                                    // alert object.
                                    alertId = notice.getString("id");
                                } catch (JSONException e2222) {
                                    e2222.printStackTrace();
                                }
                                if (alertId != null) {
                                    Alert alert = null;
                                    // Reusing the stored alert means fields absent from this
                                    // notice (message, code, issue date, bti) keep their stored
                                    // values, because each is only set when present.
                                    alert = AlertStorageManager.getInstance(context).getAlertById(alertId);
                                    if (alert == null) {
                                        alert = new Alert();
                                        alert.setAlertId(alertId);
                                    }
                                    String message = null;
                                    try {
                                        // The notice's content becomes the alert message; the code
                                        // and other fields come from the nested alert object.
                                        message = notice.getString("content");
                                    } catch (JSONException e22222) {
                                        e22222.printStackTrace();
                                    }
                                    if (message != null) {
                                        alert.setMessage(message);
                                    }
                                    String code = null;
                                    try {
                                        code = alertJSON.getString("code");
                                    } catch (JSONException e222222) {
                                        e222222.printStackTrace();
                                    }
                                    if (code != null) {
                                        alert.setCode(code);
                                    }
                                    String titleStr = null;
                                    try {
                                        titleStr = alertJSON.getString("issue_time");
                                    } catch (JSONException e2222222) {
                                        e2222222.printStackTrace();
                                    }
                                    if (titleStr != null) {
                                        Date d = null;
                                        // The issue time carries no zone, so " GMT" is appended
                                        // and matched by the Z pattern letter, making the value
                                        // read as GMT; a new formatter is built per notice, and
                                        // Locale.ENGLISH keeps parsing independent of the device
                                        // locale.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.ENGLISH);
                                        try {
                                            d = sdf.parse(titleStr + " GMT");
                                        } catch (ParseException e22222222) {
                                            e22222222.printStackTrace();
                                        }
                                        // An unparseable time leaves the stored issue date
                                        // unchanged.
                                        if (d != null) {
                                            alert.setIssueDate(d);
                                        }
                                    }
                                    JSONArray locs = null;
                                    try {
                                        locs = alertJSON.getJSONArray("locations");
                                    } catch (JSONException e222222222) {
                                        e222222222.printStackTrace();
                                    }
                                    // Unlike the other fields, location names are always replaced,
                                    // so a notice without a locations array clears any stored
                                    // names to an empty list.
                                    ArrayList<String> locations = new ArrayList();
                                    if (locs != null) {
                                        for (int i2 = 0; i2 < locs.length(); i2++) {
                                            String loc = null;
                                            try {
                                                // Non-string elements are skipped; the remaining
                                                // names keep their order.
                                                loc = locs.getString(i2);
                                            } catch (JSONException e2222222222) {
                                                e2222222222.printStackTrace();
                                            }
                                            if (loc != null) {
                                                locations.add(loc);
                                            }
                                        }
                                    }
                                    alert.setLocationNames(locations);
                                    JSONObject templateValues = null;
                                    try {
                                        templateValues = alertJSON.getJSONObject("template_values");
                                    } catch (JSONException e22222222222) {
                                        e22222222222.printStackTrace();
                                    }
                                    if (templateValues != null) {
                                        // If template_values exists but has no bti, bti stays 0.0
                                        // and is still stored as 0; if template_values is missing,
                                        // the stored bti is left alone.
                                        double bti = 0.0;
                                        try {
                                            bti = templateValues.getDouble("bti");
                                        } catch (JSONException e222222222222) {
                                            e222222222222.printStackTrace();
                                        }
                                        // Narrowed from double to float for storage.
                                        alert.setBti((float) bti);
                                    }
                                    // Each alert is written as soon as its notice is parsed rather
                                    // than in one batch after the loop.
                                    AlertStorageManager.getInstance(context).updateAlertOrAdd(alert);
                                }
                            }
                        }
                    }
                    // Runs once after every notice has been processed, regardless of how many were
                    // stored.
                    if (this.followUpHandler != null) {
                        this.followUpHandler.handle();
                    }
                }
            } else if (this.handler != null) {
                this.handler.handle();
            }
        }
    }

    /**
     * Passes null as the params argument; the context is kept for AlertStorageManager lookups and
     * the retry.
     */
    NotificationsManager$13(NotificationsManager this$0, String protocol, String path, CompletionHandler handler, Context context, CompletionHandler completionHandler) {
        super(this$0, protocol, path, null);
        this.manager4 = this$0;
        this.handler = handler;
        this.context = context;
        this.followUpHandler = completionHandler;
    }
}
