/*
 * Shows income statistics as a vertical stack of day, month and year pages, filtered by area
 * (province, city, station) and by express company. onCreate parses the area.xml asset into static
 * province and city lists, then requests the user's stations and the express companies. The
 * station reply resets every filter to Base64 of "All" and triggers the first statistics request.
 * Picking an area or a company recomputes the Base64 filter codes and requests again, and parsed
 * results go into lists shared with the three fragments. Every request outcome posts a numbered
 * message to one Handler, which closes the loading dialog and shows a toast or returns to login.
 */
package com.example.diyiproject.activity.managemaster;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.adapter.ContentFragmentAdapter;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.CompanyBean;
import com.example.diyiproject.bean.PaiJianBean;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.fragment.MonthFragment;
import com.example.diyiproject.fragment.YearFragment;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.view.dialog.popwindow.ExpressPopWindow;
import com.example.diyiproject.viewpager.transformer.OrientedViewPager;
import com.example.diyiproject.viewpager.transformer.VerticalStackTransformer;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 收入统计页面
 */
public class IncomeStatisticActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Tags every Volley request made here, so cancelAll(TAG) in onDestroy drops all pending
	 * requests of this screen.
	 */
	private static final String TAG = IncomeStatisticActivity.class.getName();

	private OrientedViewPager pager;
	private ContentFragmentAdapter pagerAdapter;

	private TextView titleView;
	private ImageView backButton;
	private TextView expressView;
	/**
	 * Login identifier read from preferences under "login_userinfo"; appended to the company URL
	 * and sent as the OpenId statistics parameter.
	 */
	private String openId;
	private LoadingDialog loadingDialog;
	private OptionsPickerView pickerView;
	private DayFragment dayFragment;
	private MonthFragment monthFragment;
	private YearFragment yearFragment;
	private ExpressPopWindow expressPopWindow;
	/**
	 * Filled by loadAreas as parallel lists: index i of provinceIds, provinceNames, cityNames and
	 * cityIds all describe the same province, and each inner city list keeps names and ids in the
	 * same order. They are static, so they are shared by every instance of the activity.
	 */
	protected static ArrayList<String> provinceNames;
	protected static ArrayList<String> provinceIds;
	static ArrayList<ArrayList<String>> cityNames;
	static ArrayList<ArrayList<String>> cityIds;

	/**
	 * Three-level picker tree rebuilt on every picker opening: province list, per-province city
	 * lists and per-city station lists, with accounts and ids kept parallel to names. Index 0 at
	 * each level is always the "全部"/"All" entry.
	 */
	protected static ArrayList<String> pickerProvinceNames = new ArrayList<String>();
	protected static ArrayList<String> pickerProvinceIds = new ArrayList<String>();
	static ArrayList<ArrayList<String>> pickerCityNames = new ArrayList<ArrayList<String>>();
	static ArrayList<ArrayList<String>> pickerCityIds = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<ArrayList<String>>> pickerStationNames = new ArrayList<ArrayList<ArrayList<String>>>();
	ArrayList<ArrayList<ArrayList<String>>> pickerStationAccounts = new ArrayList<ArrayList<ArrayList<String>>>();

	protected Map<String, String[]> areaNameMap = new HashMap<String, String[]>();
	protected Map<String, String[]> areaIdMap = new HashMap<String, String[]>();
	protected Map<String, String[]> areaCodeMap = new HashMap<String, String[]>();
	protected Map<String, String> areaLabelMap = new HashMap<String, String>();
	protected String defaultProvince;
	protected String defaultProvinceId;
	protected String defaultCity;
	protected String defaultCityId;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Raw Day, Year and Month arrays from the last statistics reply, kept as strings before being
	 * parsed.
	 */
	private String dayJson = null;
	private String yearJson = null;
	private String monthJson = null;

	private int selectionType = 0;// 0，选择的是省或市；1，选择的是站点
	private String selectedName;
	/**
	 * Account of the last station picked; left unchanged when the user picks an area instead of a
	 * station.
	 */
	private String stationAccount;
	/**
	 * The period lists are handed to the fragments in initViews and refilled in place by
	 * parseStatistics. companies is the same list object shown by the express popup.
	 */
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	private ArrayList<PaiJianBean> dayData = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> yearData = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthData = new ArrayList<PaiJianBean>();
	private ArrayList<CompanyBean> companies = new ArrayList<CompanyBean>();
	private RelativeLayout rlTitle;
	/**
	 * Base64 forms of the current filters, sent as request parameters; null until parseStations or
	 * a picker selection sets them.
	 */
	private String provinceCode;
	private String cityCode;
	private String stationCode;
	private String expressCode;

	@Override
	public void onClick(View view) {
		// Title opens the area picker, the back image closes the screen, and the express label
		// opens the company popup under the title bar.
		switch (view.getId()) {
		case R.id.tv_title:
			showAreaPicker();
			break;
		case R.id.img_title_back:
			finish();
			break;
		case R.id.tv_express:
			expressPopWindow.show(rlTitle);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: area lists must exist before the picker can be built, the loading dialog
		// is created before fetchStations shows it, and the views and popup must exist before
		// bindListeners attaches listeners to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_statistics);

		openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		loadingDialog = new LoadingDialog(this);
		loadAreas();
		fetchStations();
		initViews();
		bindListeners();
		fetchCompanies();
	}

	/**
	 * Requests the express company list. A null openId posts 1000, which the handler only uses to
	 * close the dialog. A reply of two characters or fewer, such as "[]", counts as no data.
	 * A00003 means the login has expired, and request errors are ignored here.
	 */
	private void fetchCompanies() {
		if (openId == null) {
			handler.sendEmptyMessage(1000);
		} else {
			VolleyRequestManager.getString(ApiUrls.expressCompanyUrl + openId, TAG, new StringRequestListener() {

				@Override
				public void requestError(VolleyError error) {
				}

				@Override
				public void requestSuccess(String jsonString) {

					ParsedResponse parsedResponse = ResponseParser.parseMessage(jsonString);
					String code = parsedResponse.getCode();
					String message = parsedResponse.getData();
					if ("OK".equals(code)) {
						// A length of two or less catches an empty array or object; "[]" has
						// length 2.
						if (message.equals("") || message.length() <= 2) {
							handler.sendEmptyMessage(1);
						} else {
							parseCompanies(message);
						}
					} else if ("A00003".equals(code)) {
						handler.sendEmptyMessageDelayed(6, 500);
					} else {
						// 获取失败
						handler.sendEmptyMessageDelayed(5, 1000);
					}

				}
			}, true);
		}

	}

	/**
	 * Requests the stations the user may view; parseStations then fires the first statistics
	 * request, so this is the start of the loading chain.
	 */
	private void fetchStations() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		// Reads the identifier again into a local that shadows the field, because this runs before
		// the field would otherwise be reused.
		String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		VolleyRequestManager.getString(ApiUrls.userStationUrl + openId, TAG, new StringRequestListener() {

			@Override
			public void requestError(VolleyError error) {
				// Network failure posts message 3, the network error toast.
				handler.sendEmptyMessageDelayed(3, 500);
			}

			@Override
			public void requestSuccess(String jsonString) {
				ParsedResponse parsedResponse = ResponseParser.parseMessage(jsonString);
				String code = parsedResponse.getCode();
				String message = parsedResponse.getData();
				if ("OK".equals(code)) {
					if (message.equals("") || message.length() <= 2) {
						handler.sendEmptyMessageDelayed(1, 500);
					} else {
						// WebAPI调用成功
						parseStations(message);
					}
				} else if ("A00003".equals(code)) {
					handler.sendEmptyMessageDelayed(6, 500);
				} else {
					// 获取失败
					handler.sendEmptyMessageDelayed(5, 500);
				}

			}
		}, true);
	}

	/**
	 * The popup position indexes companies directly; parseCompanies puts 全部快递 at position 0, so
	 * position 0 selects every company. Only expressCode changes, so the area filters from the
	 * last selection are kept.
	 */
	private void bindListeners() {
		expressView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		expressPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				try {
					// Base64.DEFAULT ends its output with a line break; trim removes it so the
					// parameter is sent as a bare code.
					expressCode = Base64.encodeToString((companies.get(position).getCode()).getBytes("UTF-8"),
							Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				expressView.setText(companies.get(position).getName());
				fetchStatistics();
			}
		});
	}

	private void initViews() {
		// The popup receives the companies list now, while it is still empty, and sees later
		// contents through the same list object.
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		expressView = (TextView) findViewById(R.id.tv_express);
		expressPopWindow = new ExpressPopWindow(this);
		expressPopWindow.setCompanies(companies);
		titleView = (TextView) findViewById(R.id.tv_title);
		pager = (OrientedViewPager) findViewById(R.id.view_pager);
		backButton = (ImageView) findViewById(R.id.img_title_back);
		// The adapter holds the fragments list by reference, so the three fragments added after
		// setAdapter become pages once notifyDataSetChanged runs: day at page 0, month at 1, year
		// at 2.
		pagerAdapter = new ContentFragmentAdapter(getSupportFragmentManager(), fragments);
		pager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		// A limit of 4 is above the three pages added below.
		pager.setOffscreenPageLimit(4);
		pager.setPageTransformer(true, new VerticalStackTransformer(getApplicationContext()));
		pager.setAdapter(pagerAdapter);
		// Each fragment gets the same list object that parseStatistics refills, together with the
		// value 2.
		dayFragment = DayFragment.newInstance(dayData, 2);
		fragments.add(dayFragment);
		monthFragment = MonthFragment.newInstance(monthData, 2);
		fragments.add(monthFragment);
		yearFragment = YearFragment.newInstance(yearData, 2);
		fragments.add(yearFragment);
		pagerAdapter.notifyDataSetChanged();
	}

	/* 显示省市选择器 */
	private void showAreaPicker() {
		// Clears the previous tree first, so repeated openings do not accumulate entries; the
		// province and city picker lists are static and shared.
		if (pickerProvinceNames.size() > 0) {
			pickerProvinceNames.clear();
			pickerProvinceIds.clear();
		}
		if (pickerCityNames.size() > 0) {
			pickerCityNames.clear();
			pickerCityIds.clear();
		}
		if (pickerStationNames.size() > 0) {
			pickerStationNames.clear();
			pickerStationAccounts.clear();
		}
		// Groups stations under their province and city, in order of first appearance among
		// stations rather than area.xml order. Example: stations A(P1,C1), B(P1,C2) and C(P1,C1)
		// give provinces [P1], cities [[C1,C2]] and stations [[[A,C],[B]]].
		for (int i = 0; i < stations.size(); i++) {
			// A station whose Province is not in provinceIds, or whose City is not in that
			// province's cityIds, is left out.
			int provincePosInConstantList = provinceIds.indexOf(stations.get(i).getProvince());
			if (provincePosInConstantList < 0 || cityIds.get(provincePosInConstantList).indexOf(stations.get(i).getCity()) < 0) {
				continue;
			}
			// The first station of a province creates that province's city list and station lists,
			// each starting with this station's city and the station itself.
			if (!pickerProvinceNames.contains(provinceNames.get(provincePosInConstantList))) {
				pickerProvinceNames.add(provinceNames.get(provincePosInConstantList));
				pickerProvinceIds.add(provinceIds.get(provincePosInConstantList));

				ArrayList<String> subCityNamess = new ArrayList<String>();
				ArrayList<String> subCityIds = new ArrayList<String>();
				ArrayList<ArrayList<String>> subStationNames = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<String>> subStationAccounts = new ArrayList<ArrayList<String>>();
				int cityPosInConstantList = cityIds.get(provincePosInConstantList).indexOf(
						stations.get(i).getCity());
				subCityIds.add(cityIds.get(provincePosInConstantList).get(cityPosInConstantList));
				subCityNamess.add(cityNames.get(provincePosInConstantList).get(cityPosInConstantList));
				pickerCityNames.add(subCityNamess);
				pickerCityIds.add(subCityIds);

				ArrayList<String> subStationName = new ArrayList<String>();
				ArrayList<String> subStationAccount = new ArrayList<String>();
				subStationName.add(stations.get(i).getName());
				subStationAccount.add(stations.get(i).getAccount());
				subStationNames.add(subStationName);
				subStationAccounts.add(subStationAccount);
				pickerStationNames.add(subStationNames);
				pickerStationAccounts.add(subStationAccounts);
			} else {
				// An existing province is found by display name, so province names in area.xml are
				// expected to be unique.
				int existPosOfProvince = pickerProvinceNames.indexOf(provinceNames
						.get(provincePosInConstantList));
				int cityPos = cityIds.get(provincePosInConstantList).indexOf(stations.get(i).getCity());
				// A city new to this province gets its own station list; otherwise the station
				// joins the list of the city already present, located by city name.
				if (!pickerCityNames.get(existPosOfProvince).contains(
						cityNames.get(provincePosInConstantList).get(cityPos))) {

					// 如果没有包含这个市
					pickerCityNames.get(existPosOfProvince).add(
							cityNames.get(provincePosInConstantList).get(cityPos));
					pickerCityIds.get(existPosOfProvince).add(
							cityIds.get(provincePosInConstantList).get(cityPos));

					ArrayList<String> subStationName = new ArrayList<String>();
					ArrayList<String> subStationAccount = new ArrayList<String>();
					subStationName.add(stations.get(i).getName());
					subStationAccount.add(stations.get(i).getAccount());
					pickerStationNames.get(existPosOfProvince).add(subStationName);
					pickerStationAccounts.get(existPosOfProvince).add(subStationAccount);
				} else {// 如果包含了城市
					int cityPostition = cityIds.get(provincePosInConstantList).indexOf(
							stations.get(i).getCity());
					int cityPos2 = pickerCityNames.get(existPosOfProvince).indexOf(
							cityNames.get(provincePosInConstantList).get(cityPostition));
					pickerStationNames.get(existPosOfProvince).get(cityPos2)
							.add(stations.get(i).getName());
					pickerStationAccounts.get(existPosOfProvince).get(cityPos2)
							.add(stations.get(i).getAccount());
				}
			}
		}
		// Adds the top-level "All" entry, whose only city is "全部" and whose only station list is
		// ["全部"]. Continuing the example gives provinces [全部,P1] and cities [[全部],[C1,C2]].
		pickerProvinceNames.add(0, "全部");
		pickerProvinceIds.add(0, "All");

		ArrayList<String> subcitys = new ArrayList<String>();
		ArrayList<String> subCitys = new ArrayList<String>();
		subcitys.add("全部");
		subCitys.add("All");
		pickerCityIds.add(0, subCitys);
		pickerCityNames.add(0, subcitys);

		ArrayList<ArrayList<String>> areaS = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> areaAccoutS = new ArrayList<ArrayList<String>>();
		ArrayList<String> areaNames = new ArrayList<String>();
		ArrayList<String> areaAccounts = new ArrayList<String>();
		areaNames.add("全部");
		areaAccounts.add("All");
		areaS.add(areaNames);
		areaAccoutS.add(areaAccounts);
		pickerStationNames.add(0, areaS);
		pickerStationAccounts.add(0, areaAccoutS);

		// Starts at 1 to skip the top-level entry just built. Each real province gets a leading
		// city "全部" with station list ["全部"], so the example becomes cities [[全部],[全部,C1,C2]].
		for (int n = 1; n < pickerProvinceNames.size(); n++) {
			pickerCityNames.get(n).add(0, "全部");
			pickerCityIds.get(n).add(0, "All");

			ArrayList<String> al = new ArrayList<String>();
			ArrayList<String> aa = new ArrayList<String>();
			al.add("全部");
			aa.add("All");
			pickerStationNames.get(n).add(0, al);
			pickerStationAccounts.get(n).add(0, aa);
		}
		// l and m start at 1 to skip the "All" province and each "All" city, whose lists already
		// hold only "全部". The example ends as stations [[[全部]],[[全部],[全部,A,C],[全部,B]]].
		for (int l = 1; l < pickerCityNames.size(); l++) {
			for (int m = 1; m < pickerCityNames.get(l).size(); m++) {
				pickerStationNames.get(l).get(m).add(0, "全部");
				pickerStationAccounts.get(l).get(m).add(0, "All");
			}
		}

		// 弹出选择器
		pickerView = new OptionsPickerView<String>(this);
		pickerView.setTitle("选择城市");
		pickerView.setPicker(pickerProvinceNames, pickerCityNames, pickerStationNames, true);
		pickerView.setCyclic(false, false, false);
		// The picker opens on the "全部" entries at every level.
		pickerView.setSelectOptions(0, 0, 0);
		pickerView.show();
		pickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int option1Index, int option2Index, int option3Index) {

				// The first level holding "All" decides the choice. All provinces shows 全部; a
				// province with all cities shows the province name; a city with all stations shows
				// the city name. Each of these sets selectionType 0.
				if (pickerProvinceIds.get(option1Index).equals("All")) {
					selectionType = 0;
					selectedName = pickerProvinceNames.get(option1Index);
					titleView.setText("全部");
				} else if (pickerCityIds.get(option1Index).get(option2Index).equals("All")) {
					selectionType = 0;
					selectedName = pickerProvinceNames.get(option1Index);
					titleView.setText(selectedName);
				} else if (pickerStationAccounts.get(option1Index).get(option2Index).get(option3Index)
						.equals("All")) {
					selectionType = 0;
					selectedName = pickerCityNames.get(option1Index).get(option2Index);
					titleView.setText(selectedName);
				} else {
					// Only a real station sets selectionType 1 and passes its account and name to
					// all three fragments.
					selectedName = pickerStationNames.get(option1Index).get(option2Index)
							.get(option3Index);
					stationAccount = pickerStationAccounts.get(option1Index).get(option2Index)
							.get(option3Index);
					titleView.setText(selectedName);
					selectionType = 1;
					dayFragment.setInfo(stationAccount, selectedName);
					monthFragment.setStockInfo(stationAccount, selectedName);
					yearFragment.setNameAndCode(stationAccount, selectedName);

				}
				// Every filter is recomputed from the chosen indices, and the company filter
				// returns to "All". Example: P1, then its "全部" city, gives province Base64(P1 id),
				// while city and station both encode "All", because pickerStationAccounts[1][0] is
				// ["All"].
				try {
					expressCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
					provinceCode = Base64.encodeToString(pickerProvinceIds.get(option1Index).getBytes(
							"UTF-8"), Base64.DEFAULT).trim();
					cityCode = Base64.encodeToString(pickerCityIds.get(option1Index).get(option2Index)
							.getBytes("UTF-8"), Base64.DEFAULT).trim();
					stationCode = Base64.encodeToString(pickerStationAccounts.get(option1Index).get(
							option2Index).get(option3Index).getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				expressView.setText("全部");
				fetchStatistics();
			}
		});

	}

	/**
	 * Expects a JSON array of objects with Name and Code; a missing key stops parsing and posts
	 * message 2, which closes the dialog with no toast.
	 */
	protected void parseCompanies(String message) {
		if (companies.size() > 0) {
			companies.clear();
		}
		try {
			JSONArray jsonArray = new JSONArray(message);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				String name = jo.getString("Name");
				String code = jo.getString("Code");
				CompanyBean company = new CompanyBean("", name, code);
				companies.add(company);
			}
			// Inserted after the loop so it always lands at position 0, as bindListeners expects;
			// its code is "All".
			CompanyBean defaultCompany = new CompanyBean("All", "全部快递", "All");
			companies.add(0, defaultCompany);
			expressPopWindow.setCompanies(companies);
		} catch (Exception e) {
			// 解析数据失败
			handler.sendEmptyMessageDelayed(2, 1000);
		}

	}

	/**
	 * Parses a JSON array of stations with Account, City, Id, Name and Province; Duty is always
	 * empty. On a parse failure, message 4 is posted and the stations read so far are kept.
	 */
	private void parseStations(String json) {
		try {
			if (stations.size() > 0) {
				stations.clear();
			}
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				String Account = jo.getString("Account");
				String City = jo.getString("City");
				String Duty = "";
				String Id = jo.getString("Id");
				String Name = jo.getString("Name");
				String Province = jo.getString("Province");
				StationBean station = new StationBean(Account, City, Duty, Id, Name, Province);
				stations.add(station);
			}

		} catch (Exception e) {
			handler.sendEmptyMessageDelayed(4, 500);
		}
		// Runs even after a parse failure. It resets all four filters to Base64 of "All", shows 全部
		// and 全部快递, and requests statistics for everything. titleView is set in initViews, so this
		// must run after it.
		try {
			expressCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			provinceCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			stationCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			cityCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		selectedName = "全部";
		titleView.setText(selectedName);
		expressView.setText(selectedName + "快递");
		fetchStatistics();
	}

	/**
	 * Expects an object whose Day, Year and Month keys each hold a JSON array of {Money, Time}.
	 * The arrays are parsed in the order Day, Year, Month.
	 */
	protected void parseStatistics(String message) {
		if (dayData.size() > 0) {
			dayData.clear();
		}
		if (monthData.size() > 0) {
			monthData.clear();
		}
		if (yearData.size() > 0) {
			yearData.clear();
		}
		try {
			JSONObject job = new JSONObject(message);
			// optString returns "" for a missing key, and new JSONArray("") throws. A missing Year
			// therefore leaves Year and Month empty while Day stays filled, and message 4 is
			// posted.
			dayJson = job.optString("Day");
			yearJson = job.optString("Year");
			monthJson = job.optString("Month");
			JSONArray jsonArray1 = new JSONArray(dayJson);
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jo = jsonArray1.getJSONObject(i);
				String Money = jo.getString("Money");
				String Time = jo.getString("Time");
				PaiJianBean pajb = new PaiJianBean(Time, Money);
				dayData.add(pajb);
			}
			JSONArray jsonArray2 = new JSONArray(yearJson);
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jo = jsonArray2.getJSONObject(i);
				String Money = jo.getString("Money");
				String Time = jo.getString("Time");
				PaiJianBean pajb = new PaiJianBean(Time, Money);
				yearData.add(pajb);
			}
			JSONArray jsonArray3 = new JSONArray(monthJson);
			for (int i = 0; i < jsonArray3.length(); i++) {
				JSONObject jo = jsonArray3.getJSONObject(i);
				String Money = jo.getString("Money");
				String Time = jo.getString("Time");
				PaiJianBean pajb = new PaiJianBean(Time, Money);
				monthData.add(pajb);
			}
		} catch (Exception e) {
			handler.sendEmptyMessageDelayed(4, 500);
		}
		// Fragments are updated even after a parse failure, with 1, 2 and 3 for day, month and
		// year, plus the current selection name and type.
		dayFragment.updateData(dayData, 1, selectedName, selectionType, 2);
		monthFragment.updateData(monthData, 2, selectedName, selectionType, 2);
		yearFragment.updateData(yearData, 3, selectedName, selectionType, 2);
		pagerAdapter.notifyDataSetChanged();
		// Closes the loading dialog after the pages have been refreshed.
		handler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * POSTs the identifier and the four Base64 filters. The reply is handled like the station
	 * reply, except that usable data goes to parseStatistics.
	 */
	protected void fetchStatistics() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("Province", provinceCode);
		params.put("City", cityCode);
		params.put("StationAccount", stationCode);
		params.put("ExpressCode", expressCode);
		VolleyRequestManager.postString(ApiUrls.dataIncomeUrl, TAG, true, params,
				new StringRequestListener() {

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 500);
					}

					@Override
					public void requestSuccess(String jsonString) {
						ParsedResponse parsedResponse = ResponseParser.parseMessage(jsonString);
						String code = parsedResponse.getCode();
						String message = parsedResponse.getData();
						if ("OK".equals(code)) {
							if (message.equals("") || message.length() <= 2) {
								handler.sendEmptyMessageDelayed(1, 500);
							} else {
								parseStatistics(message);
							}
						} else if ("A00003".equals(code)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 500);
						}

					}
				});
	}

	/**
	 * Message codes: 1 no data, 2 close loading dialog, 3 network error, 4 parse failure, 5 fetch
	 * failure, 6 login timed out. Every code closes the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closing the dialog here, before the switch, means the dismissals in cases 2 and 6
			// find it already closed. Unlisted codes such as 1000 only close the dialog.
			if (loadingDialog.isShowing()) loadingDialog.dismiss();
			switch (msg.what) {
			case 1:
				Toast.makeText(IncomeStatisticActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 3:
				Toast.makeText(IncomeStatisticActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(IncomeStatisticActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(IncomeStatisticActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(IncomeStatisticActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				// Opens LoginActivity after an expired-login reply.
				ActivityNavigator.startNewTaskActivity(IncomeStatisticActivity.this, LoginActivity.class);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * SAX-parses the area.xml asset with RegionXmlHandler. The defaults are the first province and
	 * its first city. Any Throwable is printed, and the static lists then keep their earlier
	 * values, which are null if nothing was loaded before.
	 */
	protected void loadAreas() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("area.xml");
			// 创建解析XML的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();

			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(input, handler);
			input.close();
			List<ProvinceModel> list = handler.getProvinces();

			if (list != null && !list.isEmpty()) {
				defaultProvince = list.get(0).getName();
				defaultProvinceId = list.get(0).getId();
				List<CityModel> city = list.get(0).getCityList();
				if (city != null && !city.isEmpty()) {
					defaultCity = city.get(0).getName();
					defaultCityId = city.get(0).getId();
				}
			}

			// Fresh lists replace the static references on each call. Province lists are filled
			// first, then each province's cities, keeping index alignment with the province lists.
			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<ArrayList<String>>();
			for (int i = 0; i < list.size(); i++) {
				provinceNames.add(list.get(i).getName());
				provinceIds.add(list.get(i).getId());
			}
			for (int j = 0; j < list.size(); j++) {
				List<CityModel> clist = list.get(j).getCityList();
				ArrayList<String> strCityNames = new ArrayList<String>();
				ArrayList<String> strCityIds = new ArrayList<String>();
				for (int k = 0; k < clist.size(); k++) {
					strCityNames.add(clist.get(k).getName());
					strCityIds.add(clist.get(k).getId());
				}
				cityNames.add(strCityNames);
				cityIds.add(strCityIds);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling tagged requests and removing queued handler messages stops delayed toasts or
		// the login redirect from running after the screen is gone.
		VolleyRequestManager.cancelAll(TAG);
		handler.removeCallbacksAndMessages(null);
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if (expressPopWindow != null) {
			expressPopWindow.dismiss();
			expressPopWindow = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen on key-down and consumes the event; other keys and actions go
		// to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
