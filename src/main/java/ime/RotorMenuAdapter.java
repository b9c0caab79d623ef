/*
 * Feeds a list of RotorBean entries to an AdapterView, showing each itemName in an
 * ExpressMenuItemView. Each row view stores its position, and the adapter itself is every row's
 * click listener, turning a click into an onItemClick call with that position. The
 * hoverExitToClick setting is copied onto each row as it is bound; a null list shows as an empty
 * menu.
 */
package ime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.rotor.ExpressMenuItemView;

import java.util.ArrayList;

/**
 * 旋转输入的菜单选项适配器
 */
public class RotorMenuAdapter extends BaseAdapter implements View.OnClickListener {
    public Context context;
    public ArrayList<RotorBean> items;
    public AdapterView.OnItemClickListener itemClickListener;
    public boolean hoverExitToClick = false;

    public RotorMenuAdapter(Context context, ArrayList<RotorBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RotorBean getItem(int position) {
        // A null list yields null; a position outside a non-null list throws from ArrayList.get.
        if (items == null) return null;
        return items.get(position);
    }

    public void setHoverExitToClick(boolean hoverExitToClick) {
        this.hoverExitToClick = hoverExitToClick;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled convertView is rebound, not inflated again; attachToRoot is false because the
        // AdapterView adds the row itself.
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.express_menu_item_layout, parent, false);
        }
        ExpressMenuItemView menuItemView = itemView.findViewById(R.id.text_view);
        menuItemView.setText(items.get(position).itemName);
        // The position is rewritten on each bind, so a recycled row reports the item it shows now.
        menuItemView.setPostionInMenu(position);
        menuItemView.setHoverExitToClickEnabled(hoverExitToClick);
        menuItemView.setOnClickListener(this);
        return menuItemView;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener == null) return;
        ExpressMenuItemView itemView = (ExpressMenuItemView) v;
        // No AdapterView is passed, so listeners must not use the parent argument; the id equals
        // the position.
        itemClickListener.onItemClick(null, v, itemView.getPostionInMenu(), getItemId(itemView.getPostionInMenu()));
    }
}
