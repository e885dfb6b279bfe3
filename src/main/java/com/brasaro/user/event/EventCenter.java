/*
 * Holds one process-wide EventBus, created when the class loads, which data models post results
 * to. bindContainerAndHandler registers a handler with a container's lifecycle through
 * LifeCycleComponentManager and returns the same handler for chaining.
 */
package com.brasaro.user.event;

import de.greenrobot.event.EventBus;

import in.srain.cube.app.lifecycle.LifeCycleComponentManager;

public class EventCenter {

    private static final EventBus instance = new EventBus();

    private EventCenter() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    public static BmSimpleEventHandler bindContainerAndHandler(Object container,
                                                               BmSimpleEventHandler eventHandler) {

        LifeCycleComponentManager.tryAddComponentToContainer(eventHandler, container);

        return eventHandler;
    }

}
