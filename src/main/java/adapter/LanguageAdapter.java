/*
 * Turns a list of LanguageConfig into list rows, each showing the entry's name and, where the
 * entry reports itself selected, a mark.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.libperson.R;

import java.util.List;

/**
 * Rows of the language list: the language's name, with a mark on the selected one.
 */
public class LanguageAdapter extends BaseAdapter {
    private final List<LanguageConfig> languages;
    private final Context context;

    public LanguageAdapter(List<LanguageConfig> languages, Context context) {
        this.languages = languages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public LanguageConfig getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a reused view is rebound rather than inflated again, so every field
        // it shows must be set on each call or it keeps the old row's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.libperson_item_language, parent, false);
        }
        LanguageConfig language = languages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_language_name)).setText(language.getName());
        ImageView mark = convertView.findViewById(R.id.iv_language_selected);
        // INVISIBLE rather than GONE keeps the mark's space so names stay aligned; several rows
        // show the mark if several entries report isSelected.
        mark.setVisibility(language.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
