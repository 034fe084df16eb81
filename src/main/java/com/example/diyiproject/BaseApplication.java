/*
 * Sets up shared services for the whole app process once, in onCreate. It publishes itself through
 * a static singleton, builds a Volley request queue, configures Universal Image Loader and creates
 * working directories on external storage. It then fills the companyinfo and icon tables when they
 * are empty and starts crash reporting. initCompanyData and initIconData both reassign the shared
 * dbHelper and database fields before inserting. The public string fields and their setters hold
 * login and menu data, which other code reads through getInstance; they are kept only in memory.
 */
package com.example.diyiproject;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.diyiproject.service.CompanyInfoService;
import com.example.diyiproject.service.IconService;
import com.example.diyiproject.dbhelper.DBHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;

public class BaseApplication extends Application {

	/**
	 * Assigned in onCreate, which the system calls when it creates the Application, before any
	 * activity of the process is created.
	 */
	private static BaseApplication instance;

	private SQLiteDatabase database;
	private DBHelper dbHelper;

	/**
	 * Throws IllegalStateException instead of returning null when called before onCreate has
	 * assigned instance, so callers never receive a half-ready object.
	 */
	public static BaseApplication getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Not yet initialized");
		}
		return instance;
	}
	
	/**
	 * 配置imageloader
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Thread priority 3 is below Java's normal priority of 5. The pool of 3 threads takes
		// queued loads newest-first (LIFO), so the most recently requested images load ahead of
		// older ones. The memory cache is an LRU capped at 5242880 bytes (5 × 1024 × 1024, 5 MB),
		// and the disk cache is capped at 52428800 bytes (50 MB). Disk files are named by the MD5
		// of the image URI, which gives fixed-length names. denyCacheImageMultipleSizesInMemory
		// keeps only one decoded size per URI in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(3)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(5242880))
				.memoryCacheSize(5242880)
				.diskCacheSize(52428800)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Hands the finished configuration to ImageLoader.getInstance(); this runs during Application.onCreate,
		// before any activity starts.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Fills companyinfo with the built-in list only when CompanyInfoService returns no rows, so it
	 * inserts on a fresh database and does nothing on later launches. Entries added to this list
	 * never reach a database that already has rows. Each execSQL binds its three values as
	 * parameters in column order name, iron_name, phone. The inserts are separate statements, so
	 * if one throws, the rows already written stay, the table is no longer empty, and later
	 * launches skip the whole block.
	 */
	private void initCompanyData() {
		// Both fields are overwritten again by initIconData, which onCreate calls right after this
		// method.
		dbHelper = DBHelper.getInstance(this);
		// Opens the database on the main thread during Application startup, before the emptiness
		// check reads it.
		database = dbHelper.getWritableDatabase();
		if (CompanyInfoService.getAllCompanyInfos(BaseApplication.this).size() == 0) {
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "韵达快递", "yunda",
							"95546"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "顺丰快递", "shunfeng",
							"95338"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "中通快递", "zhongtong",
							"95311"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "申通快递", "shentong",
							"95543"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "天天快递", "tiantian",
							"400-188-8888"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "圆通速递", "yuantong",
							"95554"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "大道物流", "dadao",
							"027-83550339"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "全峰快递", "quanfeng",
							"400-100-0001"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "快捷快递", "kuaijie",
							"4008-333-666"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "EMS", "ems",
							"11183"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "亚马逊", "yama",
							"400-910-5669"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "优速快递", "yousu",
							"400-1111-119"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "速尔快递", "suer",
							"400-158-9888"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "国通快递", "guotong",
							"400-111-1123"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "宅急送", "zaiji",
							"400-6789-000"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "京东快递", "jingdong",
							"400-603-3600"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "天地华宇", "tiandi",
							"400-808-6666"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "万象物流", "wangxiang",
							"400-820-8088"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "增益快递", "zengyi",
							"4008-456-789"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "邮政小包", "youzheng",
							"11185"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "一米送", "yimi",
							"021-61128100"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "唯品会", "weipin",
							"400-678-9888"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "晟邦物流", "chengbang",
							"400-666-6066"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "如风达", "rufeng",
							"400-010-6660"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "联昊通", "lianhao",
							"400-8888-887"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "德邦物流", "debang",
							"95353"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "中铁物流", "zhongtie",
							"400-000-5566"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "运通速运", "yuntong",
							"0769-81156999"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "安能物流", "anneng",
							"400-820-1646"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "远成物流", "yuancheng",
							"11183"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "京昌物流", "jingchang",
							"400-1828-856"});
			database.execSQL(
					"insert into companyinfo (name,iron_name,phone) values (?,?,?)",
					new String[] { "百世汇通", "baishi",
							"400-956-5656"});
		}
	}
	/**
	 * Follows the same emptiness rule as initCompanyData, applied to the icon table: rows are
	 * inserted only when IconService returns none, binding name first and icon_name second. Some
	 * icon_name values appear on more than one row, so code that looks rows up by icon_name can
	 * match several of them.
	 */
	private void initIconData() {
		dbHelper = DBHelper.getInstance(this);
		database = dbHelper.getWritableDatabase();
		if(IconService.getAllIcons(BaseApplication.this).size()==0){
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"交接数","jiaojieshu"});		
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"点单数","diandanshu"});		
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"签单数","qiandanshu"});				
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"问题件","wentijian"});					
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"滞留件","zhiliujian"});
			
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"寄件数","jijianshu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"面单数","miandanshu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点收入","zhandianshouru"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"派件统计","paijiantongji"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"揽件统计","lanjiantongji"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"收入统计","shourutongji"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"运单追踪","yundanzhuizong"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"寄件查询","jijianchaxun"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"智能柜查询","zhinengguichaxun"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"快递公司设置","express_setting"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"客户设置","client_setting"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点派件指数","lanjianzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点揽件指数","paijianzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点收入指数","shouruzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点综合指数","zonghezhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"派件指数","lanjianzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"揽件指数","paijianzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"收入指数","shouruzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"综合指数","zonghezhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"平均指数","pingjunzhishu"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"黄白名单设置","blackwhitename"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"站点人员设置","parttimer"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"考勤提交","parttimertime"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"揽件回款","lanjianhuikuan"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"派件月报表","paijianyue"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"揽件月报表","lanjianyue"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"日报表","ribaobiao"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"公司揽件统计","companyjijian"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"公司派件统计","companypaijian"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"公司揽费统计","companyshouru"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"工单（站点）","gongdan"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"工单（售后）","gongdan"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"短信查询","message_find"});
			database.execSQL("insert into icon (name,icon_name) values (?,?)", new String[]{"任务","task_icon"});
		}
	}
	/**
	 * Filled by setLoginInfo, setMenus and setMenus2. Nothing in this class saves them, so in a
	 * new process they are null until those setters run again, and readers using getInstance must
	 * allow for null.
	 */
	public String stations,companies,menus,menus2;
	public void setMenus(String menus){
		this.menus=menus;
	}
	public void setLoginInfo(String stations ,String companies){
		this.stations=stations;
		this.companies=companies;
	}
	/**
	 * onCreate calls this after createAppDirs and before the seeding methods, so anything placed
	 * here runs before the tables are filled.
	 */
	public void warmUp() {
	}
	

	public void setMenus2(String menus2){
		this.menus2=menus2;
	}
	  private RequestQueue requestQueue;
	/**
	 * Returns the queue built in onCreate; the null check creates a new queue only if this is
	 * reached before onCreate has assigned one.
	 */
	public RequestQueue getRequestQueue() {
	    if (requestQueue == null) {
	    	requestQueue = Volley.newRequestQueue(this);
	      }
	return requestQueue;
	    }
	/**
	 * Does nothing unless external storage reports MEDIA_MOUNTED, so storage that is read-only or
	 * removed is skipped. It builds diyi, diyi/pic and diyi/vache under the external storage root.
	 * mkdirs also creates missing parents, so the pic and vache steps do not depend on the first
	 * step succeeding, and each boolean result is ignored.
	 */
	public void createAppDirs() {  
        String storageState = Environment.getExternalStorageState();  
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {  
            File sdPath = Environment.getExternalStorageDirectory();
            String diyipath =  sdPath.getPath()+"/diyi";  
            File diyiPathFile = new File(diyipath);  
            if (!diyiPathFile.exists()) {  
            	diyiPathFile.mkdirs();  
            }
            // A char plus a String concatenates to "/pic", so picpath becomes the root path
            // followed by /diyi/pic; vache below is built the same way.
            String pic='/'+"pic";
            String picpath =  sdPath.getPath()+"/diyi"+pic;   
            File picPathFile = new File(picpath);  
            if (!picPathFile.exists()) {  
            	picPathFile.mkdirs();  
            }
            String vache='/'+"vache";
            String vachepath =  sdPath.getPath()+"/diyi"+vache;    
            File vachePathFile = new File(vachepath);  
            if (!vachePathFile.exists()) {  
            	vachePathFile.mkdirs();  
            } 
  
        } 
	}
	/**
	 * instance is set first so getInstance works for anything called later, in this method or from
	 * other components. The request queue and image loader are ready before any activity can use
	 * them. The seeding steps run synchronously on the main thread, so startup waits for all their
	 * inserts to finish.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue=Volley.newRequestQueue(BaseApplication.this);
		initImageLoader(this);
		createAppDirs();
		warmUp();
		initCompanyData();
		initIconData();
		
		// Crash reporting starts last, after the directory and database work above; the third
		// argument turns on the library's debug mode.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	}

}
