/*
 * Shows received-piece statistics in a vertical pager of day, month and year fragments, filtered
 * by region, station and express company. On create it loads province and city lists from an XML
 * asset, then fetches the user's stations and the company list. The station response resets every
 * filter to the Base64 of "All" and starts the first statistics request. Tapping the title builds
 * a province/city/station picker from the stations; choosing a company in the popup changes only
 * the company filter. Both re-run requestStatistics, whose parsed Day, Month and Year arrays are
 * pushed into the fragments, and every network outcome is reported through messageHandler codes
 * that close the loading dialog.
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

public class ReceiveStatisticActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = ReceiveStatisticActivity.class
			.getName();

	/**
	 * Raw JSON array text of the Day, Year and Month sections from the last statistics response,
	 * overwritten by parseStatistics.
	 */
	private String dayJson = null;
	private String yearJson = null;
	private String monthJson = null;
	/**
	 * 0 when the picker selection is everything, a province or a city, and 1 when a single station
	 * is chosen; it is passed to each fragment's updateData together with selectedName.
	 */
	private int filterLevel = 0;
	/**
	 * Request filters, each held as the trimmed Base64 of a code, where the code "All" means no
	 * filter; parseStations and the picker set all four, while the company popup sets expressCode
	 * only.
	 */
	private String expressCode;
	private String provinceParam;
	private String cityParam;
	private String stationParam;
	/**
	 * Plain account of the station chosen in the picker, handed to the fragments without encoding.
	 */
	private String stationAccount;

	private OptionsPickerView optionsPicker;

	private DayFragment dayFragment;
	private MonthFragment monthFragment;
	private YearFragment yearFragment;

	/**
	 * Area lookup lists built by loadAreaData: ids and names are parallel, and the nested city
	 * lists are indexed by the same province position. Being static, they are shared by every
	 * instance of this activity.
	 */
	protected static ArrayList<String> provinceNames;
	protected static ArrayList<String> provinceIds;
	static ArrayList<ArrayList<String>> cityNames;
	static ArrayList<ArrayList<String>> cityIds;

	/**
	 * Picker columns built by showRegionPicker, each paired with a list of the same shape holding
	 * codes or accounts, so one (province, city, station) index triple reads both the shown name
	 * and the request value.
	 */
	protected static ArrayList<String> provinceOptions = new ArrayList<String>();
	protected static ArrayList<String> provinceCodes = new ArrayList<String>();
	static ArrayList<ArrayList<String>> cityOptions = new ArrayList<ArrayList<String>>();
	static ArrayList<ArrayList<String>> cityCodes = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<ArrayList<String>>> stationNames =
			new ArrayList<ArrayList<ArrayList<String>>>();
	ArrayList<ArrayList<ArrayList<String>>> stationAccounts =
			new ArrayList<ArrayList<ArrayList<String>>>();

	protected Map<String, String[]> provinceCityNames =
			new HashMap<String, String[]>();
	protected Map<String, String[]> provinceCityIds =
			new HashMap<String, String[]>();
	protected Map<String, String[]> cityAreaNames =
			new HashMap<String, String[]>();
	protected Map<String, String> provinceNameById =
			new HashMap<String, String>();

	protected String defaultProvinceName;
	protected String defaultProvinceId;
	protected String defaultCityName;
	protected String defaultCityId;

	private ExpressPopWindow expressPopWindow;
	private TextView expressText;
	private OrientedViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ImageView backImage;
	private ContentFragmentAdapter pagerAdapter;
	private TextView titleText;

	private String selectedName;
	private RelativeLayout titleLayout;
	private LoadingDialog loadingDialog;
	private String openId;

	/**
	 * Parsed server lists, cleared and refilled in place on every response rather than replaced.
	 */
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	private ArrayList<PaiJianBean> dayBeans = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> yearBeans = new ArrayList<PaiJianBean>();
	private ArrayList<PaiJianBean> monthBeans = new ArrayList<PaiJianBean>();
	private ArrayList<CompanyBean> companies = new ArrayList<CompanyBean>();

	/**
	 * Message codes: 1 no data, 2 hide the loading dialog, 3 network error, 4 parse failure, 5
	 * fetch failure, 6 session expired, which restarts at LoginActivity in a new task. Every code
	 * hides the dialog.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog.isShowing()){ loadingDialog.dismiss(); }
			switch (msg.what){
				case 1:
					Toast.makeText(ReceiveStatisticActivity.this,
							"没有数据", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					break;
				case 3:
					Toast.makeText(ReceiveStatisticActivity.this,
							"网络错误", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(ReceiveStatisticActivity.this,
							"解析数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(ReceiveStatisticActivity.this,
							"获取数据失败", Toast.LENGTH_SHORT).show();
					break;
				case 6:
					if(loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					Toast.makeText(ReceiveStatisticActivity.this,
							"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
					ActivityNavigator.startNewTaskActivity(ReceiveStatisticActivity.this,
							LoginActivity.class);
					break;
			}
		}
	};

	/**
	 * 请求快递公司名称
	 */
	private void loadCompanies(){
		// A null openId skips the request and sends code 1000, which matches no case but still
		// closes the loading dialog.
		if(openId == null){
			messageHandler.sendEmptyMessage(1000);
		} else{
			VolleyRequestManager.getString(ApiUrls.expressCompanyUrl+ openId,
					TAG, new StringRequestListener() {
						@Override
						public void requestSuccess(String result) {
							ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
							String code = parsedResponse.getCode();
							String message = parsedResponse.getData();
							if ("OK".equals(code)) {
								// Requires more than two characters of data, so an empty payload
								// or a bare "[]" counts as no data.
								if(!message.equals("") && message.length() > 2){
									parseCompanies(message);
								} else{
									messageHandler.sendEmptyMessage(1);
								}
							} else if ("A00003".equals(code)) {
								messageHandler.sendEmptyMessageDelayed(6, 500);
							} else{
								messageHandler.sendEmptyMessageDelayed(5, 1000);
							}
						}
						@Override
						public void requestError(VolleyError error) {
							messageHandler.sendEmptyMessageDelayed(3, 500);
						}
					}, true);
		}
	}

	/**
	 * 解析请求到的快递公司
	 */
	protected void parseCompanies(String result) {
		if(companies.size()>0){
			companies.clear();
		}
		try {
			JSONArray jsonArray = new JSONArray(result);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String company_name = jsonObject.getString("Name");
				String company_code = jsonObject.getString("Code");
				CompanyBean companyBean = new CompanyBean("", company_name, company_code);
				companies.add(companyBean);
			}
			// The "All" entry is inserted at index 0 after parsing, so the popup position equals
			// the companies index and position 0 removes the company filter.
			CompanyBean company = new CompanyBean("All", "全部快递", "All");
			companies.add(0, company);
			expressPopWindow.setCompanies(companies);
		} catch (Exception e) {
			// A malformed list only closes the dialog; companies keeps the entries added before
			// the failure and the popup is not given the list.
			messageHandler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	/**
	 * 请求当前用户的网点列表
	 */
	private void loadStations(){
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		// The station list is keyed by the same stored login_userinfo value that onCreate reads as
		// openId.
		String userId = SharedPrefsHelper.getString2(ReceiveStatisticActivity.this,
				"login_userinfo", "");
		VolleyRequestManager.getString(ApiUrls.userStationUrl+ userId,
				TAG, new StringRequestListener() {
					@Override
					public void requestSuccess(String s) {
						ParsedResponse parsedResponse = ResponseParser.parseMessage(s);
						String code = parsedResponse.getCode();
						String message = parsedResponse.getData();
						if ("OK".equals(code)) {
							if(!message.equals("") && message.length() > 2){
								parseStations(message);
							} else{
								messageHandler.sendEmptyMessageDelayed(1, 500);
							}
						} else if ("A00003".equals(code)) {
							messageHandler.sendEmptyMessageDelayed(6, 500);
						} else{
							messageHandler.sendEmptyMessageDelayed(5, 500);
						}
					}
					@Override
					public void requestError(VolleyError t) {
						messageHandler.sendEmptyMessageDelayed(3, 500);
					}
				}, true);
	}

	/**
	 * 解析请求到的网点信息
	 */
	private void parseStations(String result){
		try {
			if(stations.size()>0){
				stations.clear();
			}
			JSONArray jsonArray = new JSONArray(result);
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String account = jsonObject.getString("Account");
				String city = jsonObject.getString("City");
				String id = jsonObject.getString("Id");
				String name = jsonObject.getString("Name");
				String province = jsonObject.getString("Province");
				StationBean stationBean = new StationBean(account, city, "", id, name, province);
				stations.add(stationBean);
			}
		} catch (Exception e) {
			// On a parse failure the error toast is queued, but the method still falls through to
			// reset the filters and request statistics with the stations parsed so far.
			messageHandler.sendEmptyMessageDelayed(4, 500);
		}
		try {
			// trim strips the trailing line break that Base64.DEFAULT appends to its output.
			expressCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			cityParam = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			stationParam = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			provinceParam = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		selectedName = "全部";
		titleText.setText(selectedName);
		expressText.setText(selectedName + "快递");
		// The first statistics request therefore starts only once the station list has arrived.
		requestStatistics();
	}

	private void bindListeners(){
		expressText.setOnClickListener(this);
		titleText.setOnClickListener(this);
		backImage.setOnClickListener(this);
		// Choosing a company keeps the current region and station filters and changes only
		// expressCode before reloading.
		expressPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					expressCode = Base64.encodeToString(
							companies.get(position).getCode().getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				expressText.setText(companies.get(position).getName());
				requestStatistics();
			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void initViews(){
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		expressText = (TextView) findViewById(R.id.tv_express);
		expressPopWindow = new ExpressPopWindow(ReceiveStatisticActivity.this);
		expressPopWindow.setCompanies(companies);
		titleText = (TextView) findViewById(R.id.tv_title);
		viewPager = (OrientedViewPager) findViewById(R.id.view_pager);
		backImage = (ImageView) findViewById(R.id.img_title_back);
		pagerAdapter = new ContentFragmentAdapter(this.getSupportFragmentManager(), fragments);
		viewPager.setOrientation(OrientedViewPager.Orientation.VERTICAL);
		// A limit of 4 exceeds the three pages, so all fragments stay alive and each can receive
		// updateData while off screen.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setPageTransformer(true, new VerticalStackTransformer(getApplicationContext()));
		viewPager.setAdapter(pagerAdapter);

		// Pages are added day, month, year, matching the type numbers 1, 2 and 3 that
		// parseStatistics passes to updateData.
		dayFragment = DayFragment.newInstance(dayBeans, 1);
		fragments.add(dayFragment);

		monthFragment = MonthFragment.newInstance(monthBeans, 1);
		fragments.add(monthFragment);

		yearFragment = YearFragment.newInstance(yearBeans, 1);
		fragments.add(yearFragment);

		// Fragments are added after setAdapter, so the adapter must be told the list changed.
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 根据网点列表构建省/市/网点三级选择器
	 */
	private void showRegionPicker(){
		// The option lists are static and rebuilt from scratch on each tap, so entries from an
		// earlier station list do not remain.
		if(provinceOptions.size()>0){
			provinceOptions.clear();
			provinceCodes.clear();
		}
		if(cityOptions.size()>0){
			cityOptions.clear();
			cityCodes.clear();
		}
		if(stationNames.size()>0){
			stationNames.clear();
			stationAccounts.clear();
		}
		for(int i=0; i<stations.size(); i++){
			// Stations whose province id is not in the area data, or whose city id is not among
			// that province's cities, are left out of the picker.
			int provInd = provinceIds.indexOf(stations.get(i).getProvince());
			if (provInd < 0 || cityIds.get(provInd).indexOf(stations.get(i).getCity()) < 0) {
				continue;
			}
			// The first station in a new province creates its city list and one station list for
			// that city; later stations either open a new city under that province or are appended
			// to an existing city, found by name in cityOptions because its position differs from
			// the area list.
			if(!provinceOptions.contains(provinceNames.get(provInd))){
				provinceOptions.add(provinceNames.get(provInd));
				provinceCodes.add(provinceIds.get(provInd));
				ArrayList<String> city = new ArrayList<String>();
				ArrayList<String> cityCode = new ArrayList<String>();
				ArrayList<ArrayList<String>> station = new ArrayList<ArrayList<String>>();
				ArrayList<ArrayList<String>> stationAccount = new ArrayList<ArrayList<String>>();
				int citInd = cityIds.get(provInd).indexOf(stations.get(i).getCity());
				cityCode.add(cityIds.get(provInd).get(citInd));
				city.add(cityNames.get(provInd).get(citInd));
				cityOptions.add(city);
				cityCodes.add(cityCode);
				ArrayList<String> stationName = new ArrayList<String>();
				ArrayList<String> stationAcc = new ArrayList<String>();
				stationName.add(stations.get(i).getName());
				stationAcc.add(stations.get(i).getAccount());
				station.add(stationName);
				stationAccount.add(stationAcc);
				stationNames.add(station);
				stationAccounts.add(stationAccount);
			} else{
				int provInd2 = provinceOptions.indexOf(provinceNames.get(provInd));
				int citInd = cityIds.get(provInd).indexOf(stations.get(i).getCity());
				if(!cityOptions.get(provInd2).contains(cityNames.get(provInd).get(citInd))){
					cityOptions.get(provInd2).add(cityNames.get(provInd).get(citInd));
					cityCodes.get(provInd2).add(cityIds.get(provInd).get(citInd));
					ArrayList<String> stationName = new ArrayList<String>();
					ArrayList<String> stationAcc = new ArrayList<String>();
					stationName.add(stations.get(i).getName());
					stationAcc.add(stations.get(i).getAccount());
					stationNames.get(provInd2).add(stationName);
					stationAccounts.get(provInd2).add(stationAcc);
				} else{
					int citInd2 = cityIds.get(provInd).indexOf(stations.get(i).getCity());
					int citInd3 = cityOptions.get(provInd2).indexOf(cityNames.get(provInd).get(citInd2));
					stationNames.get(provInd2).get(citInd3).add(stations.get(i).getName());
					stationAccounts.get(provInd2).get(citInd3).add(stations.get(i).getAccount());
				}
			}
		}
		// Example: stations A (P1, C1), B (P1, C2) and C (P1, C1) give provinceOptions [P1],
		// cityOptions [[C1, C2]] and stationNames [[[A, C], [B]]]; after the inserts below they
		// become [全部, P1], [[全部], [全部, C1, C2]] and [[[全部]], [[全部], [全部, A, C], [全部, B]]].
		provinceOptions.add(0, "全部");
		provinceCodes.add(0, "All");
		ArrayList<String> cit = new ArrayList<String>();
		ArrayList<String> citCode = new ArrayList<String>();
		cit.add("全部");
		citCode.add("All");
		cityCodes.add(0, citCode);
		cityOptions.add(0, cit);
		ArrayList<ArrayList<String>> sta = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> staAcc = new ArrayList<ArrayList<String>>();
		ArrayList<String> sta1 = new ArrayList<String>();
		ArrayList<String> staAcc1 = new ArrayList<String>();
		sta1.add("全部");
		staAcc1.add("All");
		sta.add(sta1);
		staAcc.add(staAcc1);
		stationNames.add(0, sta);
		stationAccounts.add(0, staAcc);
		// Index 0 is the global entry, so real provinces start at 1; each gets a city-level 全部
		// whose station column holds only 全部.
		for(int i=1; i<provinceOptions.size(); i++){
			cityOptions.get(i).add(0, "全部");
			cityCodes.get(i).add(0, "All");
			ArrayList<String> stationit1 = new ArrayList<String>();
			ArrayList<String> stationAccit1 = new ArrayList<String>();
			stationit1.add("全部");
			stationAccit1.add("All");
			stationNames.get(i).add(0, stationit1);
			stationAccounts.get(i).add(0, stationAccit1);
		}
		// j starts at 1 to skip the city-level 全部 list created just above, which already holds its
		// single entry.
		for(int i=1; i<cityOptions.size(); i++){
			for(int j=1; j<cityOptions.get(i).size(); j++){
				stationNames.get(i).get(j).add(0, "全部");
				stationAccounts.get(i).get(j).add(0, "All");
			}
		}
		optionsPicker = new OptionsPickerView<String>(ReceiveStatisticActivity.this);
		optionsPicker.setTitle("选择城市");
		optionsPicker.setPicker(provinceOptions, cityOptions,
				stationNames, true);
		optionsPicker.setCyclic(false, false, false);
		optionsPicker.setSelectOptions(0, 0, 0);
		optionsPicker.show();
		optionsPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int option3) {
				// The first column holding an All code decides the scope: index 0 in a column
				// means everything at that level, and only a real station sets filterLevel 1 and
				// pushes the account to the fragments.
				if(provinceCodes.get(options1).equals("All")){
					filterLevel = 0;
					selectedName = provinceOptions.get(options1);
					titleText.setText("全部");
				}else if(cityCodes.get(options1).get(options2).equals("All")){
					filterLevel = 0;
					selectedName = provinceOptions.get(options1);
					titleText.setText(selectedName);
				} else if(stationAccounts.get(options1).get(options2).get(option3).equals("All")){
					filterLevel = 0;
					// A city-wide choice titles the view with the city name, while a province-wide
					// choice uses the province name.
					selectedName = cityOptions.get(options1).get(options2);
					titleText.setText(selectedName);
				} else{
					selectedName = stationNames.get(options1).get(options2).get(option3);
					stationAccount = stationAccounts.get(options1).get(options2).get(option3);
					titleText.setText(selectedName);
					filterLevel = 1;
					dayFragment.setInfo(stationAccount, selectedName);
					monthFragment.setStockInfo(stationAccount, selectedName);
					yearFragment.setNameAndCode(stationAccount, selectedName);
				}
				try {
					// Any region change resets the company filter to All, matching the express
					// label set below.
					expressCode = Base64.encodeToString("All".getBytes("UTF-8"),
							Base64.DEFAULT).trim();
					// Codes from the same index triple fill the remaining filters; for a
					// province-wide pick, cityParam and stationParam both encode All.
					provinceParam = Base64.encodeToString(provinceCodes.get(options1).getBytes("UTF-8"),
							Base64.DEFAULT).trim();
					cityParam = Base64.encodeToString(cityCodes.get(options1).get(options2).getBytes("UTF-8"),
							Base64.DEFAULT).trim();
					stationParam = Base64.encodeToString(
							stationAccounts.get(options1).get(options2).get(option3).getBytes("UTF-8"),
							Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				expressText.setText("全部");
				requestStatistics();
			}
		});
	}

	/**
	 * 解析请求到的接收件统计
	 */
	protected void parseStatistics(String result) {
		// The bean lists are cleared before parsing, so a failure part way leaves only the
		// sections parsed before it.
		if(dayBeans.size()>0){
			dayBeans.clear();
		}
		if(monthBeans.size()>0){
			monthBeans.clear();
		}
		if(yearBeans.size()>0){
			yearBeans.clear();
		}
		try {
			// Expects an object whose Day, Year and Month values are JSON arrays of objects with
			// QTY and Time strings; a missing key yields an empty string, which then fails as an
			// array.
			JSONObject jsonObject = new JSONObject(result);
			dayJson = jsonObject.optString("Day");
			yearJson = jsonObject.optString("Year");
			monthJson = jsonObject.optString("Month");
			JSONArray dayArray = new JSONArray(dayJson);
			for(int i=0; i<dayArray.length(); i++){
				JSONObject obj = dayArray.getJSONObject(i);
				String qty = obj.getString("QTY");
				String time = obj.getString("Time");
				PaiJianBean paiJianBean = new PaiJianBean(time, qty);
				dayBeans.add(paiJianBean);
			}
			JSONArray yearArray = new JSONArray(yearJson);
			for(int i=0; i<yearArray.length(); i++){
				JSONObject obj = yearArray.getJSONObject(i);
				String qty = obj.getString("QTY");
				String time = obj.getString("Time");
				PaiJianBean paiJianBean = new PaiJianBean(time, qty);
				yearBeans.add(paiJianBean);
			}
			JSONArray monthArray = new JSONArray(monthJson);
			for(int i=0; i<monthArray.length(); i++){
				JSONObject obj = monthArray.getJSONObject(i);
				String qty = obj.getString("QTY");
				String time = obj.getString("Time");
				PaiJianBean paiJianBean = new PaiJianBean(time, qty);
				monthBeans.add(paiJianBean);
			}
		} catch (Exception e) {
			messageHandler.sendEmptyMessageDelayed(4, 500);
		}
		// Fragments are updated even after a parse error, with whatever lists were filled.
		dayFragment.updateData(dayBeans, 1, selectedName, filterLevel, 1);
		monthFragment.updateData(monthBeans, 2, selectedName, filterLevel, 1);
		yearFragment.updateData(yearBeans, 3, selectedName, filterLevel, 1);
		pagerAdapter.notifyDataSetChanged();
		// Code 2 closes the loading dialog once the fragments have the new data.
		messageHandler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * 请求接收件统计信息
	 */
	protected void requestStatistics(){
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
		// Sends the already encoded filters; OpenId goes as stored, without encoding.
		Map<String, String> params = new HashMap<String, String>();
		params.put("OpenId", openId);
		params.put("Province", provinceParam);
		params.put("City", cityParam);
		params.put("StationAccount", stationParam);
		params.put("ExpressCode", expressCode);
		VolleyRequestManager.postString(ApiUrls.dataReceivePiecesUrl,
				TAG, true, params, new StringRequestListener() {
					@Override
					public void requestSuccess(String result) {
						ParsedResponse parsedResponse = ResponseParser.parseMessage(result);
						String code = parsedResponse.getCode();
						String message = parsedResponse.getData();
						if ("OK".equals(code)) {
							if(!message.equals("") && message.length() > 2){
								parseStatistics(message);
							} else{
								messageHandler.sendEmptyMessageDelayed(1, 500);
							}

						} else if ("A00003".equals(code)) {
							messageHandler.sendEmptyMessageDelayed(6, 500);
						} else{
							messageHandler.sendEmptyMessageDelayed(5, 500);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						messageHandler.sendEmptyMessageDelayed(3, 500);
					}
				});


	}

	/**
	 * 从资源文件加载地区数据,并解析之
	 */
	protected void loadAreaData() {
		AssetManager asset = getAssets();
		try {
			// Reads area.xml from the app assets with a SAX handler that collects provinces and
			// their cities.
			InputStream input = asset.open("area.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinces = handler.getProvinces();
			if(provinces!= null && !provinces.isEmpty()) {
				// Defaults come from the first province and its first city when present.
				defaultProvinceName = provinces.get(0).getName();
				defaultProvinceId = provinces.get(0).getId();
				List<CityModel> cities = provinces.get(0).getCityList();
				if(cities != null && !cities.isEmpty()) {
					defaultCityName = cities.get(0).getName();
					defaultCityId = cities.get(0).getId();
				}
			}
			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<String>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<ArrayList<String>>();
			for(int i=0; i<provinces.size(); i++) {
				provinceNames.add(provinces.get(i).getName());
				provinceIds.add(provinces.get(i).getId());
			}
			// City lists are added in province order, so cityIds.get(i) belongs to
			// provinceIds.get(i), the pairing showRegionPicker relies on.
			for(int i=0; i<provinces.size(); i++ ) {
				List<CityModel> cityList = provinces.get(i).getCityList();
				ArrayList<String> citys = new ArrayList<String>();
				ArrayList<String> cityId = new ArrayList<String>();
				for(int j=0; j<cityList.size(); j++) {
					citys.add(cityList.get(j).getName());
					cityId.add(cityList.get(j).getId());
				}
				cityNames.add(citys);
				cityIds.add(cityId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// A title tap opens the region picker, rebuilt each time from the current station
			// list.
			case R.id.tv_title:
				showRegionPicker();
				break;
			case R.id.img_title_back:
				finish();
				break;
			case R.id.tv_express:
				expressPopWindow.show(titleLayout);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_statistics);
		// The stored login_userinfo value serves as OpenId for the company and statistics
		// requests.
		openId = SharedPrefsHelper.getString2(ReceiveStatisticActivity.this,
				"login_userinfo", "");
		// The dialog must exist before loadStations, which shows it, and area data is loaded first
		// so the picker lookups are ready.
		loadingDialog = new LoadingDialog(ReceiveStatisticActivity.this);
		loadAreaData();
		loadStations();
		initViews();
		bindListeners();
		loadCompanies();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged with TAG and drops queued handler messages, so delayed toasts or
		// the login redirect cannot run after the activity is gone.
		VolleyRequestManager.cancelAll(TAG);
		messageHandler.removeCallbacksAndMessages(null);
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if(expressPopWindow != null ){
			expressPopWindow.dismiss();
			expressPopWindow = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press finishes this activity directly and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) &&
				event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
