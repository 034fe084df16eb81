/*
 * Ranks stations by an index value fetched from a server with Volley, filtered by area, time
 * granularity, date and station type. onCreate first loads province and city data from an asset
 * XML, the week calendar and the user's stations. It then sends a first ranking request for
 * yesterday's daily data across all areas and all station types. Each filter control writes Base64
 * text into the shared fields provinceCode, cityCode, timeType, selectedDate and stationType, then
 * calls loadRank, which posts all of them together. Network callbacks report back through a
 * Handler whose message codes dismiss the loading dialog and show toasts; code 6 also opens the
 * login screen.
 */
package com.example.diyiproject.activity.manageexponent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.diyiproject.R;
import com.example.diyiproject.ui.FormatUtils;
import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.activity.stationexponent.StationPiecesIndexDetailActivity;
import com.example.diyiproject.adapter.PaiJianRankAdapter;
import com.example.diyiproject.bean.CityModel;
import com.example.diyiproject.bean.PaiJianIndexBean;
import com.example.diyiproject.bean.ProvinceModel;
import com.example.diyiproject.bean.StationBean;
import com.example.diyiproject.bean.WeekBean;
import com.example.diyiproject.region.RegionXmlHandler;
import com.example.diyiproject.util.ActivityNavigator;
import com.example.diyiproject.util.ApiUrls;
import com.example.diyiproject.util.DateFormatter;
import com.example.diyiproject.util.ResponseParser;
import com.example.diyiproject.util.SharedPrefsHelper;
import com.example.diyiproject.model.ParsedResponse;
import com.example.diyiproject.popwindow.ICSPopMenu;
import com.example.diyiproject.timeselectview.wheelview.OptionsPickerView;
import com.example.diyiproject.timeselectview.wheelview.PickerStateListener;
import com.example.diyiproject.timeselectview.wheelview.views.TimePickerView;
import com.example.diyiproject.view.dialog.LoadingDialog;
import com.example.diyiproject.volley.StringRequestListener;
import com.example.diyiproject.volley.VolleyRequestManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the filter layouts and as the item listener for the
 * station-type pop menu; the rank list uses its own anonymous item listener.
 */
public class ManageSendPiecesIndexActivity extends Activity implements OnClickListener, OnItemClickListener {
	private LoadingDialog loadingDialog;
	private TextView stationTypeText,areaText,timeTypeText,timeSelectText;
	private ListView rankListView;
	private PaiJianRankAdapter rankAdapter;
	private LinearLayout areaSelectLayout,timeTypeSelectLayout,timeSelectLayout,rankLayout;
	
	private ICSPopMenu stationTypeMenu;
	/**
	 * Read from shared preferences at startup, sent as is with every ranking request and appended
	 * to the station-list URL.
	 */
	private String openId;
	/**
	 * These five request fields always hold trimmed Base64 text. onCreate sets them and each
	 * picker rewrites them before loadRank, and the "All" value is encoded the same way as real
	 * ids.
	 */
	private String provinceCode;
	private String cityCode;
	private String timeType;
	private String selectedDate;
	private String stationType;
	//站点列表
	private ArrayList<StationBean> stations = new ArrayList<StationBean>();
	//排件排名列表
	private ArrayList<PaiJianIndexBean> rankList = new ArrayList<PaiJianIndexBean>();
	
	private OptionsPickerView cityPicker;
	private OptionsPickerView dateTypePicker;
	private TimePickerView dayPicker;
	private TimePickerView monthPicker;
	
	/**
	 * Holds the last visibility that the date-type picker reported; its dismiss handler reads it
	 * to decide whether to open a time picker next.
	 */
	private boolean pickerVisible;
	/**
	 * 0 means day, 1 week and 2 month. It chooses which picker the time row opens and, through
	 * encodeTimeType, becomes the timeType request value.
	 */
	private int timeTypeIndex;
	private long yesterdayMillis ;
	
