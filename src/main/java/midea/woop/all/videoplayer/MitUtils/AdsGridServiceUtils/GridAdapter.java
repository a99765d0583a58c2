/*
 * Adapter that fills a grid cell with one promoted app's icon and name. Cells are recycled with a
 * view holder stored in the view's tag, and icons are fetched through the shared Volley image
 * loader from AppController.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import midea.woop.all.videoplayer.R;

public class GridAdapter extends ArrayAdapter<AdInfo> {

    ArrayList<AdInfo> items = new ArrayList<AdInfo>();
    Context context;
    private int layoutRes;

    public GridAdapter(Context context, int layoutRes, ArrayList<AdInfo> items) {
        // The same list is passed to ArrayAdapter and kept in items, so count and item lookup
        // agree.
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // New cells are inflated and their child views found once; reused cells get them back from
        // the tag.
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is taken through a cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.appicon);
            holder.title = convertView.findViewById(R.id.txt_grid_appname);
            // A TextView set to marquee scrolls only while selected, so long names can move.
            holder.title.setSelected(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdInfo adInfo = items.get(position);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        // NetworkImageView loads the URL through the cached loader and drops a stale request when
        // a recycled cell gets a new URL.
        holder.icon.setImageUrl(adInfo.getIcon(), imageLoader);
        holder.title.setText(adInfo.getName());

        return convertView;
    }

    private class ViewHolder {
        NetworkImageView icon;
        TextView title;
    }

}
