/*
 * Data-binding mapper for a module that has no bindable layouts of its own. It names three mappers
 * from other modules for the framework to consult, and its two lookup methods only check view tags
 * and then return null.
 */
package com.milalia.eptt.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.b_2 {
    
    /**
     * Created empty, so get(layoutId) returns 0 for every id and the tag checks below never throw.
     */
    public static final SparseIntArray viewTagFlags;
    static {
        viewTagFlags = new SparseIntArray(0);
    }
    
    public DataBinderMapperImpl() {
    }
    
    @Override
    public List<androidx.databinding.b_2> a() {
        // Capacity 3 matches the three mappers added below.
        ArrayList<androidx.databinding.b_2> result = new ArrayList<>(3);
        result.add(new  androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.milalia.eptt.android.dpad.DataBinderMapperImpl());
        result.add(new com.milalia.eptt.android.lib.DataBinderMapperImpl());
        return result;
    }
    
    @Override
    public ViewDataBinding b(androidx.databinding.c_2 mBindingComponent, View view, int layoutId) {
        if(viewTagFlags.get(layoutId) > 0) {
            Object object = view.getTag();
            if(object == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    
    @Override
    public ViewDataBinding c(androidx.databinding.c_2 mBindingComponent, View[] views, int layoutId) {
        // An empty array returns null before views[0] is read, which avoids an index error.
        if(views.length == 0) {
            return null;
        }
        if(viewTagFlags.get(layoutId) > 0) {
            Object object = views[0].getTag();
            if(object == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
