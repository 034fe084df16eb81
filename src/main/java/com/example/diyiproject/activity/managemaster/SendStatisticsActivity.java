/*
 * Shows counts of sent parcels per day, month and year on three stacked fragments in a vertical
 * pager, filtered by express company and by a province, city and station the user picks. onCreate
 * reads the login value, loads the province and city tables from area.xml, requests the user's
 * stations, builds the views, then fetches the company list. Once the station list arrives, every
 * filter is set to Base64 "All" and requestStatistics posts the filters, and loadStatistics splits
 * the reply into day, month and year lists for the fragments. The title opens a three-level picker
 * built from the stations and the area tables, and the express text opens a company popup; each
 * choice re-encodes the filters and requests again. Every network outcome is reported through
 * messageHandler, which also hides the shared loading dialog.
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
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.fragment.DayFragment;
import com.example.diyiproject.fragment.MonthFragment;
import com.example.diyiproject.fragment.YearFragment;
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

public class SendStatisticsActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Filled by loadAreas; provinceNames[i] and provinceIds[i] describe one province, and
	 * cityNames[i][k] and cityIds[i][k] one city of it, an alignment showCityPicker relies on when
	 * it turns station ids into names.
	 */
	protected static ArrayList<String> provinceNames; // 省的名字集合
	protected static ArrayList<String> provinceIds; // 省的id集合
	static ArrayList<ArrayList<String>> cityNames; // 所有的市的名字集合
	static ArrayList<ArrayList<String>> cityIds; // 所有的市的id集合
	/**
	 * These static lists and the two station lists below are rebuilt on each showCityPicker call
	 * as one tree: index p picks a province, [p][c] a city in it, [p][c][s] a station, and index 0
	 * at every level stands for all.
	 */
	protected static ArrayList<String> selectedProvinceNames = new ArrayList<String>(); // 用户拥有快递站点的省的名字集合
	protected static ArrayList<String> selectedProvinceIds = new ArrayList<String>(); // 用户拥有快递站点的省的id集合
	static ArrayList<ArrayList<String>> selectedCityNames = new ArrayList<ArrayList<String>>(); // 用户拥有快递站点的所有市名字集合
	static ArrayList<ArrayList<String>> selectedCityIds = new ArrayList<ArrayList<String>>(); // 用户拥有快递站点的所有市ID集合
	/**
	 * Parallel to stationAccounts index for index; the picker displays the name, while the account
	 * is what gets Base64-encoded and sent as StationAccount.
	 */
	ArrayList<ArrayList<ArrayList<String>>> stationNames = new ArrayList<ArrayList<ArrayList<String>>>(); // 用户拥有的快递站点的站点名字集合
	ArrayList<ArrayList<ArrayList<String>>> stationAccounts = new ArrayList<ArrayList<ArrayList<String>>>(); // 用户拥有的快递站点的站点账户集合

	private static final String TAG = SendStatisticsActivity.class.getName();

	private RelativeLayout titleLayout;

	private LoadingDialog loadingDialog;
	private TextView titleView; // 标题文本
	private TextView expressView; // 快递公司文本
	private ImageView backButton; // 返回按钮
	private OrientedViewPager viewPager;
	private ContentFragmentAdapter pagerAdapter;
	private String userInfo;
	private String selectedProvinceCode; // 选择的省code
	private String selectedCityCode; // 选择的市code
	private String selectedStationCode; // 选择的站点code
	private String selectedExpressCode; // 选择快递公司的code
	private String selectedStationAccount; // 选择的站点账号
	private String selectedName; // 派射件格式化时候站点的名字
	private ExpressPopWindow expressPopWindow; // 快递公司选择窗口

	/**
	 * Raw text of the Day, Year and Month values of the last statistics reply, each re-parsed as a
	 * JSON array in loadStatistics.
	 */
	private String dayJson = null;
	private String yearJson = null;
	private String monthJson = null;
	private int selectionType = 0; // 地址选择类型 0：仅可以选择省、市；1：可以选择省、市、站点

	// 从XML文件中读出的省、市、区数据
	protected String defaultProvinceName;
	protected String defaultProvinceId;
	protected String defaultCityName;
	protected String defaultCityId;
	protected Map<String, String[]> cityNamesByProvince = new HashMap<String, String[]>();
	protected Map<String, String[]> cityIdsByProvince = new HashMap<String, String[]>();
	protected Map<String, String[]> districtsByCity = new HashMap<String, String[]>();
	protected Map<String, String> nameIdMap = new HashMap<String, String>();

	private OptionsPickerView cityPicker;
	private DayFragment dayFragment;
	private MonthFragment monthFragment;
	private YearFragment yearFragment;
	/**
	 * The adapter pages through this list, so the add order in initViews fixes the page order as
	 * day, month, year.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Filled from the station request; showCityPicker reads only these, so stations outside
	 * area.xml never reach the picker.
	 */
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	private ArrayList<PaiJianBean> dayData = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> yearData = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthData = new ArrayList<PaiJianBean>();
	/**
	 * Kept with an all entry at index 0, so a popup position is also an index into this list.
	 */
	private ArrayList<CompanyBean> expressCompanies = new ArrayList<CompanyBean>();

	/**
	 * 获取快递公司信息
	 */
	private void fetchExpressCompanies() {

		// Message 1000 matches no case in messageHandler and so only hides the loading dialog.
		if (userInfo == null) {
			messageHandler.sendEmptyMessage(1000);
		} else {
			VolleyRequestManager.getString(ApiUrls.expressCompanyUrl + userInfo, TAG,
					new StringRequestListener() {

						@Override
						public void requestError(VolleyError error) {
						}

						@Override
						public void requestSuccess(String response) {
							ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
							String code = parsedResponse.getCode();
							String data = parsedResponse.getData();
							// The length test treats both an empty payload and one of two
							// characters such as "[]" as no data, giving message 1.
							if ("OK".equals(code))
								if (!data.equals("") && data.length() > 2)
									loadCompanies(data);
								else
									messageHandler.sendEmptyMessage(1);
							else if ("A00003".equals(code)) // 登录超时
								messageHandler.sendEmptyMessageDelayed(6, 500L);
							else
								messageHandler.sendEmptyMessageDelayed(5, 1000L);
						}
					}, true);
		}

	}

	/**
	 * Message codes: 1 no data, 2 hide loading dialog, 3 network error, 4 parse error, 5 request
	 * failed, 6 login expired; every code hides the loading dialog.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Dismissing here first means each case below only has to add its own toast or
			// navigation.
			if (loadingDialog.isShowing()) loadingDialog.dismiss();
			switch (message.what) {

				case 1:
					Toast.makeText(SendStatisticsActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;

				case 3:
					Toast.makeText(SendStatisticsActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					break;

				case 4:
					Toast.makeText(SendStatisticsActivity.this, "解析数据失败", Toast.LENGTH_SHORT).show();
					break;

				case 5:
					Toast.makeText(SendStatisticsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					break;

				case 6:

					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					Toast.makeText(SendStatisticsActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
					// Login expiry sends the user to LoginActivity in a new task instead of
					// staying on this screen.
					ActivityNavigator.startNewTaskActivity(SendStatisticsActivity.this, LoginActivity.class);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 加载站点
	 */
	private void loadStations() {

		// The dialog stays up until a handler message dismisses it, which happens on every reply
		// path.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}

		// Same preferences key as userInfo, so stations and statistics are asked for the same
		// user.
		String openId = SharedPrefsHelper.getString2(this, "login_userinfo", "");

		VolleyRequestManager.getString(ApiUrls.userStationUrl + openId, TAG, new StringRequestListener() {

			private void parseStations(String json) {

				try {
					// Clearing first keeps a repeated reply from doubling the list.
					if (stations.size() > 0) {
						stations.clear();
					}

					JSONArray jsonarray = new JSONArray(json);
					for (int i = 0; i < jsonarray.length(); i++) {

						JSONObject jsonobject = jsonarray.getJSONObject(i);
						String account = jsonobject.getString("Account");
						String city = jsonobject.getString("City");
						String id = jsonobject.getString("Id");
						String name = jsonobject.getString("Name");
						String province = jsonobject.getString("Province");
						StationBean station = new StationBean(account, city, "", id, name, province);
						stations.add(station);
					}

				} catch (Exception e) {
					// A parse failure only posts message 4; control still falls through to the
					// default filters and the statistics request, using whatever stations were
					// parsed before the error.
					messageHandler.sendEmptyMessageDelayed(4, 500L);
				}

				try {
					// The initial query asks for all companies, provinces, cities and stations, each
					// sent as Base64 "All".
					selectedExpressCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
					// Base64.DEFAULT ends its output with a line terminator, and trim drops it so
					// the sent parameter has no trailing newline; every filter code in this class
					// is encoded the same way.
					selectedProvinceCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
					selectedStationCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
					selectedCityCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A fixed label for the all selection; the express text shows it with a suffix
				// until a company is chosen.
				selectedName = "\u5168\u90E8";
				titleView.setText(selectedName);
				expressView.setText(selectedName + "\u5FEB\u9012");
				// The first statistics request waits for the station reply, and this callback
				// writes to titleView and, through loadStatistics, the fragments, so it must not
				// run before initViews has created them.
				requestStatistics();

			}

			@Override
			public void requestError(VolleyError error) {
				messageHandler.sendEmptyMessageDelayed(3, 500L);
			}

			@Override
			public void requestSuccess(String response) {
				ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
				String code = parsedResponse.getCode();
				String data = parsedResponse.getData();
				if ("OK".equals(code)) {
					if (!data.equals("") && data.length() > 2) {
						parseStations(data);

					} else {
						messageHandler.sendEmptyMessageDelayed(1, 500L);
					}
				} else if ("A00003".equals(code)) // 登录超时
					messageHandler.sendEmptyMessageDelayed(6, 500L);
				else
					messageHandler.sendEmptyMessageDelayed(5, 500L);
			}
		}, true);

	}

	private void setupListeners() {
		expressView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The clicked position indexes expressCompanies directly, so position 0 chooses the all
		// entry that loadCompanies puts first.
		expressPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				try {
					selectedExpressCode = Base64.encodeToString(expressCompanies
							.get(position).getCode().getBytes("UTF-8"), Base64.DEFAULT)
							.trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				expressView.setText(expressCompanies.get(position).getName());
				// Only the company code changes here; the province, city and station codes from
				// the last pick or the defaults stay in the request.
				requestStatistics();
			}
		});
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

		expressView = (TextView) findViewById(R.id.tv_express);
		// The popup gets the list object now while it is still empty; loadCompanies hands it over
		// again once it is filled.
		expressPopWindow = new ExpressPopWindow(this);
		expressPopWindow.setCompanies(expressCompanies);
		titleView = (TextView) findViewById(R.id.tv_title);
		viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
		backButton = (ImageView) findViewById(R.id.img_title_back);
		pagerAdapter = new ContentFragmentAdapter(getSupportFragmentManager(),
				fragments);


		viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		// A limit of 4 is above the three pages, so none of the fragments is destroyed while
		// paging.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageTransformer(true,
				new VerticalStackTransformer(getApplicationContext()));
		viewPager.setAdapter(pagerAdapter);

		dayFragment = DayFragment.newInstance(dayData, 1);
		fragments.add(dayFragment);

		monthFragment = MonthFragment.newInstance(monthData, 1);
		fragments.add(monthFragment);

		yearFragment = YearFragment.newInstance(yearData, 1);
		fragments.add(yearFragment);

		// The fragments are added after the adapter was set, so the adapter is told to reload its
		// list.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 控制地址选择
	 */
	private void showCityPicker() {

		// 清除数据集合
		if (selectedProvinceNames.size() > 0)
			selectedProvinceNames.clear();
		// The lists are static and reused on every open, so old entries are removed before
		// rebuilding.
		if (selectedProvinceIds.size() > 0)
			selectedProvinceIds.clear();
		if (selectedCityNames.size() > 0)
			selectedCityNames.clear();
		if (selectedCityIds.size() > 0)
			selectedCityIds.clear();
		if (stationNames.size() > 0)
			stationNames.clear();
		if (stationAccounts.size() > 0)
			stationAccounts.clear();

		// 添加用户拥有的省
		for (int i = 0; i < stations.size(); i++) {
			// A station whose province or city id does not appear in area.xml is left out.
			int position = provinceIds.indexOf(stations.get(i).getProvince());
			// A station whose province id is not in provinceIds, or whose city id is not in that
			// province's cityIds, is left out.
			if (position < 0 || cityIds.get(position).indexOf(stations.get(i).getCity()) < 0) {
				continue;
			}
			// The first station of a province creates its entry with one city holding one station;
			// provinces are matched by name.
			if (!(selectedProvinceNames.contains(provinceNames.get(position)))) {
				selectedProvinceNames.add(provinceNames.get(position));
				selectedProvinceIds.add(provinceIds.get(position));

				ArrayList<String> cityNameList = new ArrayList<String>();
				ArrayList<String> cityIdList = new ArrayList<String>();
				ArrayList<ArrayList<String>> cityStationNames = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<String>> cityStationAccounts = new ArrayList<ArrayList<String>>();
				int cityPosition = cityIds.get(position).indexOf(
						stations.get(i).getCity());
				cityIdList.add(cityIds.get(position).get(cityPosition));
				cityNameList.add(cityNames.get(position).get(cityPosition));
				selectedCityNames.add(cityNameList);
				selectedCityIds.add(cityIdList);

				ArrayList<String> stationNameList = new ArrayList<String>();
				ArrayList<String> stationAccountList = new ArrayList<String>();

				stationNameList.add(stations.get(i).getName());
				stationAccountList.add(stations.get(i).getAccount());

				cityStationNames.add(stationNameList);
				cityStationAccounts.add(stationAccountList);

				stationNames.add(cityStationNames);
				stationAccounts.add(cityStationAccounts);
			} else {// 省下面的市

				// pPosition is the province's place in the picker lists, while cPosition is the
				// city's place in the area.xml lists; the two indexes come from different lists.
				int pPosition = selectedProvinceNames.indexOf(provinceNames
						.get(position));
				int cPosition = cityIds.get(position).indexOf(
						stations.get(i).getCity());

				// A city not yet listed under this province is appended with a new station list
				// holding this station.
				if (!(selectedCityNames.get(pPosition).contains(cityNames.get(
						position).get(cPosition)))) {
					selectedCityNames.get(pPosition).add(
							cityNames.get(position).get(cPosition));
					selectedCityIds.get(pPosition).add(
							cityIds.get(position).get(cPosition));

					ArrayList<String> stationNameList = new ArrayList<String>();
					ArrayList<String> stationAccountList = new ArrayList<String>();

					stationNameList.add(stations.get(i).getName());
					stationAccountList.add(stations.get(i).getAccount());

					stationNames.get(pPosition).add(stationNameList);
					stationAccounts.get(pPosition).add(stationAccountList);
				} else {
					// 某个市下面的站点
					int city = cityIds.get(position).indexOf(
							stations.get(i).getCity());
					// An already listed city is found again by name, and the station joins that
					// city's list.
					int stationPosition = selectedCityNames.get(pPosition)
							.indexOf(cityNames.get(position).get(city));
					stationNames.get(pPosition).get(stationPosition)
							.add(stations.get(i).getName());
					stationAccounts.get(pPosition).get(stationPosition)
							.add(stations.get(i).getAccount());
				}
			}

		}

		// 添加选项“全部”

		selectedProvinceNames.add(0, "全部");
		// Example: stations A and B in city C1 and C in city C2 of province P give, after the
		// prefix steps below, provinces [全部, P], cities [[全部], [全部, C1, C2]] and stations [[[全部]],
		// [[全部], [全部, A, B], [全部, C]]].
		selectedProvinceIds.add(0, "All");

		ArrayList<String> allCityNames = new ArrayList<String>();
		ArrayList<String> allCityIds = new ArrayList<String>();
		allCityNames.add("全部");
		allCityIds.add("All");
		selectedCityIds.add(0, allCityIds);
		selectedCityNames.add(0, allCityNames);

		ArrayList<ArrayList<String>> allCityStationNames = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> allCityStationAccounts = new ArrayList<ArrayList<String>>();

		ArrayList<String> allStationNames = new ArrayList<String>();
		ArrayList<String> allStationAccounts = new ArrayList<String>();

		allStationNames.add("全部");
		allStationAccounts.add("All");
		allCityStationNames.add(allStationNames);
		allCityStationAccounts.add(allStationAccounts);

		stationNames.add(0, allCityStationNames);
		stationAccounts.add(0, allCityStationAccounts);

		// k starts at 1 because the all province was already given its single all city and station
		// list above.
		for (int k = 1; k < selectedProvinceNames.size(); k++) {
			selectedCityNames.get(k).add(0, "全部");
			selectedCityIds.get(k).add(0, "All");

			ArrayList<String> allStationNameList = new ArrayList<String>();
			ArrayList<String> allStationAccountList = new ArrayList<String>();
			allStationNameList.add("全部");
			allStationAccountList.add("All");

			stationNames.get(k).add(0, allStationNameList);
			stationAccounts.get(k).add(0, allStationAccountList);
		}

		// The outer bound is the province count, since selectedCityNames has one entry per
		// province; m starts at 1 so the all city inserted above is not given a second all
		// station.
		for (int l = 1; l < selectedCityNames.size(); l++) {
			for (int m = 1; m < selectedCityNames.get(l).size(); m++) {
				stationNames.get(l).get(m).add(0, "全部");
				stationAccounts.get(l).get(m).add(0, "All");
			}
		}

		cityPicker = new OptionsPickerView(this);
		cityPicker.setTitle("选择城市");
		// The picker shows the three levels from these nested lists, so each level must have an
		// entry for every index of the level above.
		cityPicker.setPicker(selectedProvinceNames, selectedCityNames,
				stationNames, true);

		cityPicker.setCyclic(false, false, false);
		// Every column opens on index 0, the all entry.
		cityPicker.setSelectOptions(0, 0, 0);
		cityPicker.show();
		cityPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

			@Override
			public void onOptionsSelect(int options1, int options2, int options3) {
				// The first all found decides the scope: all provinces, a whole province, or a
				// whole city; only a real station at every level sets selectionType 1.
				if (selectedProvinceIds.get(options1).equals("All")) {
					selectionType = 0;
					selectedName = selectedProvinceNames.get(options1);
					titleView.setText("全部");
				} else if (selectedCityIds.get(options1).get(options2)
						.equals("All")) {
					selectionType = 0;
					selectedName = selectedProvinceNames.get(options1);
					titleView.setText(selectedName);
				} else if ((stationAccounts.get(options1).get(options2)
						.get(options3)).equals("All")) {
					// A station column on all narrows to the city, so the city name becomes the
					// title.
					selectionType = 0;
					selectedName = selectedCityNames.get(options1).get(options2);
					titleView.setText(selectedName);
				} else {
					// A real station is chosen; its account and name are passed to all three
					// fragments.
					selectedName = stationNames.get(options1).get(options2)
							.get(options3);
					selectedStationAccount = stationAccounts.get(options1)
							.get(options2).get(options3);
					titleView.setText(selectedName);
					selectionType = 1;

					dayFragment.setInfo(selectedStationAccount, selectedName);
					monthFragment.setStockInfo(selectedStationAccount,
							selectedName);
					yearFragment.setNameAndCode(selectedStationAccount,
							selectedName);

				}

				try {
					// Picking a place always resets the company filter to all, matching the
					// express text set below.
					selectedExpressCode = Base64.encodeToString("All"
							.getBytes("UTF-8"), Base64.DEFAULT).trim();
					selectedProvinceCode = Base64
							.encodeToString(selectedProvinceIds.get(options1)
											.getBytes("UTF-8"), Base64.DEFAULT).trim();
					selectedCityCode = Base64.encodeToString(selectedCityIds
							.get(options1).get(options2).getBytes("UTF-8"), Base64.DEFAULT).trim();
					// With all chosen at the first column, the city and station values at index 0
					// are also "All", so all three location codes encode "All".
					selectedStationCode = Base64.encodeToString(
							stationAccounts.get(options1).get(options2).get(
									options3).getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				expressView.setText("全部");
				requestStatistics();

			}
		});

	}

	/**
	 * 解析快递公司
	 */
	protected void loadCompanies(String json) {
		try {
			// The list is cleared in place because the popup and the click listener hold this same
			// list object.
			if (expressCompanies.size() > 0) {
				expressCompanies.clear();
			}
			JSONArray jsonarray = new JSONArray(json);

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String name = jsonobject.getString("Name");
				String code = jsonobject.getString("Code");
				CompanyBean company = new CompanyBean("", name, code);
				expressCompanies.add(company);
			}
			// Adding the all entry after the loop at index 0 keeps server companies at positions 1
			// and up.
			CompanyBean all = new CompanyBean("All", "全部快递", "All");

			expressCompanies.add(0, all);
			expressPopWindow.setCompanies(expressCompanies);

		} catch (Exception e) {
			// A parse failure only hides the dialog, since message 2 shows no toast, and the popup
			// keeps its earlier list.
			messageHandler.sendEmptyMessageDelayed(2, 1000L);
		}

	}

	/**
	 * 解析数据集合
	 *
	 * @param json
	 */
	protected void loadStatistics(String json) {
		// The three lists are emptied in place before the reply is read, so a failed parse leaves
		// them empty or partly filled rather than holding old data.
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

			JSONObject jsonobject = new JSONObject(json);
			// optString gives an empty string for a missing key, and new JSONArray on it throws,
			// which ends in message 4.
			dayJson = jsonobject.optString("Day");
			yearJson = jsonobject.optString("Year");
			monthJson = jsonobject.optString("Month");

			JSONArray jsonarray = new JSONArray(dayJson);

			for (int i = 0; i < jsonarray.length(); i++) {

				JSONObject jsonobject1 = jsonarray.getJSONObject(i);

				String qty = jsonobject1.getString("QTY");
				String time = jsonobject1.getString("Time");

				PaiJianBean bean = new PaiJianBean(time, qty);
				dayData.add(bean);
			}

			JSONArray jsonarray2 = new JSONArray(yearJson);

			for (int i = 0; i < jsonarray2.length(); i++) {

				JSONObject jsonobject2 = jsonarray2.getJSONObject(i);

				String qty = jsonobject2.getString("QTY");
				String time = jsonobject2.getString("Time");

				PaiJianBean bean = new PaiJianBean(time, qty);
				yearData.add(bean);
			}

			JSONArray jsonarray3 = new JSONArray(monthJson);

			for (int i = 0; i < jsonarray3.length(); i++) {

				JSONObject jsonobject3 = jsonarray3.getJSONObject(i);

				String qty = jsonobject3.getString("QTY");
				String time = jsonobject3.getString("Time");

				PaiJianBean bean = new PaiJianBean(time, qty);
				monthData.add(bean);
			}

		} catch (Exception e) {
			// Even after a parse error the fragments below are updated with what was read so far.
			messageHandler.sendEmptyMessageDelayed(4, 500L);
		}
		// Each fragment gets its list, 1, 2 or 3 for day, month and year, and the current name and
		// selectionType.
		dayFragment.updateData(dayData, 1, selectedName, selectionType, 1);
		monthFragment.updateData(monthData, 2, selectedName, selectionType, 1);
		yearFragment.updateData(yearData, 3, selectedName, selectionType, 1);

		pagerAdapter.notifyDataSetChanged();
		// The dialog is hidden after a delay once the pages have been updated.
		messageHandler.sendEmptyMessageDelayed(2, 500L);
	}

	/**
	 * 请求派件数据
	 */
	protected void requestStatistics() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		// OpenId is sent as stored, while the four filters are Base64 strings set by loadStations,
		// the picker or the company popup.
		params.put("OpenId", userInfo);
		params.put("Province", selectedProvinceCode);
		params.put("City", selectedCityCode);
		params.put("StationAccount", selectedStationCode);
		params.put("ExpressCode", selectedExpressCode);
		VolleyRequestManager.postString(ApiUrls.dataSendingPiecesUrl, TAG, true, params, new StringRequestListener() {

			@Override
			public void requestError(VolleyError error) {
				messageHandler.sendEmptyMessageDelayed(3, 500L);

			}

			@Override
			public void requestSuccess(String response) {
				ParsedResponse parsedResponse = ResponseParser.parseMessage(response);
				String code = parsedResponse.getCode();
				String data = parsedResponse.getData();
				if ("OK".equals(code))
					if (!data.equals("") && data.length() > 2)
						loadStatistics(data);
					else
						messageHandler.sendEmptyMessageDelayed(1, 500L);
				else if ("A00003".equals(code)) // 登录超时
					messageHandler.sendEmptyMessageDelayed(6, 500L);
				else
					messageHandler.sendEmptyMessageDelayed(5, 500L);
			}

		});
	}

	/**
	 * 读取省市区
	 */
	protected void loadAreas() {

		AssetManager assets = this.getAssets();
		try {
			InputStream in = assets.open("area.xml");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();

			RegionXmlHandler regionHandler = new RegionXmlHandler();
			// The SAX handler builds the ProvinceModel list, each with its CityModel list, while
			// the stream is read.
			parser.parse(in, regionHandler);
			in.close();

			List<ProvinceModel> provinces = regionHandler.getProvinces();

			// The default names and ids are taken from the first province and its first city when
			// they exist.
			if (provinces != null && !provinces.isEmpty()) {
				defaultProvinceName = provinces.get(0).getName();
				defaultProvinceId = provinces.get(0).getId();

				List<CityModel> cities = provinces.get(0).getCityList();
				if (cities != null && !cities.isEmpty()) {
					defaultCityName = cities.get(0).getName();
					defaultCityId = cities.get(0).getId();

				}
			}
			// Fresh lists replace the static ones on each call, so later changes do not leak into
			// lists an earlier caller held.
			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<ArrayList<String>>();

			for (int i = 0; i < provinces.size(); i++) {
				provinceNames.add(provinces.get(i).getName());
				provinceIds.add(provinces.get(i).getId());
			}

			// City lists are added in province order so cityNames[j] belongs to provinceNames[j].
			for (int j = 0; j < provinces.size(); j++) {
				List<CityModel> list = provinces.get(j).getCityList();
				ArrayList<String> list1 = new ArrayList<String>();
				ArrayList<String> list2 = new ArrayList<String>();
				for (int k = 0; k < list.size(); k++) {
					list1.add(list.get(k).getName());
					list2.add(list.get(k).getId());
				}
				cityNames.add(list1);
				cityIds.add(list2);

			}

		} catch (Throwable e) {
			// Any failure, including a missing asset, is only printed, leaving the tables as far
			// as they got.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Title opens the area picker, back closes the screen, and the express text opens the
		// company popup under the title bar.
		switch (v.getId()) {
			case R.id.tv_title:
				showCityPicker();
				break;
			case R.id.img_title_back:
				finish();
				break;

			case R.id.tv_express:
				expressPopWindow.show(titleLayout);
				break;


			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_statistics);
		userInfo = SharedPrefsHelper.getString2(this, "login_userinfo", "");
		loadingDialog = new LoadingDialog(this);
		// The area tables must exist before showCityPicker runs, since it looks up every station
		// in them.
		loadAreas();
		// loadingDialog is created above because loadStations shows it at once.
		loadStations();
		initViews();
		// setupListeners uses the views and popup that initViews creates, so it must come after
		// it.
		setupListeners();
		fetchExpressCompanies();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back finishes on key down and consumes the event; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	@Override
	protected void onDestroy() {
		// Requests tagged with TAG are cancelled so their callbacks do not touch a destroyed
		// screen.
		VolleyRequestManager.cancelAll(TAG);
		// Pending delayed messages are dropped so no toast or login navigation fires after the
		// activity is gone.
		messageHandler.removeCallbacksAndMessages(null);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
		if (expressPopWindow != null) {
			expressPopWindow.dismiss();
			expressPopWindow = null;
		}
	}
}
