/*
 * Supplies a list view with one text row per PoiItem, showing each item's title. getCount
 * substitutes an empty list when none was given. getView inflates a row once, caches its TextView
 * in a ViewHolder tag, and refills that cached view whenever the row is recycled for another
 * position.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class GaoDeLocationAdapter extends BaseAdapter{
	Activity					activity;
    List<PoiItem>				positionItems;
    
    public GaoDeLocationAdapter(Activity activity, List<PoiItem> positionItems) {
        this.activity = activity;
        this.positionItems = positionItems;
    }

    @Override
    public int getCount() {
    	// A null list is replaced by an empty one here, so the view reports zero rows and never
    	// asks getItem or getView for a position in a missing list.
    	if(positionItems == null)
    		positionItems = new ArrayList<PoiItem>();
        return positionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return positionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_position_detail, null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.position_detail_show);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Both branches set text and visibility because a recycled row may still hold the previous
        // item's title. INVISIBLE clears the title but keeps the row's height.
        if(!TextUtils.isEmpty(positionItems.get(position).getTitle())){
        	viewHolder.textView.setText(positionItems.get(position).getTitle());
        	viewHolder.textView.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.textView.setText("");
        	viewHolder.textView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    static final class ViewHolder {
        // 位置详情
        TextView textView;
    }
}