	private static final String TAG =  ManageSendPiecesIndexActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_send_pieces_index);
		
		loadingDialog = new LoadingDialog(this);
		openId = SharedPrefsHelper.getString2(this,"login_userinfo","");
		
		// 1000*60*60*24 is 86,400,000 ms, which fits in an int, so subtracting it from now gives a
		// timestamp one day back. That timestamp supplies the initial date label and the initial
		// request date.
		yesterdayMillis = System.currentTimeMillis()-1000*60*60*24;
		String yesterday = DateFormatter.formatDate(new Date(yesterdayMillis));
		
		// initViews must run before bindListeners and loadRank, because both use the views, the
		// adapter and the dialog. loadWeeks and loadStations return at once, and their callbacks
		// fill weekPicker and stations later.
		loadAreaData();
		initViews();
		bindListeners();
		loadWeeks();
		loadStations();
		
		// This initial state matches the labels set below: all areas, daily data, yesterday, and
		// all station types.
		timeTypeIndex = 0;
		try {
			provinceCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			cityCode = Base64.encodeToString("All".getBytes("UTF-8"), Base64.DEFAULT).trim();
			timeType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
			selectedDate = Base64.encodeToString(yesterday.getBytes("UTF-8"), Base64.DEFAULT).trim();
			stationType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		areaText.setText("全部");
		timeTypeText.setText("日数据");
		timeSelectText.setText(yesterday);
		loadRank();
	}
	
	/**
	 * 加载排件排名的的数据
	 */
	private void loadRank() {
		// The dialog is shown only if it is hidden, so overlapping requests share one dialog, and
		// any handler message dismisses it.
		if(!loadingDialog.isShowing())
			loadingDialog.show();
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("OpenId", openId);
		params.put("ProvinceId", provinceCode);
		params.put("CityId", cityCode);
		params.put("TimeType", timeType);
		params.put("Date", selectedDate);
		params.put("StationTpye", stationType);
		
		// OpenId goes out as stored, while every other parameter is already Base64 text.
		VolleyRequestManager.postString(ApiUrls.areaPaiJianUrl, TAG,true,params, new StringRequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				ParsedResponse parsedResponse = ResponseParser
						.parseMessage(result);
				String resultCode = parsedResponse.getCode();
				String resultContent = parsedResponse.getData();

				// Any other code than "OK" or "A00003" goes to message 5, the generic failure
				// toast; "A00003" goes to message 6.
				if ("OK".equals(resultCode)) {
					// Data of two characters or fewer, such as "" or "[]", counts as no data. The
					// list is cleared so the old ranking disappears, and message 1 shows the
					// no-data toast.
					if(!resultContent.equals("") && resultContent.length()>2)
						parseRankData(resultContent);
					else {
						rankList.clear();
						rankAdapter.notifyDataSetChanged();
						handler.sendEmptyMessageDelayed(1, 500);
					}
				} else if ("A00003".equals(resultCode)) {
					handler.sendEmptyMessageDelayed(6, 500);
				} else {
					handler.sendEmptyMessageDelayed(5, 500);
				}
			}

			@Override
			public void requestError(VolleyError error) {
				// Network failure posts message 3, which dismisses the dialog and shows a network
				// error toast.
				handler.sendEmptyMessageDelayed(3, 500);
			}

		});
	}
	
	
	/**
	 * Fetches the week calendar and groups the weeks by year into a two-level picker. The week
	 * lists are only appended to here, and this method runs once, from onCreate.
	 */
	private void loadWeeks() {
		    VolleyRequestManager.getString(ApiUrls.dateUtilUrl, TAG,new StringRequestListener() {
			
			@Override
			public void requestSuccess(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
		            for(int i = 0;i < jsonArray.length();i++){  
		            	JSONObject jsonObject = jsonArray.getJSONObject(i);
		                
		                String week = jsonObject.optString("Week")==null?"":jsonObject.optString("Week");
		                String year = jsonObject.optString("Year")==null?"":jsonObject.optString("Year");
		    			String date = jsonObject.optString("Date")==null?"":jsonObject.optString("Date");
		                // Each array element becomes a WeekBean holding its week number, start
		                // date and year.
		                WeekBean bean = new WeekBean(week,date,year);
		                weekBeans.add(bean);
		            }
	           
		            // Collects the distinct years in first-seen order; they form the picker's
		            // first column.
		            for(int m = 0;m<weekBeans.size();m++) {
						if(!weekYears.contains(weekBeans.get(m).getYear())) {
							String year = weekBeans.get(m).getYear();
							weekYears.add(year);
						}
					}
		            
		            // For each year, three lists are built in the same order, so index j in
		            // weekLabels, weekDates and weekNumbers is the same week. The week select
		            // listeners read the lists using that pairing.
		            for(int i = 0;i<weekYears.size();i++) {
						ArrayList<String> weekLabel = new ArrayList<String>();
						ArrayList<String> weekDate = new ArrayList<String>();
						ArrayList<String> weekNum = new ArrayList<String>();
						for(int j = 0;j<weekBeans.size();j++) {
							if(weekYears.get(i).equals(weekBeans.get(j).getYear())) {
								long value = Long.valueOf(DateFormatter
										.parseDateToMillis(weekBeans.get(j).getDate()));
	
								String startDate = DateFormatter.formatMonthDay(value+"");// 格式化第几周的开始时间
								// 6*24*3600*1000 is 518,400,000 ms, still within int range. Added
								// to the start millis it gives six days later, so the label spans
								// the week's first to seventh day.
								String endDate = DateFormatter
										.formatMonthDay((value + 6 * 24 * 3600 * 1000) + "");// 格式化第几周的结束时间
							
								weekLabel.add("第" + weekBeans.get(j).getWeek() + "周"+" "+startDate
										+ "至" + endDate);
								weekDate.add(weekBeans.get(j).getDate());
								weekNum.add(weekBeans.get(j).getWeek());
							}		
						}
	
						weekLabels.add(weekLabel);
						weekDates.add(weekDate);
						weekNumbers.add(weekNum);
					}
		            
		            // The picker is created only when parsing reaches this point. On a
		            // JSONException weekPicker stays null, and the null checks before
		            // weekPicker.show then skip the week choice.
		            weekPicker = new OptionsPickerView<String>(ManageSendPiecesIndexActivity.this,1);
					weekPicker.setTitle("选择周数据");
					weekPicker.setPicker(weekYears, weekLabels, null, true);
					weekPicker.setCyclic(true, true, true);
					weekPicker.setSelectOptions(0);
					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				// Sent even after a JSONException, so the dialog is always dismissed.
				handler.sendEmptyMessageDelayed(2, 500);		
			}
			
			@Override
			public void requestError(VolleyError error) {
				handler.sendEmptyMessageDelayed(3, 500);
			}
		}, false);
	}
	
	/**
	 * Fetches the stations visible to this user. showAreaPicker limits its province and city
	 * choices to these stations.
	 */
	private void loadStations() {
		VolleyRequestManager.getString(ApiUrls.userStationUrl + openId, TAG,
				new StringRequestListener() {

					private void parseStations(String res) {
						try {
							// The old list is replaced. A missing key or malformed JSON stops the
							// loop, leaving the stations parsed so far in place, and sends message
							// 4.
							if (stations.size() > 0)
								stations.clear();
							JSONArray jsonArray = new JSONArray(res);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String account = jsonObject.getString("Account");
								String city = jsonObject.getString("City");
								String id = jsonObject.getString("Id");
								String name = jsonObject.getString("Name");
								String province = jsonObject.getString("Province");

								StationBean bean = new StationBean(account,
										city, "", id, name, province);
								stations.add(bean);
							}
						} catch (Exception e) {
							handler.sendEmptyMessageDelayed(4, 500);
						}
					}

					@Override
					public void requestSuccess(String result) {
						ParsedResponse parsedResponse = ResponseParser
								.parseMessage(result);
						String resultCode = parsedResponse.getCode();
						String resultContent = parsedResponse.getData();

						// The success path sends no handler message; the loading dialog is left to
						// the ranking request.
						if ("OK".equals(resultCode)) {
							if (!resultContent.equals("")
									&& resultContent.length() > 2)
								parseStations(resultContent);
							else
								handler.sendEmptyMessageDelayed(1, 500);
						} else if ("A00003".equals(resultCode)) {
							handler.sendEmptyMessageDelayed(6, 500);
						} else {
							handler.sendEmptyMessageDelayed(5, 500);
						}
					}

					@Override
					public void requestError(VolleyError error) {
						handler.sendEmptyMessageDelayed(3, 500);
					}

				}, true);
	}
		
	
	/** * 解析排件排名的数据 */ 
	private void parseRankData(String string) {
		// The rank number is the array position plus one, so the server's order defines rank. Each
		// bean stores its number, so it stays with its entry when the list is later reversed.
		if(rankList.size()>0)
			rankList.clear();
		try {
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String account = jsonObject.getString("StationAccount");
				String name = jsonObject.getString("Name");
				String indexValue = jsonObject.getString("Index");

				PaiJianIndexBean indexBean = new PaiJianIndexBean(account, name, indexValue, i+1);
				rankList.add(indexBean);
			}
			// If a JSONException occurs partway, the adapter is not notified, though some entries
			// may already be added. Message 2 below still dismisses the dialog.
			rankAdapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessageDelayed(2, 500);
	}

	
	/**
	 * Requires initViews to have assigned every view used here.
	 */
	private void bindListeners() {
		areaSelectLayout.setOnClickListener(this);
		timeTypeSelectLayout.setOnClickListener(this);
		timeSelectLayout.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		stationTypeText.setOnClickListener(this);
		// Opens the detail screen for the tapped row, passing its name and account as the "name"
		// and "code" extras. It indexes rankList directly, so it follows the current, possibly
		// reversed, order.
		rankListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("name", rankList.get(position).getStationName());
				intent.putExtra("code", rankList.get(position).getStationAccount());
				intent.setClass(ManageSendPiecesIndexActivity.this, StationPiecesIndexDetailActivity.class);
				startActivity(intent);	
			}     	
		});
	}
	
	private ImageView backImage;
	/**
	 * The adapter is built over the rankList field itself, so clearing or filling that list and
	 * notifying the adapter refreshes the screen.
	 */
	private void initViews() {
		stationTypeText = (TextView) findViewById(R.id.tv_type);
		
		backImage = (ImageView) findViewById(R.id.iv_back);	
		areaSelectLayout = (LinearLayout) findViewById(R.id.ll_area_select);
		timeTypeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_type_select);
		timeSelectLayout = (LinearLayout) findViewById(R.id.ll_time_select);
		rankLayout = (LinearLayout) findViewById(R.id.ll_rank);
		areaText = (TextView) findViewById(R.id.tv_area);
		timeTypeText = (TextView) findViewById(R.id.tv_time_type);	
		timeSelectText = (TextView) findViewById(R.id.tv_time_select);
		
		rankListView = (ListView) findViewById(R.id.lv_paijian_rank);
		rankAdapter = new PaiJianRankAdapter(rankList, this,1);
		rankListView.setAdapter(rankAdapter);
				
		// The day and month pickers are non-cyclic and cancelable and start at the current time.
		// Their select listeners are attached only when a date type is chosen or the time row is
		// tapped.
		monthPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH);
		monthPicker.setTime(new Date(System.currentTimeMillis()));
		monthPicker.setTime(new Date());
		monthPicker.setCyclic(false);
		monthPicker.setCancelable(true);
		dayPicker = new TimePickerView(this, TimePickerView.TimeType.YEAR_MONTH_DAY);
		dayPicker.setTime(new Date(System.currentTimeMillis()));
		dayPicker.setTime(new Date());
		dayPicker.setCyclic(false);
		dayPicker.setCancelable(true);
		
		stationTypeMenu = new ICSPopMenu(this);
		stationTypeMenu.setOnItemClickListener(this);
		// The order must match the positions in onItemClick: position 0 sends "0", 1 sends "1" and
		// 2 sends "2" as the station type.
		String[] stationTypes = {"全部","智能柜站点","人工站点"};
		stationTypeMenu.setItems(stationTypes);
	}
	
	/**
	 * Handles a pick from the station-type menu: sets the label and the encoded stationType for
	 * that position, then reloads. Any other position reloads with the type unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			
		if(position == 0) {
			stationTypeText.setText("全部");
			try {
				stationType = Base64.encodeToString("0".getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(position ==1) {
			stationTypeText.setText("智能柜站点");	
			try {
				stationType = Base64.encodeToString("1".getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}	
		else if(position ==2) {
			stationTypeText.setText("人工站点");
			try {
				stationType = Base64.encodeToString("2".getBytes("UTF-8"), Base64.DEFAULT).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		loadRank();		
	}
	
	
	/**
	 * Built with the looper of the thread that constructs the activity, the main thread, so Volley
	 * callbacks do their UI work here. Every message arrives after a 500 ms delay, and each case
	 * first dismisses the dialog if it is showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();			
				Toast.makeText(ManageSendPiecesIndexActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 3:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();		
				Toast.makeText(ManageSendPiecesIndexActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();			
				Toast.makeText(ManageSendPiecesIndexActivity.this, "解析数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();			
				Toast.makeText(ManageSendPiecesIndexActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				if(loadingDialog.isShowing())
					loadingDialog.dismiss();
				Toast.makeText(ManageSendPiecesIndexActivity.this, "登录超时，请重新登录",
						Toast.LENGTH_SHORT).show();
				// Message 6 toasts a login timeout and starts LoginActivity through
				// ActivityNavigator as a new task.
				ActivityNavigator.startNewTaskActivity(ManageSendPiecesIndexActivity.this, LoginActivity.class);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Static, so these lists are shared by all instances of this activity. loadAreaData fills them
	 * as parallel lists, where index i in provinceIds and cityIds refers to the same province.
	 */
	protected static ArrayList<String> provinceNames;
	protected static ArrayList<String> provinceIds;
	static ArrayList<ArrayList<String>> cityNames;
	static ArrayList<ArrayList<String>> cityIds;
	protected String defaultProvinceName, defaultProvinceId, defaultCityName,
			defaultCityId;

	/*
		一些中间数据，方便站点列表的展示
	*/
	protected static ArrayList<String> filterProvinceNames = new ArrayList<>();
	/**
	 * Rebuilt on every showAreaPicker call. They hold only the provinces and cities that have at
	 * least one station, with an "All" entry at the front of each level.
	 */
	protected static ArrayList<String> filterProvinceIds = new ArrayList<>();
	static ArrayList<ArrayList<String>> filterCityNames = new ArrayList<>();
	static ArrayList<ArrayList<String>> filterCityIds = new ArrayList<>();
	/**
	 * Province, city and station levels run parallel to the filter lists. They are built, but the
	 * picker shows only the first two levels.
	 */
	ArrayList<ArrayList<ArrayList<String>>> stationNames = new ArrayList<>();
	ArrayList<ArrayList<ArrayList<String>>> stationAccounts = new ArrayList<>();

	/**
	 * 从assets中的area.xml读取省市数据
	 */
	protected void loadAreaData() {
		// Parses area.xml with SAX through RegionXmlHandler and records the first province and its
		// first city as defaults. Any Throwable is printed and swallowed, which can leave the
		// static lists unset.
		InputStream inputStream = null;
		AssetManager assetManager = getAssets();
		try {
			inputStream = assetManager.open("area.xml");
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(inputStream, handler);
			inputStream.close();
			List<ProvinceModel> provinces = handler.getProvinces();
			if (provinces != null && !provinces.isEmpty()) {
				defaultProvinceName = provinces.get(0).getName();
				defaultProvinceId = provinces.get(0).getId();
				List<CityModel> cities = provinces.get(0).getCityList();
				if (cities != null && !cities.isEmpty()) {
					defaultCityName = cities.get(0).getName();
					defaultCityId = cities.get(0).getId();
				}
			}

			provinceNames = new ArrayList<String>();
			provinceIds = new ArrayList<>();
			cityNames = new ArrayList<ArrayList<String>>();
			cityIds = new ArrayList<>();
			// Two passes give parallel lists: cityNames.get(i) and cityIds.get(i) hold the cities
			// of provinceNames.get(i).
			for (int i = 0; i < provinces.size(); ++i) {
				provinceNames.add(provinces.get(i).getName());
				provinceIds.add(provinces.get(i).getId());
			}
			for (int i = 0; i < provinces.size(); ++i) {
				List<CityModel> cities = provinces.get(i).getCityList();
				ArrayList<String> city = new ArrayList<String>();
				ArrayList<String> cityId = new ArrayList<>();
				for (int j = 0; j < cities.size(); ++j) {
					city.add(cities.get(j).getName());
					cityId.add(cities.get(j).getId());
				}
				cityNames.add(city);
				cityIds.add(cityId);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 选择城市，带全部选项
	 */
	private void showAreaPicker() {
		// Clearing is needed because the lists are static and would otherwise grow on every
		// opening. The lists are rebuilt from the current stations, and provinceIds and cityIds
		// must already be filled by loadAreaData.
		if(filterProvinceNames.size()>0) {
			filterProvinceNames.clear();
			filterProvinceIds.clear();
		}
	
		if(filterCityNames.size()>0) {
			filterCityNames.clear();
			filterCityIds.clear();
		}
		
		if(stationNames.size()>0) {
			stationNames.clear();
			stationAccounts.clear();
		}
		
		// A station is skipped if its province id is absent from the area data or its city is not
		// listed under that province.
		for (int i = 0; i < stations.size(); i++) {
			int indexOfProvinceIds = provinceIds.indexOf(stations.get(i).getProvince());
			if (indexOfProvinceIds < 0 || cityIds.get(indexOfProvinceIds).indexOf(stations.get(i).getCity()) < 0) {
				continue;
			}
			
			// The first station of a province creates a new province entry with one city and a
			// one-station list. Later stations either add their city or join an existing city's
			// station list.
			if (!filterProvinceNames.contains(provinceNames.get(indexOfProvinceIds))) {
				filterProvinceNames.add(provinceNames.get(indexOfProvinceIds));
				filterProvinceIds.add(provinceIds.get(indexOfProvinceIds));
				
				ArrayList<String> cName = new ArrayList<>();
				ArrayList<String> cIds = new ArrayList<>();
				ArrayList<ArrayList<String>> stationNames2 = new ArrayList<>();
				ArrayList<ArrayList<String>> stationAccounts2 = new ArrayList<>();
				
				int indexOfCity = cityIds.get(indexOfProvinceIds)
						.indexOf(stations.get(i).getCity());
				cIds.add(cityIds.get(indexOfProvinceIds).get(indexOfCity));
				cName.add(cityNames.get(indexOfProvinceIds).get(indexOfCity));
				filterCityNames.add(cName);
				filterCityIds.add(cIds);
				
				ArrayList<String> names = new ArrayList<>();
				ArrayList<String> accounts = new ArrayList<>();
				names.add(stations.get(i).getName());
				accounts.add(stations.get(i).getAccount());
				stationNames2.add(names);
				stationAccounts2.add(accounts);
				stationNames.add(stationNames2);
				stationAccounts.add(stationAccounts2);
			} else {
				int indexOfFilterProvince = filterProvinceNames
						.indexOf(provinceNames.get(indexOfProvinceIds));
				int indexOfCity = cityIds.get(indexOfProvinceIds).indexOf(
						stations.get(i).getCity());
				if (!filterCityNames.get(indexOfFilterProvince).contains(
						cityNames.get(indexOfProvinceIds).get(indexOfCity))) {
					filterCityNames.get(indexOfFilterProvince).add(
							cityNames.get(indexOfProvinceIds).get(indexOfCity));
					filterCityIds.get(indexOfFilterProvince).add(
							cityIds.get(indexOfProvinceIds).get(indexOfCity));
					
					ArrayList<String> names = new ArrayList<>();
					ArrayList<String> accounts = new ArrayList<>();
					names.add(stations.get(i).getName());
					accounts.add(stations.get(i).getAccount());			
					stationNames.get(indexOfFilterProvince).add(names);
					stationAccounts.get(indexOfFilterProvince).add(accounts);
					
				} else {
					// Locates the existing city inside the filtered province by name, then appends
					// this station to that city's list.
					int indexOfCity1 = cityIds.get(indexOfProvinceIds).indexOf(stations.get(i).getCity());
					int indexOfFilterCity = filterCityNames.get(indexOfFilterProvince).indexOf(cityNames.get(indexOfProvinceIds).get(indexOfCity1));
					
					stationNames.get(indexOfFilterProvince).get(indexOfFilterCity).add(stations.get(i).getName());
					stationAccounts.get(indexOfFilterProvince).get(indexOfFilterCity).add(stations.get(i).getAccount());
				}
			}
		}

		// Prepends "All" at every level. Example: stations A (P1, C1), B (P1, C2) and C (P1, C1)
		// give provinces [All, P1] and cities [[All], [All, C1, C2]]. The station lists become
		// [[[All]], [[All], [All, A, C], [All, B]]].
		filterProvinceNames.add(0, "全部");
		filterProvinceIds.add(0, "All");
		ArrayList<String> initialCityName = new ArrayList<>();
		ArrayList<String> initialCityId = new ArrayList<>();
		initialCityName.add("全部");
		initialCityId.add("All");
		filterCityIds.add(0, initialCityId);
		filterCityNames.add(0, initialCityName);
		ArrayList<ArrayList<String>> initialStationNames = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> initialStationAccounts = new ArrayList<ArrayList<String>>();
		ArrayList<String> initialStationName = new ArrayList<>();
		ArrayList<String> initialStationAccount = new ArrayList<>();
		initialStationName.add("全部");
		initialStationAccount.add("All");
		initialStationNames.add(initialStationName);
		initialStationAccounts.add(initialStationAccount);

		stationNames.add(0, initialStationNames);
		stationAccounts.add(0, initialStationAccounts);

		// Starts at 1 to skip the "All" province inserted above, which already has its single
		// "All" city and station.
		for (int i = 1; i < filterProvinceNames.size(); i++) {
			filterCityNames.get(i).add(0, "全部");
			filterCityIds.get(i).add(0, "All");
			
			
			ArrayList<String> names = new ArrayList<>();
			ArrayList<String> accounts = new ArrayList<>();
			names.add("全部");
			accounts.add("All");
			stationNames.get(i).add(0, names);
			stationAccounts.get(i).add(0, accounts);
		}

		// Index j starts at 1 because entry 0 of each city list is the "All" city, whose station
		// list already holds only "All".
		for (int i = 1; i < filterCityNames.size(); i++) {
			for (int j = 1; j < filterCityNames.get(i).size(); j++) {
				stationNames.get(i).get(j).add(0, "全部");
				stationAccounts.get(i).get(j).add(0, "All");
			}
		}

		// A new picker is built on every opening, showing provinces and their filtered cities; no
		// third column is passed.
		cityPicker = new OptionsPickerView<String>(this);
		cityPicker.setTitle("选择城市");
		cityPicker.setPicker(filterProvinceNames,filterCityNames,null, true);
		cityPicker.setCyclic(false, false, false);
		cityPicker.setSelectOptions(0, 0, 0);
		cityPicker.show();
		cityPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// "All" province sends All for both codes. "All" city sends the province id with
				// city All. Otherwise both ids are sent. Both are then Base64-encoded like the
				// onCreate values.
				if ("全部".equals(filterProvinceNames.get(options1))) {
					areaText.setText(filterProvinceNames.get(options1));
					provinceCode = "All";
					cityCode = "All";
				} else {
					if ("全部".equals(filterCityNames.get(options1).get(option2))) {
						areaText.setText(filterProvinceNames.get(options1));
						provinceCode = filterProvinceIds.get(options1);
						cityCode = "All";
					} else {
						areaText.setText(filterCityNames.get(options1).get(
								option2));				
						cityCode = filterCityIds.get(options1).get(
								option2);
						provinceCode = filterProvinceIds.get(options1);
					}
				}
				try {
					provinceCode = Base64.encodeToString(provinceCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
					cityCode = Base64.encodeToString(cityCode.getBytes("UTF-8"), Base64.DEFAULT).trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				loadRank();
			}
		});
	}

	
	
	private List<WeekBean> weekBeans = new ArrayList<WeekBean>();
	private ArrayList<String> weekYears = new ArrayList<String>();
	private ArrayList<ArrayList<String>> weekLabels = new ArrayList<ArrayList<String>>();// 选择器显示的标签（第几周）
	private ArrayList<ArrayList<String>> weekDates = new ArrayList<ArrayList<String>>();// 第几周对应的日期
	private ArrayList<ArrayList<String>> weekNumbers = new ArrayList<ArrayList<String>>();// 周数
	private OptionsPickerView weekPicker;
	
	/**
	 * 选择日期类型
	 */
	
	private void showDateTypePicker() {
		// The option order here gives timeTypeIndex its meaning.
		final ArrayList<String> dateType = new ArrayList<String>();
		dateType.add("日数据");
		dateType.add("周数据");
		dateType.add("月数据");

		dateTypePicker = new OptionsPickerView<String>(this);
		dateTypePicker.setTitle("选择日期类型");
		dateTypePicker.setPicker(dateType, null, null, true);
		dateTypePicker.setCyclic(false, false, false);
		dateTypePicker.setSelectOptions(0, 0, 0);
		dateTypePicker.show();
		dateTypePicker.setPickerStateListener(new PickerStateListener() {
			
			@Override
			public void onStateChanged(boolean visible) {
				pickerVisible = visible;
			}
			
			@Override
			public void onDismiss(Object object) {
				// If the type picker was visible, its dismissal opens the time picker that matches
				// the current timeTypeIndex.
				if(pickerVisible) {
					if(timeTypeIndex == 0) {
						if(dayPicker!=null)
							dayPicker.show();	
					}else if (1 == timeTypeIndex) {
						if(weekPicker!=null)
							weekPicker.show();
					}
					else if (2 == timeTypeIndex) {
						if(monthPicker!=null)
							monthPicker.show();
					}
				}
			}
		});
		dateTypePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3) {
				// Choosing a type only updates the label and timeTypeIndex. timeType and
				// selectedDate change once a concrete date is picked, so until then requests keep
				// the previous values.
				timeTypeText.setText(dateType.get(options1));
				
				// 后台：0是日数据，1是周数据,2是月数据
				timeTypeIndex = options1;
				if (1 == options1) {
					if (weekPicker != null) {
						// Replaces any listener set earlier on the shared week picker.
						weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
							@Override
							public void onOptionsSelect(int options1, int option2, int options3) {
								encodeTimeType();
								// options1 indexes the year and option2 the week within it.
								// selectedDate becomes that week's start date.
								selectedDate = weekDates.get(options1).get(option2);// 选中的日期
								String label = weekYears.get(options1)+"年第"+weekNumbers.get(options1).get(option2) + "周"; // 选中的第几周
								timeSelectText.setText(label);
								try {
									selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								loadRank();						
							}
						});
					}
				} else if (options1 == 0) {
					dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							selectedDate = DateFormatter.formatDate(date);
							timeSelectText.setText(selectedDate);		
							try {
								selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadRank();
						}
					});
				} else if (2 == options1) {
					monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							selectedDate = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(selectedDate);
							try {
								selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadRank();
						}
					});
				}
			}
		});

	}

	/**
	 * Called at the start of every date select listener, so timeType always matches the picker
	 * that produced selectedDate.
	 */
	private void encodeTimeType() {
		timeType = FormatUtils.encodeBase64(String.valueOf(timeTypeIndex));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_area_select:
			showAreaPicker();
			break;
		case R.id.ll_time_type_select:
			showDateTypePicker();		
			break;
		case R.id.ll_time_select:
			// Each tap reinstalls the listener for the current type, so only the latest one
			// handles the selection.
			if (1 == timeTypeIndex) {
				if(weekPicker!=null) {
					weekPicker.show();
					weekPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
						@Override
						public void onOptionsSelect(int options1, int option2, int options3) {
							encodeTimeType();
							selectedDate = weekDates.get(options1).get(option2);// 选中的日期
							String label = weekYears.get(options1)+"年第"+weekNumbers.get(options1).get(option2) + "周"; // 选中的第几周
							timeSelectText.setText(label);
							
							try {
								selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadRank();						
						}
					});
				}						
			} else if (timeTypeIndex == 0) {
				if(dayPicker!=null) {
					dayPicker.show();
					dayPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							selectedDate = DateFormatter.formatDate(date);
							timeSelectText.setText(selectedDate);
							try {
								selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadRank();
						}
					});
				}				
			} else if (2 == timeTypeIndex) {
				if(monthPicker!=null) {
					monthPicker.show();
					monthPicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {
							encodeTimeType();
							selectedDate = DateFormatter.formatYearMonth(date);
							timeSelectText.setText(selectedDate);		
							try {
								selectedDate = Base64.encodeToString(selectedDate.getBytes("UTF-8"),Base64.DEFAULT).trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							loadRank();
						}
					});
				}						
			}
			break;
		case R.id.tv_type:
			stationTypeMenu.show(stationTypeText);
			break;
		
		case R.id.ll_rank:
			// Reverses the current list in place. The stored rank numbers stay with their entries,
			// so this flips the display order without renumbering.
			Collections.reverse(rankList);
			rankAdapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
}
