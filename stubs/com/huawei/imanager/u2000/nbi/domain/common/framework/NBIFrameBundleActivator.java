/*
 * Stand-in for the NBI framework's bundle activator base class: it keeps the bundle context
 * that the framework hands in and looks up the services registered there.
 */
package com.huawei.imanager.u2000.nbi.domain.common.framework;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The base of the NBI bundles' activators.
 */
public abstract class NBIFrameBundleActivator implements BundleActivator {
    private static BundleContext context;

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        context = bundleContext;
        bundleStart();
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        bundleStop();
    }

    /**
     * Starts the bundle.
     *
     * @throws Exception Exception
     */
    public abstract void bundleStart() throws Exception;

    /**
     * Stops the bundle.
     *
     * @throws Exception Exception
     */
    public abstract void bundleStop() throws Exception;

    /**
     * To retrieve the services registered in the bundle context under the name of the class.
     *
     * @param clazz the class of the service
     * @param filter the OSGi filter, can be null
     * @return the service objects, empty when there are none
     * @throws NBIFrameException when the filter is invalid
     */
    public static List<Object> retrieveFromBundleContext(Class<?> clazz, String filter) throws NBIFrameException {
        List<Object> services = new ArrayList<Object>();
        try {
            ServiceReference<?>[] refs = context.getServiceReferences(clazz.getName(), filter);
            if (null != refs) {
                for (ServiceReference<?> ref : refs) {
                    services.add(context.getService(ref));
                }
            }
        } catch (InvalidSyntaxException e) {
            throw new NBIFrameException("Invalid filter: " + filter, e);
        }
        return services;
    }
}
