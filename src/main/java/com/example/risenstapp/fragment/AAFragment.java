/*
 * An empty support-library Fragment subclass adding no views or behavior.
 */
package com.example.risenstapp.fragment;

import android.support.v4.app.Fragment;

public class AAFragment extends Fragment {

}
