package com.ixvetor.rookie.app.ui.fragment;

import android.support.v4.app.Fragment;

/** Tab 2 (cart) of SecondActivity: never shown, the bottom bar opens GouWuCheActivity. */
public class ShopFragment extends Fragment {
}
