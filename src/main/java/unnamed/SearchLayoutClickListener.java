/*
 * Opens the search activity when the home fragment's search box is tapped; the intent takes the
 * clicked view's context and is started through the fragment.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import org.yy.cast.home.HomeFragment;
import org.yy.cast.search.SearchActivity;

/**
 * Opens the search screen from the home page's search box.
 */
public class SearchLayoutClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public SearchLayoutClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(v.getContext(), SearchActivity.class));
    }
}
