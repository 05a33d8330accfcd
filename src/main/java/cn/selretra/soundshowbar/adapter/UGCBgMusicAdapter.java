/*
 * Lists background music choices, each row showing a name, singer and duration, a selected mark
 * and a play/stop icon. getView inflates a row or reuses one with its ViewHolder tag, and showData
 * sets both marks from state held by the adapter. Type 1 models match selectionID and playID by
 * music id. Type 2 models match selectionPath and playPath by path. The setters only store values,
 * so rows show them when next drawn.
 */
package cn.selretra.soundshowbar.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.activity.UGCAddBgMusicActivity;
import cn.selretra.soundshowbar.support.BgMusicModel;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class UGCBgMusicAdapter extends BaseAdapter{

	UGCAddBgMusicActivity activitiy;
	List<BgMusicModel> models;
	int selectionID;// 作品中音乐信息Id,-1表示没有选中任何背景音乐
	/**
	 * Path of the selected type 2 track. It starts as null, and a path never equals null, so no
	 * path-based row starts selected.
	 */
	String selectionPath;
	int playID;// 正在播放的音乐Id
	/**
	 * Path of the playing type 2 track, or null when none is playing.
	 */
	String playPath;
	
	public UGCBgMusicAdapter(UGCAddBgMusicActivity activitiy,List<BgMusicModel> models){
		this.activitiy=activitiy;
		this.models=models;
		selectionID=-1;
		playID=-1;
		selectionPath = null;
		playPath = null;
	}
	
	@Override
	public int getCount() {
		// A null list is replaced with an empty one, so the count is 0.
		if(models==null)
			models=new ArrayList<BgMusicModel>();
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null){
			convertView=LayoutInflater.from(activitiy).inflate(R.layout.item_ugc_bg_music, null);
			viewHolder=new ViewHolder();
			viewHolder.bgMusicPlayState=(ImageView) convertView.findViewById(R.id.bg_music_play_state_icon);
			viewHolder.bgMusicSelectedState=(ImageView) convertView.findViewById(R.id.bg_music_select_icon);
			viewHolder.bgMusicName=(TextView) convertView.findViewById(R.id.bg_music_name);
			viewHolder.bgMusicInfo=(TextView) convertView.findViewById(R.id.bg_music_info);
			convertView.setTag(viewHolder);
		}
		else viewHolder=(ViewHolder) convertView.getTag();
		showData(viewHolder,position);
		return convertView;
	}
	
	public void showData(ViewHolder viewHolder,int position){
		final BgMusicModel model=models.get(position);
		// INVISIBLE hides an empty name but keeps its space in the row layout.
		if (TextUtils.isEmpty(model.getName())) {
			viewHolder.bgMusicName.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.bgMusicName.setVisibility(View.VISIBLE);
			viewHolder.bgMusicName.setText(model.getName());
		}

		// The info text is reset to an empty string when there is no singer, so the duration added
		// below never lands on a recycled row's old text.
		if (TextUtils.isEmpty(model.getSinger())) {
			viewHolder.bgMusicInfo.setVisibility(View.VISIBLE);
			viewHolder.bgMusicInfo.setText("");
		} else {
			viewHolder.bgMusicInfo.setVisibility(View.VISIBLE);
			viewHolder.bgMusicInfo.setText(model.getSinger());
		}

		int duration = model.getDuration();
		if (duration > 0) {
			// For example, singer "A" with duration 30 gives "A(30'')". A duration of 0 or less
			// adds nothing.
			viewHolder.bgMusicInfo.append("(" + duration + "'')");
		}

		// 设置选中标记
		if ((selectionID == model.getMusicId()) && (model.getType() == 1)) {
			viewHolder.bgMusicSelectedState.setVisibility(View.VISIBLE);
		} else if ((model.getType() == 1) && (selectionID != model.getMusicId())) {
			viewHolder.bgMusicSelectedState.setVisibility(View.INVISIBLE);
		}
		
		// 设置播放标记
		if ((playID == model.getMusicId()) && (model.getType() == 1)) {
			viewHolder.bgMusicPlayState.setImageResource(R.drawable.bg_music_stop);
		} else if ((playID != model.getMusicId()) && (model.getType() == 1)) {
			viewHolder.bgMusicPlayState.setImageResource(R.drawable.bg_music_play);
		}
		
		// 按路径设置选中/未选中状态
		if ((model.getType() == 2)
				&& model.getPath().equals(selectionPath)) {
			viewHolder.bgMusicSelectedState.setVisibility(View.VISIBLE);
		} else if ((model.getType() == 2)
				&& (!model.getPath().equals(selectionPath))) {
			viewHolder.bgMusicSelectedState.setVisibility(View.INVISIBLE);
		}
		// 按路径设置播放/停止状态
		if ((model.getType() == 2) && model.getPath().equals(playPath)) {
			viewHolder.bgMusicPlayState.setImageResource(R.drawable.bg_music_stop);
		} else if ((model.getType() == 2) && (!model.getPath().equals(playPath))) {
			viewHolder.bgMusicPlayState.setImageResource(R.drawable.bg_music_play);
		}

	}
	
	public void setSelectionID(int selectionID){
		this.selectionID=selectionID;
	}
	
	public void setPlayID(int playID){
		this.playID=playID;
	}
	
	public void setModels(List<BgMusicModel> models) {
		this.models = models;
		// Clears playID so no row in the new list matches by id. selectionID, selectionPath and
		// playPath keep their values.
		playID = -1;
	}

	public void setSelectionPath(String path) {
		this.selectionPath = path;
	}
	
	public String getSelectionPath() {
		return this.selectionPath;
	}

	public void setPlayPath(String path) {
		this.playPath = path;
	}
	
	public String getPlayPath() {
		return this.playPath;
	}
		
	public static class ViewHolder{
		ImageView bgMusicSelectedState;
		ImageView bgMusicPlayState;
		TextView bgMusicName;
		TextView bgMusicInfo;
	}
}
