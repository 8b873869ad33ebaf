/*
 * Pages through a list of items: the page count follows the public items list, and the subclass's
 * createFragment builds each page's fragment for its item.
 */
package org.yy.cast.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * @see android.support.v4.app.FragmentPagerAdapter
 */
public abstract class BaseFragmentPagerAdapter<T> extends FragmentPagerAdapter {
  public List<T> items;

  protected BaseFragmentPagerAdapter(FragmentManager fm) {
    // The subclass hands on the manager that adds and finds the pages' fragments.
    super(fm);
  }

  @Override
  public int getCount() {
    // A null list counts as zero pages, so the list can be set later.
    return items == null ? 0 : items.size();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    return createFragment(position, items.get(position));
  }

  public abstract Fragment createFragment(int position, T item);

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the ViewPager treat every page as changed after notifyDataSetChanged, so
    // pages are rebuilt for a new list.
    return POSITION_NONE;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return "";
  }
}
