package com.android.bc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.component.BCFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Declarative view binding: a fragment names its layout with {@link ContentView} and its views
 * with {@link FindView}; {@link #inject} inflates the one and fills the others.
 */
public class InjectUtil {
    private static final String TAG = "InjectUtil";

    /**
     * The layout of a fragment class.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ContentView {
        int value();
    }

    /**
     * A field to fill with the view of this id from the inflated layout.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface FindView {
        int value();
    }

    /**
     * Inflates the layout that target's class (or a superclass) names in @ContentView and binds
     * its @FindView fields. Returns the inflated view, or null without @ContentView.
     */
    public static View inject(Object target, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = null;
        for (Class<?> clazz = target.getClass(); clazz != null && contentView == null; clazz = clazz.getSuperclass()) {
            contentView = clazz.getAnnotation(ContentView.class);
        }
        if (contentView == null) {
            Log.e(TAG, "(inject) --- no @ContentView on " + target.getClass().getName());
            return null;
        }
        View root = inflater.inflate(contentView.value(), container, false);
        bindViews(target, root);
        return root;
    }

    /**
     * Sets each @FindView field of target (including inherited ones) to the view of its id in
     * root.
     */
    public static void bindViews(Object target, View root) {
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                FindView findView = field.getAnnotation(FindView.class);
                if (findView == null) {
                    continue;
                }
                View view = root.findViewById(findView.value());
                if (view == null) {
                    Log.e(TAG, "(bindViews) --- no view for " + clazz.getSimpleName() + "." + field.getName());
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException(clazz.getSimpleName() + "." + field.getName() + " is a "
                            + field.getType().getSimpleName() + " but the layout has a " + view.getClass().getSimpleName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("can't set " + field.getName(), e);
                }
            }
        }
    }

    /**
     * A fragment whose view comes from its @ContentView layout, with its @FindView fields bound
     * before onViewCreated.
     */
    public static class BCInjectFragment extends BCFragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            View view = inject(this, inflater, container);
            if (view == null) {
                return super.onCreateView(inflater, container, savedInstanceState);
            }
            return view;
        }
    }
}
