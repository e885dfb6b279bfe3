/*
 * Base event handler whose subclasses add public onEvent methods. tryToRegisterIfNot registers it
 * on EventCenter's bus once. It then opens the reflected Method objects the bus has cached for the
 * subclass, so methods of anonymous subclasses can be invoked. onDestroy unregisters it, and the
 * four visibility callbacks do nothing.
 */
package com.brasaro.user.event;

import in.srain.cube.app.lifecycle.LifeCycleComponent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Base of the screens' event handlers: subclasses declare public onEvent(XxxEvent) methods.
 * Bound to a screen by EventCenter.bindContainerAndHandler, it is registered on EventCenter's bus
 * once, and unregistered when the screen is destroyed.
 */
public class BmSimpleEventHandler implements LifeCycleComponent {

    /**
     * Guards against registering twice, and against unregistering a handler that was never
     * registered.
     */
    private boolean mRegistered = false;

    public void tryToRegisterIfNot() {
        if (!mRegistered) {
            EventCenter.getInstance().register(this);
            mRegistered = true;
            // Reads the bus's method cache, which register fills for this class, so it must run
            // after register.
            makeHandlersCallable();
        }
    }

    /**
     * The handlers are anonymous, so not public, classes: Android lets EventBus call their public
     * onEvent methods, a JVM does not. This opens the Methods that EventBus keeps for this class.
     */
    private void makeHandlersCallable() {
        try {
            Field cache = Class.forName("de.greenrobot.event.SubscriberMethodFinder").getDeclaredField("methodCache");
            cache.setAccessible(true);
            // The cache is keyed by the handler's class name; each entry's method field is opened
            // so that invoking it ignores the class's access level.
            for (Object subscriberMethod : ((Map<String, List<?>>) cache.get(null)).get(getClass().getName())) {
                Field method = subscriberMethod.getClass().getDeclaredField("method");
                method.setAccessible(true);
                ((Method) method.get(subscriberMethod)).setAccessible(true);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown unchecked, so the calling screen's setup stops
            // here.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBecomesPartiallyInvisible() {
    }

    @Override
    public void onBecomesVisible() {
    }

    @Override
    public void onBecomesTotallyInvisible() {
    }

    @Override
    public void onBecomesVisibleFromTotallyInvisible() {
    }

    @Override
    public void onDestroy() {
        // Unregisters only once; a second onDestroy does nothing, and afterwards
        // tryToRegisterIfNot can register the handler again.
        if (mRegistered) {
            EventCenter.getInstance().unregister(this);
            mRegistered = false;
        }
    }
}
