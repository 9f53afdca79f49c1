/*
 * Builds the list of menu rows and a RecyclerView adapter that shows them. Each row is a MenuItem2
 * that pairs an icon and a label resource with a numeric id. bindItem stores that object as the
 * row view's tag, and the adapter forwards row clicks to the listener given to
 * setItemClickListener, which can read the tag to learn which row was chosen. The lists are raw,
 * so every element must be a MenuItem2 or the cast in bindItem fails.
 */
package app.config3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ResourceIdsSecondary;
import app.res.StringIds;
import app.res.ViewIds;

import app.system.DrawableFactory;

public abstract class MenuItems {
    public static List createDefaultMenuItems() {
        final List menuItems = new ArrayList();
        menuItems.add(new MenuAdapter.MenuItem2(ResourceIds.defaultItemIcon, StringIds.defaultItem, 1));
        return menuItems;
    }

    public static List createMenuItems(boolean includeCreateCall) {
        List menuItems = createDefaultMenuItems();
        if (includeCreateCall) {
            // Inserting at index 0 puts the create-call entry first, giving [create call (id 2),
            // default (id 1)]; without the flag only the default entry (id 1) is returned.
            menuItems.add(0, new MenuAdapter.MenuItem2(ResourceIds.createCallIcon, StringIds.createCall, 2));
        }
        return menuItems;
    }

    public static class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        public final List items;
        public final Context context;
        public OnClickListener itemClickListener;

        public MenuAdapter(Context context, List menuItems) {
            this.items = menuItems;
            this.context = context;
        }

        public void bindItem(MenuViewHolder menuHolder, int position) {
            // Only the row view gets the click listener, while the icon carries the same item as
            // its tag.
            MenuItem2 action = (MenuItem2) items.get(position);
            menuHolder.icon.setImageResource(action.iconRes);
            menuHolder.icon.setTag(action);
            menuHolder.label.setText(action.labelRes);
            menuHolder.itemView.setTag(action);
            menuHolder.itemView.setOnClickListener(this);
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the background
            // set next replaces any background from the layout.
            View view = LayoutInflater.from(context)
                    .inflate(ResourceIds2.menuItem, parent, false);
            view.setBackground(DrawableFactory.createSelectableDrawable(parent.getContext()));
            return new MenuViewHolder(view);
        }

        public void setItemClickListener(OnClickListener clickListener) {
            itemClickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it follows the row's place in the list rather than
            // the item in it.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MenuViewHolder) holder, position);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so it may be set after rows are bound; if none
            // is set, the click is ignored.
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }

        public static class MenuViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView label;

            public MenuViewHolder(View itemView) {
                super(itemView);
                // The layout must contain both ids, and the label colour is applied once here
                // rather than on each bind.
                icon = itemView.findViewById(ViewIds.menuIcon);
                label = itemView.findViewById(ViewIds.menuLabel);
                label.setTextColor(ContextCompat.getColor(label.getContext(), ResourceIdsSecondary.menuText));
            }
        }

        public static class MenuItem2 {
            public int iconRes;
            public int labelRes;
            public int id;

            public MenuItem2(int iconRes, int labelRes, int id) {
                this.iconRes = iconRes;
                this.labelRes = labelRes;
                this.id = id;
            }

            public int getId() {
                return id;
            }
        }
    }
}
