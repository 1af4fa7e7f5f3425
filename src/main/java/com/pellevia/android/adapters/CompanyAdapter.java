/*
 * Fills a list with company rows, each showing the company name and a follow toggle whose look
 * depends on isFocus. setDataSource must run before the list asks for rows, and views are inflated
 * once and reused through a ViewHolder held in the tag. A tap on the toggle goes through one
 * shared listener, which reads the row position from the button's tag and passes it to the
 * FocusClick set by setFocusClick. This adapter does not change isFocus itself.
 */
package com.pellevia.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellevia.android.R;
import com.pellevia.android.api.Company;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter{
    public interface FocusClick{
        public void onClick(int position);
    }

    private ArrayList<Company> dataSource = null;
    private Context mContext = null;
    private FocusClick focusClick = null;

    /**
     * The tag is read only when a FocusClick is set, so a tap with no callback does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(focusClick != null){
                int position = (int) view.getTag();
                focusClick.onClick(position);
            }
        }
    };

    public CompanyAdapter(Context c){
        this.mContext = c;
    }

    public void setDataSource(ArrayList<Company> list){
        this.dataSource = list;
    }

    public void setFocusClick(FocusClick click){
        this.focusClick = click;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_company, null);
            ViewHolder holder = new ViewHolder();
            holder.companyName = (TextView) convertView.findViewById(R.id.company_name);
            holder.focusBtn = (TextView) convertView.findViewById(R.id.company_focus);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        Company company = dataSource.get(position);
        holder.companyName.setText(company.companyName);

        // isFocus 1 shows a grey unfollow label (取消关注) on the unfollow border. Every other value
        // shows the blue follow label (关注).
        if(company.isFocus == 1){
            holder.focusBtn.setTextColor(Color.parseColor("#666666"));
            holder.focusBtn.setBackground(mContext.getDrawable(R.drawable.company_unfoucs_border));
            holder.focusBtn.setText("取消关注");
        }
        else{
            holder.focusBtn.setTextColor(Color.parseColor("#108EE9"));
            holder.focusBtn.setBackground(mContext.getDrawable(R.drawable.company_foucs_border));
            holder.focusBtn.setText("关注");
        }

        // Re-tagged on each bind so a recycled button reports its current row.
        holder.focusBtn.setTag(position);
        holder.focusBtn.setOnClickListener(onClickListener);

        return convertView;
    }

    class ViewHolder{
        public TextView companyName;
        public TextView focusBtn;
    }
}
