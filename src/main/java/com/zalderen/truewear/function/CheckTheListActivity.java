/*
 * Shows a list of authorized emails and opens a position screen for the one tapped. onCreate sets
 * up the views and helpers, then posts member/authorized_list with event id 0. The answer arrives
 * in handleEvent, which parses the data array into the emails list and installs a new adapter over
 * it. A tap passes the email at that list position to EmergentContactPositionActivity as the
 * "email" extra.
 */
package com.zalderen.truewear.function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalderen.truewear.R;
import com.zalderen.truewear.adapter.ChecklistAdapter;
import com.zalderen.truewear.api.ApiClient;
import com.zalderen.truewear.common.BaseActivity;
import com.zalderen.truewear.entity.Bean;
import com.zalderen.truewear.helper.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTheListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private Context appContext;
    private ListView listView = null;
    /**
     * Backing list for the adapter; onItemClick indexes it directly, which works because the
     * adapter is built from this same list.
     */
    private List<String> emails;
    private ChecklistAdapter adapter;
    private LinearLayout backLayout, rightLayout;
    private TextView titleText;
    private ApiClient requester;
    private Gson gson;

    @Override
    public void handleEvent(Object... value) {
        super.handleEvent(value);
        // value[0] is the event id given to postBeanForm, and value[1] is the response body when
        // one is present.
        int eventId = (Integer) value[0];
        switch (eventId) {
            case 0:
                // Anything other than a String body, including a null or missing second value, is
                // skipped and the list stays as it was.
                if (value.length > 1 && value[1] != null
                        && value[1] instanceof String) {
                    String data = value[1].toString();
                    Logger.debug(" >>>>>> data = " + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getJSONArray throws JSONException when data is absent or is not an
                        // array; the catch below then prints it and no adapter is set.
                        JSONArray emailArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < emailArray.length(); i++) {
                            String emailJson = emailArray.optString(i);
                            String email = gson.fromJson(emailJson, String.class);
                            Logger.debug(" >>>>>> CheckTheList = " + email);
                            // Entries are appended to the existing list, so each response adds its
                            // items after any already there.
                            emails.add(email);
                        }
                        adapter = new ChecklistAdapter(emails, appContext);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_linear:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkthelist);
        // setupViews must run first because it creates requester and emails, which
        // loadAuthorizedList and handleEvent use.
        setupViews();
        loadAuthorizedList();
    }

    private void setupViews() {
        emails = new ArrayList<>();
        requester = new ApiClient();
        gson = new Gson();
        appContext = getApplication();
        listView = (ListView) findViewById(R.id.checkthelist_lv);
        titleText = (TextView) findViewById(R.id.tvTitle);
        backLayout = (LinearLayout) findViewById(R.id.top_left_linear);
        rightLayout = (LinearLayout) findViewById(R.id.top_right_linear);
        titleText.setText(getString(R.string.T0274));
        // INVISIBLE keeps the right header slot's space, so the title stays where it would be with
        // the slot shown.
        rightLayout.setVisibility(View.INVISIBLE);
        backLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(appContext, EmergentContactPositionActivity.class);
        Logger.debug(" >>>>>>>> email = " + emails.get(position));
        intent.putExtra("email", emails.get(position));
        startActivity(intent);
    }

    public void loadAuthorizedList() {
        List<Bean> beans = new ArrayList<>();
        // No form fields are sent; the final 0 is the event id that routes the answer to case 0 of
        // handleEvent.
        requester.postBeanForm(this, beans, "member/authorized_list", true, 0);
    }
}
