package com.cymetec.game.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cymetec.game.channel.sdk.cls.GameData;
import com.cymetec.game.channel.sdk.lib.APPPackageMangerTest;
import com.cymetec.game.channel.sdk.lib.SQLiteManger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameListFragmentTest {

	private static void set(Object o, String field, Object value) throws Exception {
		Field f = GameListFragment.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** 已安裝同版本→開啟，不同版本→更新，未安裝→下載 (清單的兩種列) */
	@Test
	public void chooseOpenUpdateOrDownloadFromAppsList() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		APPPackageMangerTest.installAndScan(ctx);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
		ArrayList<GameData> games = new Gson().fromJson("[{\"ID\":\"com.game.same\",\"Version\":\"1.0\",\"ImageTag\":\"0\",\"SUMMARY\":\"\"},"
				+ "{\"ID\":\"com.game.old\",\"Version\":\"2.0\",\"ImageTag\":\"0\",\"SUMMARY\":\"\"},"
				+ "{\"ID\":\"com.game.new\",\"Version\":\"1.0\",\"ImageTag\":\"0\",\"SUMMARY\":\"\"}]",
				new TypeToken<ArrayList<GameData>>() {}.getType());

		GameListFragment fragment = new GameListFragment();
		fragment.context = ctx;
		fragment.inflater = LayoutInflater.from(ctx);
		set(fragment, "installApps", SQLiteManger.getInstance().selectAppsList());
		GameListFragment.GamelistAdapter adapter = fragment.new GamelistAdapter(games);
		ListView parent = new ListView(ctx);

		set(fragment, "getType", 3);
		String[] texts = {"開啟", "更新", "下載"};
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, parent);
			assertEquals(texts[i], ((Button) row.findViewById(R.id.download_button)).getText().toString());
		}

		set(fragment, "getType", 1);
		int[] buttons = {R.drawable.status_button_3, R.drawable.status_button_2, R.drawable.status_button_1};
		for (int i = 0; i < 3; i++) {
			ImageView status = (ImageView) adapter.getView(i, null, parent).findViewById(R.id.status_imageView);
			assertEquals(buttons[i], shadowOf(status.getDrawable()).getCreatedFromResId());
		}
	}
}
