/*
 * Builds a two-level function menu from a JSON array stored in shared preferences and shows it in
 * a list. onCreateView parses the stored text into MenusBean entries, each holding a top-level
 * name and the names of its children. It then creates the adapter over that list and attaches it
 * to the list view, in that order. A parse failure leaves the entries read so far in place and
 * shows those.
 */
package com.example.diyiproject.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.diyiproject.R;
import com.example.diyiproject.adapter.HomeMenuAdapter;
import com.example.diyiproject.bean.MenusBean;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.FlexiListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FunctionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FunctionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private View rootView;
    private FlexiListView listView;
    private HomeMenuAdapter adapter;
    private String menusJson;
    private List<MenusBean> menus;


    public FunctionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FunctionFragment.
     */
    public static FunctionFragment newInstance(String param1, String param2) {
        FunctionFragment fragment = new FunctionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter is created over the menus list that onCreateView has just filled, so this must
     * run after parsing and before bindAdapter.
     */
    private void initListView() {
        listView = (FlexiListView) rootView.findViewById(R.id.lv_function);
        adapter = new HomeMenuAdapter(menus,getActivity());
        adapter.notifyDataSetChanged();
    }

    private void initData() {

    }

    /**
     * Relies on initListView having set both listView and adapter.
     */
    private void bindAdapter() {
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_function, container, false);
        // Defaults to the empty string, which is not a valid JSON array, so a missing preference
        // throws JSONException and leaves menus empty.
        menusJson = SharedPrefsHelper.getString2(getActivity(), "menus", "");
        // Each call to onCreateView rebuilds the list from scratch, so menus from an earlier view
        // are not carried over.
        menus=new ArrayList<MenusBean>();
        try {
            JSONArray jsonArray = new JSONArray(menusJson);
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // Each array element is expected to be an object with "Name" and "ChildMenus"; if
                // getJSONObject fails on an element, parsing stops there.
                String name=jsonObj.optString("Name")==null ? "" : jsonObj.optString("Name");
                String childMenus=jsonObj.optString("ChildMenus")==null ? "" : jsonObj.optString("ChildMenus");
                // ChildMenus reading as the text "null" gives a group with an empty child list.
                // Any other text, including the empty string for a missing key, is parsed as a
                // JSON array.
                if (childMenus.equals("null")){
                    List<String> menusName = new ArrayList<>();
                    MenusBean menusBean=new MenusBean(menusName,name);
                    menus.add(menusBean);
                }else if(!childMenus.equals("null")){
                    // A ChildMenus that is not array text throws here, which skips this group and
                    // every later one.
                    JSONArray jsonChildArray=new JSONArray(childMenus);
                    List<String> menusName = new ArrayList<>();
                    // Only each child's "Name" is kept, in array order; a child without one adds
                    // an empty string.
                    for(int j=0;j<jsonChildArray.length();j++){
                        JSONObject jsonObj2 = jsonChildArray.getJSONObject(j);
                        String childName=jsonObj2.optString("Name")==null ? "" : jsonObj2.optString("Name");
                        menusName.add(childName);
                    }
                    MenusBean menusBean=new MenusBean(menusName,name);
                    menus.add(menusBean);
                }
            }
        } catch (JSONException e) {
            // On failure, the groups added before the error stay in menus and are what the list
            // shows.
            e.printStackTrace();
        }
        initListView();
        initData();
        bindAdapter();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }
}
