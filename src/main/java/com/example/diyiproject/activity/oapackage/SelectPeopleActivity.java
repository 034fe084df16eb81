/*
 * Lets the user pick contacts from the user list, either a single contact returned at once or
 * several checked and then confirmed together. onCreate reads the login OpenId and the "isCheck"
 * mode, builds the adapter in initData, starts the network load and attaches listeners. The
 * response is parsed into contacts, and each contact is tagged with an initial letter used for
 * sorting and for the side index bar. The search box filters contacts by name, the side bar jumps
 * to a letter's section, and setResult hands the choice back with code 2 for a single pick or 3
 * for the confirmed list.
 */
package com.example.diyiproject.activity.oapackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.adapter.LinkmanSelectAdapter;
import com.example.diyiproject.bean.LinkmanBean;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.ui.CharacterParser;
import com.example.diyiproject.ui.ErrorToast;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.ui.LinkmanComparator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.SideBar;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPeopleActivity extends AppCompatActivity {
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.ivClearText)
    ImageView ivClearText;
    @Bind(R.id.lv_contacts)
    ListView lvContacts;
    @Bind(R.id.dialog)
    TextView dialog;
    @Bind(R.id.sidrbar)
    SideBar sidrbar;
    @Bind(R.id.ll_department)
    LinearLayout llDepartment;
    @Bind(R.id.tv_confirm)
    TextView tvConfirm;
    @Bind(R.id.btn_back)
    ImageView btnBack;

    /**
     * Created in onCreate before loadContacts shows it; it is non-cancelable, so the user waits
     * for the request to finish.
     */
    private LoadingDialog loadingDialog;

    private CharacterParser characterParser;
    private LinkmanSelectAdapter adapter;
    private LinkmanComparator pinyinComparator;

    /**
     * The full sorted contact list; filtered views are built from it, and it is shown again when
     * the search box is cleared.
     */
    private ArrayList<LinkmanBean> contacts = new ArrayList<>();
    /**
     * True means multi-select, where rows toggle checkboxes and the confirm text is visible; false
     * returns the first contact tapped.
     */
    private boolean checkMode;
    private String openId;

    /**
     * Appends every element of the "Data" array to contacts, keeping any contacts already present.
     * After a JSONException it still sorts and shows whatever was added before the failure.
     */
    private void parseContacts(String jsonString) {
        try {
            JSONObject field = new JSONObject(jsonString);
            String data = field.optString("Data") == null ? "" : field.optString("Data");
            JSONArray dataArray = new JSONArray(data);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject contactJson = dataArray.getJSONObject(i);

                String id = contactJson.optString("Id") == null ? "" : contactJson.optString("Id");
                String name = contactJson.optString("name") == null ? "" : contactJson.optString("name");
                String fullName = contactJson.optString("FullName") == null ? "" : contactJson.optString("FullName");
                LinkmanBean item = new LinkmanBean(name, id, fullName,false);

                // The letter comes from the short name, not FullName, so the index follows the
                // displayed name.
                item.sortLetters = getSortLetter(name);
                contacts.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(contacts, pinyinComparator);
        adapter.updateData(contacts);
    }

    /**
     * Returns the uppercase first letter of the input's pinyin when it is A to Z, otherwise "#";
     * null or empty input also gives "#". Example: pinyin starting with "z" gives "Z", and pinyin
     * starting with a digit gives "#".
     */
    private String getSortLetter(String input) {
        String letter = "#";
        if (input != null && input.length() > 0) {
            String pinyin = characterParser.toPinyin(input);
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
            if (sortString.matches("[A-Z]")) {
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }
        return letter;
    }

    /**
     * Matches on name only and never adds an item already in the result. Input starting with a
     * digit, '/' or '+' is treated as a number: hyphens and whitespace are removed before a
     * case-sensitive substring test, so "138-12 34" searches for "1381234". Other input is matched
     * as a case-insensitive substring.
     */
    private List<LinkmanBean> filterContacts(String searchText) {
        List<LinkmanBean> filtered = new ArrayList<>();
        if (searchText.matches("^([0-9]|[/+]).*")) {
            String num = searchText.replaceAll("\\-|\\s", "");
            for (LinkmanBean item : contacts) {
                if (item.name != null && item.name.contains(num) && !filtered.contains(item)) {
                    filtered.add(item);
                }
            }
        } else {
            for (LinkmanBean contact : contacts) {
                if (contact.name != null && contact.name.toLowerCase(Locale.CHINESE)
                        .contains(searchText.toLowerCase(Locale.CHINESE)) && !filtered.contains(contact)) {
                    filtered.add(contact);
                }
            }
        }
        return filtered;
    }

    /**
     * The loading dialog stays up until either callback dismisses it.
     */
    private void loadContacts() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("OpenId", openId);
        headers.put("DepartmentId", FormatUtils.encodeBase64(""));
        VolleyRequestManager.postString(ApiUrls.taskUserListUrl, "SelectPeopleActivity", true, headers, new StringRequestListener() {
            @Override
            public void requestError(VolleyError error) {
                loadingDialog.dismiss();
                Toast.makeText(SelectPeopleActivity.this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void requestSuccess(String requestString) {
                // ResponseParser splits the status code from the data payload; only an OK code
                // leads to parseContacts, and any other code is shown through ErrorToast.
                ParsedResponse response = ResponseParser.parseMessage(requestString);
                String message = response.getCode();
                String result = response.getData();
                if ("OK".equals(message)) {
                    parseContacts(result);
                } else {
                    ErrorToast.showErrorToast(message, SelectPeopleActivity.this);
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Must run before loadContacts, because parseContacts uses the characterParser,
     * pinyinComparator and adapter created here.
     */
    private void initData() {
        sidrbar.setTextView(dialog);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new LinkmanComparator();
        Collections.sort(contacts, pinyinComparator);
        adapter = new LinkmanSelectAdapter(contacts, this);
        adapter.setCheckMode(checkMode);
        lvContacts.setAdapter(adapter);
    }

    private void setListeners() {
        sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first row of its section; -1 means no contact has
                // that letter, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvContacts.setSelection(position);
                }

            }
        });
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multi-select the row's checkbox is clicked in code and the adapter's
                // selection for this position is toggled, then the list redraws.
                if (checkMode) {
                    LinkmanSelectAdapter.ViewHolder vh = (LinkmanSelectAdapter.ViewHolder) view.getTag();
                    vh.checkBox.performClick();
                    adapter.toggleSelection(position);

                    adapter.notifyDataSetChanged();
                } else {
                    // Single-pick mode returns the tapped contact as the "data" extra with result
                    // code 2 and closes.
                    Toast.makeText(getApplication(), ((LinkmanBean) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("data", (LinkmanBean) adapter.getItem(position));
                    setResult(2, intent);
                    finish();
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and brings back the full list; any text shows
                // the icon and lists only matches. The list scrolls to the top either way.
                String filterStr = etSearch.getText().toString();
                if ("".equals(filterStr)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                if (filterStr.length() > 0) {
                    List<LinkmanBean> fil = filterContacts(filterStr);
                    // The cast holds because filterContacts builds an ArrayList.
                    adapter.updateData((ArrayList<LinkmanBean>) fil);
                } else {
                    adapter.updateData(contacts);
                }
                lvContacts.setSelection(0);
            }
        });
    }

    /**
     * The order matters: views are bound before use, checkMode is read before initData passes it
     * to the adapter, and the dialog exists before loadContacts shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_people);
        ButterKnife.bind(this);
        openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
        checkMode = getIntent().getBooleanExtra("isCheck", false);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        initData();
        loadContacts();
        setListeners();

        if (checkMode) {
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops it from outliving the activity's window if the request
        // is still pending.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @OnClick({R.id.tv_confirm, R.id.ll_department})
    public void onViewClicked(View view) {
        // tv_confirm returns the adapter's selected contacts under "list" with result code 3; any
        // other id, ll_department included, does nothing here.
        switch (view.getId()) {
            case R.id.tv_confirm:
                Intent data = new Intent();
                data.putExtra("list", (Serializable) adapter.getSelectedItems());
                setResult(3, data);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves without calling setResult, so the caller gets no selection data.
     */
    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        finish();
    }
}
