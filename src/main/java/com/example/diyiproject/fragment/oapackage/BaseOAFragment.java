package com.example.diyiproject.fragment.oapackage;

import android.support.v4.app.Fragment;

/**
 * 父类Fragment
 */
public abstract class BaseOAFragment extends Fragment {
}
