/*
 * Abstract base that passes each item view to RecyclerView.ViewHolder for its subclasses.
 */
package conversations

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(
    private val view: View
) : RecyclerView.ViewHolder(view)
