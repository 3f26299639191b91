/*
 * An ArrayAdapter of strings for suggestion lists that shows each string in one label of the given
 * row layout and filters by a case-insensitive substring match. The constructor keeps the caller's
 * list as the working list and a clone of it as the full set. The filter always searches that full
 * set. Its results then replace the working list's contents, which getView reads by position.
 */
package si.garleno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import si.garleno.R;

public class AutoTextArrayAdapter extends ArrayAdapter<String> {

	private ArrayList<String> items;
	private ArrayList<String> itemsAll;
	private int viewResourceId;

	public AutoTextArrayAdapter(Context context, int viewResourceId, ArrayList<String> items) {
		super(context, viewResourceId, items);
		this.items = items;
		// The clone is taken before any filtering, so itemsAll still holds every entry after
		// publishResults has cleared the working list and refilled it with matches.
		this.itemsAll = (ArrayList<String>) items.clone();
		this.viewResourceId = viewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(viewResourceId, null);
		}

		// Position indexes the current working list, so after a filter pass it refers to the
		// matches and not to the full set.
		String category = items.get(position);
		if (category != null) {
			// If the row layout has no view with this id, the row is returned without its text
			// set.
			TextView categoryNameLabel = (TextView) v.findViewById(R.id.ItemNameLabel);
			if (categoryNameLabel != null) {
				categoryNameLabel.setText(category);
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	// Case-insensitive substring filter over the full item list
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			return (String) resultValue;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null constraint yields the whole full set, so the list is restored.
			if (constraint != null) {
				ArrayList<String> suggestions = new ArrayList<String>();
				for (String category : itemsAll) {
					// Both sides are lowercased on each pass, so the constraint "ab" matches both
					// "Cabin" and "ABC".
					if (category.toLowerCase().contains(constraint.toString().toLowerCase())) {
						suggestions.add(category);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = suggestions;
				filterResults.count = suggestions.size();
				return filterResults;
			} else {
				FilterResults filterResults = new FilterResults();
				filterResults.values = itemsAll;
				filterResults.count = itemsAll.size();
				return filterResults;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			ArrayList<String> filteredList = (ArrayList<String>) results.values;
			// When nothing matches, the working list is left as it was, so the previous
			// suggestions stay shown.
			if (results.count > 0) {
				// filteredList is copied so that the adapter holds its own list, apart from the
				// filter's result.
				ArrayList<String> newFilteredList = new ArrayList<String>(filteredList);
				clear();
				addAll(newFilteredList);
				notifyDataSetChanged();
			}
		}
	};

}
