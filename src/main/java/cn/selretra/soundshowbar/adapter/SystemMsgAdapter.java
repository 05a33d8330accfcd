/*
 * Shows system messages in a list, each row with a formatted time and a content line. getView
 * inflates a row or reuses one and keeps its four TextViews in a ViewHolder stored as the view's
 * tag. It then passes the model at that position to showData, which sets the time and chooses the
 * content text from the message type.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.db.model.SystemMsgModel;
import cn.selretra.soundshowbar.utils.TimeUtils;

import java.util.List;

@SuppressLint("InflateParams")
public class SystemMsgAdapter extends BaseAdapter{
	
	Context context;
	List<SystemMsgModel> systemMsgModels;
	
	public SystemMsgAdapter(Context context, List<SystemMsgModel> systemMsgModels){
		this.context=context;
		this.systemMsgModels=systemMsgModels;
	}

	@Override
	public int getCount() {
		
		// A null list counts as 0 rows and is left as null.
		return systemMsgModels==null?0:systemMsgModels.size();
	}

	@Override
	public Object getItem(int position) {
		return systemMsgModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
		convertView=LayoutInflater.from(context).inflate(R.layout.item_system_msg, null);
		viewHolder=new ViewHolder();
		viewHolder.systemMsgTime=(TextView) convertView.findViewById(R.id.system_msg_time);
		viewHolder.systemMsgLable=(TextView) convertView.findViewById(R.id.system_msg_label);
		viewHolder.systemMsgContent=(TextView) convertView.findViewById(R.id.system_msg_content);
		viewHolder.systemMsgClickMore=(TextView) convertView.findViewById(R.id.system_msg_click_detail_info);
		convertView.setTag(viewHolder);
		}else
			viewHolder=(ViewHolder) convertView.getTag();
		
		// The model is looked up directly by position, so getView relies on getCount having
		// limited positions to a non-null list.
		showData(viewHolder,systemMsgModels.get(position));
		
		return convertView;
	}
	
	
	public void showData(ViewHolder viewHolder,SystemMsgModel model){
		viewHolder.systemMsgTime.setVisibility(View.VISIBLE);
		// The time is made visible again on every bind and formatted by TimeUtils.getHomeTime from
		// the model's time value.
		viewHolder.systemMsgTime.setText(TimeUtils.getHomeTime(model.getTime()));
		
		// Type 0 is shown as text. Empty text makes the content INVISIBLE, so the row keeps its
		// height. Type 1 shows the fixed label "图片消息" (image message) instead. Any other type
		// leaves the content view as it was, so a recycled row keeps its old text and visibility.
		if(model.getType()==0){
			if(!TextUtils.isEmpty(model.getText())){
				viewHolder.systemMsgContent.setVisibility(View.VISIBLE);
				viewHolder.systemMsgContent.setText(model.getText());
			}else {
				viewHolder.systemMsgContent.setVisibility(View.INVISIBLE);
			}
		}else if(model.getType()==1){
			viewHolder.systemMsgContent.setVisibility(View.VISIBLE);
			viewHolder.systemMsgContent.setText("图片消息");
		}
		
		
	}
	
	static class ViewHolder {
		public TextView systemMsgTime;
		public TextView systemMsgLable;
		public TextView systemMsgContent;
		public TextView systemMsgClickMore;
    }
}
