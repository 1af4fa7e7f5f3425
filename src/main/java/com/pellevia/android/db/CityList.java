/*
 * Keeps a shared city menu list and orders it by how often each city was chosen. rankCity adds one
 * to a per-cid counter stored under "rank_city_" plus the cid. refreshRank copies those counters
 * onto the menus and sorts them, and topCity moves one city to the front. sCitylist must be set
 * before refreshRank or topCity runs.
 */
package com.pellevia.android.db;

import com.pellevia.android.api.Menus;
import com.pellevia.android.utils.SharedPrefUtils;

import java.util.Collections;
import java.util.Comparator;

public class CityList {

	public static Menus sCitylist = null;
	
	/**
	 * 获取本地定位的城市cid
	 * @return
	 */
	public static String getLocationCid() {
		
		// Falls back to "101" when no located city was stored.
		return SharedPrefUtils.getString("difang_cid_v2", "101");
	}
	
	/**
	 * 点击城市+1
	 * @param cid
	 */
	public static void rankCity(String cid) {
		
		int rank = SharedPrefUtils.getInt("rank_city_" + cid, 0);
		SharedPrefUtils.setInt("rank_city_" + cid, rank+1);
	}
	
	/**
	 * 按排名刷新
	 */
	public static void refreshRank() {
		
		for (int i = 0; i < sCitylist.menuList.size(); i++) {
			
			int rank = SharedPrefUtils.getInt("rank_city_" + (sCitylist.menuList.get(i).cid), 0);
			sCitylist.menuList.get(i).rank = rank;
		}
		
		// Sorts in descending rank order. For ranks 5 and 2, compare returns 2 - 5 = -3, so the
		// rank-5 city comes first. The sort is stable, so ties keep their earlier order.
		Collections.sort(sCitylist.menuList, new Comparator<Menus.Menu>() {
			@Override
			public int compare(Menus.Menu lhs, Menus.Menu rhs) {
				
				return rhs.rank - lhs.rank;
			}
		});
	}

	/**
	 * 置顶某一个城市
	 * @param cid
	 */
	public static void topCity(String cid){
		

		// Only the first menu with a matching cid moves; with no match the list is unchanged.
		for (int i = 0; i < sCitylist.menuList.size(); i++) {
			if (sCitylist.menuList.get(i).cid.equals(cid)) {
				Menus.Menu menu = sCitylist.menuList.get(i);
				sCitylist.menuList.remove(menu);
				sCitylist.menuList.add(0,menu);
				break;
			}
		}
	}

	
}
