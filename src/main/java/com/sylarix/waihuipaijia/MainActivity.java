/*
 * Lets the user pick a day and an entry from the Constant name list, then fetches a search page
 * for that pair and shows the text taken from it. Each date or spinner change calls loadData,
 * which builds the URL from iyear, imonth, iday and pjname, opens a progress dialog and starts a
 * MyThread. The worker downloads the page, reduces it with UrlUtil.getInfo, dismisses its dialog
 * and posts the text to a MyHandler on the main looper, which writes it into tv_title. The spinner
 * position is kept in shared preferences across launches.
 */
package com.sylarix.waihuipaijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kuguo.ad.KuguoAdsManager;
import com.sylarix.utils.HttpDownloader;
import com.sylarix.utils.UrlUtil;

import java.util.Calendar;

public class MainActivity extends Activity {

	private TextView tv_title;
	private DatePicker et_search;
	private ScrollView sv;
	private Spinner sp_gongsi;
 
	private String urlbase = "http://srh.bankofchina.com/search/whpj/search.jsp";
	/**
	 * Rebuilt by every loadData call; each MyThread copies it when constructed, before it starts.
	 */
	private String url = "";

	private String pjname;
	/**
	 * imonth holds a 1-based month, while Calendar and DatePicker report 0-based months.
	 */
	private int iyear, imonth, iday;

	private SharedPreferences sp;
	
	private ProgressDialog progressDialog;
	private Thread thread;
	/**
	 * Replaced in each worker's run, so it holds the handler of whichever worker ran last.
	 */
	private MyHandler mHandler;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KuguoAdsManager.getInstance().recycle(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		KuguoAdsManager.getInstance().receivePushMessage(this, true);
		KuguoAdsManager.getInstance().showKuguoSprite(this, 0);

		tv_title = (TextView) findViewById(R.id.tv_title);
		et_search = (DatePicker) findViewById(R.id.et_search);
		sv = (ScrollView)findViewById(R.id.ScrollView);
		sp_gongsi = (Spinner) findViewById(R.id.sp_gongsi);

		sp = getSharedPreferences("waihuipaijia", Context.MODE_PRIVATE);
		// Defaults to 0 on first launch, which maps to the first icode entry, 0.
		int position = sp.getInt("position", 0);
		pjname = Constant.getGongsiCodes(position);

		Calendar c = Calendar.getInstance();
		iyear = c.get(Calendar.YEAR);
		imonth = c.get(Calendar.MONTH) + 1;
		iday = c.get(Calendar.DAY_OF_MONTH);

		// Starts at today's date; each date change recomputes the three fields and reloads.
		et_search.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						iyear = et_search.getYear();
						// DatePicker months are zero-based
						imonth = et_search.getMonth() + 1;
						iday = et_search.getDayOfMonth();

						loadData();
					}
				});

		// Spinner rows come from the same iname list, so a spinner position indexes icode through
		// getGongsiCodes(int).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_spinner_item,
				Constant.iname.split(","));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_gongsi.setAdapter(adapter);
		sp_gongsi.setSelection(position, true);
		sp_gongsi.setPrompt("牌价选择");
		sp_gongsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

				// commit writes the position synchronously, so the next onCreate restores this
				// choice.
				sp.edit().putInt("position", position).commit();

				pjname = Constant.getGongsiCodes(position);

				loadData();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		

		// The first load uses today's date and the restored selection.
		loadData();
	}

	public void loadData() {

		// Month and day are not zero-padded, so the ninth day of the first month gives year-1-9;
		// begin and end are equal, so the query covers one day.
		String begin = iyear + "-" + imonth + "-" + iday;
		String end = iyear + "-" + imonth + "-" + iday;

		url = urlbase + "?erectDate=" + begin + "&nothing=" + end + "&pjname="
				+ pjname;

		// Every call opens a new progress dialog and starts a new worker thread. The worker
		// dismisses that dialog.
		progressDialog = ProgressDialog.show(this, null, "获取数据中...", true);
		thread = new MyThread();
		thread.start();		
		
	}

	private static final int MENU_ABOUT = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, "关于我们");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids with no case.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_ABOUT:
			openOptionsDialog(MENU_ABOUT);
			break;
		default:
		}

		return true;
	}

	private void openOptionsDialog(int dialogId) {
		switch (dialogId) {

		case MENU_ABOUT:
			new AlertDialog.Builder(this).setTitle("关于我们").setMessage(
					"开发者：示例开发团队\nEmail:developer@studio.example\nQQ:000000000\n"
							+ "网址：http:\\\\www.studio.example").setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).show();
			break;
		}
	}
	
	/**
	 * Only the first down event of a back press opens the exit prompt; super is not called and
	 * false is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击了返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		// Only the positive button finishes the activity; the negative one just closes the prompt.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * handleMessage runs on the looper passed in; workers pass the main looper when they have
	 * none, so views can be updated here.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Looper looper) {
			super(looper);
		}
		public void handleMessage(Message msg) {
			
			System.out.println("MyHandler--->"+Thread.currentThread().getId());
			
			String back = (String)msg.obj;
			// An empty result is replaced by a fixed not-found message before it is shown, and the
			// scroll view is then reset to the top.
			if("".equals(back)){
				back = "抱歉，查无结果！";
			}			
			MainActivity.this.tv_title.setText(back);
			sv.scrollTo(0, 0);
		}
	}
	/**
	 * Each instance does one download and posts exactly one message.
	 */
	private class MyThread extends Thread{
		// The worker keeps the dialog and URL of the load that started it; a later load replaces
		// the activity's fields.
		private final ProgressDialog progressDialog = MainActivity.this.progressDialog;
		private final String url = MainActivity.this.url;

		@Override
        public void run(){                
			
			System.out.println("MyThread--->"+Thread.currentThread().getId());
			
            String back = "";
            // 新建的线程没有Looper时，使用主线程的Looper
            Looper curLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // A plain Thread has no looper, so myLooper returns null here and the handler binds to
            // the main looper.
            if(curLooper == null){
            	mHandler = new MyHandler(mainLooper);
            } else {
            	mHandler = new MyHandler(curLooper);
            }
            
            
            try{
            	HttpDownloader hd = new HttpDownloader();
    			System.out.println("url========"+url);
    			String html = hd.download(url,"gbk",false);
    			System.out.println("html========"+html);
    			
    			// An empty download is reported with the network error text instead of being
    			// passed to getInfo.
    			if("".equals(html)){
    				back = "获取数据错误，请检查网络！";
    				progressDialog.dismiss();
    			} else {            			
    				back = UrlUtil.getInfo(html);
                    // Each branch and the catch dismiss the dialog this worker captured, not one
                    // opened by a later load.
                    progressDialog.dismiss();
    			}           
			} catch(Exception e){
				back = "获取数据错误，请检查网络！";
				progressDialog.dismiss();
			} finally {
                //移除待处理的0号消息
                mHandler.removeMessages(0);
                //发送一条带数据的消息
                Message m = mHandler.obtainMessage(1,1,1,back);
                mHandler.sendMessage(m);
			}                                                
        }
	}
}
