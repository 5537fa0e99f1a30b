/*
 * Lets the user pick a site from a list filtered by the text typed into the search box, then posts
 * the choice on EventBus and closes. The site list is read from SessionCache when it was saved
 * less than an hour ago and is not empty; otherwise it is fetched from the server, and a non-empty
 * result is cached with the current time. list holds every site and searchList the ones on screen;
 * the adapter always shows searchList, so click positions index it. The site whose id equals the
 * passed-in siteId is marked selected.
 */
package com.welmelor.service.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.welmelor.service.R;
import com.welmelor.service.adapter.SiteAdapter;
import com.welmelor.service.base.BaseActivity;
import com.welmelor.service.constant.KfConstants;
import com.welmelor.service.constant.MsgEvent;
import com.welmelor.service.entity.ResultList;
import com.welmelor.service.entity.Site;
import com.welmelor.service.http.KfApi;
import com.welmelor.service.http.okhttp.callback.JsonCallback;
import com.welmelor.service.http.okhttp.convert.JsonConvert;
import com.welmelor.service.http.okhttp.request.BaseRequest;
import com.welmelor.service.util.SessionCache;
import com.welmelor.service.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SiteActivity extends BaseActivity {

	private RecyclerView rv_site;
	private EditText et_search;

	private SiteAdapter adapter;
	/**
	 * Stays null until the cache or the server supplies sites, which searchList() checks for.
	 */
	private List<Site> list;
	private List<Site> searchList = new ArrayList<>();

	/**
	 * Decides which event code is posted when a different site is picked.
	 */
	private boolean isFromScan;
	/**
	 * Id of the current site, compared as text against "" + site.getId().
	 */
	private String siteId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_site;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		isFromScan = bundle.getBoolean(KfConstants.IS_FROM_SCAN);
		siteId = bundle.getString(KfConstants.ID);
	}

	@Override
	protected void initView() {
		rv_site = (RecyclerView) findViewById(R.id.rv_site);
		et_search = (EditText) findViewById(R.id.et_site_search);
	}

	@Override
	protected void initData() {
		initEditText();
		initRecyclerView();

		long currentTime = new Date().getTime();
		long oldTime = SessionCache.get().getSiteTime();
		long time = currentTime - oldTime;
		Timber.d("initData: " + currentTime + ", " + oldTime + ", " + time);
		// The limit is 60 * 60 * 1000 = 3,600,000 ms; a list saved 30 minutes ago gives time =
		// 1,800,000 and is reused.
		if (time < 60 * 60 * 1000) {//一小时内使用缓存的站点列表
			list = JsonConvert.fromJson(SessionCache.get().getSiteListString(), new TypeToken<List<Site>>() {
			}.getType());
			// Cached JSON that parses to nothing falls back to a server request.
			if (ObjectUtils.isEmpty(list)) {
				getSiteList();
			} else {
				dealList();
			}
		} else {
			getSiteList();
		}
	}

	private void initEditText() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				Timber.d("afterTextChanged: " + editable.toString());
				searchList(editable.toString());

			}
		});
	}

	private void searchList(String s) {
		searchList.clear();
		// site list not loaded yet
		if (list == null) {
			adapter.setNewData(searchList);
			return;
		}
		if (ObjectUtils.isEmpty(s)) {
			searchList.addAll(list);
		} else {
			for (Site site : list) {
				// A case-sensitive substring match on the site name; empty text, checked above,
				// shows every site.
				if (site.getName().contains(s)) {
					searchList.add(site);
				}
			}
		}
		adapter.setNewData(searchList);
	}

	private void initRecyclerView() {
		// list may still be null here; the real data arrives later through setNewData.
		adapter = new SiteAdapter(list);
		rv_site.setLayoutManager(new LinearLayoutManager(this));
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Site site = searchList.get(position);
				// Picking the site that is already current posts nothing but still closes the
				// screen.
				if (!("" + site.getId()).equals(siteId)) {
					// 901: site picked from scan, 903: site changed
					EventBus.getDefault().post(new MsgEvent(isFromScan ? MsgEvent.STOCK_OUT_SCAN_SITE : MsgEvent.STOCK_OUT_RECORD_SITE, "" + site.getId(), site.getName()));
				}
				finish();
			}
		});
		rv_site.setAdapter(adapter);
	}

	private void getSiteList() {
		KfApi.getSiteList(this, new JsonCallback<ResultList<Site>>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultList<Site> obj, Call call, Response response) {
				if (Utils.isState(obj.getResultCode())) {
					if (!ObjectUtils.isEmpty(obj.getData())) {
						list = obj.getData();
						// Only a non-empty list is cached, and the timestamp restarts the one-hour
						// window.
						SessionCache.get().setSiteListString(JsonConvert.toJson(list));
						SessionCache.get().setSiteTime(new Date().getTime());
						dealList();
					} else {
						showToast(R.string.data_except);
					}
				} else {
					showToast(obj.getMsg());
				}
			}

			@Override
			public void onAfter(ResultList<Site> obj, Exception e) {
				hideProgressDialog();
			}
		});
	}

	private void dealList() {
		// Resets the display to the full list regardless of any text already typed in the search
		// box.
		searchList.clear();
		searchList.addAll(list);
		if (!TextUtils.isEmpty(siteId)) {
			for (Site site : searchList) {
				if (siteId.equals("" + site.getId())) {
					// Only the first site with a matching id is marked; setSelected changes the
					// Site object that list and searchList share.
					site.setSelected(true);
					break;
				}
			}
		}
		adapter.setNewData(searchList);
	}

	@Override
	public void onClick(View view) {
		if (R.id.iv_title_left == view.getId()) {
			finish();
		}
	}
}
