package org.yy.cast.base;

import android.support.v4.app.Fragment;

/**
 * 单个 Fragment的公共父类
 */
public class BaseFragment extends Fragment {
}
