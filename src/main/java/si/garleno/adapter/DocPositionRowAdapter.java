package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import si.garleno.domain.Position;
import si.garleno.domain.Product;

/**
 * One row per position of a document (the sale, POS and warehouse transfer position lists): number,
 * code, name, serial or lot (shown only when the position has one), amount with unit and, where the
 * row has a price view, the price. Each list gives its own row layout and the ids of its views.
 */
public class DocPositionRowAdapter extends ArrayAdapter<Position> {
    private final LayoutInflater inflater;
    private final int layoutId;
    private final int positionId;
    private final int codeId;
    private final int nameFullId;
    private final int serialId;
    private final int amountId;
    private final int priceId;

    /** A row without a price. */
    public DocPositionRowAdapter(Context context, List<Position> positions, int layoutId, int positionId, int codeId,
                                int nameFullId, int serialId, int amountId) {
        this(context, positions, layoutId, positionId, codeId, nameFullId, serialId, amountId, 0);
    }

    public DocPositionRowAdapter(Context context, List<Position> positions, int layoutId, int positionId, int codeId,
                                int nameFullId, int serialId, int amountId, int priceId) {
        super(context, layoutId, codeId, positions);
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.positionId = positionId;
        this.codeId = codeId;
        this.nameFullId = nameFullId;
        this.serialId = serialId;
        this.amountId = amountId;
        this.priceId = priceId;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View rowView = convertView;
        PositionViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(layoutId, parent, false);
            holder = new PositionViewHolder();
            holder.tvPosition = rowView.findViewById(positionId);
            holder.tvCode = rowView.findViewById(codeId);
            holder.tvNameFull = rowView.findViewById(nameFullId);
            holder.tvSerial = rowView.findViewById(serialId);
            holder.tvAmount = rowView.findViewById(amountId);
            holder.tvPrice = priceId != 0 ? rowView.findViewById(priceId) : null;
            rowView.setTag(holder);
        } else {
            holder = (PositionViewHolder) rowView.getTag();
        }

        Position position = getItem(index);
        Product product = position.get_product();
        holder.tvPosition.setText(String.valueOf(position.get_position()));
        holder.tvCode.setText(product != null ? product.get_code() : "");
        holder.tvNameFull.setText(product != null ? product.get_name_full() : "");
        String serial = position.get_stock() != null ? position.get_stock().get_objectSerial() : null;
        holder.tvSerial.setText(serial != null ? serial : "");
        holder.tvSerial.setVisibility(serial != null && !serial.isEmpty() ? View.VISIBLE : View.GONE);
        String unit = product != null && product.get_unitTitle() != null ? " " + product.get_unitTitle() : "";
        holder.tvAmount.setText((position.get_amount1() != null ? position.get_amount1().stripTrailingZeros().toPlainString() : "0") + unit);
        if (holder.tvPrice != null) {
            holder.tvPrice.setText(position.get_price2() != null ? position.get_price2().toPlainString() : "");
        }
        return rowView;
    }

    private static class PositionViewHolder {
        TextView tvPosition;
        TextView tvCode;
        TextView tvNameFull;
        TextView tvSerial;
        TextView tvAmount;
        TextView tvPrice;
    }
}
