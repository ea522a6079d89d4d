package com.ixvetor.rookie.app.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Tab 2 (cart) of SecondActivity. The bottom bar opens GouWuCheActivity for the cart, so this tab
 * is never shown and has no view.
 */
public class ShopFragment extends Fragment {
}
