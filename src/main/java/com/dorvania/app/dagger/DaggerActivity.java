package com.dorvania.app.dagger;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorvania.app.rx.RxAppCompatActivity;

/**
 * An activity that owns a Dagger component. The component is created in onCreate, after
 * lifecycle() and permissions() are available, and before the subclass sets its content view.
 */
@SuppressLint("Registered")
public abstract class DaggerActivity<T> extends RxAppCompatActivity implements HasComponent<T> {

    private T component;

    @NonNull
    protected abstract T createComponent();

    @NonNull
    @Override
    public T getComponent() {
        return component;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = createComponent();
    }
}
