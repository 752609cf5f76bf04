package com.lanvedex.outdoornavigation;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.lanvedex.outdoornavigation.cprovider.GTDBaseHandler;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets a test begin behind an add-on check (robolectric.properties installs it for every test):
 * GTDBaseHandler.checkAvailable answers true for the add-ons that the test itself owns with
 * own(...), and runs the app's own check for every other one. Reset at each start of the app
 * (TestGTMain), as Robolectric runs no @Resetter of a custom shadow.
 */
@Implements(GTDBaseHandler.class)
public class AddOnsOwned {
    private static final Set<Integer> OWNED = new HashSet<>();

    @RealObject
    private GTDBaseHandler mRealHandler;

    public static void own(int... addOnIds) {
        for (int id : addOnIds) {
            OWNED.add(id);
        }
    }

    @Resetter
    public static void reset() {
        OWNED.clear();
    }

    @Implementation
    protected boolean checkAvailable(Context aBase, int aIdx) {
        if (OWNED.contains(aIdx)) {
            return true;
        }
        return reflector(HandlerReflector.class, mRealHandler).checkAvailable(aBase, aIdx);
    }

    @ForType(GTDBaseHandler.class)
    interface HandlerReflector {
        @Direct
        boolean checkAvailable(Context aBase, int aIdx);
    }
}
