/*
 * Binds a list of ZhuanbaoCity items to grid cells that show the city name and a coloured status
 * dot chosen from focusStatus. The caller must pass the list through setDataSource before the grid
 * asks for cells, because getCount and getView read it directly. getView inflates a cell only when
 * no recycled view is offered, and caches its two child views in a ViewHolder stored as the view's
 * tag.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.ZhuanbaoCity;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter
{
    private ArrayList<ZhuanbaoCity> dataSource = null;
    private Context mContext = null;

    public CityAdapter(Context context){
        this.mContext = context;
    }

    public void setDataSource(ArrayList<ZhuanbaoCity> list){
        this.dataSource = list;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_province, null);
            ViewHolder holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.gridview_province_name);
            holder.dot = convertView.findViewById(R.id.gridview_province_dot);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        ZhuanbaoCity city = dataSource.get(position);
        holder.cityName.setText(city.cityName);

        // focusStatus 0 hides the dot but keeps its space, 1 or 3 show it green, and 2 or 4 show
        // it red. Any other value leaves the dot as the recycled cell last had it.
        if(city.focusStatus == 0){
            holder.dot.setVisibility(View.INVISIBLE);
        }
        else if(city.focusStatus == 1 || city.focusStatus == 3){
            holder.dot.setVisibility(View.VISIBLE);
            holder.dot.setBackground(mContext.getDrawable(R.drawable.city_dot_green));
        }
        else if(city.focusStatus == 2 || city.focusStatus == 4){
            holder.dot.setVisibility(View.VISIBLE);
            holder.dot.setBackground(mContext.getDrawable(R.drawable.city_dot_red));
        }

        return convertView;
    }

    class ViewHolder{
        public TextView cityName;
        public View dot;
    }
}
