package com.sylarix.waihuipaijia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import searchpage.SearchPageServer;

/**
 * Starts MainActivity under Robolectric against the stand-in search page and prints what it
 * shows; with -Ddate=Y-M-D and -Dposition=N it then picks that day and currency. Run it with
 * mvn test -Dtest=AppStart; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServer server = SearchPageServer.start(System.getProperty("data", SearchPageServer.DATA));
		try {
			MainActivity activity = Robolectric.setupActivity(MainActivity.class);
			print(activity);
			String date = System.getProperty("date");
			String position = System.getProperty("position");
			if (date != null) {
				LocalDate day = LocalDate.parse(date);
				((DatePicker) activity.findViewById(R.id.et_search)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			}
			if (position != null) {
				((Spinner) activity.findViewById(R.id.sp_gongsi)).setSelection(Integer.parseInt(position));
			}
			if (date != null || position != null) {
				print(activity);
			}
		} finally {
			server.stop(0);
		}
	}

	private static void print(MainActivity activity) throws InterruptedException {
		await(activity);
		DatePicker picker = activity.findViewById(R.id.et_search);
		System.out.println("== " + ((Spinner) activity.findViewById(R.id.sp_gongsi)).getSelectedItem() + " "
				+ picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
		System.out.println(((TextView) activity.findViewById(R.id.tv_title)).getText());
	}

	/** Waits until the activity's last worker is done and the main looper has shown its result. */
	static void await(MainActivity activity) throws InterruptedException {
		Thread worker;
		do {
			worker = ReflectionHelpers.getField(activity, "thread");
			worker.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		} while (worker != ReflectionHelpers.getField(activity, "thread"));
	}
}
