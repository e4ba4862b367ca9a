/*
 * Shows a list of AlertItem entries as one text row each. Rows at SeverityLevel.serious get a red
 * warning icon and every other level gets a yellow one. setErrors replaces the contents of the
 * adapter's own list and refreshes every row. hasErrors and getItemCount read that same list,
 * which the constructor creates and nothing later reassigns.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briritor.app.x8d.R;

import java.util.ArrayList;
import java.util.List;

import x8.display.AlertItem;
import app.state.SeverityLevel;

public class ErrorCodeAdapter extends RecyclerView.Adapter<ErrorCodeAdapter.ErrorViewHolder> {

    /**
     * The adapter owns this list: setErrors copies the caller's items into it rather than keeping
     * the caller's reference.
     */
    private List<AlertItem> errors;
    private Context context;

    static class ErrorViewHolder extends RecyclerView.ViewHolder {
        TextView errorTextView;

        ErrorViewHolder(View view) {
            super(view);
            errorTextView = view.findViewById(R.id.tv_error_text);
        }
    }

    public boolean hasErrors() {
        return errors.size() != 0;
    }

    @Override
    public void onBindViewHolder(ErrorViewHolder holder, int position) {
        AlertItem alertItem = errors.get(position);
        // Only serious maps to red; any other level, including a null level, falls through to the
        // yellow icon.
        if (alertItem.getLevel() == SeverityLevel.serious) {
            holder.errorTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.x8_ic_warn_red, 0, 0, 0);
        } else {
            holder.errorTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.x8_ic_warn_yellow, 0, 0, 0);
        }
        holder.errorTextView.setText(alertItem.getMessage());
    }

    @Override
    public ErrorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the parent's context.
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.x8d_list_item_error_code, parent, false);
        return new ErrorViewHolder(view);
    }

    public ErrorCodeAdapter(Context context) {
        this.context = context;
        this.errors = new ArrayList();
    }

    public void setErrors(List<AlertItem> errors) {
        // Clearing before the null check means setErrors(null) leaves zero rows, and hasErrors
        // then returns false.
        this.errors.clear();
        if (errors != null) this.errors.addAll(errors);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<AlertItem> list = this.errors;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

}
