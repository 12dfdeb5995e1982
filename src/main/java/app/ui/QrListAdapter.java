/*
 * Lists QR items by their labels and passes a tap on a row to the QrListFragment as that item's
 * code through selectQr. The row count is the size of the list given to the constructor, which is
 * kept by reference rather than copied into the adapter.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvitia.andoind.scan_n_track.R;

import java.util.List;

import app.model.QrItem;
import app.qrcode.QrListFragment;

public class QrListAdapter extends BaseAdapter {
    private Context context;
    private final List<QrItem> items;
    LayoutInflater inflater;
    QrListFragment listener;

    public QrListAdapter(Context context, List<QrItem> items, QrListFragment listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder vh = new ViewHolder();
        // A new row is inflated on every call and the passed-in convertView is not reused, so each
        // row's text and listener are set fresh.
        convertView = inflater.inflate(R.layout.qr_item_view, null);
        vh.label = convertView.findViewById(R.id.qr_code);
        vh.label.setText(items.get(position).getLabel());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up by position when the click happens, so it reflects the
                // list as it stands at that moment.
                listener.selectQr(items.get(position).getCode());
            }
        });
        return convertView;
    }
}
