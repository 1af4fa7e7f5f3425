/*
 * Shows a grid of cities and, when one is tapped, fetches that city's status from the server and
 * acts on it. Login is judged from the stored uid; when it is missing, a dialog offers
 * LoginActivity, and coming back from it retries loading the grid. The grid list is loaded at most
 * once per fragment, and its click handling is only attached once that list has arrived. The reply
 * to a tap is handled in onUpdate, which shows a toast or a dialog, or opens OpinionCityActivity,
 * depending on focusStatus.
 */
package com.pellevia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pellevia.android.BaseFragment;
import com.pellevia.android.R;
import com.pellevia.android.activitys.LoginActivity;
import com.pellevia.android.activitys.OpinionCityActivity;
import com.pellevia.android.adapters.CityAdapter;
import com.pellevia.android.api.Api;
import com.pellevia.android.api.ZhuanbaoCity;
import com.pellevia.android.utils.SharedPrefUtils;
import com.pellevia.android.widget.CommonDialog;

public class ZhuanBaoFragment extends BaseFragment {
	private CommonDialog blockDialog;
	private GridView mGridView;
	public ZhuanbaoCity zhuanbaoCity;
	public CityAdapter cityAdapter;
	private CommonDialog loginAlertDialog;
	private CommonDialog warnDialog;
	/**
	 * Becomes false only after a request is actually sent, so a failed login check lets a later
	 * call try again.
	 */
	private boolean isFirst = true;
	/**
	 * Index of the cell last tapped, -1 until the first tap. The status-0 confirm uses it to
	 * update that city's cached entry.
	 */
	private int lastPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once, here, so that updateData and taps on cells can both show it. Request code
		// 123 is the one onActivityResult matches.
		loginAlertDialog = new CommonDialog(getActivity());
		// 未登录情况
		loginAlertDialog.setTitle("请登录后查看，是否登录?").setCancleBtn("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAlertDialog.dismiss();
			}
		}).setOkBtn("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAlertDialog.dismiss();
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 123);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("FRGMENT", "ZHUANBAO");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.layout_gridview, null);
		mGridView = (GridView) content.findViewById(R.id.content_province_grid);

		return content;
	}

	@Override
	public void updateData() {
		// checkLogin is evaluated first and shows the login dialog as a side effect, so the dialog
		// can appear even after the list has been loaded once.
		if (checkLogin() && isFirst) {
			Api.getZhuanbaoList(ZhuanbaoCity.class, mApiHandler, "onApiUpdateCity");
			isFirst = false;
		}
	}

	private boolean checkLogin() {
		if (hasLogin()) {
			return true;
		} else {
			loginAlertDialog.show();
			return false;
		}
	}

	public void onApiUpdateCity(Message msg) {
		if (msg.arg1 == Api.API_OK) {
			zhuanbaoCity = (ZhuanbaoCity) msg.obj;
			// The listener and adapter are attached only here, so the grid cannot be tapped before
			// the city list exists.
			mGridView.setNumColumns(4);
			mGridView.setOnItemClickListener(onItemClickListener);
			cityAdapter = new CityAdapter(getActivity());
			cityAdapter.setDataSource(zhuanbaoCity.datas);
			mGridView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked: any return from login retries updateData, which checks the
		// uid again.
		if (requestCode == 123) {
			updateData();
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (hasLogin()) {
				// The reply goes to onUpdate. lastPosition records which cell the reply belongs
				// to.
				Api.getCityStatus(zhuanbaoCity.datas.get(position).cityId, ZhuanbaoCity.class, mApiHandler, "onUpdate");
				lastPosition = position;
			} else {
				// 未登录情况
				loginAlertDialog.show();
			}
		}
	};

	private boolean hasLogin() {
		// With a default of "", a missing key counts as not logged in.
		String uid = SharedPrefUtils.getString("login_uid", "");
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		return true;
	}

	public void onUpdate(Message msg) {
		if (1 == msg.arg1) {
			if (1 == msg.arg1) {
				final ZhuanbaoCity sigleCity = (ZhuanbaoCity) msg.obj;
				// A failed reply shows the server's responseData text. Otherwise focusStatus
				// chooses: -1 shows a toast; 2 or 4 shows an information dialog; 0 confirms and
				// then opens the city; 1 or 3 opens it directly. Any other value does nothing.
				if ("fail".equals(sigleCity.state)) {
					Toast.makeText(getActivity(), sigleCity.responseData, Toast.LENGTH_LONG).show();
				} else {
					if (sigleCity.focusStatus == -1) {
						Toast.makeText(getActivity(), sigleCity.tips, Toast.LENGTH_LONG).show();
						return;
					}

					if (sigleCity.focusStatus == 2 || sigleCity.focusStatus == 4) {
						warnDialog = new CommonDialog(getActivity());
						warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								warnDialog.dismiss();
							}
						});
						warnDialog.show();
						return;
					}
					// 先提示，确认后跳转
					if (sigleCity.focusStatus == 0) {
						warnDialog = new CommonDialog(getActivity());
						warnDialog.setTitle(sigleCity.tips).setHideCancle().setOkBtn("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								warnDialog.dismiss();
								startOpinionCity(sigleCity);
								// Marks the cached entry as status 1 so the grid redraws it; the
								// next tap still asks the server.
								zhuanbaoCity.datas.get(lastPosition).focusStatus = 1;
								cityAdapter.notifyDataSetChanged();
							}
						});
						warnDialog.show();
						return;
					}
					if (sigleCity.focusStatus == 1 || sigleCity.focusStatus == 3) {
						startOpinionCity(sigleCity);
					}

				}
			}
		}
	}

	private void startOpinionCity(ZhuanbaoCity city) {
		Intent intent = new Intent(getActivity(), OpinionCityActivity.class);
		// Passing the object as an extra requires ZhuanbaoCity to be Serializable or Parcelable.
		intent.putExtra("cityInfo", city);
		startActivity(intent);
	}

}
