/*
 * Keeps the effect ids applied as attack potions, type 1 in one list and type 2 in another, and
 * shows them as a grid of icons with type 1 first. addEffect keeps id 21 in the type 1 list and id
 * 7 in the type 2 list from coexisting: the one added later removes the other. Callers must call
 * notifyDataSetChanged after changing the lists.
 */
package com.dallevex.mcfloat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dallevex.mcfloat.R;
import com.dallevex.mcfloat.screenshot.ToolUtils;
import com.mcbox.pesdk.mcfloat.func.DtPotion;
import com.mcbox.pesdk.mcfloat.model.PotionItem;

import java.util.ArrayList;
import java.util.List;

public class PotionGridAdapter extends BaseAdapter {
    
	List<Integer> attackPotionIds = new ArrayList<Integer>();
	List<Integer> attackNegativeIds= new ArrayList<Integer>();

    private Context context;
    

	public PotionGridAdapter(Context context) {
		this.context=context;
	}

	/**
	 * 清理所有攻击药水
	 */
	public void clearAll(){
		attackPotionIds.clear();
		attackNegativeIds.clear();
	}
	/**
	 * 添加攻击效果
	 */
	public void addEffect(int effectType,Integer effectId){
		// Example: with 7 in the type 2 list, addEffect(1, 21) first removes 7 and then adds 21.
		// Adding an id that is already present leaves the list unchanged.
		removeConflict(effectType, effectId);
		if(effectType==1){
			if(!attackPotionIds.contains(effectId)){
				attackPotionIds.add(effectId);
			}
		}else if(effectType==2){
			if(!attackNegativeIds.contains(effectId)){
				attackNegativeIds.add(effectId);
			}
		}
	}
	/**
	 * 清空所有负面效果
	 */
	public void clearNegative(){
		attackNegativeIds.clear();
	}
	/**
	 * 增加攻击buff时候的冲突处理，移除互斥的效果
	 */
	public boolean removeConflict(int effectType,Integer effectId){
		if(effectType==1){
			if(effectId.intValue()==21){
				// Boxing the id makes List.remove(Object) run instead of remove(int index), which
				// would drop the element at position 7.
				attackNegativeIds.remove(new Integer(7));
			}
		}else if(effectType==2){
			if(effectId.intValue()==7){
				attackPotionIds.remove(new Integer(21));
			}
		}
		return false;
	}


    @Override
    public int getCount() {
        return attackPotionIds.size()+attackNegativeIds.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj=null;
		// Example: type 1 ids [1, 5] and type 2 ids [7]. Position 2 is past the first list, so it
		// reads index 0 of the second list and returns 7.
		if(position>=attackPotionIds.size()){
			obj=attackNegativeIds.get(position-attackPotionIds.size());
		}else{
			obj=attackPotionIds.get(position);
		}
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Integer effectId = (Integer) getItem(position);
        View v = convertView;
        if (v == null) {
            try {
                v = LayoutInflater.from(context).inflate(R.layout.float_right_potion_gridview_item, null);
            } catch (Throwable e) {
                e.printStackTrace();
                v = convertView;
            }
        }
        ImageView image = v.findViewById(R.id.icon);
        // Icons come from DtPotion.enchantItems keyed by effect id. With no entry or no drawable,
        // the image background is left as it was, which on a recycled view is the earlier item's
        // icon.
        PotionItem pItem = DtPotion.enchantItems.get(effectId);
        if (pItem != null) {
            Integer resId = ToolUtils.getDrawableResourceId(context, pItem.drwPath);
            if (resId != null) {
                image.setBackgroundResource(resId);
            }
        }
        return v;
    }
}
